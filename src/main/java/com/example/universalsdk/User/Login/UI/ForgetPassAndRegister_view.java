/*
 * Shows the register and forgot-password buttons, scales their text through
 * CommonStatus.getTextSize, and forwards each click to the matching navigation method on the
 * hosting UniversalActivity.
 */
package com.example.universalsdk.User.Login.UI;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;

public class ForgetPassAndRegister_view extends Fragment {
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_forget_pass_and_register_view"), container, false);
        Button registerButton = (Button)view.findViewById(MResource.getIdByName(getContext(), "id", "registerButton"));
        // The register text is sized from base 12 and the forgot-password text from base 13, both
        // in dip.
        registerButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(12));
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the host activity is a UniversalActivity, otherwise the cast throws.
                UniversalActivity base = ((UniversalActivity)getActivity());
                assert base != null;
                base.loginViewToRegisterView();
            }
        });

        Button forgetButton = (Button)view.findViewById(MResource.getIdByName(getContext(), "id", "forgetPassButton"));
        forgetButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(13));
        forgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any shared tips popup is hidden before the forgot-password view opens, and the
                // null check covers the case where none exists.
                if (CommonStatus.getInstance().tips != null) {
                    CommonStatus.getInstance().tips.hide();
                }
                UniversalActivity base = ((UniversalActivity)getActivity());
                assert base != null;
                base.loginViewToForgetPassView();
            }
        });

        return view;
    }
}
