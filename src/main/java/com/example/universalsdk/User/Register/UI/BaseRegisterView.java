/*
 * Hosts the two registration forms, SMS and account/password, as child fragments in one container
 * and switches between them with two tabs. onCreateView adds both children and hides one according
 * to the register status from the init configuration. setRegisterFunLayout then hides unused tabs,
 * colours the active tab, shows its underline and wires the tab clicks. registerFun records the
 * active form; both click handlers test and update it, and each switch hides one child and shows
 * the other in a single transaction.
 */
package com.example.universalsdk.User.Register.UI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;

public class BaseRegisterView extends Fragment {
    /**
     * Kept across view rebuilds, so the same child instances are reused when onCreateView runs
     * again.
     */
    private SmsRegisterFragment smsRegisterView;
    private AccountRegisterFragment accountRegisterView;
    /**
     * PassFun stands for the account/password form and SmsFun for the SMS form.
     */
    private enum EnumRegisterFun{
        PassFun,
        SmsFun,
    }
    private EnumRegisterFun registerFun;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_base_register_view"), container, false);

        view.getLayoutParams().width = CommonStatus.getInstance().universalWidth;
        view.getLayoutParams().height = CommonStatus.getInstance().universalHeight;

        if(this.accountRegisterView==null){
            this.accountRegisterView = new AccountRegisterFragment();
        }
        if(this.smsRegisterView == null){
            this.smsRegisterView = new SmsRegisterFragment();
        }
        FragmentManager fragmentManager = this.getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Both forms go into the same container and stay attached; switching only toggles
        // visibility, so a hidden form keeps its input.
        fragmentTransaction.add(MResource.getIdByName(getContext(), "id", "baseRegister_Content"), this.smsRegisterView);
        fragmentTransaction.add(MResource.getIdByName(getContext(), "id", "baseRegister_Content"), this.accountRegisterView);
        // Status 2 shows the account form; every other value, including 1 and 3, shows the SMS
        // form.
        if(CommonStatus.getInstance().getInitMapper().getRegister_status()!=2){
            fragmentTransaction.hide(this.accountRegisterView);
        }else{
            fragmentTransaction.hide(this.smsRegisterView);
        }

        fragmentTransaction.commit();

        this.setRegisterFunLayout(view);

        return view;
    }


    private void setRegisterFunLayout(View view){
        //处理多处使用的view
        final View temView = view;


        // Status 1 keeps both tabs with SMS selected, 2 leaves only the account tab, and 3 only
        // the SMS tab; in the single-tab cases the spacer between the tabs is removed too. Any
        // other value leaves registerFun unchanged, which is null the first time, and the styling
        // below then takes the SMS branch.
        switch (CommonStatus.getInstance().getInitMapper().getRegister_status()){
            case 1:{
                registerFun = EnumRegisterFun.SmsFun;
                break;
            }
            case 2:{
                registerFun = EnumRegisterFun.PassFun;
                view.findViewById(MResource.getIdByName(getContext(), "id", "baseRegister_phoneRegister")).setVisibility(View.GONE);
                view.findViewById(MResource.getIdByName(getContext(), "id", "baseRegister_centerSpace")).setVisibility(View.GONE);
                break;
            }
            case 3:{
                registerFun = EnumRegisterFun.SmsFun;
                view.findViewById(MResource.getIdByName(getContext(), "id", "baseRegister_accountRegister")).setVisibility(View.GONE);
                view.findViewById(MResource.getIdByName(getContext(), "id", "baseRegister_centerSpace")).setVisibility(View.GONE);
                break;
            }
        }

        // Each underline is 15% of the universal width; for example, 1000 px gives 150.
        view.findViewById(MResource.getIdByName(getContext(), "id", "baseRegister_phoneLine")).getLayoutParams().width = Double.valueOf(0.15*CommonStatus.getInstance().universalWidth).intValue();
        view.findViewById(MResource.getIdByName(getContext(), "id", "baseRegister_accountLine")).getLayoutParams().width = Double.valueOf(0.15*CommonStatus.getInstance().universalWidth).intValue();

        final TextView smsRegister = temView.findViewById(MResource.getIdByName(getContext(), "id", "baseRegister_phoneRegister"));
        smsRegister.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(17));
        final TextView passRegister = temView.findViewById(MResource.getIdByName(getContext(), "id", "baseRegister_accountRegister"));
        passRegister.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(17));

        // Only the active tab's underline stays visible, and that tab gets the shared accent
        // colour while the other is black.
        if(registerFun==EnumRegisterFun.PassFun){
            passRegister.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "universalColor")));
            smsRegister.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "black")));
            temView.findViewById(MResource.getIdByName(getContext(), "id", "baseRegister_phoneLine")).setVisibility(View.GONE);
        }else{
            passRegister.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "black")));
            smsRegister.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "universalColor")));
            temView.findViewById(MResource.getIdByName(getContext(), "id", "baseRegister_accountLine")).setVisibility(View.GONE);
        }


        smsRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already active does nothing, so repeated taps commit no
                // extra transactions.
                if(registerFun==EnumRegisterFun.PassFun){
                    registerFun = EnumRegisterFun.SmsFun;
                    smsRegister.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "universalColor")));
                    temView.findViewById(MResource.getIdByName(getContext(), "id", "baseRegister_accountLine")).setVisibility(View.GONE);
                    passRegister.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "black")));
                    temView.findViewById(MResource.getIdByName(getContext(), "id", "baseRegister_phoneLine")).setVisibility(View.VISIBLE);

                    // Hiding and showing in one transaction applies the swap as a single step.
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.hide(accountRegisterView);
                    fragmentTransaction.show(smsRegisterView);
                    fragmentTransaction.commit();
                }
            }
        });

        passRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(registerFun==EnumRegisterFun.SmsFun){
                    registerFun = EnumRegisterFun.PassFun;
                    passRegister.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "universalColor")));
                    // Mirrors the SMS handler: the accent colour and underline move to the account
                    // tab before the child fragments are swapped.
                    temView.findViewById(MResource.getIdByName(getContext(), "id", "baseRegister_accountLine")).setVisibility(View.VISIBLE);
                    smsRegister.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "black")));
                    temView.findViewById(MResource.getIdByName(getContext(), "id", "baseRegister_phoneLine")).setVisibility(View.GONE);

                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.hide(smsRegisterView);
                    fragmentTransaction.show(accountRegisterView);
                    fragmentTransaction.commit();
                }
            }
        });

    }





}
