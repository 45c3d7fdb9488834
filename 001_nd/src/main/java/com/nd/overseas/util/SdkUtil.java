/*
 * Static helpers for the SDK: input checks for account names, emails and verification codes, plus
 * device and screen values, app metadata, and the third-party login lists the login screens show.
 * Screen size and base URL are cached in the SdkConfig held by SdkManager, so the first computed
 * value is reused. parsePlatformList and toPlatformList pick entries from the set of supported
 * platforms through findPlatform, which also stamps each chosen entry with an app key and icon.
 * thirdPlatformListToString turns the current user's bind lists into JSON.
 */
package com.nd.overseas.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.nd.overseas.core.SdkConfig;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.r.Res;
import com.nd.overseas.common.config.ServerAddress;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.security.SecureRandom;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkUtil {

    //Check format. support email and ordinary username
    public static boolean checkAccount(String account) {
        // Blank input, then lengths outside 4 to 70, are rejected, and valid emails are accepted.
        // Any other account must be only digits and lowercase a to z (97 to 122), so "abc12"
        // passes while "Abc12" and "ab" fail.
        if (account == null || account.trim().equals("".trim())) {
            return false;
        }
        if (account.length() < 4 || account.length() > 70) {
            return false;
        }
        if (checkEmailFormat(account)) {
            return true;
        }
        for (int i = 0; i < account.length(); i++) {
            char ch = account.charAt(i);

            if (!Character.isDigit(ch)) {
                //是否英文字母
                if (ch < 97 | ch > 122) {
                    return false;
                }
            } else {
                // cannot include chinese character
                boolean chinese = Pattern.matches("[\u4E00-\u9FA5]", String.valueOf(ch));
                if (chinese) {
                    return false;
                }
            }
        }
        return true;
    }

    //The format checking of the e-mail
    public static boolean checkIsEmail(String email) {
        if (email == null || email.trim().equals("".trim())) {
            return false;
        }
        if (email.length() < 4 || email.length() > 70) {
            return false;
        }
        int index = email.indexOf('@');
        if (index == -1 || email.charAt(0) == '@' || email.charAt(email.length() - 1) == '@') {
            return false;
        }
        int lastIndex = email.lastIndexOf('@');
        if (index != lastIndex) {
            return false;
        }
        for (int i = 0; i < email.length(); i++) {
            char ch = email.charAt(i);
            if (ch >= 65 && ch <= 90) {
                return false;
            }
        }

        return true;
    }

    public static boolean checkEmailFormat(String email) {
        // Applies the same rules as checkIsEmail; checkAccount relies on this method to accept
        // email-style accounts.
        if (email == null || email.trim().equals("".trim())) {
            return false;
        }
        if (email.length() < 4 || email.length() > 70) {
            return false;
        }
        int index = email.indexOf('@');
        if (index == -1 || email.charAt(0) == '@' || email.charAt(email.length() - 1) == '@') {
            return false;
        }
        int lastIndex = email.lastIndexOf('@');
        if (index != lastIndex) {
            return false;
        }

        for (int i = 0; i < email.length(); i++) {
            char ch = email.charAt(i);
            if (ch >= 65 && ch <= 90) {
                return false;
            }
        }

        return true;
    }

    public static boolean checkEmailVerifyCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        // The length check ignores surrounding whitespace but the pattern runs on the raw string,
        // so only exactly six letters or digits pass, for example "a1B2c3".
        if (TextUtils.getTrimmedLength(code) != 6) {
            return false;
        }

        return code.matches("^[a-z0-9A-Z]+$");
    }


    /**
     * Get the unique identifier of the device (combination of brand + id + serial)
     */
    public static String getDeviceId(Context context) {
        // ANDROID_ID is read through Settings.System using the Secure key name, and the three
        // parts are joined with no separator.
        String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String serial = Build.SERIAL;
        return Build.BRAND + androidId + serial;
    }

    public static int getScreenWidth(Context context) {
        SdkConfig sdkConfig = SdkManager.getInstance().getConfig();
        // Zero marks the cached value as unset; the first call fills it from the application's
        // display metrics, and later calls return it unchanged even after the display changes, for
        // example on rotation.
        if (sdkConfig.screenWidth == 0) {
            sdkConfig.screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        }
        return sdkConfig.screenWidth;
    }

    public static int getScreenHeight(Context context) {
        SdkConfig sdkConfig = SdkManager.getInstance().getConfig();
        // Same caching as the width, kept in its own screenHeight field.
        if (sdkConfig.screenHeight == 0) {
            sdkConfig.screenHeight = context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        }
        return sdkConfig.screenHeight;
    }

    /**
     * Get request prefix url
     */
    public static String getBaseUrl() {
        SdkConfig sdkConfig = SdkManager.getInstance().getConfig();
        // A null or empty cached value triggers a read from ServerAddress; any non-empty value
        // already stored in SdkConfig is returned as is.
        if (TextUtils.isEmpty(sdkConfig.baseUrl)) {
            sdkConfig.baseUrl = ServerAddress.getBaseUrl();
        }
        return sdkConfig.baseUrl;
    }

    /**
     * Generate 6 number password
     */
    public static String createRandomPassword() {
        //产生一个随机密码
        StringBuilder sbRandom = new StringBuilder();
        String digits = "0123456789";
        Random rand = new SecureRandom();
        for (int i = 0; i < 6; i++) {
            // Each of the six digits comes from SecureRandom.nextInt(10), so leading zeros are
            // possible, as in "040917", and there are 10^6 possible results.
            int index = rand.nextInt(10);
            sbRandom.append(digits.charAt(index));
        }
        return sbRandom.toString();
    }

    /**
     * Reads a meta-data value from the application's manifest.
     */
    public static String getMetaDataFromApp(Context context, String name) {
        // Returns "" when the lookup throws, including when the manifest has no meta-data block; a
        // key missing from an existing block yields null from Bundle.getString.
        String metaData = "";
        try {
            PackageManager pm = context.getPackageManager();
            String pkgName = context.getPackageName();
            ApplicationInfo info =
                    pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            metaData = info.metaData.getString(name);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return metaData;
    }

    public static synchronized String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            String pkgName = context.getPackageName();
            PackageInfo info = pm.getPackageInfo(pkgName, 0);
            // labelRes is 0 when the label is a literal string rather than a resource; getString
            // then throws and the method returns null.
            int labelRes = info.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void filterVtcLogin(Context context, List<Platform> platformList) {
        // For a matching SIM operator the list is left untouched, so VTC stays available.
        if (SimUtils.isTargetSimOperator(context)) {
            return;
        }
        if (null != platformList && !platformList.isEmpty()) {
            for (Platform platform : platformList) {
                if (Platform.VTC == platform) {
                    // Returning right after remove stops the for-each before it advances over the
                    // modified list, which for the standard list classes would throw
                    // ConcurrentModificationException; only the first VTC entry is removed.
                    platformList.remove(platform);
                    return;
                }
            }
        }

    }

    /**
     * Result order follows bindList, and bound types with no match in allPlatform are dropped.
     * Passing "" keeps existing app keys, and false selects the login-screen icons.
     */
    public static List<ThirdLoginInfo> toPlatformList(Set<ThirdLoginInfo> allPlatform, List<PlatformBindInfo> bindList) {
        List<ThirdLoginInfo> list = new Vector<>();
        if (null == allPlatform || null == bindList) {
            return list;
        }
        for (int i = 0, size = bindList.size(); i < size; i++) {
            PlatformBindInfo info = bindList.get(i);
            Platform platform = Platform.getPlatform(info.getThirdType());
            ThirdLoginInfo third = findPlatform(allPlatform, platform, "", false);
            if (null != third) {
                list.add(third);
            }
        }
        return list;
    }

    public static List<ThirdLoginInfo> parsePlatformList(Set<ThirdLoginInfo> allPlatform, List<ThirdLoginInfo> thirdLogin, boolean isCenter) {
        List<ThirdLoginInfo> thirdLoginInfos = new Vector<>();
        if (null == allPlatform) {
            return thirdLoginInfos;
        }

        // A non-null thirdLogin, even an empty one, is used as is; only a null list falls back to
        // the app's default platforms, so an empty list yields an empty result.
        if (null != thirdLogin) {
            for (int i = 0, size = thirdLogin.size(); i < size; i++) {
                ThirdLoginInfo info = thirdLogin.get(i);
                Platform platform = info.getPlatform();
                // Entries from thirdLogin carry their own app key, which findPlatform copies onto
                // the matching entry in allPlatform.
                ThirdLoginInfo third = findPlatform(allPlatform, platform, info.getAppKey(), isCenter);
                if (null != third) {
                    thirdLoginInfos.add(third);
                }
            }
        } else if (!SdkManager.getInstance().getAppInfo().isDefaultThirdLoginEmpty()) {
            List<Platform> list = SdkManager.getInstance().getAppInfo().getDefaultThirdLoginList();
            for (int i = 0, size = list.size(); i < size; i++) {
                Platform platform = list.get(i);
                // Defaults pass a null app key, so the entry keeps whatever key it already had.
                ThirdLoginInfo third = findPlatform(allPlatform, platform, null, isCenter);
                if (null != third) {
                    thirdLoginInfos.add(third);
                }
            }
        }

        return thirdLoginInfos;
    }

    /**
     * Matches by reference on the Platform value and returns the first hit, changing it in place:
     * the object inside allPlatform gets the app key and icon, so every caller sharing that set
     * sees the update. isCenter selects the nd_icon_uc_ drawable, otherwise nd_icon_login_;
     * platforms not listed in the switch keep their current login type.
     */
    public static ThirdLoginInfo findPlatform(Set<ThirdLoginInfo> allPlatform, Platform target, String appKey, boolean isCenter) {
        if (null == allPlatform || allPlatform.isEmpty()) {
            return null;
        }
        for (ThirdLoginInfo info : allPlatform) {
            Platform platform = info.getPlatform();
            if (target == platform) {
                if (!TextUtils.isEmpty(appKey)) {
                    info.setAppKey(appKey);
                }
                switch (target) {
                    case VTC:
                        if (isCenter) {
                            info.setLoginType(Res.drawable.nd_icon_uc_vtc);
                        } else {
                            info.setLoginType(Res.drawable.nd_icon_login_vtc);
                        }
                        break;
                    case FACEBOOK:
                        if (isCenter) {
                            info.setLoginType(Res.drawable.nd_icon_uc_facebook);
                        } else {
                            info.setLoginType(Res.drawable.nd_icon_login_facebook);
                        }
                        break;
                    case GOOGLE:
                        if (isCenter) {
                            info.setLoginType(Res.drawable.nd_icon_uc_googleplay);
                        } else {
                            info.setLoginType(Res.drawable.nd_icon_login_googleplay);
                        }
                        break;
                    case WE_CHAT:
                        if (isCenter) {
                            info.setLoginType(Res.drawable.nd_icon_uc_wechat);
                        } else {
                            info.setLoginType(Res.drawable.nd_icon_login_wechat);
                        }
                        break;
                    case LINE:
                        if (isCenter) {
                            info.setLoginType(Res.drawable.nd_icon_uc_line);
                        } else {
                            info.setLoginType(Res.drawable.nd_icon_login_line);
                        }
                        break;
                    case INSTAGRAM:
                        if (isCenter) {
                            info.setLoginType(Res.drawable.nd_icon_uc_instagram);
                        } else {
                            info.setLoginType(Res.drawable.nd_icon_login_instagram);
                        }
                        break;
                    case VK:
                        if (isCenter) {
                            info.setLoginType(Res.drawable.nd_icon_uc_vk);
                        } else {
                            info.setLoginType(Res.drawable.nd_icon_login_vk);
                        }
                        break;
                    case GOOGLE_GAME:
                        if (isCenter) {
                            info.setLoginType(Res.drawable.nd_icon_uc_google_game);
                        } else {
                            info.setLoginType(Res.drawable.nd_icon_login_google_game);
                        }
                        break;
                }
                return info;
            }
        }
        return null;
    }

    /**
     * Converted to JsonString
     */
    public static String thirdPlatformListToString(boolean isBind) {
        NdUserInfo userInfo = SdkManager.getInstance().getUserInfo();
        // Returns "" when there is no user info, and "[]" when the chosen list is null or empty.
        if (null == userInfo) {
            return "";
        }
        final List<PlatformBindInfo> bindList;
        if (isBind) {
            bindList = userInfo.getHasBindPlatformList();
        } else {
            bindList = userInfo.getUnBinPlatformList();
        }
        JSONArray jsonArray = new JSONArray();
        if (null == bindList || bindList.isEmpty()) {
            return jsonArray.toString();
        }
        // The index advances even when building an entry throws; a failure at the second of three
        // entries leaves [obj0, null, obj2], because JSONArray.put pads skipped positions with
        // null.
        int index = 0;
        for (PlatformBindInfo bindInfo : bindList) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("thirdId", bindInfo.getThirdId());
                jsonObject.put("thirdType", bindInfo.getThirdType());
                jsonObject.put("thirdNick", bindInfo.getThirdNick());
                jsonObject.put("addTime", bindInfo.getAddTime());
                jsonArray.put(index, jsonObject);
            } catch (Exception e) {
            }
            ++index;
        }
        return jsonArray.toString();
    }

}
