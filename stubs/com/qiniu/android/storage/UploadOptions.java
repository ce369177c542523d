// Stand-in for the Qiniu upload SDK (not served here): per-upload options.
package com.qiniu.android.storage;

import java.util.Map;

public class UploadOptions {

    /** Extra form fields sent with the file, may be null. */
    final Map<String, String> params;
    /** Content type of the file part, null for application/octet-stream. */
    final String mimeType;
    /** Kept for the callers' signature; the stand-in sends no checksum. */
    final boolean checkCrc;
    final UpProgressHandler progressHandler;
    final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
            UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.params = params;
        this.mimeType = mimeType;
        this.checkCrc = checkCrc;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
