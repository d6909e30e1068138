/*
 * Shows the sub-account explanation view. It pads its layout by 7% of the universal width on each
 * side. It fills the text from the init response's child-account description when one is present.
 * When the confirm button is pressed it asks the parent BaseSubAccountSystem to remove it. It must
 * be added by that parent, since the button handler casts getParentFragment().
 */
package com.example.universalsdk.SubAccountSystem.UI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SubAccountExplainView#newInstance} factory method to
 * create an instance of this fragment.
 * 子账号说明/子账号模式说明 Fragment
 */
public class SubAccountExplainView extends Fragment {


    public SubAccountExplainView() {
        // Required empty public constructor
    }

    public static SubAccountExplainView newInstance(String param1, String param2) {
        SubAccountExplainView fragment = new SubAccountExplainView();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No arguments are read; the branch leaves nothing to initialise.
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "universal_fragment_sub_account_explain_view"), container, false);
        // Padding is applied to the root itself rather than as a margin: a width of 1000 gives 70
        // px on each side.
        inflate.setPadding(Double.valueOf(CommonStatus.getInstance().universalWidth * 0.07).intValue(), 0, Double.valueOf(CommonStatus.getInstance().universalWidth * 0.07).intValue(), 0);


        Button subAccountExplainView_confirmButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "subAccountExplainView_confirmButton"));
        subAccountExplainView_confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        subAccountExplainView_confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除当前页面
                ((BaseSubAccountSystem) getParentFragment()).removeExplainSubAccountView();
            }
        });


        String explainText = CommonStatus.getInstance().getInitMapper().getChild_account_description();
        // When the description is null or empty, the text view keeps whatever text the layout
        // defines.
        if (explainText != null && !TextUtils.isEmpty(explainText)) {
            TextView subAccountExplainView_text = inflate.findViewById(MResource.getIdByName(getContext(), "id", "subAccountExplainView_text"));
            subAccountExplainView_text.setText(explainText);
        }

        //防止穿透点击
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return inflate;
    }
}
