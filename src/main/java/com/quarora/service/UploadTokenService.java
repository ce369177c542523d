/*
 * Sends the stored device token to "/app/devicetoken", first 4 seconds after creation and then
 * every 60 seconds. A main-thread Handler reposts the same runnable until onDestroy removes it. A
 * tick sends only when both the stored token and session id are non-empty; otherwise it just waits
 * for the next tick. Responses are only logged.
 */
package com.quarora.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.tools.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class UploadTokenService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        handler.postDelayed(runnable, 4 * 1000);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Bound to the looper of the thread that constructs the service.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                String device = Configuration.getString("config_user_token");
                String session = Configuration.getString("config_user_sid");
                // With a missing token or session the request is skipped, but the tick is still
                // rescheduled below.
                if (TextUtils.isEmpty(device)
                        || TextUtils.isEmpty(session)) {
                } else {
                    requestPutCid();
                }
                // If anything above throws, this repost is skipped and the loop stops until the
                // service is created again.
                handler.postDelayed(this, 60 * 1000);// 60s loop
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 提交CID
     */
    public void requestPutCid() {
        HashMap<String, String> parmars = new HashMap<String, String>();
        parmars.put("deviceToken", Configuration.getString("config_user_token"));
        parmars.put("platform", "2");
        ApiRequest request = new ApiRequest("/app/devicetoken", parmars,
                new OnResponseListener<JSONObject>() {
                    // Both outcomes are only logged; the next attempt comes from the regular
                    // 60-second tick.
                    public void onResponse(String url, JSONObject response) {
                        LogUtils.showLog("sususususususususususu");
                    }

                    public void OnError(String url, VolleyError error) {
                        LogUtils.showLog("ererererererererererere");
                    }
                });
        ApiManager.add(request);
    }

    @Override
    public void onDestroy() {
        // Removes pending ticks so none runs after the service is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

}
