/*
 * Shows the agreement consent row on the registration screen: a check icon the user toggles, and a
 * sentence in which two ranges of text open the user and privacy agreements. onCreateView inflates
 * the layout, presets the consent state from the init configuration, and then styles the text, the
 * back-to-login button and the check icon. The public isAgree field holds the consent state that
 * the icon reflects and that other code can read.
 */
package com.example.universalsdk.User.Register.UI;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;

import java.util.Objects;

public class AgreementView extends Fragment {

    /**
     * Starts false and becomes true in onCreateView only when the init mapper reports
     * register_pact_status "1"; onCreateView never sets it back to false.
     */
    public Boolean isAgree = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_agreement_view"), container, false);
        String register_pact_status = CommonStatus.getInstance().getInitMapper().getRegister_pact_status();
        // A null status or any value other than "1" keeps the current value, so a toggle made
        // before a view rebuild survives it.
        if(register_pact_status!=null&&register_pact_status.equals("1")){
            this.isAgree = true;
        }

        this.setTextStyle(view);
        this.setBackLoginButtonStyle(view);
        this.setCheckButton(view);
        return view;
    }


    /**
     * Picks the drawable from isAgree, so it has to run after every change to the flag to keep the
     * icon and the state in step.
     */
    private void setCheckLayout(ImageView checkButton){
        if(!this.isAgree){
            checkButton.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(), "drawable", "unchecked")));
        }else{
            checkButton.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(), "drawable", "check")));
        }

    }


    private void setCheckButton(View view){
        //处理多处使用的view
        final View temView = view;
        final ImageView imageView =  temView.findViewById(MResource.getIdByName(getContext(), "id", "agreement_check"));
        // The icon is a square sized to 3.5% of the universal width; for example, 1000 px gives 35
        // by 35.
        imageView.getLayoutParams().height = Double.valueOf(0.035* CommonStatus.getInstance().universalWidth).intValue();
        imageView.getLayoutParams().width = Double.valueOf(0.035*CommonStatus.getInstance().universalWidth).intValue();
        setCheckLayout(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and then redraws the icon.
                if(isAgree){
                    isAgree = false;
                }else{
                    isAgree = true;
                }
                setCheckLayout(imageView);
            }
        });
    }

    private void setTextStyle(View view){
        //处理多处使用的view
        final View temView = view;
        final TextView textView = temView.findViewById(MResource.getIdByName(getContext(), "id", "agreement_agree"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(11));
        SpannableString spannableString = new SpannableString(getResources().getText(MResource.getIdByName(getContext(), "string", "agreeAgreement")));
        // Asks the hosting activity to open the agreement page with type 2 and the given title.
        ClickableSpan clickableUserAgreement = new ClickableSpan() {    // 设置对指定文字的点击响应
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onClick(@NonNull View widget) {
                ((UniversalActivity) Objects.requireNonNull(getActivity())).toAgreementView(2,"用户协议");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding updateDrawState without calling super drops the default link styling,
                // which removes the underline; the colour comes from the separate
                // ForegroundColorSpan.
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSecrecyAgreement = new ClickableSpan() {    // 设置对指定文字的点击响应
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onClick(@NonNull View widget) {
                ((UniversalActivity) Objects.requireNonNull(getActivity())).toAgreementView(1,"隐私协议");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // Offsets are fixed character positions in the resource string, covering characters 2
        // through 7 and 9 through 14 (end exclusive); if the string's text changes, these offsets
        // must move with it, and ranges past the end make setSpan throw.
        spannableString.setSpan(clickableUserAgreement, 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSecrecyAgreement, 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(MResource.getIdByName(getContext(), "color", "universalColor"))),
                2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(MResource.getIdByName(getContext(), "color", "universalColor"))),
                9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // LinkMovementMethod routes touches to the ClickableSpans; without it the ranges are
        // coloured but not clickable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    public void setBackLoginButtonStyle(View view){
        Button button = view.findViewById(MResource.getIdByName(getContext(), "id", "agreement_backLoginButton"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(11));
        // The listener casts the host to UniversalActivity, so this fragment only works inside
        // that activity.
        view.findViewById(MResource.getIdByName(getContext(), "id", "agreement_backLoginButton")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((UniversalActivity) getActivity()).registerViewToLoginView();
                    }
                }
        );
    }
}
