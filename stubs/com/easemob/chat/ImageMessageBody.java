// Stands in for the Easemob chat SDK 2.x (not served here): an image body, known by its file name and urls.
package com.easemob.chat;

public class ImageMessageBody extends MessageBody {
    private static final long serialVersionUID = 1L;

    private final String fileName;
    private final String remoteUrl;
    private final String thumbnailUrl;

    public ImageMessageBody(String fileName, String remoteUrl, String thumbnailUrl) {
        this.fileName = fileName;
        this.remoteUrl = remoteUrl;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
