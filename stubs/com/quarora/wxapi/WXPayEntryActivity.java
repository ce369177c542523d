// Stand-in for the Ping++ payment screen (not served here; no payment channel can be reached):
// it never takes a payment and always answers the caller "fail" with the reason.
package com.quarora.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class WXPayEntryActivity extends Activity {

    /** Extra the caller puts the charge JSON under. */
    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String charge = getIntent().getStringExtra(EXTRA_CHARGE);
        Log.i("WXPayEntryActivity", "charge not paid, no payment service here: " + charge);
        Intent data = new Intent();
        data.putExtra("pay_result", "fail");
        data.putExtra("error_msg", "payment service not available here");
        data.putExtra("extra_msg", "");
        setResult(RESULT_OK, data);
        finish();
    }
}
