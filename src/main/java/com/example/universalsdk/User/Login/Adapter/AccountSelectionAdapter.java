/*
 * Lists the saved accounts held in CommonStatus's accounts list, one row each with the username,
 * the last login time and a delete icon. Tapping a row passes that account's username and password
 * to the callback. Tapping the icon deletes the saved record on the shared single-thread executor.
 * It then removes the entry from the in-memory list on the UI thread and redraws the list, or
 * reports empty credentials once no account is left.
 */
package com.example.universalsdk.User.Login.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Login.InterFace.AccountSelectionCallback;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountSelectionAdapter extends BaseAdapter {

    //Context上下文
    private Context context;

    //LayoutInflater渲染器
    private LayoutInflater inflater;

    //回调信息
    private AccountSelectionCallback callback;

    public AccountSelectionAdapter(Context context, AccountSelectionCallback callback) {
        this.callback = callback;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return CommonStatus.getInstance().getAccountsList().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the account, so a caller must look the account up in
        // the shared list with it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, which the
        // ViewHolder lint suppression covers.
        convertView = inflater.inflate(MResource.getIdByName(context, "layout", "view_accountselection_list"), null);
        // The account is looked up by position when the row is tapped, not when the row is built.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //回调账号密码
                callback.selectAccount(CommonStatus.getInstance().getAccountsList().get(position).getUsername(),
                        CommonStatus.getInstance().getAccountsList().get(position).getPassword());
            }
        });

        //获取用户名的
        TextView accountText = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "accountSelection_accountText"));

        //字体 添加字体
        accountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        accountText.setText(CommonStatus.getInstance().getAccountsList().get(position).getUsername());

        //时间
        TextView timeText = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "accountSelection_timeText"));

        //调整字体
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(12));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // getLogintime is read as milliseconds since the epoch and shown to the minute in the
        // default time zone.
        Date date = new Date(CommonStatus.getInstance().getAccountsList().get(position).getLogintime());
        timeText.setText(simpleDateFormat.format(date));

        //图标
        final StoreUserInfoMapper account = CommonStatus.getInstance().getAccountsList().get(position);
        ImageView deleteButton = (ImageView) convertView.findViewById(MResource.getIdByName(context, "id", "accountSelection_deleteButton"));
        // The icon is made square at 6.5% of universalHeight and truncated by intValue, so a
        // universalHeight of 1080 gives 70.2 and then 70.
        deleteButton.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalHeight * 0.065).intValue();
        deleteButton.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalHeight * 0.065).intValue();
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // universalContext must be an Activity for the cast. The in-memory list is
                // changed, back on the UI thread, only after the stored record has been removed.
                CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        //移除账号密码
                        SaveInfoUtils.getInstance().removeUserInfo(account.getUsername());
                        ((Activity) CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The entry is removed by the object captured when the row was
                                // built, not by position.
                                CommonStatus.getInstance().getAccountsList().remove(account);
                                if (CommonStatus.getInstance().getAccountsList().size() > 0) {
                                    AccountSelectionAdapter.this.notifyDataSetInvalidated();
                                } else {
                                    // With no account left, the callback gets empty strings
                                    // instead of a redraw.
                                    callback.selectAccount("", "");
                                }
                            }
                        });
                    }
                });
            }
        });
        return convertView;
    }
}
