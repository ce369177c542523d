/*
 * Shows the payment screen for one order, lets the user pay online or offline, and routes the
 * payment result to the next step. The order number and customer-service uid come in as intent
 * extras. The order number drives three server calls: fetch pay info (also rerun on
 * pull-to-refresh), create a charge, and request a refund. A background thread records the
 * device's outgoing local IP, which is sent with the charge request. The charge string is handed
 * to a payment activity, and its result comes back through onActivityResult to a result dialog
 * that moves to the contract screen on success. The back key and back button both open a
 * confirmation dialog instead of closing the screen directly.
 */
package com.quarora.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.PayInfo;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.gc.materialdesign.widgets.Dialog;
import com.google.gson.Gson;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements OnRefreshListener so that pulling down the page refetches the pay info for the same
 * order.
 */
@SuppressLint("ResourceAsColor")
public class PayOrederActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request code that onActivityResult matches to recognise the result of the payment activity
     * started by pay().
     */
    private static final int REQUEST_CODE_PAYMENT = 601;
    TextView app_tv_order_money, app_pay_time, app_tv_compny_info, app_tv_cancel_policy;
    ImageView app_iv_alipay, app_iv_creditcard, iv_pay_precious, iv_bank_pay;
    Button app_btu_call_phone, btu_next_pay;
    RelativeLayout app_ll_back, app_rl_cancel_order;
    LinearLayout app_ll_alipay, app_ll_creditcard, app_ll_offline_pay;
    private String order_no, custom_service_uid;
    /**
     * Null until the first successful pay-info response; the call button checks it before
     * dialling.
     */
    private PayInfo payinfo;
    /**
     * Written by the background thread started in onCreate and read by the next-pay click handler;
     * it stays null if the lookup fails.
     */
    private String localip;
    /**
     * Kept as a field so the accept listener created in showRZDialog can dismiss it.
     */
    private Dialog dialog;
    SwipeRefreshLayout app_pay_order_refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_pay_oreder);
        // Views must be bound before requestPayInfo runs, because its callbacks call setRefreshing
        // on app_pay_order_refresh.
        setView();
        order_no = getIntent().getStringExtra("order_no");
        custom_service_uid = getIntent().getStringExtra("custom_service_uid");
        // Android forbids network I/O on the main thread, so the local address is found off the UI
        // thread. Opening a TCP connection to a remote host on port 80 makes the system pick the
        // interface that actually routes outward, and getLocalAddress reports that interface's
        // address.
        new Thread() {
            @Override
            public void run() {
                Socket soc = null;
                try {
                    soc = new Socket("www.baidu.com", 80);
                    localip = soc.getLocalAddress().toString();
                    if (localip.startsWith("/")) {
                        localip = localip.substring(1);
                    }
                } catch (Exception e) {
                    // A failure, such as no network, is only logged; localip stays null and the
                    // next-pay handler substitutes its fallback.
                    e.printStackTrace();
                } finally {
                    // The socket is needed only to learn the address, so it is closed whether or
                    // not the connect succeeded.
                    if (soc != null) {
                        try {
                            soc.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();

        // With no order number nothing is fetched, and the screen keeps its layout defaults.
        if (!TextUtils.isEmpty(order_no)) {
            requestPayInfo(order_no);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records an analytics event each time the screen comes to the foreground, not only on
        // first creation.
        ZhugeSDK.getInstance().track(this, "支付订单界面");
    }

    /**
     * Posts order_no to the pay-info endpoint. A "code" of "-1" is a server-side failure whose
     * "msg" is shown as a toast. Any other code, including a missing one (optString returns ""),
     * is treated as success: "data" is parsed into PayInfo and rendered by initData.
     */
    private void requestPayInfo(String orderno) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_no", orderno);
        ApiV2Request request = new ApiV2Request("/v2/pre_pay_info",
                params, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject response) {
                // Stops the pull-to-refresh spinner before any branching, so it stops whatever the
                // response says; OnError does the same.
                app_pay_order_refresh.setRefreshing(false);
                String code = response.optString("code");
                String msg = response.optString("msg");
                if ("-1".equals(code)) {
                    AppMsg appMsg;
                    appMsg = AppMsg.makeText(PayOrederActivity.this, msg, 0);
                    appMsg.show();
                } else {
                    Gson gson = new Gson();
                    JSONObject data = response.optJSONObject("data");
                    // Gson maps the JSON fields of the "data" object onto PayInfo's fields by
                    // name.
                    payinfo = gson.fromJson(data.toString(), PayInfo.class);
                    if (payinfo != null) {
                        initData(payinfo);
                    }
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                app_pay_order_refresh.setRefreshing(false);
                AppMsg appMsg;
                appMsg = AppMsg.makeText(PayOrederActivity.this, getString(R.string.app_error_login), 0);
                appMsg.show();

            }
        });
        ApiManager.add(request);
    }

    /**
     * Each field is written only when non-empty, so a blank value on refresh leaves the text
     * already on screen. For example, price "1200" is shown as "￥1200".
     */
    private void initData(PayInfo payinfo) {
        if (!TextUtils.isEmpty(payinfo.price)) {
            app_tv_order_money.setText("￥" + payinfo.price);
        }
        if (!TextUtils.isEmpty(payinfo.expired_at)) {
            app_pay_time.setText(payinfo.expired_at);
        }
        if (!TextUtils.isEmpty(payinfo.info)) {
            app_tv_compny_info.setText(payinfo.info);
        }
        if (!TextUtils.isEmpty(payinfo.phone)) {
            // The phone button's label is a fixed prefix plus the number; the click handler dials
            // payinfo.phone itself, not this label.
            app_btu_call_phone.setText("致电示例社:" + payinfo.phone);
        }


    }

    /**
     * Binds the views and wires every listener. The two payment rows work like a radio pair: each
     * click sets both circle icons and both logos, and switches between the next-pay button and
     * the offline section with its call button.
     */
    private void setView() {
        app_tv_order_money = (TextView) findViewById(R.id.app_tv_order_money);
        app_pay_time = (TextView) findViewById(R.id.app_pay_time);
        app_iv_alipay = (ImageView) findViewById(R.id.app_iv_alipay);
        iv_pay_precious = (ImageView) findViewById(R.id.iv_pay_precious);
        iv_bank_pay = (ImageView) findViewById(R.id.iv_bank_pay);
        app_tv_cancel_policy = (TextView) findViewById(R.id.app_tv_cancel_policy);
        app_ll_offline_pay = (LinearLayout) findViewById(R.id.app_ll_offline_pay);
        app_iv_creditcard = (ImageView) findViewById(R.id.app_iv_creditcard);
        app_btu_call_phone = (Button) findViewById(R.id.app_btu_call_phone);
        btu_next_pay = (Button) findViewById(R.id.btu_next_pay);
        app_ll_back = (RelativeLayout) findViewById(R.id.app_ll_back);
        app_tv_compny_info = (TextView) findViewById(R.id.app_tv_compny_info);
        app_rl_cancel_order = (RelativeLayout) findViewById(R.id.app_rl_cancel_order);

        app_pay_order_refresh = (SwipeRefreshLayout) findViewById(R.id.app_pay_order_refresh);
        app_ll_alipay = (LinearLayout) findViewById(R.id.app_ll_alipay);
        app_ll_creditcard = (LinearLayout) findViewById(R.id.app_ll_creditcard);
        app_pay_order_refresh.setOnRefreshListener(this);
        // Four colours that the refresh spinner cycles through.
        app_pay_order_refresh.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Online option: fills its own circle, hollows the other, hides the offline instructions
        // and call button, and shows the button that creates a charge.
        app_ll_alipay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                iv_pay_precious.setImageResource(R.drawable.soild_circle);
                iv_bank_pay.setImageResource(R.drawable.hollow_circle);
                app_ll_offline_pay.setVisibility(View.GONE);
                app_iv_alipay.setImageResource(R.drawable.icon_alipay_blue);
                app_iv_creditcard.setImageResource(R.drawable.icon_creditcard_gray);
                app_btu_call_phone.setVisibility(View.GONE);
                btu_next_pay.setVisibility(View.VISIBLE);
            }
        });
        // Offline option, the mirror of the online one: it shows the offline payment section and
        // call button and hides the next-pay button, so no charge is created on this path.
        app_ll_creditcard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                app_iv_creditcard.setImageResource(R.drawable.icon_creditcard_blue);
                app_iv_alipay.setImageResource(R.drawable.icon_alipay_gray);
                iv_bank_pay.setImageResource(R.drawable.soild_circle);
                iv_pay_precious.setImageResource(R.drawable.hollow_circle);
                app_ll_offline_pay.setVisibility(View.VISIBLE);
                app_btu_call_phone.setVisibility(View.VISIBLE);
                btu_next_pay.setVisibility(View.GONE);
            }
        });

        app_btu_call_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the pay info has arrived, payinfo is null and a tap does nothing.
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                if (payinfo != null) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + payinfo.phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        // The on-screen back control goes through the same leave-confirmation dialog as the
        // hardware back key in onKeyDown.
        app_ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setDialog();
            }
        });

        btu_next_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // localip is empty if the background lookup has not finished or has failed; a
                // fixed fallback address is then stored, so the charge request always carries an
                // ip parameter.
                if (TextUtils.isEmpty(localip)) {
                    localip = "192.168.199.218";
                }
                requestCharge(order_no, localip);
            }
        });
        app_tv_cancel_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cancellation-policy page inside the app; WebViewActivity receives the
                // address through the "url" extra.
                Intent intent = new Intent(PayOrederActivity.this,
                        WebViewActivity.class);
                String url = "http://www.company.example/m/pages/terms/OMA_cancellation_client";
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });

        app_rl_cancel_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refund request is sent right away, with no confirmation step.
                requestRefund(order_no);
            }
        });

    }

    /**
     * Sends order_no to the refund endpoint, using the same convention as the other calls: code
     * "-1" shows the server message, and any other code closes this screen.
     */
    private void requestRefund(String orderno) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_no", orderno);
        ApiV2Request request = new ApiV2Request("/v2/team_service_order_refund",
                params, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject response) {
                String code = response.optString("code");
                String msg = response.optString("msg");
                if ("-1".equals(code)) {
                    AppMsg appMsg;
                    appMsg = AppMsg.makeText(PayOrederActivity.this, msg, 0);
                    appMsg.show();
                } else {
                    PayOrederActivity.this.finish();
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                AppMsg appMsg;
                appMsg = AppMsg.makeText(PayOrederActivity.this, getString(R.string.app_error_login), 0);
                appMsg.show();

            }
        });
        ApiManager.add(request);
    }


    /* 获取本地可用IP地址 */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {

        }
        return null;
    }

    /**
     * Sends order_no and the local IP to the create-charge endpoint. On success, the charge is
     * read as the string at data.data in the response and passed to pay(); code "-1" shows the
     * server message instead.
     */
    private void requestCharge(String orderno, String ip) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("order_no", orderno);
        params.put("ip", ip);
        ApiV2Request request = new ApiV2Request("/v2/pingpp/create_charge",
                params, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject response) {
                String code = response.optString("code");
                String msg = response.optString("msg");
                if ("-1".equals(code)) {
                    AppMsg appMsg;
                    appMsg = AppMsg.makeText(PayOrederActivity.this, msg, 0);
                    appMsg.show();
                } else {
                    Gson gson = new Gson();
                    JSONObject data = response.optJSONObject("data");
                    // optString returns "" when the inner "data" key is absent, so pay() then
                    // receives an empty charge string.
                    String order = data.optString("data");
                    pay(order);
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                AppMsg appMsg;
                appMsg = AppMsg.makeText(PayOrederActivity.this, getString(R.string.app_error_login), 0);
                appMsg.show();

            }
        });
        ApiManager.add(request);
    }

    private void setDialog() {
        // Builds a custom leave-confirmation dialog. Cancel dismisses it and the close icon
        // cancels it, both keeping the user on this screen; confirm dismisses it and finishes the
        // activity.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.NewAlertDialog);
        View relativelayout = setRelativeLayout(this);
        final AlertDialog alertdialog = builder.create();
        // Zero spacing on all four sides lets the inflated layout fill the dialog without the
        // default padding.
        alertdialog.setView(relativelayout, 0, 0, 0, 0);
        alertdialog.show();
        // The buttons and texts are looked up in the inflated view, not the activity, because they
        // belong to the dialog layout.
        Button cancelbtu = (Button) relativelayout
                .findViewById(R.id.app_dialog_cancel);
        TextView message = (TextView) relativelayout.findViewById(R.id.app_tv_content);
        message.setText("支付前，示例社无法为您保留预约,您预约的档期可能被别人抢去。");
        TextView title = (TextView) relativelayout.findViewById(R.id.app_tv_title);
        title.setText("现在离开?");
        cancelbtu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertdialog.dismiss();
            }
        });
        Button surebtu = (Button) relativelayout
                .findViewById(R.id.app_dialog_sure);
        surebtu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertdialog.dismiss();
                finish();
            }
        });
        ImageView exitdialogtv = (ImageView) relativelayout
                .findViewById(R.id.app_exit_dialog);
        exitdialogtv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertdialog.cancel();
            }
        });
    }

    /**
     * Inflating with a null parent leaves the view without layout params, so full-size params are
     * set explicitly before the view is handed to the dialog.
     */
    private View setRelativeLayout(Activity activity) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        LayoutInflater inflater = activity.getLayoutInflater();
        View relativeinflater = inflater
                .inflate(R.layout.app_pay_leave_item, null);
        relativeinflater.setLayoutParams(layoutParams);
        return relativeinflater;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back key consumes it, so the default finish never runs and the
        // dialog decides whether to leave. Other keys fall through to the superclass result.
        boolean falg = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setDialog();
            falg = true;
        } else {
            falg = super.onKeyDown(keyCode, event);
        }
        return falg;
    }

    /**
     * Starts an activity in this app's own package, named by an explicit component built from
     * getPackageName, and passes the charge string under the extra key that activity reads. Its
     * result returns to onActivityResult under REQUEST_CODE_PAYMENT.
     */
    private void pay(String charge) {

        Intent intent = new Intent();
        String packageName = getPackageName();
        ComponentName componentName = new ComponentName(
                packageName, packageName + ".wxapi.WXPayEntryActivity");
        intent.setComponent(componentName);
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE",
                charge);
        startActivityForResult(intent, REQUEST_CODE_PAYMENT);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for the payment request code is handled; any other result code leaves the
        // screen unchanged with no dialog.
        if (requestCode == REQUEST_CODE_PAYMENT && resultCode == Activity.RESULT_OK) {
            String result = data.getExtras().getString("pay_result");
            // Both extras are read but only passed along, since showRZDialog bases its choice on
            // the result alone.
            String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
            String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
            showRZDialog(result, errorMsg, extraMsg);
        }
    }

    /**
     * Maps the result string to a title and message: "success", "fail", "cancel" and "invalid"
     * each have their own text. Any other value keeps the empty title and the initial message.
     */
    private void showRZDialog(final String result, final String errorMsg, final String extraMsg) {
        String title = "";
        String masg = "您已支付成功";
        if ("success".equals(result)) {
            title = "支付成功";
            masg = "您已支付成功！";
        } else if ("fail".equals(result)) {
            title = "支付失败";
            masg = "支付失败";
        } else if ("cancel".equals(result)) {
            title = "支付失败";
            masg = "您已取消支付！";
        } else if ("invalid".equals(result)) {
            title = "支付失败";
            masg = "未安装支付插件！";
        }
        dialog = new Dialog(this, title, masg);
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a "success" result moves on: it opens SureContractActivity with the same
                // order_no and custom_service_uid, then finishes this screen so back does not
                // return to the payment page. For other results this listener does nothing.
                if ("success".equals(result)) {
                    Intent intent = new Intent(PayOrederActivity.this, SureContractActivity.class);
                    intent.putExtra("order_no", order_no);
                    intent.putExtra("custom_service_uid", custom_service_uid);
                    dialog.dismiss();
                    startActivity(intent);
                    PayOrederActivity.this.finish();
                }
            }
        });
        dialog.show();
        // The accept button's label is replaced after show(), whatever the result.
        dialog.getButtonAccept().setText("确定");
    }

    @Override
    public void onRefresh() {
        // Uses the same guard as onCreate: without an order number no request is sent, so neither
        // callback runs to stop the spinner.
        if (!TextUtils.isEmpty(order_no)) {
            requestPayInfo(order_no);
        }
    }
}
