/*
 * Turns push broadcasts into user notifications and records the push client ID. onReceive switches
 * on the integer "action" extra. For 10001 it sends a feedback receipt, decodes the payload bytes
 * as JSON into GetuiInfo, picks a target Intent from its f, p.inner and p.url fields, wraps that
 * Intent in a PendingIntent and posts a notification showing p.message. For 10002 it stores the
 * "clientid" extra through Configuration. The static messageNotificationID is shared by all
 * instances in the process and supplies both the PendingIntent request code and the notification
 * ID.
 */
package com.quarora.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.quarora.R;
import com.quarora.bean.ChatUserInfo;
import com.quarora.bean.GetuiInfo;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.tools.LogUtils;
import com.quarora.ui.LyricCopyRightActivity;
import com.quarora.ui.MakeSureSongContractActivity;
import com.quarora.ui.MyBalanceCopyRightActivity;
import com.quarora.ui.OrderDetailBuyerActivity;
import com.quarora.ui.OrderDetailProducerActivity;
import com.quarora.ui.OrderDetailTeamMemberActivity;
import com.quarora.ui.ProjectDetailsActivity;
import com.quarora.ui.RealnameVerifyActivity;
import com.quarora.ui.SearchActivity;
import com.quarora.ui.SigningInformationActivity;
import com.quarora.ui.SingerDetailActivity;
import com.quarora.ui.SongDetailActivity;
import com.quarora.ui.SystemNotifyActivity;
import com.quarora.ui.TeamServiceDetail;
import com.quarora.ui.WebViewActivity;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

/**
 * 
 *         getui推送
 */
public class GeTuiPusheceiver extends BroadcastReceiver {

    /**
     * Each payload this instance receives is appended here, and the parse below reads the whole
     * accumulated text, not just the latest payload.
     */
    public StringBuilder payloadData = new StringBuilder();

    /**
     * Static, so the count is shared across receiver instances for the life of the process and
     * starts again at 1000 after a restart; the first push gets request code and notification ID
     * 1001.
     */
    private static int messageNotificationID = 1000;

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Bundle bundle = intent.getExtras();

