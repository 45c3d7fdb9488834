/*
 * Adapts a union SDK layer to NdOverseasSdk: init reads the app id and installs a register
 * listener, login, logout and account switch go to base-class helpers, pay converts union pay data
 * to NdPayInfo after an account check, and extraAction routes intent actions. Two actions add
 * server round trips. OPEN_THIRD_PLATFORM_INFO first fetches activity detail and then passes the
 * intent to NdOverseasSdk.extraAction. OPEN_BIND_THIRD_PLATFORM_DIALOG calls the SDK first and
 * then fetches the detail. In both flows a receipt returned by the SDK can lead to a signed
 * create-order request that claims an activity reward, and extras such as thirdPlatformType and
 * activityDetail are written onto the shared intent for later steps to read.
 */
package com.nd.union.impl.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.nd.device.Md5Utils;
import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.OnRegisterListener;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.widget.NdToast;
import com.nd.paysdk.NdPayCallBack;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;
import com.nd.union.UnionCallback;
import com.nd.union.component.R;
import com.nd.union.impl.BaseOverseasSDKImpl;
import com.nd.union.model.UnionOrderInfo;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.request.UnionRequest;
import com.nd.union.util.DeviceUtils;
import com.nd.union.util.RSAHelper;
import com.nd.union.util.StringUtils;
import com.nd.union.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers mostly get 0 for success and negative codes for failure: -1 cancel, -2 general error, -3
 * bad init config, -5 activity detail failure. Positive codes 2 to 8 mark user-center and
 * third-platform events, and 1000 marks a registration.
 */
public class SDKImpl extends BaseOverseasSDKImpl {

    /**
     * Path appended to getNewApiHost() for the signed request that claims an activity reward using
     * a receipt from the SDK.
     */
    private static final String ACTIVITY_CREATE_ORDER = "/jsdk/act/createOrder";
    /**
     * Path appended to getNewApiHost() for the activity-detail request that both third-platform
     * flows use.
     */
    private static final String ACTIVITY_GET_DETAIL = "/jsdk/act/detial";
    /**
     * Set only by registerListener and read at event time by the register listener from
     * initPlatformSdk; a later registration replaces the earlier one, and it stays null until one
     * is made.
     */
    private UnionCallback<String> extraCallback;

