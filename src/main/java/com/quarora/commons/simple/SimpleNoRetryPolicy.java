package com.quarora.commons.simple;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

/**
 * Volley retry policy that never retries: one attempt with a fixed timeout, and the first error
 * goes straight to the listener.
 */
public class SimpleNoRetryPolicy implements RetryPolicy {

    private static final int TIMEOUT_MS = 15000;

    @Override
    public int getCurrentTimeout() {
        return TIMEOUT_MS;
    }

    @Override
    public int getCurrentRetryCount() {
        return 0;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        throw error;
    }
}
