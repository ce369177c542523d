/*
 * Owns one process-wide Volley RequestQueue behind static synchronized methods. init must run
 * before add or cancelAll, because those use mRequestQueue directly.
 */
package com.quarora.commons.net;

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public final class ApiManager {
    private static Network mNetwork;
    private static HttpStack mHttpStack;
    private static RequestQueue mRequestQueue;

    private ApiManager() {
    }

    public static final synchronized void init(Context context) {
        File cacheDir = new File(context.getCacheDir(), "network");

        mHttpStack = new HurlStack();
        mNetwork = new BasicNetwork(mHttpStack);
        // Disk cache under cacheDir/network capped at 512*1024*1024 = 536,870,912 bytes, with 5
        // network dispatcher threads. start begins dispatching.
        mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir, 512 * 1024 * 1024), mNetwork, 5);
        mRequestQueue.start();
    }

    public static final synchronized void add(Request<?> request) {
        mRequestQueue.add(request);
    }

    public static final synchronized void cancelAll(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    public static final synchronized void cancelAll(RequestQueue.RequestFilter filter) {
        mRequestQueue.cancelAll(filter);
    }
}
