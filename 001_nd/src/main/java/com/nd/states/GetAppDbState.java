/*
 * Downloads the remote app config off the UI thread, reads the entry for the current channel into
 * AppDbBean, then moves to the update check, or straight to the user agreement when the download
 * or parsing fails. Transitions are posted back to the UI thread, where the next states show
 * dialogs. AppDbBean is the shared state that UpdateAppState reads afterwards.
 */
package com.nd.states;

import com.nd.common.HttpUtil;
import com.nd.common.StatisticsInventory;
import com.nd.common.config.AppSettings;
import com.nd.mycs.AppDbBean;
import com.nd.mycs.MainActivity;
import com.nd.mycs.SdkModel;
import com.orhanobut.logger.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAppDbState extends BaseState {
	private static final String sAppbinKey = "appbin";
	private static final String sAppFupKey = "appfup";
	private static final String sAppDownloadUrl = "download_url";
	private static final String sAppMd5Key = "md5";
	private static final String sAppSize = "size";
	private static final String sDefualtAppbin = "0.0.0.0";

	public GetAppDbState(MainActivity mainActivity) {
		super(mainActivity);
	}

	/**
	 * Parses appdb.json and stores the version info of the current channel
	 * (or the default channel) in AppDbBean.
	 *
	 * @param jsonString content of appdb.json
	 */
	private void parseAppDbInfo(String jsonString) throws JSONException {
		// Reset before parsing so that a channel entry missing a key leaves these defaults rather
		// than earlier values; a JSON error after this point also keeps them.
		AppDbBean.setAppBinVer("999.999.999");
		AppDbBean.setForceUpgrade(false);
		AppDbBean.setDownloadUrl("");

		JSONObject entity = new JSONObject(jsonString);
		String XGChannelId = SdkModel.XGChannelId;
		// An empty XG channel id falls back to the default channel id; a non-empty one with no
		// entry in the file falls back just below.
		String appChannelId = (XGChannelId.length() > 0) ? XGChannelId : SdkModel.XGDefaultChannelId;

		if (!entity.has(appChannelId)) {
			Logger.d(String.format("appdb.json没有指定渠道的版本配置信息, appChannelId: %s", appChannelId));
			appChannelId = SdkModel.XGDefaultChannelId;
		}

		// getJSONObject throws JSONException when even the default channel is absent, which sends
		// the flow to the user agreement.
		JSONObject channelJson = entity.getJSONObject(appChannelId);
		if (channelJson != null) {
			AppDbBean.setChannelId(appChannelId);

			if (channelJson.has(sAppbinKey)){
				String appBin = channelJson.getString(sAppbinKey);
				AppDbBean.setAppBinVer(appBin);
			}
			if (channelJson.has(sAppFupKey)) {
				boolean appFup = channelJson.getBoolean(sAppFupKey);
				AppDbBean.setForceUpgrade(appFup);
			}
			if (channelJson.has(sAppMd5Key)) {
				AppDbBean.setAppFileMD5(channelJson.getString(sAppMd5Key));
			}
			if (channelJson.has(sAppSize)) {
				// Read as an int; UpdateAppState divides it by 1024 twice to show megabytes.
				AppDbBean.setAppFileSize(channelJson.getInt(sAppSize));
			}
			if (channelJson.has(sAppDownloadUrl)) {
				AppDbBean.setDownloadUrl(channelJson.getString(sAppDownloadUrl));
			}
			Logger.d("get appdb.json success, appChannelId: %s, appBin: %s,  appFup: %s",
					appChannelId, AppDbBean.getAppBinVer(), AppDbBean.isForceUpgrade() ? "true" : "false");
		}
	}

	@Override
	public void onEntry() {
		StatisticsInventory.addLog(StatisticsInventory.NATIVE_CHECK_UPGRADE);
		// The network call runs on a new thread, not the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					//读取网络上的配置文件
					String configFile = HttpUtil.get(AppSettings.get("appdb.url"));
					parseAppDbInfo(configFile);

					//继续下一步
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							StateMachineMgr.getInstance().transitionTo(StateConst.STATE_UPDATE_APP);
						}
					});

				} catch (IOException | JSONException e) {
					Logger.e("get appdb.json failed, use sDefualtAppbin: %s", sDefualtAppbin);
					//直接进入用户协议状态
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							StateMachineMgr.getInstance().transitionTo(StateConst.STATE_USER_AGREEMENT);
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onExit() {
	}

	@Override
	public void onEvent(String event) {
	}
}
