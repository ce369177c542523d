/*
 * Invites a friend, by name, to claim a work, and shares the returned invite link to WeChat. The
 * user types a name, picks a work through the song search screen, and presses send.
 * requestInvitesend then posts the name and a work id to "/invite/send" and passes the returned
 * invite_url to performShare. The share result comes back through handler as a toast, and a
 * failure opens a dialog that can repeat the whole request. The static QuaroraApplication.isinvite
 * flag decides whether the id and image come from the Album intent extra or from the song picked
 * in the search.
 */
package com.quarora.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.Album;
import com.quarora.bean.AlbumSong;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gc.materialdesign.widgets.Dialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：邀请好友入驻
 */
public class InviteFriendActivity extends BaseActivity {
    /**
     * 输入要邀请的好友的名字
     */
    EditText app_taname;
    /**
     * 选择作品
     */
    SimpleDraweeView app_back_imageView;
    /**
     * Placeholder text, hidden once a cover image is shown, either from the intent album or from a
     * picked song.
     */
    TextView app_work_tv;//默认选择的作品
    Button app_send_weixin;//发微信邀请好友
    RelativeLayout app_inviite_back;
    private InputMethodManager imm;
    /**
     * Request code for the search screen, matched again in onActivityResult.
     */
    private int SEARCH_SONG = 1;
    /**
     * Set only by onActivityResult; the send button does nothing while it is null.
     */
    private AlbumSong albumsong;
    /**
     * Shared share controller: performShare sets its media and then posts through it.
     */
    private UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");
    /**
     * Taken from the "album" intent extra; supplies the id and share icon when isinvite is set.
     */
    private Album album;
    /**
     * Message codes posted from the share callback to handler.
     */
    private static final int SHARE_SUCCESS = 30;
    private static final int SHARE_FAIL = 31;
    /**
     * Created with the activity on the main thread, so share results are turned into toasts and
     * dialogs on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SHARE_SUCCESS:

                    AppMsg.makeText(InviteFriendActivity.this, "分享成功", 1).show();
                    break;
                case SHARE_FAIL:
                    AppMsg.makeText(InviteFriendActivity.this, "分享失败", 0).show();
                    // On failure, a retry dialog follows the toast.
                    showRZDialog();
            }
        }

        ;
    };

    /**
     * initView must run before the album handling below, because that code writes to views it
     * binds; configPlatforms registers the WeChat handlers before any share can happen.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_inviite_friend);
        initView();
        configPlatforms();
        if (getIntent() != null) {
            album = (Album) getIntent().getSerializableExtra("album");
            if (album != null) {
                // The placeholder is hidden only when the album has a non-empty original_icon.
                if (!TextUtils.isEmpty(album.original_icon)) {
                    app_work_tv.setVisibility(View.GONE);
                    Uri imageUri = Uri.parse(album.original_icon);
                    app_back_imageView.setImageURI(imageUri);
                }
            }
        }
    }

    private void initView() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        app_taname = (EditText) findViewById(R.id.app_taname);
        app_back_imageView = (SimpleDraweeView) findViewById(R.id.app_back_imageView);
        app_work_tv = (TextView) findViewById(R.id.app_work_tv);
        app_send_weixin = (Button) findViewById(R.id.app_send_weixin);
        app_inviite_back = (RelativeLayout) findViewById(R.id.app_inviite_back);

        app_back_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断文本框的是否为空
                if (!TextUtils.isEmpty(app_taname.getText().toString())) {
                    Intent intentSerch = new Intent(InviteFriendActivity.this, SearchsongActivity.class);
                    intentSerch.putExtra("taname", app_taname.getText().toString());
                    startActivityForResult(intentSerch, SEARCH_SONG);
                }
            }
        });
        app_send_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses trimmed text, so a name of spaces alone is rejected.
                String taname = app_taname.getText().toString().trim();
                if (TextUtils.isEmpty(taname)) {
                    return;
                }
                // A work picked through the search is required here even when isinvite is set.
                if (albumsong == null) {
                    return;
                }
                //请求服务器
                requestInvitesend();

            }
        });

        app_inviite_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        app_taname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Fires on gaining and on losing focus, and resets the text colour to black both
                // times.
                app_taname.setTextColor(getResources().getColor(R.color.black));
            }
        });
        app_taname.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is restyled as soon as a name is typed only in invite mode; otherwise
                // that happens after a work is picked.
                if (!TextUtils.isEmpty(app_taname.getText().toString())) {
                    if (QuaroraApplication.isinvite) {
                        app_send_weixin.setBackgroundResource(R.drawable.app_backreset_btusend);
                    }
                }
            }
        });
    }

    protected void onResume() {
        super.onResume();
        // Logs a view of this screen to analytics on every resume.
        ZhugeSDK.getInstance().track(this, "邀请朋友入驻界面");
    }

    /**
     * 配置要显示的平台
     */
    private void configPlatforms() {
        // 添加微信平台
        String appId = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";

        // The first handler registers WeChat chat sharing.
        UMWXHandler wxHandler = new UMWXHandler(getApplicationContext(), appId, appSecret);
        wxHandler.addToSocialSDK();
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(getApplicationContext(), appId, appSecret);

        // The second handler, with the same credentials, is flagged for the WeChat Moments feed.
        wxCircleHandler.setToCircle(true);

        wxCircleHandler.addToSocialSDK();


    }

