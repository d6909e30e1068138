/*
 * Shows the agreement checkbox and a text in which two character ranges of a string resource are
 * tappable links to agreement pages. isAgree starts false and is preset to true when the init
 * mapper's login_pact_status is "1". Each tap on the check image flips it, and setCheckLayout
 * redraws the image from it. The field is public, so other code can read the user's choice.
 */
package com.example.universalsdk.User.Login.UI;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;

import java.util.Objects;

public class LoginAgreementView extends Fragment {
    /**
     * A boxed Boolean that starts as false.
     */
    public Boolean isAgree = false;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "universal_login_agreement_view_fragment"), container, false);
        String login_pact_status =  CommonStatus.getInstance().getInitMapper().getLogin_pact_status();
        // Only the exact string "1" pre-checks the box. Null or any other value leaves it
        // unchecked.
        if (login_pact_status != null && login_pact_status.equals("1")) {
            isAgree = true;
        }
        setTextStyle(view);
        setCheckButton(view);
        return view;
    }

    /**
     * Shows the "unchecked" drawable when not agreed and the "check" drawable when agreed.
     */
    private void setCheckLayout(ImageView imageView) {
        if (!isAgree) {
            imageView.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(), "drawable", "unchecked")));
        }else {
            imageView.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(), "drawable", "check")));
        }
    }

    private void setCheckButton(View view) {
        final ImageView  imageView = (ImageView)view.findViewById(MResource.getIdByName(getContext(), "id", "agreement_check"));
        // A square 3.5% of universalWidth on each side, e.g. 1080 px wide gives 37.8, truncated to
        // 37 px.
        imageView.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalWidth*0.035).intValue();
        imageView.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalWidth*0.035).intValue();
        setCheckLayout(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and then redraws the image to match.
                if (isAgree) {
                    isAgree = false;
                }else {
                    isAgree = true;
                }
                setCheckLayout(imageView);
            }
        });
    }



    private void setTextStyle(View view) {
        final TextView agreeView = (TextView)view.findViewById(MResource.getIdByName(getContext(), "id", "agreement_agree"));
        agreeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(11));
        final SpannableString spannableString = new SpannableString(getResources().getText(MResource.getIdByName(getContext(), "string", "agreeAgreement")));
        // The offsets 2 to 8 (end exclusive) cover characters 2 through 7 of the agreeAgreement
        // text, so the string's wording must keep its link text at these positions. A tap opens
        // agreement page 2 with the title given here.
        spannableString.setSpan(new ClickableSpan() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(@NonNull View widget) {
                ((UniversalActivity) Objects.requireNonNull(getActivity())).toAgreementView(2, "用户协议");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super removes the underline, and the link color is
                // not applied either, so the color comes from the ForegroundColorSpan below.
                ds.setUnderlineText(false);
            }
        }, 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Offsets 9 to 15 cover characters 9 through 14, and a tap opens agreement page 1.
        spannableString.setSpan(new ClickableSpan() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(@NonNull View widget) {
                ((UniversalActivity) Objects.requireNonNull(getActivity())).toAgreementView(1, "隐私协议");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false); // 没有下划线
            }
        },9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colors the same two ranges as the clickable spans, since the overridden updateDrawState
        // does not apply a color.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(MResource.getIdByName(getContext(), "color", "universalColor"))), 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(MResource.getIdByName(getContext(), "color", "universalColor"))), 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeView.setText(spannableString);//显示
        // LinkMovementMethod is needed for taps on the ClickableSpan ranges to reach their
        // onClick.
        agreeView.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件


    }
}
