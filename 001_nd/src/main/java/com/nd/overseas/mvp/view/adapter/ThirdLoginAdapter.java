package com.nd.overseas.mvp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.overseas.r.Res;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

/**
 * One grid cell per third-party platform: its icon (the drawable id kept in getLoginType) and its
 * display name (getAppKey). Item clicks are handled by the dialog holding the grid.
 */
public class ThirdLoginAdapter extends BaseAdapter {

    private Context context;
    private List<ThirdLoginInfo> infoList;

    public ThirdLoginAdapter(Context context, List<ThirdLoginInfo> infoList) {
        this.context = context;
        this.infoList = infoList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty and gives no cells; getItem still needs a non-null list.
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
        // Cells are recycled, so every field below is set again each time.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(Res.layout.nd_item_third_login, parent, false);
        }
        ThirdLoginInfo info = getItem(position);
        ImageView icon = convertView.findViewById(Res.id.nd_iv_third_login_icon);
        // A platform that findPlatform never matched has no icon id.
        if (info.getLoginType() != 0) {
            icon.setImageResource(info.getLoginType());
        } else {
            // Clears an icon a recycled cell may still show from another platform.
            icon.setImageDrawable(null);
        }
        ((TextView) convertView.findViewById(Res.id.nd_tv_third_login_name)).setText(info.getAppKey());
        return convertView;
    }
}
