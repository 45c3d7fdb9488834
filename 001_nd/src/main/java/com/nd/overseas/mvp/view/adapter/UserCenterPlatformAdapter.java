package com.nd.overseas.mvp.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.overseas.core.SdkManager;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

/**
 * The user center's platform grid: each platform with its icon and name, and either the nick of
 * the account bound to it or a "bind now" tag.
 */
public class UserCenterPlatformAdapter extends BaseAdapter {

    private Context context;
    private List<ThirdLoginInfo> infoList;

    public UserCenterPlatformAdapter(Context context, List<ThirdLoginInfo> infoList) {
        this.context = context;
        this.infoList = infoList;
    }

    /**
     * Replaces the platforms and redraws the grid.
     */
    public void updateData(List<ThirdLoginInfo> infoList) {
        // The list is kept by reference, not copied; later changes to it show after the next
        // notifyDataSetChanged.
        this.infoList = infoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty and gives no cells.
        return infoList == null ? 0 : infoList.size();
    }

    @Override
    public ThirdLoginInfo getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(Res.layout.nd_item_third_platform, parent, false);
        }
        ThirdLoginInfo info = getItem(position);
        ImageView icon = convertView.findViewById(Res.id.nd_iv_third_platform_icon);
        if (info.getLoginType() != 0) {
            icon.setImageResource(info.getLoginType());
        } else {
            // Clears an icon a recycled cell may still show from another platform.
            icon.setImageDrawable(null);
        }
        ((TextView) convertView.findViewById(Res.id.nd_tv_third_platform_name)).setText(info.getAppKey());

        // The bound nick comes from the user's bind list (BindList); an unbound platform shows the
        // bind tag instead.
        NdUserInfo user = SdkManager.getInstance().getUserInfo();
        String nick = user == null ? null : user.getThirdAccountList().get(info.getPlatform());
        // Bound means the platform is a key of the bind list, whatever its nick. With no logged-in
        // user every platform shows the bind tag.
        boolean bound = user != null && user.getThirdAccountList().containsKey(info.getPlatform());
        TextView tvNick = convertView.findViewById(Res.id.nd_tv_third_platform_nick);
        // A bound platform with a null or empty nick still shows the nick row, blank.
        tvNick.setText(TextUtils.isEmpty(nick) ? "" : nick);
        // Exactly one of the nick and the bind tag is visible in each cell.
        tvNick.setVisibility(bound ? View.VISIBLE : View.GONE);
        convertView.findViewById(Res.id.nd_tv_bind_platform).setVisibility(bound ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
