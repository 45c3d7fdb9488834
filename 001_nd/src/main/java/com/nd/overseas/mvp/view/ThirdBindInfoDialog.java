/*
 * Shows the third-party account bound for a platform and lets the user confirm logging in with it
 * or cancel. The constructor parses the activity detail JSON into status and time fields. onCreate
 * then sets the message text and asks a ThirdBindPresenter for the bind info and platform icon,
 * closing at once if there is no bind info. On confirm, the presenter decides from the activity
 * fields whether the activity extra goes along with the login.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.overseas.login.ThirdBindPresenter;
import com.nd.overseas.login.presenter.contract.ThirdBindPresenterContract;
import com.nd.overseas.mvp.view.contract.ThirdBindView;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.PlatformBindInfo;

import org.json.JSONObject;

public class ThirdBindInfoDialog extends BaseDialog implements ThirdBindView, View.OnClickListener {

    private String url;
    private String gameParam;
    private int thirdPlatformType;
    private String activityExtra;
    private String message;
    private int messageId;
    private NdCallbackListener<String> listener;

    private ImageView platformIv;
    private TextView openIdTv;
    private ThirdBindPresenterContract mPresenter;
    private PlatformBindInfo bindInfo;

    private View tipView;
    //活动状态信息
    private int activityStatus;
    /**
     * Filled from the activity detail JSON; each stays 0 when its key is missing or the JSON
     * cannot be parsed.
     */
    private int userActivityStatus;
    private long systemCurrentTime;
    private long startTime;
    private long endTime;

    public ThirdBindInfoDialog(Activity context, String url, String gameParam,
        int thirdPlatformType, String activityExtra,
        String message, int messageId, String activityDetail,
        final NdCallbackListener<String> listener) {
        super(context);
        this.url = url;
        this.gameParam = gameParam;
        this.thirdPlatformType = thirdPlatformType;
        this.activityExtra = activityExtra;
        this.message = message;
        this.messageId = messageId;
        this.listener = listener;
        parseActivityDetail(activityDetail);
    }

    /**
     * optInt and optLong fall back to 0 for absent keys instead of throwing; a malformed string is
     * caught and printed, leaving all five fields at 0.
     */
    private void parseActivityDetail(String activityDetail) {
        try {
            JSONObject jsonObject = new JSONObject(activityDetail);
            activityStatus = jsonObject.optInt("activitystatus", 0);
            startTime = jsonObject.optLong("startTime", 0);
            endTime = jsonObject.optLong("endTime", 0);
            userActivityStatus = jsonObject.optInt("userActivityStatus", 0);
            systemCurrentTime = jsonObject.optLong("systemCurrentTime", 0);
        } catch (Exception  e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout.nd_dialog_third_bind_info);
        initView();
        initData();
    }

    private void initView() {
        platformIv = findViewById(Res.id.nd_iv_third_login_icon);
        openIdTv = findViewById(Res.id.nd_tv_third_login_name);
        tipView = findViewById(Res.id.ll_bottom);
        findViewById(Res.id.nd_tv_confirm_btn_confirm).setOnClickListener(this);
        findViewById(Res.id.nd_tv_confirm_btn_cancel).setOnClickListener(this);
        TextView contentTv = findViewById(Res.id.nd_content);
        // A positive resource id takes priority over the message string; with neither, the content
        // view keeps its layout text.
        if (messageId > 0) {
            contentTv.setText(messageId);
        } else if (!TextUtils.isEmpty(message)) {
            contentTv.setText(message);
        }
    }

    private void initData() {
        mPresenter = new ThirdBindPresenter(this, listener);
        bindInfo = mPresenter.getBindInfo(thirdPlatformType);
        // Without bind info there is nothing to show, so the dialog closes and the tip, icon and
        // nickname are never set.
        if (bindInfo == null) {
            closeDialog();
            return;
        }
        // The bottom tip is hidden only when userActivityStatus is exactly 1; the parse default of
        // 0 leaves it shown.
        if (userActivityStatus == 1) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
        }
        platformIv.setImageResource(mPresenter.getPlatformIcon(thirdPlatformType));
        openIdTv.setText(bindInfo.getThirdNick());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == Res.id.nd_tv_confirm_btn_confirm) {
            //是否判断更换账号
            boolean switchAccount = mPresenter
                .shouldSwitchAccount(activityStatus, userActivityStatus, systemCurrentTime, startTime, endTime);
            if (switchAccount) {
                // 更换账号
                mPresenter.confirmLogin(thirdPlatformType, activityExtra);
            } else {
                //直接登录
                mPresenter.confirmLogin(thirdPlatformType, null);
            }
        } else if (id == Res.id.nd_tv_confirm_btn_cancel) {
            // Cancel hands back the url, game parameters and platform type stored by the
            // constructor.
            mPresenter.cancel(url, gameParam, thirdPlatformType);
        }
    }
}
