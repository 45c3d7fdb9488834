/*
 * Shows a grid of third-party platforms that the account can be bound to. onCreate inflates the
 * layout and wires the grid's item clicks. It then builds a BindThirdPlatformPresenter with the
 * caller's listener and asks it to load the platforms; the presenter answers through
 * showThirdLoginList, which fills the grid. A tap sends the tapped position to the presenter,
 * together with the url, game parameter and activity extra given to the constructor.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.nd.overseas.core.SdkManager;
import com.nd.overseas.login.BindThirdPlatformPresenter;
import com.nd.overseas.login.presenter.contract.BindThirdPlatformActions;
import com.nd.overseas.mvp.view.adapter.ThirdLoginAdapter;
import com.nd.overseas.mvp.view.contract.BindThirdPlatformView;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

public class BindThirdPlatformListDialog extends BaseDialog implements BindThirdPlatformView
{

    private BindThirdPlatformActions mPresenter;
    private String url;
    private String gameParam;
    private String activityExtra;
    private GridView gvThirdLogin;
    /**
     * Result callback for the binding; it is passed to the presenter and not used here directly.
     */
    private NdCallbackListener<String> listener;

    public BindThirdPlatformListDialog(
            Activity activityContext,
            String url,
            String gameParam,
            String activityExtra,
            NdCallbackListener<String> listener)
    {
        super(activityContext);
        this.url = url;
        this.gameParam = gameParam;
        this.listener = listener;
        this.activityExtra = activityExtra;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout.nd_dialog_un_bind_third_list);
        initView();
        initData();
    }

    private void initView()
    {
        gvThirdLogin = findViewById(Res.id.nd_gv_third_login_list);

        // mPresenter is read when an item is tapped, not when the listener is set, so creating the
        // presenter afterwards in initData is fine.
        gvThirdLogin.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // 绑定第三方
                mPresenter.bindThirdPlatform(url, gameParam, position, activityExtra);
            }
        });


        ImageView iv = findViewById(Res.id.nd_iv_logo);
        // The logo view may be absent from the layout. The official logo replaces it only when the
        // app info flag asks for it; otherwise the layout's own image stays.
        if (iv != null && SdkManager.getInstance().getAppInfo().isShowOfficialLogo()) {
            iv.setImageResource(Res.drawable.nd_icon_nd_official_logo);
        }
    }

    private void initData()
    {
        mPresenter = new BindThirdPlatformPresenter(this, listener);
        mPresenter.loadThirdPlatforms();
    }

    ////==================================view interface implementation
    @Override
    public void showThirdLoginList(List<ThirdLoginInfo> thirdLoginInfoList)
    {
        // Each call builds a new adapter over the given list, so the position sent on a tap
        // indexes into the most recent list.
        ThirdLoginAdapter adapter = new ThirdLoginAdapter(getActivityContext(), thirdLoginInfoList);
        gvThirdLogin.setAdapter(adapter);
    }
}
