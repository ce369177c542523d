// Stand-in for the Zhuge analytics SDK (not served here): records events in memory and logs them.
package com.zhuge.analysis.stat;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZhugeSDK {

    private static final String TAG = "ZhugeSDK";
    private static final ZhugeSDK instance = new ZhugeSDK();

    /** One recorded call: kind is "track" or "identify"; name is the event name or the user id. */
    public static class Event {
        public final String kind;
        public final String name;
        public final JSONObject properties;

        Event(String kind, String name, JSONObject properties) {
            this.kind = kind;
            this.name = name;
            this.properties = properties;
        }

        @Override
        public String toString() {
            return kind + " " + name + (properties == null ? "" : " " + properties);
        }
    }

    private final List<Event> events = new ArrayList<Event>();
    private int flushed;

    public static ZhugeSDK getInstance() {
        return instance;
    }

    public void track(Context context, String eventName) {
        track(context, eventName, null);
    }

    public void track(Context context, String eventName, JSONObject properties) {
        record(new Event("track", eventName, properties));
    }

    public void identify(Context context, String uid, JSONObject properties) {
        record(new Event("identify", uid, properties));
    }

    /** Logs the events recorded since the last flush; they stay readable through getEvents(). */
    public synchronized void flush(Context context) {
        Log.i(TAG, "flush " + (events.size() - flushed) + " event(s)");
        flushed = events.size();
    }

    /** All events recorded so far, oldest first. */
    public synchronized List<Event> getEvents() {
        return Collections.unmodifiableList(new ArrayList<Event>(events));
    }

    private synchronized void record(Event event) {
        events.add(event);
        Log.d(TAG, event.toString());
    }
}
