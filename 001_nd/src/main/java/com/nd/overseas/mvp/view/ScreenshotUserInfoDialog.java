/*
 * Shows a dialog with the title, account name and password passed to the constructor, plus a tip
 * built from a string resource formatted with the host app's name. The values are stored in the
 * constructor and written to the views in onCreate, after the layout has been set.
 */
package com.nd.overseas.mvp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.util.SdkUtil;

public class ScreenshotUserInfoDialog extends BaseDialog {

    private String title;
    private String userName;
    private String pwd;

    private TextView mTvTitle;
    private EditText mEtUsername;
    private EditText mEtPwd;
    private TextView mScreenShotTv;

    public ScreenshotUserInfoDialog(
        Activity activity,
        String title,
        String userName,
        String pwd) {
        super(activity);
        this.title = title;
        this.userName = userName;
        this.pwd = pwd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ThemeRes.layout.nd_dialog_screenshot_user_info);
        initView();
        initData();
    }

    private void initView() {
        mTvTitle = findViewById(Res.id.nd_tv_dialog_title);
        mEtUsername = findViewById(Res.id.nd_et_username);
        mEtPwd = findViewById(Res.id.nd_et_pwd);
        mScreenShotTv = findViewById(Res.id.nd_screen_shot_content);
    }

    private void initData() {
        mTvTitle.setText(title);
        mEtUsername.setText(userName);
        mEtPwd.setText(pwd);
        // The app name fills the tip string's format argument; SuppressLint silences lint's format
        // check for this resource.
        final String appName = SdkUtil.getAppName(getActivityContext());
        @SuppressLint("StringFormatInvalid") final String strTip =
            getActivityContext().getString(Res.string.nd_save_screen_account_image_tip, appName);
        mScreenShotTv.setText(strTip);
    }
}
