/*
 * Fragment that explains default sub-account login, with text and button sizes taken from
 * CommonStatus. Its confirm button asks the parent fragment to remove it, so it must be hosted as
 * a child of a BaseSubAccountSystem fragment.
 */
package com.example.universalsdk.SubAccountSystem.UI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;

/**
 * 默认小号登录说明 Fragment
 */
public class DefaultLoginView extends Fragment {

    public DefaultLoginView() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "universal_fragment_default_login_view"), container, false);
        // The side padding is 7% of universalWidth; for example, 1000 gives 70 pixels on the left
        // and right, and none on the top and bottom.
        inflate.setPadding(Double.valueOf(CommonStatus.getInstance().universalWidth * 0.07).intValue(), 0, Double.valueOf(CommonStatus.getInstance().universalWidth * 0.07).intValue(), 0);

        TextView defaultLoginView_text = inflate.findViewById(MResource.getIdByName(getContext(), "id", "defaultLoginView_text"));
        defaultLoginView_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(13));

        Button defaultLoginView_confirmButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "defaultLoginView_confirmButton"));
        defaultLoginView_confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        defaultLoginView_confirmButton.setOnClickListener(new View.OnClickListener() {
            // The getParentFragment cast throws if this fragment is hosted by any other fragment
            // type.
            @Override
            public void onClick(View v) {
                //删除当前页面
                ((BaseSubAccountSystem) getParentFragment()).removeDefaultLoginView();
            }
        });

        //防止穿透点击
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return inflate;
    }
}