        // Bundle.getInt returns 0 when the "action" key is absent, which falls to the default
        // branch and does nothing.
        switch (bundle.getInt("action")) {

        // The feedback receipt is sent before the payload is checked, so it goes out even when no
        // notification follows.
        case 10001:
            // 获取透传（payload）数据
            byte[] payload = bundle.getByteArray("payload");
            // These two IDs identify the delivered push to the receipt call, together with the
            // fixed code 90001.
            String taskid = bundle.getString("taskid");
            String messageid = bundle.getString("messageid");

            // 第三方回执调用接口
            boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
            // The receipt result is only printed; success or failure does not change anything that
            // follows.
            System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

            if (payload != null) {

                // Decodes with the platform default charset, which on Android is UTF-8.
                String data = new String(payload);

                payloadData.append(data);

                Gson gson = new Gson();

                // Only f, p.inner, p.url and p.message are read from the parsed object below.
                GetuiInfo getuiInfo = gson.fromJson(payloadData.toString(), GetuiInfo.class);

                // 获取通知管理器
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // 设置图标,提示文字,发送时间
                Notification.Builder builder1 = new Notification.Builder(context).setSmallIcon(R.drawable.push)
                        .setTicker("幕后圈：您有新的消息").setWhen(System.currentTimeMillis());

                Intent newintent = null;
                // With the literal on the left, a null f or inner matches no branch and leaves
                // newintent null; f "1" routes by URL, f "2" opens the system notice screen, any
                // other value opens nothing.
                if ("1".equals(getuiInfo.f)) {
                    if ("1".equals(getuiInfo.p.inner)) {
                        // 内部跳转
                        String prefix = "http://www.studio.example";
                        // Prefixes are tried top to bottom and the first match wins. Most branches
                        // pass the last path segment as the ID: for prefix + "/work/123",
                        // lastIndexOf("/") + 1 points just past the final slash, giving "123". A
                        // URL ending in a slash yields an empty ID.
                        if (getuiInfo.p.url.startsWith(prefix + "/profile/")) {
                            // 艺人详情
                            newintent = new Intent(context, SingerDetailActivity.class);
                            newintent.putExtra("userId",
                                    getuiInfo.p.url.substring(getuiInfo.p.url.lastIndexOf("/") + 1));
                        } else if (getuiInfo.p.url.startsWith(prefix + "/work/")) {
                            // 歌曲详情
                            newintent = new Intent(context, SongDetailActivity.class);
                            newintent.putExtra("input_param_id",
                                    getuiInfo.p.url.substring(getuiInfo.p.url.lastIndexOf("/") + 1));
                        } else if (getuiInfo.p.url.startsWith(prefix + "/signNo/")) {
                            // 购买版权
                            newintent = new Intent(context, MakeSureSongContractActivity.class);
                            newintent.putExtra("signNo",
                                    getuiInfo.p.url.substring(getuiInfo.p.url.lastIndexOf("/") + 1));
                        } else if (getuiInfo.p.url.startsWith(prefix + "/project/")) {
                            // 项目详情
                            newintent = new Intent(context, ProjectDetailsActivity.class);
                            newintent.putExtra("projectid",
                                    getuiInfo.p.url.substring(getuiInfo.p.url.lastIndexOf("/") + 1));
                        } else if (getuiInfo.p.url.startsWith(prefix + "/team/")) {
                            // 团队详情
                            newintent = new Intent(context, TeamServiceDetail.class);
                            newintent.putExtra("id", getuiInfo.p.url.substring(getuiInfo.p.url.lastIndexOf("/") + 1));
                        } else if (getuiInfo.p.url.startsWith(prefix + "/lyricsong/")) {
                            // 买歌词版权
                            newintent = new Intent(context, LyricCopyRightActivity.class);
                            newintent.putExtra("workid",
                                    getuiInfo.p.url.substring(getuiInfo.p.url.lastIndexOf("/") + 1));
                        } else if (getuiInfo.p.url.startsWith(prefix + "/gotoprocontract")) {
                            // 签约信息(签约流程)
                            newintent = new Intent(context, SigningInformationActivity.class);
                        } else if (getuiInfo.p.url.startsWith(prefix + "/im/")) {
                            // 检测是否登录
                            String toChatUserId = getuiInfo.p.url.substring(getuiInfo.p.url.lastIndexOf("/") + 1);
                            // Chat opens only when a user sid is stored; with none, no intent is
                            // set and the notification has no tap action.
                            String userid = Configuration.getString("config_user_sid");
                            if (!TextUtils.isEmpty(userid)) {
                                newintent = new Intent(context, ChatActivity.class);
                                ChatUserInfo chatUserInfo = new ChatUserInfo();
                                chatUserInfo.toChatUserId = toChatUserId;
                                newintent.putExtra("chatUserInfo", chatUserInfo);
                            }
                        } else if (getuiInfo.p.url.startsWith(prefix + "/search/")) {
                            // 搜索
                            newintent = new Intent(context, SearchActivity.class);
                            newintent.putExtra("searname",
                                    getuiInfo.p.url.substring(getuiInfo.p.url.lastIndexOf("/") + 1));
                        } else if (getuiInfo.p.url.startsWith(prefix + "/real_name_authorization")) {
                            // 实名认证
                            newintent = new Intent(context, RealnameVerifyActivity.class);
                        } else if (getuiInfo.p.url.startsWith(prefix + "/order_detail/")) {
                            // 订单详情
                            String str[] = getuiInfo.p.url.split("/");
                            // The role is the second-to-last segment and the order number is the
                            // last. For example, prefix + "/order_detail/1/AB12" splits into
                            // "http:", "", host, "order_detail", "1", "AB12", so roleid is "1" and
                            // the producer screen gets order_no "AB12". Roles other than 0, 1 or 2
                            // set no intent.
                            String roleid = str[str.length - 2];
                            if (roleid.equals("0")) {
                                // 买方
                                newintent = new Intent(context, OrderDetailBuyerActivity.class);
                                newintent.putExtra("order_no",
                                        getuiInfo.p.url.substring(getuiInfo.p.url.lastIndexOf("/") + 1));
                            } else if (roleid.equals("1")) {
                                // 自制人
                                newintent = new Intent(context, OrderDetailProducerActivity.class);
                                newintent.putExtra("order_no",
                                        getuiInfo.p.url.substring(getuiInfo.p.url.lastIndexOf("/") + 1));
                            } else if (roleid.equals("2")) {
                                // 团队成员
                                newintent = new Intent(context, OrderDetailTeamMemberActivity.class);
                                newintent.putExtra("order_no",
                                        getuiInfo.p.url.substring(getuiInfo.p.url.lastIndexOf("/") + 1));
                            }
                        } else if (getuiInfo.p.url.startsWith(prefix + "/balance_copyright")) {
                            // 我的歌词版权
                            newintent = new Intent(context, MyBalanceCopyRightActivity.class);
                        } else if (getuiInfo.p.url.equals(prefix) || getuiInfo.p.url.startsWith(prefix + "/")) {
                            // 其它
                            newintent = new Intent(context, WebViewActivity.class);
                            // This is the catch-all for any other page on the site, so it must
                            // stay after every specific prefix above or it would take their URLs.
                            // Other URLs starting with http go to the browser below; anything else
                            // sets no intent.
                            newintent.putExtra("url", getuiInfo.p.url);
                        } else if (getuiInfo.p.url.startsWith("http")) {
                            // 站外链接,使用浏览器打开
                            newintent = new Intent(Intent.ACTION_VIEW, Uri.parse(getuiInfo.p.url));
                        }
                    } else if ("2".equals(getuiInfo.p.inner)) {
                        // 外部跳转,使用浏览器打开
                        if (!TextUtils.isEmpty(getuiInfo.p.url) && getuiInfo.p.url.startsWith("http")) {
                            // Reached only for a non-empty URL starting with http, which also
                            // covers https; any other value leaves the notification without a tap
                            // action.
                            Uri url = Uri.parse(getuiInfo.p.url);
                            newintent = new Intent(Intent.ACTION_VIEW, url);
                        }
                    }

                } else if ("2".equals(getuiInfo.f)) {
                    // 系统通知
                    newintent = new Intent(context, SystemNotifyActivity.class);
                }

                // With no matching route the notification opens nothing.
                PendingIntent contentIntent = null;
                // When this is skipped the notification is still posted below, only without a
                // content intent.
                if (newintent != null) {
                    // NEW_TASK lets the activity start from outside an activity context; CLEAR_TOP
                    // finishes any activities above an existing instance of the target in its
                    // task.
                    newintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // The request code follows the notification ID, so each notification gets its own
                    // entry. PendingIntent matches existing entries by request code and
                    // Intent.filterEquals, which ignores extras.
                    contentIntent = PendingIntent.getActivity(context, messageNotificationID + 1, newintent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }

                // The increment comes after the request code was taken as the old value plus one,
                // so the notify call below uses that same number. Each push gets a fresh ID and
                // shows as its own notification instead of replacing the last one.
                messageNotificationID++;

                Notification notification = null;
                // DEFAULT_ALL applies the default sound, vibration and lights; auto-cancel removes
                // the notification once it is tapped.
                builder1.setContentTitle("幕后圈：您有新的消息").setContentText(getuiInfo.p.message)
                        .setContentIntent(contentIntent).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);
                // Notification.Builder.build() exists from API 16 (Jelly Bean); older releases
                // only offer getNotification().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notification = builder1.build();
                } else {
                    notification = builder1.getNotification();
                }

                // 发送该通知
                nm.notify(messageNotificationID, notification);
            }

            break;
        case 10002:
            // 获取ClientID(CID)并保存
            String cid = bundle.getString("clientid");
            // The client ID is stored through Configuration, the same store the IM branch above
            // reads config_user_sid from.
            Configuration.putString("config_user_token", cid);
            LogUtils.showLog("cidcidcidcidcidcidcidcidcidcidcid");
            break;
        // Any other action code is ignored.
        default:
            break;
        }
    }
}
