/*
 * Carries one third-platform binding record: the third-party id and type, the add time, a bind
 * flag, a nickname and a receipt string, with plain accessors. NdUserInfo reads the id, type and
 * nickname when it builds its account map and JSON.
 */
package com.nd.overseas.sdk;

import android.text.TextUtils;

public class PlatformBindInfo {

    private String thirdId;
    private int thirdType;
    private String addTime;
    private int isBind;
    private String thirdNick;
    private String activityReceipt;

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public int getThirdType() {
        return thirdType;
    }

    public void setThirdType(int thirdType) {
        this.thirdType = thirdType;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getIsBind() {
        return isBind;
    }

    public void setIsBind(int isBind) {
        this.isBind = isBind;
    }

    /**
     * TextUtils.isEmpty is true for null or "", so a nickname of "" with id "abc" yields "abc";
     * the result is null or empty only when thirdId is too.
     */
    public String getThirdNick() {
        if (TextUtils.isEmpty(thirdNick)) {
            return thirdId;
        }
        return thirdNick;
    }

    public void setThirdNick(String thirdNick) {
        this.thirdNick = thirdNick;
    }

    public String getActivityReceipt() {
        return activityReceipt;
    }

    public void setActivityReceipt(String activityReceipt) {
        this.activityReceipt = activityReceipt;
    }
}
