// Stand-in for the Getui push SDK (not served here): hands the app a per-install client id through
// the app's own receiver and records the feedback calls in memory.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class PushManager {

    private static final String TAG = "PushManager";
    private static final String PREFS = "getui_push";
    private static final String KEY_CLIENT_ID = "clientid";
    /** "action" value the app's receiver reads as "client id". */
    private static final int GET_CLIENTID = 10002;

    private static final PushManager instance = new PushManager();

    /** One sendFeedbackMessage call. */
    public static class Feedback {
        public final String taskid;
        public final String messageid;
        public final int actionid;

        Feedback(String taskid, String messageid, int actionid) {
            this.taskid = taskid;
            this.messageid = messageid;
            this.actionid = actionid;
        }
    }

    private final List<Feedback> feedbacks = new ArrayList<Feedback>();

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Reads PUSH_APPID from the application's meta-data, makes the client id once per install and
     * broadcasts it to the app as "com.igexin.sdk.action.<appid>" with action 10002 + "clientid".
     */
    public void initialize(Context context) {
        String appId = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                appId = info.metaData.getString("PUSH_APPID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "no application info", e);
        }
        if (appId == null || appId.length() == 0) {
            Log.w(TAG, "PUSH_APPID meta-data missing; push not started");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String clientId = prefs.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, clientId).commit();
        }
        Intent intent = new Intent("com.igexin.sdk.action." + appId);
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", GET_CLIENTID);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
        Log.i(TAG, "client id " + clientId);
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        synchronized (feedbacks) {
            feedbacks.add(new Feedback(taskid, messageid, actionid));
        }
        Log.d(TAG, "feedback " + taskid + "/" + messageid + " " + actionid);
        return true;
    }

    /** Feedback calls recorded so far, oldest first. */
    public List<Feedback> getFeedbacks() {
        synchronized (feedbacks) {
            return Collections.unmodifiableList(new ArrayList<Feedback>(feedbacks));
        }
    }
}
