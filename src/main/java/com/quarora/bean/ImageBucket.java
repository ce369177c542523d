/*
 * Holds one media album: name, image list, count and selection flag.
 */
package com.quarora.bean;

import java.util.List;

/**
 * 媒体库相册
 */
public class ImageBucket
{
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
    public boolean       selected = false;
}
