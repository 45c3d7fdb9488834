/*
 * Initialises the union game SDK once, logs in, and reports each login result to SdkModel and to
 * the script side's account module. Entry runs init, which logs in once init succeeds; later
 * entries or EVENT_REQ_SDK_LOGIN log in directly once isInitialized is set.
 */
package com.nd.states;

import android.text.TextUtils;

import com.nd.common.StatisticsInventory;
import com.nd.mycs.MainActivity;
import com.nd.mycs.SdkModel;
import com.nd.mycs.jsb.AccountModule;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.model.UnionUserInfo;
import com.orhanobut.logger.Logger;

public class SdkLoginState extends BaseState {
	/**
	 * Set only in the success callback of init; it gates login requests so none is sent before the
	 * SDK is ready.
	 */
	private boolean isInitialized = false;
	public SdkLoginState(MainActivity mainActivity) {
		super(mainActivity);
		isInitialized = false;
	}

	@Override
	public void onEntry() {
		initSdk();
	}

	@Override
	public void onExit() {

	}

	@Override
	public void onEvent(String event) {
		if (StateConst.EVENT_REQ_SDK_LOGIN.equals(event) && isInitialized) {
			loginSDK();
		}
	}

	private void initSdk(){
		if (isInitialized) {
			loginSDK();
		} else {
			UnionGameSDK.setDebug(false);
			// On failure the script's login is answered with the error; no transition or retry happens.
			UnionGameSDK.init(mainActivity, new UnionCallback<Void>() {
				@Override
				public void callback(int code, Void entity) {
					if (code == 0) {
						Logger.d("初始化成功!");
						isInitialized = true;
						loginSDK();
					}
					else{
						String defaultErrorMsg = "初始化失败";
						String msg = getMessage();
						if(TextUtils.isEmpty(msg)){
							msg = defaultErrorMsg;
						}
						else{
							msg = String.format("%s：%s", defaultErrorMsg, msg);
						}
						Logger.e("code:%d,msg:%s", code, msg);
						onLogin(code, null, msg);
					}
				}
			});

			// Called right after init is started, without waiting for its callback.
			NdOverseasSdk.addDefaultThirdLoginList(mainActivity, Platform.GOOGLE, Platform.FACEBOOK);
		}
	}

	private void loginSDK(){
		StatisticsInventory.addLog(StatisticsInventory.NATIVE_SHOW_SDKLOGIN);
		// Clears the previous result so SdkModel holds nothing stale while this login is pending.
		SdkModel.clearLoginRet();
		UnionGameSDK.login(mainActivity, new UnionCallback<UnionUserInfo>() {
			@Override
			public void callback(int code, UnionUserInfo entity) {
				onLogin(code, entity, getMessage());
			}
		});
	}

	private void onLogin(int code, UnionUserInfo user, String message){
		String accountId = "";
		String token = "";
		String msg = message;
		// Code 0 with a null user keeps the SDK message and empty id and token; codes 1 and 2 get
		// fixed texts; any other code passes the message through.
		if(code == 0 && user != null) {
			accountId = user.accountId;
			token = user.token;
			msg = "登錄成功";
		}
		else if(code == 1){
			msg = "賬號已註銷";
		}
		else if(code == 2){
			msg = "賬號已切換";
		}
		Logger.d("code:%d,accountId:%s,token:%s,msg:%s", code, accountId, token, msg);

		//更新数据
		SdkModel.setLoginRet(code, msg, accountId, token);

		//通知js
		AccountModule accountModule = (AccountModule)MainActivity.jsBridge.getModule("account");
		// Without the account module the result is still stored in SdkModel, but the script is not
		// told.
		if (accountModule != null) {
			accountModule.onLogin(code, msg, accountId, token);
		}
		else{
			Logger.e("[OnLogin] can not found AccountModule.");
		}
	}

}
