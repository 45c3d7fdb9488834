/*
 * A list adapter over saved account names. Each row shows the name, and the row equal to
 * selectedAccount gets the highlight colour and a visible selection background. The clear icon of
 * each row is tagged with its account string, so the one shared click listener can tell which
 * account was tapped. setData and setSelectedAccount only store values, so the caller must refresh
 * the list for rows to change.
 */
package com.nd.overseas.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;

import java.util.List;

public class HistoryAccountAdapter extends BaseAdapter {

    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        public ImageView clearIcon;
        public TextView accountText;
        public View selectedBg;
    }

    private List<String> accounts;
    private Context context;
    private String selectedAccount;
    private View.OnClickListener clickListener;

    public HistoryAccountAdapter(Context context, String selectedAccount, List<String> accounts, View.OnClickListener listener) {
        this.context = context;
        this.clickListener = listener;

        setData(accounts, selectedAccount);
    }

    public void setData(List<String> accounts, String selectedAccount) {
        this.accounts = accounts;
        this.selectedAccount = selectedAccount;
    }

    public void setSelectedAccount(String selectedAccount) {
        this.selectedAccount = selectedAccount;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks for rows.
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public String getItem(int position) {
        // The position must be within 0 to size minus 1; the list only asks for positions below
        // getCount.
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is no recycled view to reuse; otherwise the holder
        // stored in its tag is used.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(ThemeRes.layout.nd_login_history_list_item, parent, false);
            holder = new ViewHolder();
            holder.accountText = convertView.findViewById(Res.id.nd_tv_account);
            holder.clearIcon = convertView.findViewById(Res.id.nd_iv_clear);
            holder.selectedBg = convertView.findViewById(Res.id.nd_item_select_bg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String account = getItem(position);
        // With a null selectedAccount the comparison is false, so every row is drawn unselected.
        if (account.equals(selectedAccount)) {
            holder.accountText.setTextColor(context.getResources().getColor(ThemeRes.color.nd_login_item_selected));
            holder.selectedBg.setVisibility(View.VISIBLE);
        } else {
            holder.accountText.setTextColor(context.getResources().getColor(ThemeRes.color.nd_login_item_normal));
            holder.selectedBg.setVisibility(View.GONE);
        }

        holder.accountText.setText(account);
        // The tag and listener are set on every bind because a recycled row may last have shown a
        // different account.
        holder.clearIcon.setTag(account);
        holder.clearIcon.setOnClickListener(clickListener);

        return convertView;
    }
}