    @Override
    protected void initPlatformSdk(Context context, JSONObject config,
                                   final UnionCallback<String> initListener) {
        try {
            // A config without ndAppId throws here, so the caller gets -3 and the register
            // listener below is never installed.
            channelAppId = config.getString("ndAppId");
            // Success is reported before the register listener is set up, so a caller reacting to
            // code 0 runs first.
            initListener.callback(0, null);
            NdOverseasSdk.setRegisterListener(new OnRegisterListener() {
                @Override
                public void onRegister() {
                    // With no callback stored yet, the registration event is dropped without
                    // notice.
                    if (extraCallback != null) {
                        extraCallback.callback(1000, null);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            initListener.callback(-3, null);
        }
    }

    @Override
    public void platformLogin(Context context,
                              final UnionCallback<UnionUserInfo> loginListener) {
        // Login is delegated to the base-class ndLogin, which receives the union listener
        // directly.
        ndLogin(context, loginListener);
    }

    @Override
    public void platformPay(final Context context,
                            final UnionPayInfo payInfo,
                            final UnionOrderInfo orderInfo,
                            final UnionCallback<String> payListener) {
        // Fields map one to one from the union pay and order data; the order id becomes the serial
        // that is echoed back on success and cancel.
        NdPayInfo productInfo = new NdPayInfo();
        productInfo.setProductId(payInfo.productId);
        productInfo.setCurrency(payInfo.currency);
        // These int casts depend on checkPayInfo having kept price and count below
        // Integer.MAX_VALUE; the same value fills both the price and the original price.
        productInfo.setProductPrice((int) payInfo.price);
        productInfo.setProductOrginalPrice((int) payInfo.price);
        productInfo.setProductCount((int) payInfo.count);
        productInfo.setCooOrderSerial(orderInfo.orderId);
        productInfo.setPayDescription(payInfo.description);
        productInfo.setProductName(payInfo.productName);
        productInfo.setServerId(payInfo.serverId);
        productInfo.setRoleId(payInfo.roleId);
        productInfo.setNotifyUrl(orderInfo.payNotifyUrl);
        productInfo.setCustomData(payInfo.extra);
        UnionUserInfo userInfo = getUserInfo();
        // Payment is refused when the logged-in union account differs from the SDK's current uin.
        // In that case a toast is shown and payListener gets -2 with the same text.
        if (userInfo != null
                && userInfo.accountId != null
                && !userInfo.accountId.equals(NdOverseasSdk.getUserInfo().getUin())) {
            NdToast.showToast(context, R.string.nd_union_error_account_id_incorrect);
            payListener.callback(-2, context.getString(R.string.nd_union_error_account_id_incorrect));
            return;
        }
        // The cast requires an Activity context. The callback maps PayState Success to 0 and
        // Cancel to -1, both carrying the order id, and any other state to -2 with the SDK
        // message.
        NdOverseasSdk.pay((Activity) context, productInfo, new NdPayCallBack() {
            @Override
            public void onComplete(ChargeInfo chargeInfo,
                                   PayState payState,
                                   int errCode,
                                   String errMsg) {
                // The SDK message is attached to the listener before any callback, so it is there
                // even for success and cancel.
                payListener.setMessage(errMsg);
                switch (payState) {
                    case Success:
                        payListener.callback(0, orderInfo.orderId);
                        break;
                    case Cancel:
                        payListener.callback(-1, orderInfo.orderId);
                        break;
                    default:
                        payListener.callback(-2, errMsg);
                        break;
                }
            }
        });
    }

    @Override
    public void logout(final Context context) {
        // Logout is delegated entirely to the base-class ndLogout.
        ndLogout(context);
    }

    @Override
    public void switchAccount(final Context context,
                              final UnionCallback<UnionUserInfo> switchAccountListener) {
        // Account switching is delegated to the base-class ndSwitchAccount with the caller's
        // listener.
        ndSwitchAccount(context, switchAccountListener);
    }

    @Override
    protected boolean checkPayInfo(UnionPayInfo payInfo) {
        // Rejects null info or an empty product id, and requires price and count strictly below
        // Integer.MAX_VALUE so the int casts in platformPay keep their value.
        return payInfo != null
                && !TextUtils.isEmpty(payInfo.productId)
                && payInfo.price < Integer.MAX_VALUE
                && payInfo.count < Integer.MAX_VALUE;
    }

    /**
     * Nothing is set up per activity here.
     */
    @Override
    public void onCreate(Activity activity, Bundle bundle) {
    }

    @Override
    public boolean extraAction(Context context, Intent intent,
                               UnionCallback<String> actionListener) {
        // Actions the base class handles never reach the routing below. Either way the method
        // returns true, so every action counts as handled.
        boolean hasIntercept = super.extraAction(context, intent, actionListener);
        if (!hasIntercept) {
            String action = intent.getAction();

            int ndAction;
            // Known action strings become small indices. Any other string, including
            // OPEN_BIND_THIRD_PLATFORM_DIALOG, gets -1 and goes to doNdExtraAction.
            switch (action) {
                case "GET_THIRD_PLATFORM_OPEN_ID":// 0
                    ndAction = 0;
                    break;
                case "GET_THIRD_PLATFORM_TYPE":
                    ndAction = 1;
                    break;
                case "OPEN_WEB_TOKEN_DIALOG": // 2
                    ndAction = 2;
                    break;
                case "OPEN_USER_CENTER": // 3
                    ndAction = 3;
                    break;
                case "SET_UNION_CALLBACK_LISTENER": // 4
                    ndAction = 4;
                    break;
                case "OPEN_THIRD_PLATFORM_INFO": // 5
                    ndAction = 5;
                    break;
                default:
                    ndAction = -1;
            }

            switch (ndAction) {
                case 0:
                    getThirdPlatformOpenId(actionListener);
                    break;
                case 1:
                    getThirdPlatformType(actionListener);
                    break;
                case 2:
                    openWebTokenDialog(context, intent, actionListener);
                    break;
                case 3:
                    openUserCenter(context, actionListener);
                    break;
                case 4:
                    registerListener(context, actionListener);
                    break;
                case 5:  // 获取礼包信息
                    // Neither a receipt nor a prior result exists yet. This path fetches activity
                    // detail first and only then calls the SDK, the reverse of the bind flow.
                    getActivityDetail(context, intent, null, null, actionListener);
                    break;
                default:
                    doNdExtraAction(context, intent, actionListener);
                    break;
            }
        }

        return true;
    }

    private void getThirdPlatformOpenId(final UnionCallback<String> actionListener) {
        // The open id is passed through unchanged with code 0, even when the SDK returns none.
        String openId = NdOverseasSdk.getThirdPlatformOpenId();
        actionListener.callback(0, openId);
    }

    private void getThirdPlatformType(final UnionCallback<String> actionListener) {
        Platform platform = NdOverseasSdk.getThirdPlatform();
        // Reports the platform code as a string, or "-1" when the SDK has no third platform.
        actionListener.callback(0, String.valueOf(platform != null ? platform.getCode() : -1));
    }


    private void openWebTokenDialog(final Context context, Intent intent,
                                    final UnionCallback<String> actionListener) {
        // Both url and gameParam come from intent extras. SDK code 0 is forwarded as 0 and any
        // other code as -2, each with the SDK data.
        if (context instanceof Activity) {
            String url = intent.getStringExtra("url");
            String gameParam = intent.getStringExtra("gameParam");
            NdOverseasSdk.openWebTokenDialog((Activity) context, url,
                    gameParam, new NdCallbackListener<String>() {
                        @Override
                        public void callback(int code, String data) {
                            if (code == 0) {
                                actionListener.callback(0, data);
                            } else {
                                actionListener.callback(-2, data);
                            }
                        }
                    });
        } else {
            actionListener.callback(-2, "context no instanceof Activity");
        }
    }

    private void registerListener(final Context context, UnionCallback<String> callback) {
        if (context instanceof Activity) {
            // Registration itself reports nothing. The stored callback later fires with 1000 from
            // the register listener set up in initPlatformSdk.
            extraCallback = callback;
        } else {
            callback.callback(-2, "context no instanceof Activity");
        }
    }


    private void openUserCenter(final Context context, final UnionCallback<String> actionListener) {
        if (context instanceof Activity) {
            NdOverseasSdk.openUserCenter((Activity) context, new NdCallbackListener<NdUserInfo>() {
                @Override
                public void callback(int code, NdUserInfo userInfo) {
                    // parseUserInfo receives the new user before each positive report, so state is
                    // updated first. Switch account reports 2 and info change reports 3, both with
                    // userToGson output. Bind success reports 4 with only the bound platform type.
                    // Any other code, or a null user, gives -2.
                    if (userInfo != null) {
                        if (code == NdErrorCode.ND_COM_PLATFORM_SWITCH_ACCOUNT) {
                            parseUserInfo(context, userInfo);
                            actionListener.callback(2, userToGson(userInfo));
                        } else if (code == NdErrorCode.ND_COM_PLATFORM_INFO_CHANGED) {
                            parseUserInfo(context, userInfo);
                            actionListener.callback(3, userToGson(userInfo));
                        } else if (code == NdErrorCode.ND_COM_BIND_PLATFORM_SUCCESS) {
                            parseUserInfo(context, userInfo);
                            actionListener.callback(4, bindPlatformInfoToGson(userInfo));
                        } else {
                            actionListener.callback(-2, null);
                        }
                    } else {
                        actionListener.callback(-2, null);
                    }
                }
            });
        } else {
            actionListener.callback(-2, "context no instanceof Activity");
        }
    }

    /**
     * Builds {"thirdPlatformType": type}; any failure yields an empty string rather than null.
     */
    private String bindPlatformInfoToGson(NdUserInfo ndUserInfo) {
        try {
            JSONObject object = new JSONObject();
            object.put("thirdPlatformType", ndUserInfo.getBindThirdPlatformType());
            return object.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private void doNdExtraAction(final Context context, final Intent intent,
                                 final UnionCallback<String> actionListener) {
        // The action is read once up front; later steps add extras to the same intent but never
        // change its action.
        final String action = intent.getAction();
        NdOverseasSdk.extraAction(context, intent, new NdCallbackListener<String>() {
            @Override
            public void callback(int code, String data) {
                // Only two pairings take the activity path: third-platform info with a check
                // result, and the bind dialog with a bind result.
                if (("OPEN_THIRD_PLATFORM_INFO".equals(action) && code == NdErrorCode.ND_COM_PLATFORM_THIRD_PLATFORM_CHECK)
                        || ("OPEN_BIND_THIRD_PLATFORM_DIALOG".equals(action) && code == NdErrorCode.ND_COM_PLATFORM_THIRD_PLATFORM_BIND)) {
                    int thirdPlatformType = 0;
                    String activityReceipt = "";
                    try {
                        // Parse errors leave thirdPlatformType at 0 and the receipt empty. For
                        // example, data without activityReceipt makes the inner JSONObject parse
                        // an empty string and fail.
                        JSONObject jsonObject = new JSONObject(data);
                        thirdPlatformType = jsonObject.optInt("thirdType", 0);
                        JSONObject activityReceiptObject = new JSONObject(jsonObject.optString("activityReceipt"));
                        activityReceipt = activityReceiptObject.optString("ReceiptContent");
                    } catch (Exception e) {
                        // 解析失败
                    }

                    // For third-platform info, an empty receipt falls through to the generic
                    // mapping below, which reports the check code as 5.
                    if ("OPEN_THIRD_PLATFORM_INFO".equals(action)) {
                        if (!TextUtils.isEmpty(activityReceipt)) {
                            // 领取活动奖励
                            createActivityOrder(context, intent, activityReceipt, actionListener);
                            return;
                        }
                    } else {
                        // The bind flow always returns here. thirdPlatformType is stored on the
                        // intent so doGetActivityDetail can send it as businessRule, and the raw
                        // SDK data is kept to report as 4 later.
                        intent.putExtra("thirdPlatformType", thirdPlatformType);
                        getActivityDetail(context, intent, activityReceipt, data, actionListener);
                        return;
                    }
                }

                // Generic mapping of SDK codes: 0 stays 0, third-platform check becomes 5, unbind
                // 6, bind 4, and anything else -2, each with the SDK data.
                if (code == 0) {
                    actionListener.callback(0, data);
                } else if (code == NdErrorCode.ND_COM_PLATFORM_THIRD_PLATFORM_CHECK) {
                    actionListener.callback(5, data);
                } else if (code == NdErrorCode.ND_COM_PLATFORM_THIRD_PLATFORM_UN_BIND) {
                    actionListener.callback(6, data);
                } else if (code == NdErrorCode.ND_COM_PLATFORM_THIRD_PLATFORM_BIND) {
                    actionListener.callback(4, data);
                } else {
                    actionListener.callback(-2, data);
                }
            }
        });
    }

    /**
     * 获取活动详情
     */
    private void getActivityDetail(final Context context, final Intent intent,
                                   final String activityReceipt,
                                   final String result,
                                   final UnionCallback<String> actionListener) {
        // result is the bind data reported with 4 when no reward is claimed; it is null on the
        // third-platform info path, which never reads it.
        doGetActivityDetail(context, intent, new ActivityDetailCallback() {

            @Override
            public void onSuccess(String data) {
                final String action = intent.getAction();
                if ("OPEN_THIRD_PLATFORM_INFO".equals(action)) {
                    // 带上活动详情交给 NdSDK 处理
                    intent.putExtra("activityDetail", data);
                    doNdExtraAction(context, intent, actionListener);
                } else if ("OPEN_BIND_THIRD_PLATFORM_DIALOG".equals(action)) {
                    // A claim needs both a receipt from the SDK and an eligible detail per
                    // isGetActivityCredential. Otherwise the bind still counts as a success and is
                    // reported as 4 with the SDK data.
                    if (!TextUtils.isEmpty(activityReceipt) && isGetActivityCredential(data)) {
                        // 领取活动奖励
                        createActivityOrder(context, intent, activityReceipt, actionListener);
                    } else {
                        // 无凭证或不满足活动资格
                        actionListener.callback(4, result);
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // The failure code and message from the request are discarded. A bind that
                // succeeded is still reported as 4 with its kept result; else the caller sees -5
                // with an empty string.
                if ("OPEN_BIND_THIRD_PLATFORM_DIALOG".equals(intent.getAction())) {
                    actionListener.callback(4, result);
                } else {
                    actionListener.callback(-5, "");
                }
            }
        });

    }

    private void doGetActivityDetail(final Context context, final Intent intent, final ActivityDetailCallback activityDetailCallback) {
        // Reads the inherited userInfo field directly; with no user, the account id is sent empty.
        String accountId = userInfo != null ? userInfo.accountId : "";
        // businessRule is the platform type stored by doNdExtraAction, or 0 when absent, as on the
        // third-platform info path.
        String businessRule = String.valueOf(intent.getIntExtra("thirdPlatformType", 0));
        String activityExtra = intent.getStringExtra("activityExtra");
        String code = "";
        try {
            // A missing or malformed activityExtra throws and is caught, leaving actCode empty.
            JSONObject jsonObject = new JSONObject(activityExtra);
            code = jsonObject.optString("ActCode");
        } catch (Exception e) {
            // 解析失败，忽略
        }
        String url = getNewApiHost() + ACTIVITY_GET_DETAIL;
        Map<String, String> param = new HashMap<>();
        param.put("accountId", accountId);
        param.put("appId", getAppId());
        param.put("platformId", String.valueOf(getChargePlatform()));
        param.put("actCode", code);
        param.put("businessRule", businessRule);
        // sign is added last so it covers only the other parameters: their sign string is hashed
        // with MD5 and then passed to RSAHelper.encipher.
        param.put("sign", RSAHelper.encipher(Md5Utils.getMD5(StringUtils.getSignParam(param, true))));
        // A cancelable dialog covers the request and is dismissed first in the callback, on
        // success and failure alike.
        final LoadingDialog progressDialog = new LoadingDialog.Builder(context).setCancelable(true).setCancelOutside(true).create();
        progressDialog.show();
        UnionRequest.postAsync(url, param, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                progressDialog.dismiss();
                Log.d("ND_SDKImpl", "code=" + code + ";data=" + data);
                int resultCode = 0;
                // Transport code 0 still needs server code 1. msg replaces data, so the error text
                // below shows the server message; for example, body {"code":2,"msg":"x"} gives
                // code:0#resultCode:2#msg:x.
                if (code == 0) {
                    try {
                        JSONObject object = new JSONObject(data);
                        resultCode = object.optInt("code", 0);
                        data = object.optString("msg", "");
                        if (resultCode == 1) {
                            // getJSONObject throws if data is missing or not an object, which
                            // drops to the failure report.
                            JSONObject dataObject = object.getJSONObject("data");
                            activityDetailCallback.onSuccess(null != dataObject ? dataObject.toString() : "");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Failures are reported through sendMessage as onException, with the account id
                // when known, and then onFailed gets -5 and an empty message.
                Bundle bundle = new Bundle();
                bundle.putString("error", "获取活动详情\ncode:" + code + "#resultCode:" + resultCode + "#msg:" + data);
                bundle.putString("category", "");

                UnionUserInfo userInfo = getUserInfo();
                if (userInfo != null) {
                    bundle.putString("userId", userInfo.accountId);
                }
                sendMessage(context, "onException", bundle, null);
                activityDetailCallback.onFailed(-5, "");
            }
        });
    }

    private void createActivityOrder(final Context context,
                                     final Intent intent,
                                     String activityCredential,
                                     final UnionCallback<String> actionListener) {
        // Same account source as doGetActivityDetail: the inherited userInfo field, or empty when
        // absent.
        String accountId = userInfo != null ? userInfo.accountId : "";
        // timeSpan is in whole seconds, and each call gets a fresh random nonce.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = UUID.randomUUID().toString();
        String customData = intent.getStringExtra("customData");
        String payDataExt = intent.getStringExtra("payDataExt");
        String activityExtra = intent.getStringExtra("activityExtra");
        String code = "";
        String roleId = "";
        String itemId = "";
        String amount = "";
        String packageName = "";
        String serverId = "";
        try {
            // Every order detail comes from the activityExtra JSON; a parse failure leaves every
            // field empty.
            JSONObject jsonObject = new JSONObject(activityExtra);
            code = jsonObject.optString("ActCode");
            serverId = jsonObject.optString("ServerId");
            roleId = jsonObject.optString("RoleId");
            itemId = jsonObject.optString("ItemId");
            amount = jsonObject.optString("Amount");
            packageName = jsonObject.optString("PackageName");
        } catch (Exception e) {
            // 解析失败，忽略
        }
        // A PackageName from activityExtra wins; only an empty value falls back to the app's own
        // package.
        if (TextUtils.isEmpty(packageName)) {
            packageName = DeviceUtils.getPackageName(context);
        }
        String url = getNewApiHost() + ACTIVITY_CREATE_ORDER;

        Map<String, String> param = new HashMap<>();
        param.put("osType", "2");
        param.put("appId", getAppId());
        param.put("platformId", String.valueOf(getChargePlatform()));

        param.put("serverId", serverId); // 服务器标识
        param.put("roleId", roleId); // 角色标识
        param.put("productId", itemId); // 产品标识
        param.put("customData", customData); // 厂商自定义商品数据
        param.put("timeSpan", timestamp); // 当前时间戳
        param.put("amount", amount);

        param.put("accountId", accountId);
        param.put("actCode", code);
        param.put("nonce", nonce);
        param.put("activityCredential", activityCredential);
        param.put("packageName", packageName);
        param.put("platformSdkVersion", getPlatformSdkVersion(context));
        param.put("osVersion", DeviceUtils.getFirmwareVersion());
        param.put("mobileModel", DeviceUtils.getDeviceMode());
        param.put("payDataExt", payDataExt);

        // Signed the same way as the detail request, after every other parameter is in the map.
        param.put("sign", RSAHelper.encipher(Md5Utils.getMD5(StringUtils.getSignParam(param, true))));
        // Unlike the detail request, no loading dialog is shown here.
        UnionRequest.postAsync(url, param, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                Log.d("ND_SDKImpl", "code=" + code + ";data=" + data);
                int resultCode = 0;
                final String action = intent.getAction();
                if (code == 0) {
                    try {
                        JSONObject object = new JSONObject(data);
                        resultCode = object.optInt("code", 0);
                        data = object.optString("msg", "");
                        // Server code 1 means the reward was claimed: 8 for third-platform info, 7
                        // for the bind dialog, 0 for any other action, always with an empty
                        // string.
                        if (resultCode == 1) {
                            // 领取成功
                            int resultCodeMsg = 0;
                            if ("OPEN_THIRD_PLATFORM_INFO".equals(action)) {
                                resultCodeMsg = 8;
                            } else if ("OPEN_BIND_THIRD_PLATFORM_DIALOG".equals(action)) {
                                resultCodeMsg = 7;
                            }
                            actionListener.callback(resultCodeMsg, "");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("error", "创建活动订单失败\ncode:" + code + "#resultCode:" + resultCode + "#msg:" + data);
                bundle.putString("category", "");

                UnionUserInfo userInfo = getUserInfo();
                if (userInfo != null) {
                    bundle.putString("userId", userInfo.accountId);
                }
                sendMessage(context, "onException", bundle, null);
                // After the onException report, failure maps to 5 for third-platform info and 4
                // for the bind dialog, matching each flow's no-reward result; other actions get 0.
                int resultCodeError = 0;
                if ("OPEN_THIRD_PLATFORM_INFO".equals(action)) {
                    resultCodeError = 5;
                } else if ("OPEN_BIND_THIRD_PLATFORM_DIALOG".equals(action)) {
                    resultCodeError = 4;
                }
                actionListener.callback(resultCodeError, "");
            }
        });
    }

    /**
     * Eligible only when activitystatus is 1, userActivityStatus is 1 and the current time lies
     * strictly between startTime and endTime. The server's systemCurrentTime is used first, and 0
     * or absent falls back to the device clock in milliseconds. For example, with start 1000 and
     * end 2000, current 1500 is eligible and 2000 is not. Unparsable data returns false.
     */
    private boolean isGetActivityCredential(String data) {
        try {
            JSONObject object = new JSONObject(data);
            int activityStatus = object.optInt("activitystatus", 0);
            long startTime = object.optLong("startTime", 0);
            long endTime = object.optLong("endTime", 0);
            int userActivityStatus = object.optInt("userActivityStatus", 0);
            long systemCurrentTime = object.optLong("systemCurrentTime", 0);
            if (activityStatus == 1) {
                if (systemCurrentTime == 0) {
                    systemCurrentTime = System.currentTimeMillis();
                }
                return systemCurrentTime > startTime && systemCurrentTime < endTime && userActivityStatus == 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
