// Stand-in for the Qiniu upload SDK (not served here): the outcome of one upload.
package com.qiniu.android.http;

public class ResponseInfo {

    /** HTTP status, or -1 when no answer came (network error), -2 when the upload was cancelled. */
    public final int statusCode;
    /** Why it failed, or null. */
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200;
    }

    @Override
    public String toString() {
        return "ResponseInfo{statusCode=" + statusCode + ", error=" + error + "}";
    }
}
