/*
 * Keeps one instance of each configured third-party share implementation behind a process-wide
 * singleton, keyed by Share. init resolves each config's share type, loads the named class by
 * reflection, calls its init and stores it. shareText, shareUrl and shareImage look the
 * implementation up by Share and pass the content on, and the lifecycle and activity-result calls
 * fan out to every stored share. Until init has stored an entry for a Share, share calls for it
 * report ShareError.PLATFORM_NO_SUPPORT to any given callback.
 */
package com.nd.overseas.third.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.nd.overseas.config.third.ThirdShareConfig;
import com.nd.overseas.third.share.IThirdShare;
import com.nd.overseas.third.share.ShareError;
import com.nd.overseas.third.share.ThirdShareCallback;
import com.nd.overseas.third.share.entity.Share;
import com.nd.overseas.third.share.entity.ThirdShareInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ShareManager {

    private static ShareManager instance;

    private Map<Share, IThirdShare> shareMap;

    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    protected static synchronized ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    private ShareManager() {
    }

    /**
     * A null or empty list returns early and keeps any earlier map; otherwise a fresh map replaces
     * it. Unlike login entries, Share values are the map keys, so a later config with the same
     * share type replaces the earlier entry, even though the earlier instance was already
     * initialized.
     */
    protected void init(Context context, List<ThirdShareConfig> shareConfigs) {
        if (shareConfigs == null || shareConfigs.isEmpty()) {
            return;
        }
        shareMap = new HashMap<>();
        for (ThirdShareConfig config : shareConfigs) {
            if (config == null) {
                continue;
            }
            Share share = Share.getShare(config.getShareType());
            String className = config.getClassName();
            // This info object only carries the class name into createShare and is not kept.
            ThirdShareInfo thirdShareInfo = new ThirdShareInfo();
            thirdShareInfo.setShare(share);
            thirdShareInfo.setClassName(className);
            IThirdShare thirdShare = createShare(thirdShareInfo);
            if (thirdShare != null) {
                // init runs before the share is stored; if it throws, the exception leaves this
                // method and later configs are not processed.
                thirdShare.init(context);
                shareMap.put(share, thirdShare);
            }
        }
    }

    /**
     * An unconfigured share gives PLATFORM_NO_SUPPORT with null extras, and only when a callback
     * is present; shareUrl and shareImage use the same check.
     */
    protected void shareText(Activity activity, Share share, String content, ThirdShareCallback callback) {
        IThirdShare thirdShare = getShare(share);
        if (thirdShare == null) {
            if (callback != null) {
                callback.onError(ShareError.PLATFORM_NO_SUPPORT, null, null);
            }
            return;
        }
        thirdShare.shareText(activity, content, callback);
    }

    protected void shareUrl(Activity activity, Share share, String title, String comment, Uri thumbImage, String url,
                         ThirdShareCallback callback) {
        IThirdShare thirdShare = getShare(share);
        if (thirdShare == null) {
            if (callback != null) {
                callback.onError(ShareError.PLATFORM_NO_SUPPORT, null, null);
            }
            return;
        }
        thirdShare.shareURL(activity, title, comment, thumbImage, url, callback);
    }

    protected void shareImage(Activity activity, Share share, Uri imageUri, ThirdShareCallback callback) {
        IThirdShare thirdShare = getShare(share);
        if (thirdShare == null) {
            if (callback != null) {
                callback.onError(ShareError.PLATFORM_NO_SUPPORT, null, null);
            }
            return;
        }
        thirdShare.shareImage(activity, imageUri, callback);
    }

    /**
     * Needs an accessible no-argument constructor; any reflection failure, or a class that is not
     * an IThirdShare, is logged and yields null, so that config is skipped.
     */
    private IThirdShare createShare(ThirdShareInfo info) {
        if (info == null || TextUtils.isEmpty(info.getClassName())) {
            return null;
        }
        Class<?> shareClass;
        try {
            shareClass = Class.forName(info.getClassName());
            Object shareObj = shareClass.newInstance();
            return (IThirdShare) shareObj;
        } catch (Exception e) {
            Log.e("ThirdShareManager", "exception:" + e.getMessage());
        }
        return null;
    }

    /**
     * Null when init never built a map, the map is empty, or the share was not configured.
     */
    protected IThirdShare getShare(Share share) {
        if (shareMap != null && !shareMap.isEmpty() && shareMap.containsKey(share)) {
            return shareMap.get(share);
        }
        return null;
    }

    /**
     * Every stored share receives every result, with no filtering by requestCode, in unspecified
     * order; the lifecycle methods below forward the same way.
     */
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (shareMap == null || shareMap.isEmpty()) {
            return;
        }
        for (Share share : shareMap.keySet()) {
            IThirdShare thirdShare = shareMap.get(share);
            if (thirdShare != null) {
                thirdShare.onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    protected void onStart(Activity activity) {
        if (shareMap == null || shareMap.isEmpty()) {
            return;
        }
        for (Share share : shareMap.keySet()) {
            IThirdShare thirdShare = shareMap.get(share);
            if (thirdShare != null) {
                thirdShare.onStart(activity);
            }
        }
    }

    protected void onStop(Activity activity) {
        if (shareMap == null || shareMap.isEmpty()) {
            return;
        }
        for (Share share : shareMap.keySet()) {
            IThirdShare thirdShare = shareMap.get(share);
            if (thirdShare != null) {
                thirdShare.onStop(activity);
            }
        }
    }

    protected void onResume(Activity activity) {
        if (shareMap == null || shareMap.isEmpty()) {
            return;
        }
        for (Share share : shareMap.keySet()) {
            IThirdShare thirdShare = shareMap.get(share);
            if (thirdShare != null) {
                thirdShare.onResume(activity);
            }
        }
    }

    protected void onPause(Activity activity) {
        if (shareMap == null || shareMap.isEmpty()) {
            return;
        }
        for (Share share : shareMap.keySet()) {
            IThirdShare thirdShare = shareMap.get(share);
            if (thirdShare != null) {
                thirdShare.onPause(activity);
            }
        }
    }
}
