/*
 * Holds two permission-name strings as constants inside the nested permission class, so code can
 * refer to them by field name.
 */
package com.quarora;

/**
 * 自动生成的帮助类，用于引用在 AndroidManifest.xml 中定义的权限。
 */
public final class Manifest {

	public static final class permission {

		public static final String C2D_MESSAGE = "com.quarora.permission.C2D_MESSAGE";

		public static final String quarora = "getui.permission.GetuiService.com.quarora";
	}
}
