/*
 * Serializable record of one media file: id, thumbnail path, source path and selection flag.
 */
package com.quarora.bean;

import java.io.Serializable;

/**
 * 媒体库文件
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = -7188270558443739436L;
	public String imageId;
	public String thumbnailPath;
	public String sourcePath;
	public boolean isSelected = false;
}
