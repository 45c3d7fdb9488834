package com.nd.overseas.mvp.view.contract;

import android.widget.AdapterView;

import com.nd.overseas.login.adapter.HistoryAccountAdapter;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

/**
 * The account login screen as its presenter drives it: the two inputs, the login button, the
 * login history dropdown and the third-party shortcuts.
 */
public interface LoginView extends GuestLoginView {

    void setUserName(String userName);

    void setPassword(String password);

    /**
     * Opens (true) or closes (false) the login history dropdown.
     */
    void changeLayoutLoginHistoryVisibility(boolean show);

    void setHistoryAdapter(HistoryAccountAdapter adapter);

    /**
     * Handles a tap on an entry of the adapter set through setHistoryAdapter.
     */
    void setHistoryItemClickListener(AdapterView.OnItemClickListener listener);

    /**
     * View.VISIBLE shows the "no login history" text, View.GONE hides it.
     */
    void setNoLoginHistory(int visibility);

    void setHistoryListHeight(int height);

    /**
     * Shows these platforms as the third-party login shortcuts below the inputs.
     */
    void showThirdLoginList(List<ThirdLoginInfo> infoList);
}
