/*
 * Same request flow as ApiRequest: form-encoded POST, listener-only delivery and a forced re-login
 * on a session-expired reply. It differs by adding a "phonetype" field, always logging the URL,
 * and sending the sid and device id as headers too.
 */
package com.quarora.commons.net;

import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quarora.app.QuaroraApplication;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.simple.SimpleNoRetryPolicy;
import com.quarora.commons.tools.LogUtils;
import com.quarora.ui.AccountActivity;
import com.easemob.chat.EMChatManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiV2Request<T> extends JsonObjectRequest {


    public static final String HOST_OFFICIAL ="http://apiv2.app-service.example";
    public static final String HOST_DEBUG ="http://apiv2.test.staging-service.example";

    private Map<String, String> mParams;
    private OnResponseListener<JSONObject> mOnResponseListener;

    public ApiV2Request(String url, OnResponseListener<JSONObject> onResponseListener) {
        this(Method.POST, url, null, onResponseListener);
    }

    public ApiV2Request(int method, String url, OnResponseListener<JSONObject> onResponseListener) {
        this(method, url, null, onResponseListener);
    }

    /**
     * Logs the URL with params when given, otherwise the URL alone. The request has no retry
     * policy beyond SimpleNoRetryPolicy and no cache.
     */
    public ApiV2Request(int method, String url, Map<String, String> params, OnResponseListener<JSONObject> onResponseListener) {
        super(method, url, null, null, null);
        this.mParams = params;
        this.mOnResponseListener = onResponseListener;
        setRetryPolicy(new SimpleNoRetryPolicy());
        setShouldCache(false);
        if (params != null) {
            LogUtils.showLog(url+params.toString(),"i");
        } else {
            LogUtils.showLog(url,"i");
        }
    }

    /**
     * Builds the URL by appending module to HOST_OFFICIAL as is, so the module must carry its own
     * leading slash.
     */
    public ApiV2Request(String module, Map<String, String> params, OnResponseListener<JSONObject> onResponseListener) {
        this(Method.POST, HOST_OFFICIAL + module, params, onResponseListener);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (mOnResponseListener != null) {
            if (response != null){
                String code=response.optString("code");
                String msg=response.optString("msg");
                // Matches only a code of exactly "-1" together with a non-empty msg that starts
                // with the login prompt. Other errors reach the listener.
                if("-1".equals(code)
                        && !TextUtils.isEmpty(msg) && msg.startsWith("please login at first")){
                    Configuration.clear();
                    // 清空环信数据
                    EMChatManager.getInstance().logout();
                    Intent intent = new Intent(QuaroraApplication.getInstance(), AccountActivity.class);
                    intent.putExtra("login_interface","login_other");
                    intent.putExtra("input_param_select_page",2);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QuaroraApplication.getInstance().startActivity(intent);
                    // The login screen is started from the application context, which needs
                    // FLAG_ACTIVITY_NEW_TASK. The listener is skipped.
                    return;
                }
            }
            mOnResponseListener.onResponse(getUrl(), response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (mOnResponseListener != null) {
            mOnResponseListener.OnError(getUrl(), error);
        }
    }

    @Override
    public byte[] getBody() {
        try {
            // getBody builds the body from getParams on every call, so the four shared fields are
            // always present and the body is null only after an exception.
            Map<String, String> params = getParams();
            if (params != null && params.size() > 0) {
                return encodeParameters(params, getParamsEncoding());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Percent-encodes each key and value in the given charset and joins them as key=value&,
     * leaving a trailing '&'. An unsupported charset becomes a RuntimeException.
     */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        if (mParams == null) {
            mParams = new HashMap<>();
        }
        // These four fields overwrite any caller values with the same keys in the caller's own
        // map.
        mParams.put("phonetype", "android");
        mParams.put("version", "3.8");
        mParams.put("sid", Configuration.getString("config_user_sid"));
        mParams.put("ieme", QuaroraApplication.application.getDeviceId_2());
        return mParams;
    }

    @Override
    public String getParamsEncoding() {
        return "UTF-8";
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers=new HashMap<>();
        headers.put("X-Token", Configuration.getString("config_user_sid"));
        headers.put("X-Ieme", QuaroraApplication.application.getDeviceId_2());
        return headers;
    }
}
