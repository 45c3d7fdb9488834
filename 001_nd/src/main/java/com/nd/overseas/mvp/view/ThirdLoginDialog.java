/*
 * Shows a login dialog with a grid of third-party login options and an underlined link to switch
 * to account login. onCreate loads the layout, wires the views in initView, then builds the
 * presenter in initData. The presenter, which also holds the listener passed to the constructor,
 * drives the dialog back through the ThirdLoginView methods: it fills the grid, shows or hides the
 * account link, and can hide the content. Taps on the link, on grid items and on back are all
 * handed to the presenter.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.overseas.login.ThirdLoginPresenter;
import com.nd.overseas.control.login.api.ThirdLoginPresenterApi;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.mvp.view.adapter.ThirdLoginAdapter;
import com.nd.overseas.mvp.view.contract.ThirdLoginView;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

public class ThirdLoginDialog extends BaseDialog implements ThirdLoginView {
    private NdCallbackListener<NdUserInfo> listener;
    private TextView userLogin;
    private GridView gvThirdLogin;
    private ThirdLoginPresenterApi mPresenter;
    private TextView versionTv;
    private View mainView;

    public ThirdLoginDialog(Activity activity, NdCallbackListener<NdUserInfo> listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout.nd_dialog_account_third_login);
        // Views are looked up before the presenter exists, so if the presenter's init calls
        // showThirdLoginList or showAccountLogin, the fields those methods use are already set.
        initView();
        initData();
    }

    /**
     * The close button is hidden only when all four checks pass: no user is logged in, the close
     * icon is turned off, the fast login list is turned off, and the main login type is third
     * login. Otherwise the button keeps its layout visibility.
     */
    private void setCloseBtnUI() {
        if (SdkManager.getInstance().getUserInfo() != null) {
            return;
        }

        //没有登录用户且主登录方式为三方登录时，隐藏关闭按钮
        if (!SdkManager.getInstance().getAppInfo().isShowLoginCloseIcon()
                && !SdkManager.getInstance().getAppInfo().isShowFastLoginList()
                && SdkManager.getInstance().getAppInfo().getMainLoginType() == MainLoginType.THIRD_LOGIN) {

            View closeBtn = findViewById(Res.id.nd_iv_dialog_close);
            // The null check lets a layout without a close view pass without error.
            if (closeBtn!=null) {
                closeBtn.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        userLogin = findViewById(Res.id.nd_user_login);
        // setFlags replaces every paint flag, which also drops anti-aliasing, so the next line
        // turns it back on.
        userLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userLogin.getPaint().setAntiAlias(true);
        userLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.switchToAccountLogin();
            }
        });

        gvThirdLogin = findViewById(Res.id.nd_gv_third_login_list);
        gvThirdLogin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is an index into the adapter built from the list last passed to
                // showThirdLoginList.
                mPresenter.onThirdLoginItemClick(position);
            }
        });

        // This check runs once, at creation, so a later change in login state does not update the
        // close button.
        setCloseBtnUI();

        versionTv = findViewById(Res.id.nd_login_tv_version);
        versionTv.setText("V2.3.8.210726");

        ImageView logo = findViewById(Res.id.nd_iv_logo);
        // The official logo replaces the layout's default image only when the view exists and the
        // app info flag is set.
        if(null != logo && SdkManager.getInstance().getAppInfo().isShowOfficialLogo()) {
            logo.setImageResource(Res.drawable.nd_icon_nd_official_logo);
        }

        // This can be null if the layout has no content view, and hideMainView checks for that.
        mainView=findViewById(Res.id.nd_content);
    }

    private void initData() {
        mPresenter = new ThirdLoginPresenter(this, listener);
        mPresenter.init();
    }

    @Override
    protected int getTitleId() {
        return Res.string.nd_login_title;
    }

    @Override
    public void onBack() {
        mPresenter.onBack();
    }

    @Override
    public void showThirdLoginList(List<ThirdLoginInfo> infoList) {
        // Each call builds a new adapter, which fully replaces the list shown before.
        ThirdLoginAdapter adapter = new ThirdLoginAdapter(getActivityContext(), infoList);
        gvThirdLogin.setAdapter(adapter);
    }

    @Override
    public void showAccountLogin(boolean enable) {
        // GONE also frees the link's space in the layout, where INVISIBLE would keep it.
        userLogin.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideMainView() {
        if(mainView!=null) {
            mainView.setVisibility(View.GONE);
        }
    }
}
