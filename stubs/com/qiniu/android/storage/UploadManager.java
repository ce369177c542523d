// Stand-in for the Qiniu upload SDK (not served here): POSTs the file as multipart/form-data
// (fields token, key, file) to http://up.qiniu.example/ on a background thread and reports progress
// and the result on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class UploadManager {

    private static final String TAG = "UploadManager";
    static final String UPLOAD_URL = "http://up.qiniu.example/";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void put(final String filePath, final String key, final String token,
            final UpCompletionHandler completionHandler, final UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseInfo info;
                JSONObject response = null;
                try {
                    String[] body = new String[1];
                    info = upload(filePath, key, token, options, body);
                    if (body[0] != null) {
                        try {
                            response = new JSONObject(body[0]);
                        } catch (JSONException e) {
                            response = null;
                        }
                    }
                    if (!info.isOK() && info.error == null) {
                        String error = response != null ? response.optString("error", body[0]) : body[0];
                        info = new ResponseInfo(info.statusCode, error);
                    }
                } catch (IOException e) {
                    Log.w(TAG, "upload of " + key + " failed", e);
                    info = new ResponseInfo(-1, e.toString());
                }
                final ResponseInfo result = info;
                final JSONObject res = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (completionHandler != null) {
                            completionHandler.complete(key, result, res);
                        }
                    }
                });
            }
        }, "qiniu-upload").start();
    }

    private ResponseInfo upload(String filePath, String key, String token, UploadOptions options,
            String[] body) throws IOException {
        File file = new File(filePath);
        if (!file.isFile()) {
            throw new FileNotFoundException(filePath);
        }
        String boundary = "----qiniu" + UUID.randomUUID().toString().replace("-", "");
        StringBuilder head = new StringBuilder();
        appendField(head, boundary, "token", token);
        if (key != null) {
            appendField(head, boundary, "key", key);
        }
        if (options != null && options.params != null) {
            for (Map.Entry<String, String> e : options.params.entrySet()) {
                appendField(head, boundary, e.getKey(), e.getValue());
            }
        }
        String mimeType = options != null && options.mimeType != null ? options.mimeType : "application/octet-stream";
        head.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                .append(file.getName()).append("\"\r\n")
                .append("Content-Type: ").append(mimeType).append("\r\n\r\n");
        byte[] headBytes = head.toString().getBytes("UTF-8");
        byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
        long fileLength = file.length();

        HttpURLConnection conn = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setFixedLengthStreamingMode(headBytes.length + fileLength + tailBytes.length);

            UpProgressHandler progressHandler = options != null ? options.progressHandler : null;
            UpCancellationSignal cancel = options != null ? options.cancellationSignal : null;
            OutputStream out = conn.getOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                out.write(headBytes);
                byte[] buffer = new byte[8192];
                long sent = 0;
                int reported = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancel != null && cancel.isCancelled()) {
                        return new ResponseInfo(-2, "cancelled by user");
                    }
                    out.write(buffer, 0, n);
                    sent += n;
                    // One report per whole percent, not per buffer.
                    int percent = (int) (100 * sent / fileLength);
                    if (percent != reported) {
                        reported = percent;
                        reportProgress(progressHandler, key, (double) sent / fileLength);
                    }
                }
                if (fileLength == 0) {
                    reportProgress(progressHandler, key, 1.0);
                }
                out.write(tailBytes);
                out.flush();
            } finally {
                in.close();
                out.close();
            }

            int code = conn.getResponseCode();
            InputStream answer = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            body[0] = answer == null ? null : readAll(answer);
            return new ResponseInfo(code, null);
        } finally {
            conn.disconnect();
        }
    }

    private void reportProgress(final UpProgressHandler handler, final String key, final double percent) {
        if (handler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.progress(key, percent);
            }
        });
    }

    private static void appendField(StringBuilder sb, String boundary, String name, String value) {
        sb.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n\r\n")
                .append(value == null ? "" : value).append("\r\n");
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
