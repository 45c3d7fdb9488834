/*
 * Shows an in-game user center that forces landscape and displays the account's avatar, nickname
 * and bound email, plus a grid of third-party platforms. onCreate saves the requested orientation,
 * switches to landscape, wires the views, builds the presenter, then draws. refreshDisplay asks
 * the presenter whether the user is a guest and, if not, for the login platform, its icon, the
 * nickname and the email. Because refreshDisplay is also a view callback, the presenter can run it
 * again. closeDialog closes the dialog, notifies the presenter and restores the saved orientation.
 */
package com.nd.overseas.mvp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.overseas.login.UserCenterPresenter;
import com.nd.overseas.control.login.api.UserCenterPresenterApi;
import com.nd.overseas.mvp.view.adapter.UserCenterPlatformAdapter;
import com.nd.overseas.mvp.view.contract.UserCenterView;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

/**
 * 游戏内用户中心
 */
public class UserCenterDialog extends BaseDialog implements UserCenterView, View.OnClickListener {

    private UserCenterPresenterApi presenter;

    private View btnSwitchAccount;
    private View layoutBindEmail;
    private GridView gvThirdPlatformInfo;
    private ImageView ivAvatar;
    private TextView tvNick;
    private TextView tvEmail;
    private View bindNowTip;

    private NdCallbackListener<NdUserInfo> userInfoListener;

    /**
     * This holds the requested orientation from before the switch to landscape. Its default is 0,
     * which equals SCREEN_ORIENTATION_LANDSCAPE, so if no activity was found at creation,
     * resetOrientation leaves the activity alone.
     */
    private int orientation;

    public UserCenterDialog(Activity context, NdCallbackListener<NdUserInfo> userInfoListener) {
        super(context);
        this.userInfoListener = userInfoListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout.nd_dialog_account_user_center);
        setOrientationLandscape();
        initView();
        initData();
        // refreshDisplay must come after initData because it reads the presenter at once, and the
        // field is null before that.
        refreshDisplay();
    }

    /**
     * 设置横屏
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void setOrientationLandscape() {
        Activity activity = getActivityContext();
        if (activity == null) {
            return;
        }
        orientation = activity.getRequestedOrientation();
        // The activity is changed only if it isn't already landscape.
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    /**
     * 还原屏幕方向
     */
    private void resetOrientation() {
        Activity activity = getActivityContext();
        // Orientation is restored only if it was changed. For example, a saved portrait value (1)
        // is set back, while a saved landscape value (0) is left as it is.
        if (activity != null && orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(orientation);
        }
    }

    private void initView() {
        ivAvatar = findViewById(Res.id.nd_uc_iv_avatar);
        tvNick = findViewById(Res.id.nd_uc_tv_username);
        btnSwitchAccount = findViewById(Res.id.nd_uc_tv_switch_account);
        layoutBindEmail = findViewById(Res.id.nd_uc_layout_bind_email_info);
        View btnConfirm = findViewById(Res.id.nd_uc_btn_confirm);
        // The confirm, switch-account and bind-email views all share this dialog as listener, and
        // onClick tells them apart by view id.
        btnConfirm.setOnClickListener(this);

        gvThirdPlatformInfo = findViewById(Res.id.nd_uc_gv_third_platform);
        gvThirdPlatformInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.onPlatformItemClick(position);
            }
        });
    }

    private void initData() {
        presenter = new UserCenterPresenter(this, userInfoListener);
        presenter.init();
    }

    @Override
    public void refreshDisplay() {
        btnSwitchAccount.setOnClickListener(this);

        if (presenter.isGuest()) {
            // 游客登录
            ivAvatar.setImageResource(Res.drawable.nd_icon_uc_guest);
            tvNick.setText(Res.string.nd_uc_guest_tip);
            // In the guest branch the email text and the bind prompt are never touched, so they
            // keep their layout visibility.
            layoutBindEmail.setOnClickListener(this);
        } else {
            Platform platform = presenter.getLoginPlatform();

            // 三方登录
            ivAvatar.setImageResource(presenter.getPlatformIcon(platform));
            tvNick.setText(presenter.getNickName(platform));

            String email = presenter.getEmail();

            // These two views are looked up only on the non-guest path, the first time it runs,
            // then reused from the fields.
            if (tvEmail == null) {
                tvEmail = findViewById(Res.id.nd_uc_tv_email);
            }

            if (bindNowTip == null) {
                bindNowTip = findViewById(Res.id.nd_uc_tv_email_bind_now);
            }

            // A null or empty email shows the bind prompt and makes the row open binding. A real
            // email is shown instead, and the row's listener is removed so tapping it does
            // nothing.
            if (TextUtils.isEmpty(email)) {
                tvEmail.setVisibility(View.GONE);
                bindNowTip.setVisibility(View.VISIBLE);
                layoutBindEmail.setOnClickListener(this);
            } else {
                tvEmail.setVisibility(View.VISIBLE);
                tvEmail.setText(email);
                bindNowTip.setVisibility(View.GONE);
                layoutBindEmail.setOnClickListener(null);

            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A view id not matched here is ignored.
        if (id == Res.id.nd_uc_tv_switch_account) {
            presenter.switchAccount();

        } else if (id == Res.id.nd_uc_layout_bind_email_info) {
            presenter.bindEmail();

        } else if (id == Res.id.nd_uc_btn_confirm) {
            closeDialog();
        }

    }

    @Override
    public void showThirdPlatformInfo(List<ThirdLoginInfo> loginInfoList) {
        // The cast relies on this grid only ever getting this adapter type. The first call creates
        // the adapter, and later calls push new data into it.
        UserCenterPlatformAdapter adapter = (UserCenterPlatformAdapter) gvThirdPlatformInfo.getAdapter();
        if (adapter == null) {
            adapter = new UserCenterPlatformAdapter(getActivityContext(), loginInfoList);
            gvThirdPlatformInfo.setAdapter(adapter);
        } else {
            adapter.updateData(loginInfoList);
        }
    }

    @Override
    public void closeDialog() {
        // The dialog is closed first, then the presenter is told, and the screen orientation is
        // restored last.
        super.closeDialog();
        presenter.onClose();
        resetOrientation();
    }
}
