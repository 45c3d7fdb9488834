/*
 * Asks at runtime for the storage and push-message permissions not yet granted, then moves to SDK
 * login, either at once when none are missing or after the permission-granted event.
 */
package com.nd.states;

import android.Manifest;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.nd.mycs.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ReqPermissionState extends BaseState {
	public ReqPermissionState(MainActivity mainActivity) {
		super(mainActivity);
	}

	@Override
	public void onEntry() {
		//动态权限申请
		List<String> permissionList = new ArrayList<>(Arrays.asList(
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				"com.google.android.c2dm.permission.RECEIVE"
		));
		Iterator<String> iterator = permissionList.iterator();
		while(iterator.hasNext()){
			String item = iterator.next();
			int ret = PermissionChecker.checkSelfPermission(mainActivity, item);
			if (ret == PermissionChecker.PERMISSION_GRANTED) {
				iterator.remove();
			}
		}
		//请求权限
		if (permissionList.size() == 0) {
			StateMachineMgr.getInstance().transitionTo(StateConst.STATE_SDK_LOGIN);
		} else {
			String[] permissions = permissionList.toArray(new String[0]);
			// The request code is matched when the permission result comes back.
			ActivityCompat.requestPermissions(mainActivity, permissions, MainActivity.REQUEST_CODE_PERMISSIONS);
		}
	}

	@Override
	public void onExit() {

	}

	@Override
	public void onEvent(String event) {
		if (StateConst.EVENT_REQ_PERMISSION_OK.equals(event)) {
			StateMachineMgr.getInstance().transitionTo(StateConst.STATE_SDK_LOGIN);
		}
	}
}
