/*
 * List adapter for choosing a sub-account under a given parent pid. Row 0 is always an "add
 * sub-account" button, and row n shows mapList entry n-1. refreshData fetches the list on the
 * shared executor and swaps it in on the UI thread. It also reads the stored default sub-account,
 * which each row's default button toggles through SaveInfoUtils. Tapping a row passes its account,
 * pid and user id to the selection callback. Adding a sub-account triggers refreshData again.
 */
package com.example.universalsdk.SubAccountSystem.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.Controller.SubAccountSystemController;
import com.example.universalsdk.SubAccountSystem.Dialog.AddSubAccountDialog;
import com.example.universalsdk.SubAccountSystem.InterFace.SubAccountSelectionCallback;
import com.example.universalsdk.SubAccountSystem.Mapper.SubAccountListDataMapper;
import com.example.universalsdk.SubAccountSystem.Mapper.SubAccountListMapper;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

import java.util.ArrayList;

public class SubAccountSelectAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final SubAccountSelectionCallback callback;
    private final Context context;
    private final String pid;
    /**
     * User id of the stored default sub-account for pid, or null when none is set. It is written
     * on the worker thread in refreshData and on the UI thread by the default button.
     */
    private String defaultSubAccount;


    private final SubAccountSystemController controller=new SubAccountSystemController();
    /**
     * Changed only inside runOnUiThread, so getView never sees it half replaced.
     */
    private final ArrayList<SubAccountListDataMapper> mapList=new ArrayList<>();

    public SubAccountSelectAdapter(String pid, Context context, SubAccountSelectionCallback cb){
        super();

        callback=cb;
        this.context=context;
        this.pid=pid;

        inflater = LayoutInflater.from(context);

        // Starts the first load at once; until the data arrives the list is empty and only the add
        // button row is shown.
        refreshData();
    }

    public void refreshData(){
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Read on the worker thread before the request, so the rows drawn after the swap
                // use the current default.
                defaultSubAccount=SaveInfoUtils.getInstance().getDefaultSubAccount(pid);

                final SubAccountListMapper subAccountListMapper=controller.sendGetSubAccountList(pid);

                // On a failed request the error is shown in a dialog and the previous list is left
                // as it was.
                if (subAccountListMapper.getStatus()!=1){

                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NoticeDialog.getInstance().showDialog(context,subAccountListMapper.getReturn_msg(),null);
                        }
                    });

                }else {

                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mapList.clear();
                            mapList.addAll(subAccountListMapper.getData());
                            // Tells attached views the old data is invalid, so every row is
                            // rebuilt from the new contents.
                            notifyDataSetInvalidated();
                        }
                    });

                }
            }
        });
    }

    @Override
    public int getCount() {
        // The extra row is the add button; an empty list still gives a count of 1.
        return mapList.size()+1;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the entry at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint({"ViewHolder", "SetTextI18n"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View inflate;

        // convertView is not reused; each call inflates a fresh row layout.
        if (position==0){

            inflate = inflater.inflate(MResource.getIdByName(context,"layout","universal_add_sub_account_button"), null); // 加载布局

            Button button=inflate.findViewById(MResource.getIdByName(context,"id","addSubButton_button"));
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,CommonStatus.getInstance().getTextSize(11));
            button.requestLayout();
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Once the add dialog reports back, the list is reloaded so the new
                    // sub-account appears.
                    new AddSubAccountDialog().showDialog(pid, context, new CommonCallback() {
                        @Override
                        public void callback(String data, String message) {
                            refreshData();
                        }
                    });
                }
            });

        }else {

            // Data rows are built only when mapList has entries; with an empty list this path
            // returns null.
            if (mapList.isEmpty()){
                return null;
            }
            // Shifts past the button row; for example, position 3 maps to mapList index 2.
            final int pos=position-1;

            inflate = inflater.inflate(MResource.getIdByName(context,"layout","universal_single_sub_account_view"), null);

            // The click reads mapList at tap time through the captured index, not a copy made when
            // the row was drawn.
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    callback.selectSubAccount(mapList.get(pos).getAccount(),mapList.get(pos).getPid(),mapList.get(pos).getUser_id());
                }
            });

            ((LinearLayout.LayoutParams)inflate.findViewById(MResource.getIdByName(context,"id","singleSubAccount_icon")).getLayoutParams())
                    .height=Double.valueOf(CommonStatus.getInstance().universalHeight*0.09).intValue();
            ((LinearLayout.LayoutParams)inflate.findViewById(MResource.getIdByName(context,"id","singleSubAccount_icon")).getLayoutParams())
                    .width=Double.valueOf(CommonStatus.getInstance().universalHeight*0.09).intValue();

            TextView mainText=inflate.findViewById(MResource.getIdByName(context,"id","singleSubAccount_mainText"));
            mainText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,CommonStatus.getInstance().getTextSize(14));

            // An entry whose pid is "0" shows a fixed resource string in place of its nickname.
            if (mapList.get(pos).getPid().equals("0")){

                mainText.setText(context.getResources().getString(MResource.getIdByName(context,"string","mainAccountCantPayment")));

            }else{

                mainText.setText(mapList.get(pos).getNickname());
            }

            TextView subText=inflate.findViewById(MResource.getIdByName(context,"id","singleSubAccount_subText"));
            subText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,CommonStatus.getInstance().getTextSize(11));

            // The sub-text is the resource label, a full-width colon, then the account name.
            subText.setText(context.getResources().getString(MResource.getIdByName(context,"string","subAccount"))+"："+mapList.get(pos).getAccount());

            final ImageButton defaultButton = inflate.findViewById(MResource.getIdByName(context,"id","singleSubAccount_defaultButton"));
            // The coloured icon marks the row whose user id equals the stored default; all other
            // rows show the grey icon.
            if (defaultSubAccount!=null &&  defaultSubAccount.equals(mapList.get(pos).getUser_id())){
                defaultButton.setImageDrawable(context.getResources().getDrawable(MResource.getIdByName(context,"drawable","universal_color_yes_icon")));
            }else {
                defaultButton.setImageDrawable(context.getResources().getDrawable(MResource.getIdByName(context,"drawable","grey_yes_icon")));
            }

            defaultButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Tapping the current default clears it; tapping any other row makes it the
                    // default. The value is then read back from storage, and notifyDataSetChanged
                    // redraws every row so at most one icon is highlighted.
                    if (defaultSubAccount!=null &&  defaultSubAccount.equals(mapList.get(pos).getUser_id())){
                        SaveInfoUtils.getInstance().removeDefaultSubAccount(pid);
                        defaultSubAccount=SaveInfoUtils.getInstance().getDefaultSubAccount(pid);
                        notifyDataSetChanged();
                    }else {
                        SaveInfoUtils.getInstance().setDefaultSubAccount(pid,mapList.get(pos).getUser_id());
                        defaultSubAccount=SaveInfoUtils.getInstance().getDefaultSubAccount(pid);
                        notifyDataSetChanged();
                    }
                }
            });

        }

        return inflate;
    }

}
