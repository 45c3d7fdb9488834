/*
 * An adapter listing saved login Account records. bindRecord fills each row with the recommended
 * highlight, the nick (with a guest prefix for type 0), the formatted last login time and a
 * platform icon. Each row's extra action icon has two modes: in delete mode every row shows a
 * delete icon tagged with its Account; otherwise only the first row shows a pull-up icon, tagged
 * with the Integer 0. The adapter itself handles clicks on that icon and passes them to
 * RecordActionListener based on the tag type.
 */
package com.nd.overseas.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.overseas.account.Account;
import com.nd.overseas.r.Res;
import com.nd.overseas.third.login.entity.Platform;

import java.util.List;

public class LoginRecordAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    private List<Account> records;
    private RecordActionListener listener;
    private boolean showDeleteIcon;

    public void setDeleteMode(boolean showDeleteIcon) {
        // notifyDataSetChanged makes the visible rows bind again, so their icons switch modes at
        // once.
        this.showDeleteIcon = showDeleteIcon;
        notifyDataSetChanged();
    }

    /**
     * Receives the deleted record, or a request to hide the view when the pull-up icon on the
     * first row is tapped.
     */
    public interface RecordActionListener {
        void onItemDeleteClick(Account account);
        void onHideView();
    }

    public static class ViewHolder {
        public View rootView;
        public ImageView platformIcon;
        public TextView nickName;
        public TextView lastLoginTime;
        public ImageView actionIcon;
    }

    public LoginRecordAdapter(Context context, List<Account> records,
                              RecordActionListener listener) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.records = records;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position or a null list returns null instead of throwing.
        if (records == null || position < 0 || position >= records.size()) {
            return null;
        }

        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(Res.layout.nd_fast_login_item, null);
            holder.rootView = convertView.findViewById(Res.id.nd_iv_login_common);
            holder.platformIcon = convertView.findViewById(Res.id.nd_iv_platform_icon);
            holder.nickName = convertView.findViewById(Res.id.nd_tv_nick);
            holder.lastLoginTime = convertView.findViewById(Res.id.nd_tv_last_login_timestamp);

            holder.actionIcon = convertView.findViewById(Res.id.nd_iv_extra_action);
            // The click listener is attached once per inflated row; onClick reads the tag, which
            // each bind updates for the row's current content.
            holder.actionIcon.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //设置图标
        Account account = records.get(position);
        bindRecord(context, holder, account);

        //删除模式显示删除图标
        if (showDeleteIcon) {
            holder.actionIcon.setVisibility(View.VISIBLE);
            holder.actionIcon.setTag(account);
            holder.actionIcon.setImageDrawable(context.getResources().getDrawable(Res.drawable.nd_icon_delete_record));
        } else {
            //上顶
            if(position == 0){
                holder.actionIcon.setVisibility(View.VISIBLE);
                // The position is boxed to the Integer 0, which onClick treats as the hide
                // request.
                holder.actionIcon.setTag(position);
                holder.actionIcon.setImageDrawable(context.getResources().getDrawable(Res.drawable.nd_icon_pull_up));
            }else{
                // INVISIBLE keeps the icon's space so rows stay aligned, and an invisible view
                // gets no clicks, so an old tag on a recycled row is never acted on.
                holder.actionIcon.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // An Account tag means delete mode and an Integer 0 tag means the pull-up icon; any other
        // tag is ignored.
        Object tag = view.getTag();
        if (tag instanceof Account) {
            listener.onItemDeleteClick((Account) tag);
        } else if (tag instanceof Integer && ((Integer) tag) == 0) {
            if (listener != null) {
                listener.onHideView();
            }
        }
    }

    /**
     * Fills a holder from one account without touching the action icon, and is static so it needs
     * only a context and a holder. Account type 0 is a guest, type 1 has its own fixed icon, and
     * type 2 takes its icon from the account's platform; any other type leaves the icon as it was.
     */
    public static void bindRecord(Context context, ViewHolder holder, Account account) {
        //高亮背景
        if (account.getRecommended()) {
            holder.rootView.setVisibility(View.VISIBLE);
        } else {
            holder.rootView.setVisibility(View.GONE);
        }

        //Nick
        if(account.getAccountType() == 0){
            //游客账号
            holder.nickName.setText(context.getString(Res.string.nd_guest_account_name) + account.getNick());
        }else{
            holder.nickName.setText(account.getNick());
        }

        //LastLoginTime
        holder.lastLoginTime.setText(context.getResources().getString(
                Res.string.nd_tip_login_timestamp,
                com.nd.overseas.util.TimeUtil.formatTime(context, account.getTimestamp())));

        //平台icon
        switch (account.getAccountType()) {
            case 0:
                //游客账号
                holder.platformIcon.setImageDrawable(context.getResources().getDrawable(Res.drawable.nd_icon_login_guest));
                break;
            case 1:
                holder.platformIcon.setImageDrawable(context.getResources().getDrawable(Res.drawable.nd_login_btn_99));
                break;
            case 2:
                // An unknown platform returns early; the icon is the last step, so only the icon
                // is skipped.
                Platform platform = Platform.getPlatform(account.getPlatform());
                if (platform == null) {
                    return;
                }
                // Platforms not listed here leave the icon as it was.
                switch (platform) {
                    case GOOGLE:
                        holder.platformIcon.setImageDrawable(context.getResources().getDrawable(Res.drawable.nd_icon_login_googleplay));
                        break;
                    case GOOGLE_GAME:
                        holder.platformIcon.setImageDrawable(context.getResources().getDrawable(Res.drawable.nd_icon_login_google_game));
                        break;
                    case FACEBOOK:
                        holder.platformIcon.setImageDrawable(context.getResources().getDrawable(Res.drawable.nd_icon_login_facebook));
                        break;
                    case LINE:
                        holder.platformIcon.setImageDrawable(context.getResources().getDrawable(Res.drawable.nd_icon_login_line));
                        break;
                    case VK:
                        holder.platformIcon.setImageDrawable(context.getResources().getDrawable(Res.drawable.nd_icon_login_vk));
                        break;
                    case INSTAGRAM:
                        holder.platformIcon.setImageDrawable(context.getResources().getDrawable(Res.drawable.nd_icon_login_instagram));
                        break;
                    case WE_CHAT:
                        holder.platformIcon.setImageDrawable(context.getResources().getDrawable(Res.drawable.nd_icon_login_wechat));
                        break;
                    case VTC:
                        holder.platformIcon.setImageDrawable(context.getResources().getDrawable(Res.drawable.nd_icon_login_vtc));
                        break;
                }
                break;
        }
    }
}
