/*
 * Shared constants for the analytics code: integer codes for three environments, next to the base
 * URL each environment reports to, then the log tag, device-type strings, meta-data key names, the
 * SDK version string and four numbered error-type codes. Because they are declared in an
 * interface, every field is implicitly public, static and final, so any class can read them
 * directly or by implementing the interface.
 */
package com.nd.analytics.constant;

public interface Constant {
    int ENV_INLAND_PRODUCT = 0; // 正式环境(国内)
    int ENV_OVERSEAS_PRODUCT = 1; // 正式环境(海外)
    int ENV_SANDBOX = 2; // 测试环境

    String INLAND_PRODUCT_URL = "https://inland-api.example/v3/"; // 国内环境url
    String OVERSEAS_PRODUCT_URL = "https://overseas-api.example/v3/"; // 正式环境(海外)
    //上报的地址
    String SANDBOX_URL = "http://192.168.182.125:8231/staapi/v3/"; // 沙盒环境url
    
    String LOG_TAG = "NdAnalytics";
    String DEVICE_TYPE_PHONE = "DEVICE_TYPE_PHONE";
    String DEVICE_TYPE_BOX = "DEVICE_TYPE_BOX";
    String DEVICE_TYPE_PAD = "DEVICE_TYPE_PAD";
    String DEVICE_TYPE_TV = "DEVICE_TYPE_TV";
    String idfa = "";
    
    String META_DATA_APP_ID = "ND_ANALY_APPID";
    String META_DATA_APP_KEY = "ND_ANALY_APPKEY";
    String META_DATA_CHANNEL = "ND_ANALY_CHANNEL";
    
    String SDK_VERSION = "2.0.6";

    int ERROR_TYPE_CRASH = 1;
    int ERROR_TYPE_EXCEPTION = 2;
    int ERROR_TYPE_STUCK = 3;
    int ERROR_TYPE_ANR = 4;
    
    String[] A_E_S_PWD_ARRAY= {"0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0"};
}
