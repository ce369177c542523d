package com.quarora.commons.net;

import com.android.volley.VolleyError;

/**
 * Callback base class with empty methods, so callers override only what they need.
 */
public class OnResponseListener<T> {
    public void onResponse(String url, T object) {
    }

    public void OnError(String url, VolleyError error) {
    }
}
