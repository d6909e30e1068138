/*
 * Hosts the password login (UserLoginFragment) and the SMS login (SmsLoginFragment) as child
 * fragments in one container and switches between them with two tab buttons. setLoginFunLayout
 * picks the starting mode from the init mapper's login_status, may hide one tab, and wires the tab
 * clicks. onCreateView then adds both children to baseLogin_Content and hides the one that is not
 * selected. Switching only hides and shows the fragments, so each child keeps its own state.
 * loginFun is the current mode, and both the setup code and the click listeners read and change
 * it.
 */
package com.example.universalsdk.User.Login.UI;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;

public class BaseLoginView extends Fragment {

    /**
     * The children are created only when null, so a later onCreateView reuses the same instances.
     */
    private UserLoginFragment userLoginView = null;
    private SmsLoginFragment smsLoginFragment = null;
    /**
     * Null until setLoginFunLayout sets it. It stays null when login_status is not 1, 2 or 3.
     */
    private EnumLoginFun loginFun;

    private enum EnumLoginFun {
        PassFun,
        SmsFun,
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_base_login_view"), container, false);
        // The root view takes the shared universal width and height.
        view.getLayoutParams().width = CommonStatus.getInstance().universalWidth;
        view.getLayoutParams().height =  CommonStatus.getInstance().universalHeight;
        System.out.println("加载了");
        if (userLoginView == null) {
            userLoginView = new UserLoginFragment();
        }
        if (smsLoginFragment == null) {
            smsLoginFragment = new SmsLoginFragment();
        }
        // Must run before the transaction below, because it sets loginFun, which decides which
        // child is hidden.
        setLoginFunLayout(view);
        ImageView logo = (ImageView) view.findViewById(MResource.getIdByName(getContext(), "id", "baseLogin_logo"));
        // The logo bitmap comes from the init mapper.
        logo.setImageBitmap(CommonStatus.getInstance().getInitMapper().getHttpBitmap());
        FragmentManager fm = getChildFragmentManager();
        // 开启事务
        FragmentTransaction transaction = fm.beginTransaction();
        // 使用add()方法将Fragment加到baseLogin_Content容器中
        transaction.add(MResource.getIdByName(getContext(), "id", "baseLogin_Content"), userLoginView);
        transaction.add(MResource.getIdByName(getContext(), "id", "baseLogin_Content"), smsLoginFragment);
        // Any value other than PassFun, including null, hides the password form, so the SMS form
        // is the one shown.
        if (loginFun == EnumLoginFun.PassFun){
            transaction.hide(smsLoginFragment);
        }else {
            transaction.hide(userLoginView);
        }
        transaction.commit();
        ((UniversalActivity)this.getActivity()).showAgeAppropriateView();
        return view;
    }

    private void setLoginFunLayout(View view) {
        // 1 keeps both tabs and starts on password. 2 removes the SMS tab and lets the password
        // tab fill the row with weight 1. 3 removes the password tab and lets the SMS tab fill the
        // row. Any other value leaves both tabs and sets no mode.
        int loginStatus = CommonStatus.getInstance().getInitMapper().getLogin_status();
        switch (loginStatus) {
            case 1:
                loginFun = EnumLoginFun.PassFun;
                break;
            case 2:
                loginFun = EnumLoginFun.PassFun;
                view.findViewById(MResource.getIdByName(getContext(), "id", "baseLogin_switchSmsLogin")).setVisibility(View.GONE);
                view.findViewById(MResource.getIdByName(getContext(), "id", "baseLogin_switchPassLogin")).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                break;
            case 3:
                loginFun = EnumLoginFun.SmsFun;
                view.findViewById(MResource.getIdByName(getContext(), "id", "baseLogin_switchPassLogin")).setVisibility(View.GONE);
                view.findViewById(MResource.getIdByName(getContext(), "id", "baseLogin_switchSmsLogin")).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                break;
            default:
                break;
        }


        final Button smsLogin = view.findViewById(MResource.getIdByName(getContext(), "id", "baseLogin_switchSmsLogin"));
        smsLogin.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  CommonStatus.getInstance().getTextSize(17));
        final Button passLogin = view.findViewById(MResource.getIdByName(getContext(), "id", "baseLogin_switchPassLogin"));
        passLogin.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  CommonStatus.getInstance().getTextSize(17));
        // The active tab gets universalColor and the other gets black. A null mode falls to the
        // else branch, so the SMS tab is highlighted.
        if (loginFun == EnumLoginFun.PassFun) {
            smsLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "black")));
            passLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "universalColor")));

        }else {
            smsLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "universalColor")));
            passLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "black")));

        }

        smsLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when switching away from password mode, so tapping the tab that is
                // already active changes nothing. It recolors both tabs and then hides and shows
                // the children in one transaction.
                if (loginFun == EnumLoginFun.PassFun) {
                    loginFun = EnumLoginFun.SmsFun;
                    smsLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "universalColor")));
                    passLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "black")));
                    FragmentManager fm = getChildFragmentManager();
                    // 开启事务
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.hide(userLoginView);
                    ft.show(smsLoginFragment);
                    // 事务提交
                    ft.commit();
                }

            }
        });

        passLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the SMS handler: acts only when leaving SMS mode.
                if (loginFun == EnumLoginFun.SmsFun) {
                    loginFun = EnumLoginFun.PassFun;
                    passLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "universalColor")));
                    smsLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "black")));
                    FragmentManager fm = getChildFragmentManager();
                    // 开启事务
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.hide(smsLoginFragment);
                    ft.show(userLoginView);
                    // 事务提交
                    ft.commit();
                }

            }
        });

    }

}