    /**
     * 发送到微信
     */
    private void performShare(SHARE_MEDIA platform, String shareTitle, String imgurl, String urlpath) {

        // Content is built only for WeChat; any other platform posts whatever media the controller
        // already holds.
        if (platform.equals(SHARE_MEDIA.WEIXIN)) {
            UMImage localImage = new UMImage(getApplicationContext(), imgurl);
            // The share text is the stored display name followed by a fixed suffix; with no stored
            // name only the suffix remains.
            String weixin_content = Configuration.getString("config_user_display_name", "") + "邀请您认领作品";
            WeiXinShareContent weixincontent = new WeiXinShareContent();
            // 设置title
            weixincontent.setTitle(shareTitle);
            // 设置分享文字
            weixincontent.setShareContent(weixin_content);
            // 设置分享内容的跳转url
            weixincontent.setTargetUrl(urlpath);
            // 设置分享图片
            weixincontent.setShareImage(localImage);
            mController.setShareMedia(weixincontent);
        }
        // 分享
        mController.postShare(this, platform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            // The result is posted to handler instead of touching the UI here; for example eCode
            // 200 gives SHARE_SUCCESS, and any other code gives SHARE_FAIL.
            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // 200 is the share service's success code
                handler.sendEmptyMessage(eCode == 200 ? SHARE_SUCCESS : SHARE_FAIL);
            }
        });
    }

    /**
     * Adds nothing beyond the superclass.
     */
    protected void onStart() {
        super.onStart();

    }

    /**
     * Accept runs the whole request again, so a new invite URL is fetched and shared; cancel only
     * closes the dialog.
     */
    private void showRZDialog() {
        final Dialog dialog = new Dialog(this, "提示", "分享失败");
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestInvitesend();
                dialog.dismiss();
            }
        });
        dialog.addCancelButton("取消");
        dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The accept label is set after show().
        dialog.getButtonAccept().setText("确定");
    }

    private void requestInvitesend() {
        // The loading overlay can be closed by an outside touch or by back, and both callbacks
        // dismiss it.
        final KyLoadingBuilder builder = new KyLoadingBuilder(this);
        builder.setIcon(R.drawable.loading02);
        builder.setText("正在加载数据...");
        builder.setOutsideTouchable(true);
        builder.setBackTouchable(true);
        builder.show();
        HashMap<String, String> parmars = new HashMap<>();
        // The name is sent as entered, without the trim used in the send check.
        parmars.put("name", app_taname.getText().toString());
        // In invite mode the id comes from the intent album; otherwise it is the song id from the
        // search result.
        if (QuaroraApplication.isinvite) {
            parmars.put("id", album.id);
        } else {
            parmars.put("id", albumsong.getSong_id());
        }
        ApiRequest req = new ApiRequest("/invite/send", parmars, new OnResponseListener<JSONObject>() {

            @Override
            public void onResponse(String url, JSONObject object) {
                builder.dismiss();
                String code = object.optString("code");
                String msg = object.optString("msg");
                // Only code "-1" counts as an error, and its msg is shown; any other value,
                // including a missing code that optString returns as "", is handled as success.
                if ("-1".equals(code)) {
                    AppMsg.makeText(InviteFriendActivity.this, msg, 0).show();
                } else {
                    try {
                        JSONObject data = object.getJSONObject("data");
                        String urlpath = data.getString("invite_url");
                        // An empty invite_url ends the flow silently, with no share and no
                        // message.
                        if (!TextUtils.isEmpty(urlpath)) {
                            // The album icon is used only in invite mode when it is non-empty;
                            // otherwise the picked song's album art is shared.
                            if (QuaroraApplication.isinvite && !TextUtils.isEmpty(album.icon)) {
                                performShare(SHARE_MEDIA.WEIXIN, "幕后圈邀您入驻", album.icon, urlpath);
                            } else {
                                performShare(SHARE_MEDIA.WEIXIN, "幕后圈邀您入驻", albumsong.getAlbum_img(), urlpath);
                            }

                        }

                    } catch (JSONException e) {
                        // A missing data object or invite_url lands here: nothing is shared and
                        // the loader is already dismissed.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void OnError(String url, VolleyError volleyError) {
                builder.dismiss();
                // Any network error shows the same generic error string.
                AppMsg.makeText(InviteFriendActivity.this, getString(R.string.app_error_login), 0).show();
            }
        }

        );
        // Queues the request; the result arrives through the listener above.
        ApiManager.add(req);

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the search screen is handled.
        if (requestCode == SEARCH_SONG && resultCode == RESULT_OK) {
            albumsong = (AlbumSong) data.getSerializableExtra("albumsong");
            // The placeholder is hidden and the button restyled even if no albumsong came back.
            if (albumsong != null) {
                Uri imageUri = Uri.parse(albumsong.getAlbum_img());
                app_back_imageView.setImageURI(imageUri);
            }
            app_work_tv.setVisibility(View.GONE);
            app_send_weixin.setBackgroundResource(R.drawable.app_backreset_btusend);
        }
    }
}
