/*
 * Gathers the user names of every chat conversation that holds at least one message and posts them
 * to "/User/contactsync". After the upload finishes, whether it succeeds or fails, it broadcasts
 * STOP_UPLOAD_DATA and stops itself. Work starts 3 seconds after creation. The conversation scan
 * runs on an AsyncTask background thread, and the request is built in onPostExecute back on the
 * main thread. The shared contacts list is filled before it is read, an order the AsyncTask
 * callbacks guarantee.
 */
package com.quarora.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import com.android.volley.VolleyError;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 上传环信会话列表
 *
 */
public class UploadHXContractService extends Service {

    /**
     * Action of the finishing broadcast, which carries the extra "type" = "contract_data".
     */
    public static final String STOP_UPLOAD_DATA = "com.quarora.stopUploadHXData";

    private ArrayList<String> contacts = new ArrayList<String>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The Handler is created in onCreate, which runs on the main thread, so the delayed start
        // also runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendHXContact();
            }
        }, 3 * 1000);

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Returning null means the service cannot be bound and runs only when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private void sendHXContact() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Cleared so that names from an earlier run are not sent again.
                contacts.clear();
                Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
                // Holding the Hashtable's own lock blocks its other synchronized methods from
                // changing it while its values are iterated.
                synchronized (conversations) {
                    for (EMConversation conversation : conversations.values()) {
                        // Null conversations and conversations with no messages are skipped.
                        if (conversation != null && conversation.getAllMessages().size() != 0) {
                            contacts.add(conversation.getUserName());
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Runs on the main thread only after doInBackground has finished filling contacts.
                requestUploadHXContactData();
            }

        }.execute();
    }

    private void requestUploadHXContactData() {
        // With no contacts no request is sent, so the service stops and broadcasts right away.
        if (contacts.size() == 0) {
            sendStopHXServie();
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < contacts.size(); i++) {
            // Sends the names as indexed keys: names "a" and "b" become contact_uids[0]=a and
            // contact_uids[1]=b.
            params.put("contact_uids[" + i + "]", contacts.get(i));
        }

        ApiRequest request = new ApiRequest("/User/contactsync", params,
                new OnResponseListener<JSONObject>() {

                    public void onResponse(String url, JSONObject response) {
                        sendStopHXServie();
                    }

                    // Errors end the service exactly as success does; there is no retry.
                    public void OnError(String url, VolleyError error) {
                        sendStopHXServie();
                    }
                });
        ApiManager.add(request);
    }

    /**
     * Broadcasts first, then stops, so listeners learn the upload ended in every path.
     */
    private void sendStopHXServie() {
        Intent intent = new Intent(STOP_UPLOAD_DATA);
        intent.putExtra("type", "contract_data");
        sendBroadcast(intent);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
