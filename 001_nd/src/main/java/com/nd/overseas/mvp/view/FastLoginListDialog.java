/*
 * Shows the quick re-login screen: one selected past account with a login button, plus an
 * expandable list of all saved accounts. onCreate only inflates the layout, builds a
 * FastLoginPresenter with the autoLogin flag and login listener, and calls initLogin; widgets are
 * looked up in initView, which belongs to FastLoginView. The presenter supplies the shown account
 * through showSelectAccount and the records through getLoginRecords. This view switches between
 * the collapsed row, the open list and a delete mode that turns off the list's tap handlers, and
 * its login and account buttons log analytics events before calling the presenter.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.overseas.account.Account;
import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.login.adapter.LoginRecordAdapter;
import com.nd.overseas.login.FastLoginPresenter;
import com.nd.overseas.login.presenter.contract.FastLoginActions;
import com.nd.overseas.mvp.view.contract.FastLoginView;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;

import java.util.List;

public class FastLoginListDialog extends BaseDialog implements View.OnClickListener, FastLoginView,
        LoginRecordAdapter.RecordActionListener
{
    private RelativeLayout mainView;
    private View loginView;
    private View otherLogin;
    private View selectLoginView;

    private View layoutLoginList;
    private ListView lvLoginList;

    private View layoutExtraAction;
    private View layoutActionDone;

    /**
     * Holds the views of the collapsed account row; it is filled in initView and reused by
     * bindRecord each time the selected account is shown.
     */
    private LoginRecordAdapter.ViewHolder viewHolder = new LoginRecordAdapter.ViewHolder();

    private FastLoginActions mPresenter;

    private boolean autoLogin;
    private NdCallbackListener<NdUserInfo> loginListener;
    /**
     * The account last given by showSelectAccount; it is bound into the collapsed row again each
     * time the list is hidden.
     */
    private Account selectAccount;

    /**
     * 构造函数
     *
     * @param activityContext
     */
    public FastLoginListDialog(Activity activityContext, boolean autoLogin, NdCallbackListener<NdUserInfo> loginListener)
    {
        super(activityContext);
        this.autoLogin = autoLogin;
        this.loginListener = loginListener;
    }

    /**
     * onCreate()方法中初始化相关控件
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(Res.layout.nd_dialog_fast_login_list);
        initData();
    }

    /**
     * Hides the close icon only when no user is logged in, the app info turns the login close icon
     * off and the fast login list is on. In every other case the layout's own visibility is kept.
     */
    private void setCloseBtnUI()
    {
        // 已有登录用户时不隐藏关闭按钮
        if (SdkManager.getInstance().getUserInfo() != null) {
            return;
        }

        // 关闭按钮隐藏情况
        if (!SdkManager.getInstance().getAppInfo().isShowLoginCloseIcon() && SdkManager.getInstance()
                .getAppInfo()
                .isShowFastLoginList()) {
            View closeBtn = findViewById(Res.id.nd_iv_dialog_close);
            if (closeBtn != null) {
                closeBtn.setVisibility(View.GONE);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /////                          view interface implement                                   /////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void initView()
    {

        // 设置关闭按钮
        setCloseBtnUI();

        // Not called from onCreate; it runs through FastLoginView. Every widget field used by the
        // other methods is assigned here, including the modal background that takes the
        // outside-tap listener.
        mainView = findViewById(Res.id.nd_dialog_modal_bg);

        loginView = findViewById(Res.id.nd_btn_login);
        loginView.setOnClickListener(this);

        otherLogin = findViewById(Res.id.tv_nd_other_login);
        otherLogin.setOnClickListener(this);

        findViewById(Res.id.layout_nd_add_new_account).setOnClickListener(this);
        findViewById(Res.id.layout_nd_delete_login_record).setOnClickListener(this);

        selectLoginView = findViewById(Res.id.layout_select_login_item);

        layoutLoginList = findViewById(Res.id.layout_login_list);

        lvLoginList = findViewById(Res.id.lv_nd_fast_login_list);
        // itemClickListener and backgroundClickListener are fields so that delete mode can remove
        // and later restore the same instances.
        lvLoginList.setOnItemClickListener(itemClickListener);

        viewHolder.rootView = findViewById(Res.id.nd_iv_login_common);
        viewHolder.platformIcon = findViewById(Res.id.nd_iv_platform_icon);
        viewHolder.nickName = findViewById(Res.id.nd_tv_nick);
        viewHolder.lastLoginTime = findViewById(Res.id.nd_tv_last_login_timestamp);
        viewHolder.actionIcon = findViewById(Res.id.nd_iv_extra_action);
        // The row's extra-action icon opens the full list; see onClick.
        viewHolder.actionIcon.setOnClickListener(this);
        layoutExtraAction = findViewById(Res.id.layout_nd_extra_action);
        layoutActionDone = findViewById(Res.id.tv_nd_extra_action_done);
        layoutActionDone.setOnClickListener(this);

        mainView.setOnClickListener(backgroundClickListener);

        ImageView iv = findViewById(Res.id.nd_iv_logo);
        if (iv != null && SdkManager.getInstance().getAppInfo().isShowOfficialLogo()) {
            iv.setImageResource(Res.drawable.nd_icon_nd_official_logo);
        }
    }

    private void initData()
    {
        mPresenter = new FastLoginPresenter(this, loginListener);
        mPresenter.initLogin(autoLogin);
    }

    @Override
    public void showAutoLoginView()
    {
        // Hides the whole modal background while automatic login runs; hideAutoLoginView brings it
        // back and also hides the loading indicator.
        findViewById(Res.id.nd_dialog_modal_bg).setVisibility(View.GONE);
    }

    @Override
    public void hideAutoLoginView()
    {
        findViewById(Res.id.nd_dialog_modal_bg).setVisibility(View.VISIBLE);
        hideLoading();
    }

    @Override
    public void showSelectAccount(Account account)
    {
        // Stored before binding so that onHideView can bind the same account again later.
        selectAccount = account;
        LoginRecordAdapter.bindRecord(getActivityContext(), viewHolder, selectAccount);
    }

    @Override
    public void onHideView()
    {
        // Collapsing always leaves delete mode first, so the adapter and tap handlers are back to
        // normal before the collapsed row returns.
        changeExtraActionState(false);
        LoginRecordAdapter.bindRecord(getActivityContext(), viewHolder, selectAccount);

        layoutLoginList.setVisibility(View.GONE);

        selectLoginView.setVisibility(View.VISIBLE);

        // 隐藏快速登录面板时，同时显示快速登录按钮与其他账户登录按钮
        loginView.setVisibility(View.VISIBLE);
        otherLogin.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemDeleteClick(Account account)
    {
        mPresenter.onItemDeleteClick(account);
    }

    @Override
    public void showLoginList()
    {
        // INVISIBLE keeps these views' space in the layout, unlike the GONE used for the list when
        // it is collapsed.
        selectLoginView.setVisibility(View.INVISIBLE);

        loginView.setVisibility(View.INVISIBLE);
        otherLogin.setVisibility(View.INVISIBLE);

        layoutLoginList.setVisibility(View.VISIBLE);

        ListAdapter listAdapter = lvLoginList.getAdapter();
        // The adapter is built once from getLoginRecords. Later openings only notify the existing
        // adapter rather than asking the presenter for records again.
        if (listAdapter instanceof LoginRecordAdapter) {
            ((LoginRecordAdapter) listAdapter).notifyDataSetChanged();
        } else {
            List<Account> recordList = mPresenter.getLoginRecords();
            listAdapter = new LoginRecordAdapter(getActivityContext(), recordList, this);
            lvLoginList.setAdapter(listAdapter);
        }

        int itemCount = listAdapter.getCount();


        // The list height shows at most three rows: each row is its item-height dimension plus one
        // pixel, and one more pixel is added to the total. With a 60 px dimension, rowHeight is
        // 61, two records give 123 and five give 184. With no records the height is left
        // unchanged.
        int rowHeight =
                getActivityContext().getResources().getDimensionPixelOffset(Res.dimen.nd_fast_login_item_height) + 1;
        if (itemCount > 0 && itemCount < 3) {
            int listHeight = rowHeight * itemCount + 1;

            setListViewHeight(listHeight);

        } else if (itemCount >= 3) {
            int listHeight = rowHeight * 3 + 1;
            setListViewHeight(listHeight);
        }
        // Each opening scrolls back to the first record.
        lvLoginList.smoothScrollToPosition(0);
    }

    private void setListViewHeight(int height)
    {
        // With no layout params yet, new params that match the parent's width are created and
        // attached; otherwise only the height field of the existing params is set.
        ViewGroup.LayoutParams params = lvLoginList.getLayoutParams();
        //动态设置ListView布局的高度
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height
            );
            lvLoginList.setLayoutParams(params);
        } else {
            params.height = height;
        }
    }

    /**
     * Tapping the modal background collapses the list; this listener is removed while delete mode
     * is on.
     */
    private View.OnClickListener backgroundClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            onHideView();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The selection goes to the presenter before the list collapses, and onHideView then
            // binds whatever selectAccount holds at that point.
            mPresenter.selectRecord(position);
            onHideView();
        }
    };

    /**
     * In delete mode the adapter shows delete buttons, the edit bar is swapped for the done
     * button, and both the list and background tap handlers are cleared, so a tap can neither
     * select a record nor collapse the list. Leaving delete mode restores both handlers.
     */
    private void changeExtraActionState(boolean isDelete)
    {
        //通知列表展示或隐藏删除按钮
        ListAdapter adapter = lvLoginList.getAdapter();
        if (adapter instanceof LoginRecordAdapter) {
            ((LoginRecordAdapter) adapter).setDeleteMode(isDelete);
        }

        if (isDelete) {
            //处于删除态
            layoutExtraAction.setVisibility(View.GONE);
            layoutActionDone.setVisibility(View.VISIBLE);

            mainView.setOnClickListener(null);
            lvLoginList.setOnItemClickListener(null);
        } else {
            layoutExtraAction.setVisibility(View.VISIBLE);
            layoutActionDone.setVisibility(View.GONE);

            lvLoginList.setOnItemClickListener(itemClickListener);
            mainView.setOnClickListener(backgroundClickListener);
        }
    }

    @Override
    public void closeDialog()
    {
        super.closeDialog();
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches by view id. The login, other-account and add-account views send an analytics
        // event before calling the presenter. The extra-action icon opens the list, and the delete
        // and done views enter and leave delete mode.
        int id = v.getId();
        if (id == Res.id.nd_btn_login) {
            // 快速登录
            AnalyticsHelper.customEvent(getActivityContext(),
                    "ndsdk_relogin_autologin",
                    "账号自动登录页面，点击登录",
                    "",
                    "退出登录后，重新登录");
            mPresenter.quickLogin();
        } else if (id == Res.id.nd_iv_extra_action) {
            // 显示快速登录列表
            showLoginList();
        } else if (id == Res.id.tv_nd_other_login) {
            // 其他账号登录
            AnalyticsHelper.customEvent(getActivityContext(),
                    "ndsdk_relogin_otheraccount",
                    "点击其他账号登录",
                    "",
                    "退出登录后，重新登录");

            mPresenter.loginWithOtherAccount(null);
        } else if (id == Res.id.layout_nd_add_new_account) {
            // 添加新账号
            AnalyticsHelper.customEvent(getActivityContext(),
                    "ndsdk_relogin_newaccount",
                    "点击添加新账号",
                    "",
                    "退出登录后，重新登录");
            // Same presenter call as the other-account path; only the analytics event differs.
            mPresenter.loginWithOtherAccount(null);
        } else if (id == Res.id.layout_nd_delete_login_record) {
            // 进入删除模式
            changeExtraActionState(true);
        } else if (id == Res.id.tv_nd_extra_action_done) {
            // 退出删除模式
            changeExtraActionState(false);
        }
    }
}
