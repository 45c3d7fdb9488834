/*
 * Performs the initial handshake, command 1, that sets up the session and the shared SDK
 * configuration. getParams sends key material from NdCryptoHelper plus device, screen and network
 * details. parseResponse stores the returned SessionId on the SdkManager singleton, drops any
 * logged-in user's info, fills SdkConfig from the reply and marks it initialized. Only after the
 * listener gets code 0 does it call CallbackRegistry.notifyInitFinish, so init-finish observers
 * run after the caller's own callback.
 */
package com.nd.overseas.login.request;

import android.content.Context;
import android.os.Build;

import com.nd.overseas.core.CallbackRegistry;
import com.nd.overseas.core.SdkConfig;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.login.network.NetworkInfo;
import com.nd.overseas.api.protocol.ApiResponse;
import com.nd.overseas.request.util.NdCryptoHelper;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.SdkUtil;

import java.util.HashMap;

/**
 * 初始化HttpRequest Command ID :1
 *
 */
public class AppInitRequest extends BaseApiRequest<Void> {

	public AppInitRequest(Context context, NdCallbackListener<Void> listener) {

		super(context, listener);
	}

	public int start() {

		return send();
	}

	@Override
	protected short getCommand() {

		return 1;
	}

	@Override
	protected int getRequestType() {

		return 0;
	}
	
	@Override
	protected boolean parseResponse(ApiResponse response) {

		SdkManager.getInstance().setSessionId(response.getString("SessionId"));

		// Any user info kept from before is cleared once the new session id has been set.
		if (SdkManager.getInstance().isLoggedIn()) {
			// 已登录时清空用户信息
			SdkManager.getInstance().setUserInfo(null);

		}

		SdkConfig config = SdkManager.getInstance().getConfig();
		// These config fields are overwritten from the reply. AnalyFlag counts as on only when it
		// is exactly 1, so a missing value (default 0) or a value of 2 leaves it off.
		config.serverTime = response.getString("ServerTime");
		config.appName = response.getString("AppName");
		config.protocolUrl = response.getString("ProtocolUrl");
		// 设置是否处理过初始化
		config.initialized = true;
		// 分析日志开关 0:关闭 1:开启
		config.analyFlag = response.getInt("AnalyFlag", 0) == 1;

		deliverResult(response, 0, null);

		// 初始化完成
		CallbackRegistry.notifyInitFinish();
		return true;
	}

	@Override
	protected HashMap<String, String> getParams() {

		HashMap<String, String> params = new HashMap<>();
		// Each key here is produced at runtime by NdCryptoHelper.xorDecode. The first two entries
		// carry a public key string and the cached key encrypted for this context.
		params.put(NdCryptoHelper.xorDecode("AF8A9DB49A86"), NdCryptoHelper.getPublicKeyString(context));
		params.put(NdCryptoHelper.xorDecode("AC969891"), NdCryptoHelper.encryptToString(context, NdCryptoHelper.getCachedKey()));
		params.put(NdCryptoHelper.xorDecode("B6B2ACB6"), "");
		params.put(NdCryptoHelper.xorDecode("B6B2BAB6"), SdkUtil.getDeviceId(context));
		params.put(NdCryptoHelper.xorDecode("AF939E8B99908D92"), "8");
		params.put(NdCryptoHelper.xorDecode("AC9C8D9A9A91A8969B8B97"), String.valueOf(SdkUtil.getScreenWidth(context)));
		params.put(NdCryptoHelper.xorDecode("AC9C8D9A9A91B79A9698978B"), String.valueOf(SdkUtil.getScreenHeight(context)));
		params.put(NdCryptoHelper.xorDecode("AF9790919AAB868F9A"), Build.MODEL);
		params.put(NdCryptoHelper.xorDecode("AC8C560FC0325CAA6049"), NdCryptoHelper.encryptString(SdkManager.getInstance().getAppInfo().getAppKey()));
		params.put(NdCryptoHelper.xorDecode("AF939E8B99908D92A99A8D8C969091"), "2.3.8.210726");
		// The plain-named fields add the launch time in milliseconds, the IP, the network type and
		// the OS release prefixed with "Android". MCC and MNC are always sent empty.
		params.put("OpenAppTime", String.valueOf(System.currentTimeMillis()));
		params.put("Ip", NetworkInfo.getNetworkInfo(context).get("Ip"));
		params.put("NetType",String.valueOf(NetworkInfo.getNetworkType(context)));
		params.put("ReleaseVersion", "Android" + Build.VERSION.RELEASE);
		//移动国家代码
		params.put("MCC", "");
		//移动网络代码
		params.put("MNC", "");
		return params;
	}

}
