/*
 * Holds the signed-in account's session and profile fields plus two lists of third-platform
 * bindings, and turns them into JSON. addHasBindPlatform keeps hasBindPlatformList and the
 * Platform-to-nickname map thirdAccountList in step, and cleanHasBindPlatform empties both
 * together. clear resets the session fields and both binding lists. toJson writes the scalar
 * fields and rebuilds the "ThirdAccountList" array from hasBindPlatformList, not from the map.
 * Collections are created lazily, so the binding-list getters can return null until something is
 * added, while getThirdAccountList never returns null.
 */
package com.nd.overseas.sdk;

import com.nd.overseas.third.login.entity.Platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NdUserInfo {

    private String uin;
    private String sessionId;
    private String userName;
    private String payUserName;
    private String nickName;
    private String email;
    private String pwd;
    private boolean isGuest;
    private String thirdPlatformOpenId;
    private int thirdPlatformType;
    private int bindThirdPlatformType;
    private String passpodStatus;
    /**
     * Filled only through addHasBindPlatform; keyed by Platform, so it holds one nickname per
     * platform, and the latest add wins.
     */
    private HashMap<Platform, String> thirdAccountList;
    private int isNewUser;
    private int userSource;
    private String userCode;

    public String getUin() {
        return uin;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getThirdPlatformOpenId() {
        return thirdPlatformOpenId;
    }

    public void setThirdPlatformOpenId(String thirdPlatformOpenId) {
        this.thirdPlatformOpenId = thirdPlatformOpenId;
    }

    public int getThirdPlatformType() {
        return thirdPlatformType;
    }

    public void setThirdPlatformType(int thirdPlatformType) {
        this.thirdPlatformType = thirdPlatformType;
    }

    /**
     * Any value of -1 or below maps to NONE without a lookup; the field defaults to 0, so a fresh
     * object passes 0 to Platform.getPlatform instead.
     */
    public Platform getPlatform() {
        if (thirdPlatformType <= -1) {
            return Platform.NONE;
        }

        return Platform.getPlatform(thirdPlatformType);
    }

    /**
     * Creates the map on first use, so callers always get a non-null live map, and changes made
     * through it change this object's state.
     */
    public HashMap<Platform, String> getThirdAccountList() {
        if (thirdAccountList == null) {
            thirdAccountList = new HashMap<>();
        }
        return thirdAccountList;
    }

    /**
     * Builds one object per non-null entry of hasBindPlatformList with keys UserName, OpenId and
     * PlatformType. UserName comes from getThirdNick, so it falls back to the third id when the
     * nickname is empty. An entry whose put throws is skipped, and a null or empty list gives an
     * empty array.
     */
    private JSONArray getThirdAccountJsonArray() {
        JSONArray jsonArray = new JSONArray();
        if (hasBindPlatformList == null || hasBindPlatformList.isEmpty()) {
            return jsonArray;
        }
        for (PlatformBindInfo info : hasBindPlatformList) {
            if (info == null) {
                continue;
            }
            try {
                JSONObject jo = new JSONObject();
                jo.put("UserName", info.getThirdNick());
                jo.put("OpenId", info.getThirdId());
                jo.put("PlatformType", info.getThirdType());
                jsonArray.put(jo);
            } catch (Exception e) {
            }
        }
        return jsonArray;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public void setGuest(boolean guest) {
        this.isGuest = guest;
    }

    public String getPayUserName() {
        return payUserName;
    }

    public void setPayUserName(String payUserName) {
        this.payUserName = payUserName;
    }

    public String getPasspodStatus() {
        return passpodStatus;
    }

    public void setPasspodStatus(String passpodStatus) {
        this.passpodStatus = passpodStatus;
    }

    /**
     * Resets the session and profile fields listed here and empties both binding lists; other
     * fields, such as the third-platform id and types, isNewUser, userSource and userCode, keep
     * their values. The lists are emptied rather than set to null, so lists that existed before
     * read back as empty afterwards.
     */
    public void clear() {
        uin = null;
        sessionId = null;
        userName = null;
        payUserName = null;
        nickName = null;
        email = null;
        isGuest = false;
        // Ensures thirdAccountList is non-null and empty even if it was never created.
        if (thirdAccountList == null) {
            thirdAccountList = new HashMap<>();
        } else {
            thirdAccountList.clear();
        }
        cleanUnBindPlatform();
        cleanHasBindPlatform();
    }

    /**
     * With org.json, putting a null value removes the key, so null string fields are left out of
     * the object rather than written as null. If any put throws, the partial object is dropped and
     * null is returned, so callers must handle a null result.
     */
    public JSONObject toJson() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("uin", uin);
            jsonObj.put("sessionId", sessionId);
            jsonObj.put("userName", userName);
            jsonObj.put("payUserName", payUserName);
            jsonObj.put("nickName", nickName);
            jsonObj.put("email", email);
            jsonObj.put("isGuest", isGuest);
            jsonObj.put("pwd", pwd);
            jsonObj.put("thirdPlatformOpenId", thirdPlatformOpenId);
            jsonObj.put("thirdPlatformType", thirdPlatformType);
            jsonObj.put("passpodStatus", passpodStatus);
            // Built from hasBindPlatformList; the thirdAccountList map itself is not written.
            jsonObj.put("ThirdAccountList", getThirdAccountJsonArray());
            jsonObj.put("isNewUser", isNewUser);
            jsonObj.put("userSource", userSource);
            jsonObj.put("userCode", userCode);
            return jsonObj;
        } catch (Exception e) {
            // do nothing
        }
        return null;
    }

    public int getIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(int isNewUser) {
        this.isNewUser = isNewUser;
    }

    public int getUserSource() {
        return userSource;
    }

    public void setUserSource(int userSource) {
        this.userSource = userSource;
    }

    // 账户绑定相关 (start)

    private List<PlatformBindInfo> hasBindPlatformList; // 已绑定的平台信息

    /**
     * Filled only by addUnBindPlatform; it has no counterpart in thirdAccountList and is not
     * written by toJson.
     */
    private List<PlatformBindInfo> unBinPlatformList; // 未绑定到的平台信息

    /**
     * Stored apart from thirdPlatformType; it is not written by toJson and not reset by clear.
     */
    public int getBindThirdPlatformType() {
        return bindThirdPlatformType;
    }

    public void setBindThirdPlatformType(int bindThirdPlatformType) {
        this.bindThirdPlatformType = bindThirdPlatformType;
    }

    /**
     * Returns the live list, or null if no binding was ever added.
     */
    public List<PlatformBindInfo> getHasBindPlatformList() {
        return hasBindPlatformList;
    }

    /**
     * Null input is ignored. The list keeps duplicates, but the map holds one nickname per
     * platform: after two bindings of the same type, both are in the list and only the second
     * nickname is in the map. A binding whose type Platform.getPlatform returns null for is listed
     * but not mapped.
     */
    public void addHasBindPlatform(PlatformBindInfo bindInfo) {
        if (bindInfo == null) {
            return;
        }
        if (hasBindPlatformList == null) {
            hasBindPlatformList = new ArrayList<>();
        }
        hasBindPlatformList.add(bindInfo);
        Platform platform = Platform.getPlatform(bindInfo.getThirdType());
        if (platform != null) {
            getThirdAccountList().put(platform, bindInfo.getThirdNick());
        }
    }

    /**
     * Empties both structures together so the map never names a platform absent from the list;
     * neither is set to null.
     */
    public void cleanHasBindPlatform() {
        if (hasBindPlatformList != null) {
            hasBindPlatformList.clear();
        }
        if (thirdAccountList != null) {
            thirdAccountList.clear();
        }
    }

    public List<PlatformBindInfo> getUnBinPlatformList() {
        return unBinPlatformList;
    }

    /**
     * Null input is ignored; the list is created on the first add and keeps duplicates.
     */
    public void addUnBindPlatform(PlatformBindInfo bindInfo) {
        if (bindInfo == null) {
            return;
        }
        if (unBinPlatformList == null) {
            unBinPlatformList = new ArrayList<>();
        }
        unBinPlatformList.add(bindInfo);
    }

    public void cleanUnBindPlatform() {
        if (unBinPlatformList != null) {
            unBinPlatformList.clear();
        }
    }

    // 账户绑定相关 (end)

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
}
