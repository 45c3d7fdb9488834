/*
 * Refreshes the logged-in user's profile, command 11, with no parameters. parseResponse writes the
 * returned fields into the NdUserInfo held by SdkManager and updates the stored account entry. It
 * then passes the server code to the listener whether or not anything was updated.
 */
package com.nd.overseas.login.request;

import android.content.Context;
import android.text.TextUtils;

import com.nd.overseas.account.Account;
import com.nd.overseas.account.AccountManager;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.api.protocol.ApiResponse;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;

import java.util.HashMap;

/**
 * 用户信息更新HttpRequest Command ID :11
 *
 */
public class UserInfoUpdateRequest extends BaseApiRequest<Void> {

	public UserInfoUpdateRequest(Context context, NdCallbackListener<Void> listener) {

		super(context, listener);
	}

	public int start() {

		return send();
	}

	@Override
	protected short getCommand() {

		return 11;
	}

	@Override
	protected int getRequestType() {

		return 2;
	}

	@Override
	protected HashMap<String, String> getParams() {

		return null;
	}

	@Override
	protected boolean parseResponse(ApiResponse response) {

		NdUserInfo userInfo = SdkManager.getInstance().getUserInfo();
		if (userInfo != null) {
			// 设置用户基础信息
			String uin = response.getString("Uin");
			// Fields are copied only when the reply's Uin equals the current user's, so a reply
			// for a different user leaves the profile untouched.
			if (TextUtils.equals(uin, userInfo.getUin())) {
				// 需同一个用户才进行更新
				userInfo.setUin(uin);
				userInfo.setNickName(response.getString("NickName"));
				userInfo.setUserName(response.getString("UserName"));
				userInfo.setEmail(response.getString("Email"));
				userInfo.setGuest(response.getInt("IsGuest", 0) == 1);
				userInfo.setUserCode(response.getString("UserCode"));
				// 保存账户信息
				Account account = updateAccount(userInfo, userInfo.isGuest()? 0
						: userInfo.getThirdPlatformType() != -1 ? 2
						: 1);
				// The type given to updateAccount is 0 for a guest, 2 when a third-party type
				// other than -1 is set, and 1 otherwise. For example, a non-guest with type -1 is
				// saved as 1.
				if (account != null) {
					AccountManager.addAccount(context, account);
				}
			}

		}
		deliverResult(response, response.getCode(), null);
		return true;
	}

	private Account updateAccount(NdUserInfo user, int type) {

		// Only an account already saved under this user name is refreshed; if none is found, this
		// returns null and nothing is stored. Each refresh raises the count by one and resets the
		// timestamp to now.
		Account account = AccountManager.getAccount(context, user.getUserName());
		if (account == null) {
			return null;
		}
		account.setId(user.getUin());
		account.setPlatform(user.getThirdPlatformType());
		account.setTimestamp(System.currentTimeMillis());
		account.setCount(account.getCount() + 1);
		account.setNick(user.getNickName());
		account.setAccountType(type);
		return account;
	}

}
