/*
 * Queries the third-party platforms linked to a user name and stores the answer on SdkManager's
 * current NdUserInfo, not in the listener's entity, which is always null. Both lists on the user
 * are emptied and then refilled from the reply's ThirdPlatformList.
 */
package com.nd.overseas.login.request;

import android.content.Context;

import com.nd.overseas.api.protocol.ApiResponse;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.util.SimUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindListRequest extends BaseApiRequest<Void> {
	private String userName;

	public BindListRequest(Context context,
			 NdCallbackListener<Void> listener) {
		super(context, listener);
	}

	/**
	 * 查询绑定列表
	 * */
	public int requestBindList(String userName) {
		this.userName = userName;
		return send();
	}

	@Override
	protected boolean parseResponse(ApiResponse response) {
		NdUserInfo user = SdkManager.getInstance().getUserInfo();
		// With no logged-in user nothing is stored, but the zero reply code is still delivered.
		if (user != null) {
			//先清空绑定列表
			if(user.getHasBindPlatformList() != null){
				user.cleanHasBindPlatform();
			}
			if((user.getUnBinPlatformList() != null)){
				user.cleanUnBindPlatform();
			}
			JSONArray platformList = response.getJSONArray("ThirdPlatformList");
			if (platformList != null) {
				try {
					// Entries whose ThirdType Platform.getPlatform does not recognise are skipped.
					// IsBind 1 goes to the bound list, and any other value, including a missing
					// one, goes to the unbound list.
					for (int i = 0, length = platformList.length(); i < length; i++) {
						JSONObject object = platformList.getJSONObject(i);
						PlatformBindInfo bindInfo = new PlatformBindInfo();
						int thirdType = object.optInt("ThirdType", -1);
						if (Platform.getPlatform(thirdType) == null) continue;
						int isBind = object.optInt("IsBind", 0);
						bindInfo.setThirdType(thirdType);
						bindInfo.setIsBind(isBind);
						bindInfo.setThirdId(object.optString("ThirdId", ""));
						bindInfo.setAddTime(object.optString("AddTime", ""));
						bindInfo.setThirdNick(object.optString("ThirdNick", ""));
						if (isBind == 1) {
							user.addHasBindPlatform(bindInfo);
						} else {
							user.addUnBindPlatform(bindInfo);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				if(user.getHasBindPlatformList() != null){
					user.cleanHasBindPlatform();
				}
				if((user.getUnBinPlatformList() != null)){
					user.cleanUnBindPlatform();
				}
			}
		}
		deliverResult(response, response.getCode(), null);
		return true;
	}

	@Override
	protected HashMap<String, String> getParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserName", userName);
		// Carrier is read from the SIM through SimUtils when send builds the parameters.
		params.put("Carrier", SimUtils.getSimOperator(context));
		return params;
	}

	@Override
	protected short getCommand() {
		return 83;
	}

	@Override
	protected int getRequestType() {
		return 0;
	}

}
