/*
 * Shared string keys, named as Intent extras, for an image list, the current image position, how
 * many images can be added, and a bucket name.
 */
package com.quarora.commons.config;

public class IntentConstants {

	public static final String EXTRA_IMAGE_LIST = "image_list";
	public static final String EXTRA_CURRENT_IMG_POSITION = "current_img_position";
	
	public static final String EXTRA_CAN_ADD_IMAGE_SIZE = "can_add_image_size";

	public static final String EXTRA_BUCKET_NAME = "buck_name";
	
}
