// Stand-in for the Umeng social share SDK (not served here): a local share service that records
// every share in memory (no WeChat app or Umeng server here) and reports to the listener.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class UMSocialService {

    private static final String TAG = "UMSocialService";
    private static final int OK = 200;
    private static final int PLATFORM_NOT_ADDED = 40000;

    private static final Set<SHARE_MEDIA> platforms = EnumSet.noneOf(SHARE_MEDIA.class);

    /** One share that was posted. */
    public static class Share {
        public final SHARE_MEDIA platform;
        public final String title;
        public final String text;
        public final String targetUrl;
        public final String imageUrl;

        Share(SHARE_MEDIA platform, String title, String text, String targetUrl, String imageUrl) {
            this.platform = platform;
            this.title = title;
            this.text = text;
            this.targetUrl = targetUrl;
            this.imageUrl = imageUrl;
        }
    }

    private final SocializeEntity entity;
    private final List<Share> shares = new ArrayList<Share>();
    private WeiXinShareContent shareMedia;

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    /** Called by the platform handlers' addToSocialSDK(). */
    public static void addPlatform(SHARE_MEDIA platform) {
        synchronized (platforms) {
            platforms.add(platform);
        }
    }

    public static boolean isPlatformAdded(SHARE_MEDIA platform) {
        synchronized (platforms) {
            return platforms.contains(platform);
        }
    }

    public void setShareMedia(WeiXinShareContent content) {
        shareMedia = content;
    }

    public void postShare(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        int code;
        if (isPlatformAdded(platform)) {
            WeiXinShareContent content = shareMedia;
            Share share = content == null ? new Share(platform, null, null, null, null)
                    : new Share(platform, content.getTitle(), content.getShareContent(), content.getTargetUrl(),
                    content.getShareImage() == null ? null : content.getShareImage().getUrl());
            synchronized (shares) {
                shares.add(share);
            }
            Log.i(TAG, "shared to " + platform + ": " + share.title + " " + share.targetUrl);
            code = OK;
        } else {
            Log.w(TAG, platform + " not added, share dropped");
            code = PLATFORM_NOT_ADDED;
        }
        if (listener != null) {
            listener.onComplete(platform, code, entity);
        }
    }

    /** Shares posted through this service so far, oldest first. */
    public List<Share> getShares() {
        synchronized (shares) {
            return Collections.unmodifiableList(new ArrayList<Share>(shares));
        }
    }
}
