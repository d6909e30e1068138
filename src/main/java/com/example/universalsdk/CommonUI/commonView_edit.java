/*
 * A reusable input row: a text field on the left and a right-hand slot that the host fills with
 * either a plain button or a CommonSendSms child fragment. getEditView and setHint work only after
 * onCreateView has stored the views, so hosts call them once this fragment's view exists.
 */
package com.example.universalsdk.CommonUI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.ReplyString;
import com.example.universalsdk.Resource.MResource;

/**
 * 通用输入框：左边输入，右边可放按钮或发送验证码
 * 由其他布局的<fragment>标签放置，父fragment inflate时就会创建本view
 */
public class commonView_edit extends Fragment {
    private EditText editText;
    private RelativeLayout rightLayout;

    public commonView_edit() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "common_view_edit"), container, false);
        editText = inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_edit"));
        rightLayout = inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_rightLayout"));
        return inflate;
    }

    /**
     * Returns null before onCreateView has run.
     */
    public EditText getEditView() {
        return editText;
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    //右边放一个按钮（下拉、显示密码等）
    public void setRightImage(Button button) {
        // The slot becomes a square one tenth of universalFloat, truncated: a universalFloat of
        // 605 gives 60 by 60.
        ViewGroup.LayoutParams layoutParams = rightLayout.getLayoutParams();
        layoutParams.height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        layoutParams.width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        rightLayout.setLayoutParams(layoutParams);
        //按钮上的字放得下
        button.setPadding(0, 0, 0, 0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(11));
        // Clearing the slot first means a repeated call swaps the button instead of stacking
        // several.
        rightLayout.removeAllViews();
        rightLayout.addView(button);
    }

    //右边放发送验证码按钮
    public void setRightSendSmsButton(String type, ReplyString phone, ReplyString userId) {
        // The code slot is wider than the image slot: with universalFloat 600 it is 60 high and
        // 150 wide.
        ViewGroup.LayoutParams layoutParams = rightLayout.getLayoutParams();
        layoutParams.height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        layoutParams.width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.25).intValue();
        rightLayout.setLayoutParams(layoutParams);

        CommonSendSms sendSms = new CommonSendSms();
        sendSms.setType(type);
        sendSms.setReplyString(phone, userId);
        // The child fragment manager ties the code button's lifecycle to this row. replace drops
        // any fragment this manager already holds in the slot, and commit only schedules the
        // change, so the button appears after the transaction runs.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(MResource.getIdByName(getContext(), "id", "commonEdit_rightLayout"), sendSms);
        transaction.commit();
    }
}
