/*
 * Decides from AppDbBean whether the app may continue, must stop, or may update, then moves to the
 * user agreement or offers a download. With no download url only a forced upgrade blocks; with a
 * url, a lower comparison result brings a download dialog. On Android 8 and later the download
 * first needs the install-unknown-apps permission.
 */
package com.nd.states;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.nd.common.CommonUtils;
import com.nd.common.ResUtil;
import com.nd.mycs.AppDbBean;
import com.nd.mycs.MainActivity;
import com.nd.mycs.helper.UpdateHelper;
import com.orhanobut.logger.Logger;

public class UpdateAppState extends BaseState {
	public UpdateAppState(MainActivity mainActivity) {
		super(mainActivity);
	}

	@Override
	public void onEntry() {
		//读取当前版本号
		String curAppVer = CommonUtils.getAppVersion(mainActivity);
		Logger.d("当前APP版本号：%s 服务器版本号：%s", curAppVer, AppDbBean.getAppBinVer());

		//进入检查更新流程
		if (AppDbBean.getDownloadUrl().isEmpty()) {
			if (AppDbBean.isForceUpgrade() && CommonUtils.compareVersion(curAppVer, AppDbBean.getAppBinVer()) == -1) {
				// Not cancelable and its only button exits, so this path ends the game.
				new AlertDialog.Builder(mainActivity).setMessage(ResUtil.getResString("force_update")) //提示消息
						.setPositiveButton(ResUtil.getResString("confirm"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mainActivity.exitGame();
							}
						})
						.setCancelable(false)
						.show();
				return;
			}
			else{
				StateMachineMgr.getInstance().transitionTo(StateConst.STATE_USER_AGREEMENT);
				return;
			}
		}

		// A comparison of 0 or above continues; otherwise the dialog shows the size in megabytes,
		// e.g. 52428800 bytes gives 50.0.
		if (CommonUtils.compareVersion(curAppVer, AppDbBean.getAppBinVer()) >= 0) {
			//继续下一步
			StateMachineMgr.getInstance().transitionTo(StateConst.STATE_USER_AGREEMENT);
		} else {
			//提示用户更新版本
			new AlertDialog.Builder(mainActivity)
					.setMessage(String.format(ResUtil.getResString("update_desc"), AppDbBean.getAppFileSize() / 1024f / 1024f))
					.setPositiveButton(ResUtil.getResString("download_now"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							checkPermission();
						}
					})
					.setNegativeButton(ResUtil.getResString("download_later"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Declining a forced upgrade exits; declining an optional one
							// continues to the agreement.
							if (AppDbBean.isForceUpgrade()) {
								Toast.makeText(MainActivity.getMainActivity(), ResUtil.getResString("force_update"), Toast.LENGTH_LONG).show();
								mainActivity.exitGame();
							} else {
								StateMachineMgr.getInstance().transitionTo(StateConst.STATE_USER_AGREEMENT);
							}
						}
					})
					.setCancelable(false)
					.show();
		}
	}

	@Override
	public void onExit() {

	}

	@Override
	public void onEvent(String event) {
		// Because events reach every state, this fires whenever the event is sent, not only while
		// this state is current.
		if (StateConst.EVENT_INSTALL_PERMISSION_OK.equals(event)) {
			UpdateHelper.startDownloadService();
		}
	}

	private void checkPermission() {
		// canRequestPackageInstalls and the unknown-sources settings screen exist only from API
		// 26, so older versions start the download at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (!mainActivity.getPackageManager().canRequestPackageInstalls()) {
				Uri packageUri = Uri.parse("package:" + mainActivity.getPackageName());
				Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
				// The request code of the install-permission screen; the download starts on
				// EVENT_INSTALL_PERMISSION_OK.
				mainActivity.startActivityForResult(intent, MainActivity.INSTALL_PERMISSION_CODE);
			} else {
				UpdateHelper.startDownloadService();
			}
		} else {
			UpdateHelper.startDownloadService();
		}
	}
}
