// Stand-in for the Qiniu upload SDK (not served here): lets the caller stop an upload.
package com.qiniu.android.storage;

public interface UpCancellationSignal {

    boolean isCancelled();
}
