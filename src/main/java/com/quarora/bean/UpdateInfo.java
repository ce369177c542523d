/*
 * Holds app update data: description, download address, force flag, version name and code, and
 * package size, all strings.
 */
package com.quarora.bean;

import java.io.Serializable;

public class UpdateInfo implements Serializable {
	private static final long serialVersionUID = 1L;


	
	public String desc;	//		版本描述
	public String url;	//		下载地址
	public String force_update;// 是否强制更新 1 是，0否
        public String version_name;
        public String version_code;
	public String apk_size; //apk大小
	
}
