/*
 * Shows the main sub-account selection screen. It reads account, token and pid from its arguments
 * and scales margins, button sizes and text sizes from the shared universal width, height and
 * text-size helper. It hands pid to SubAccountSelectAdapter to fill the list. Picking an entry
 * starts a child login through SubAccountSystemController. The explanation and default-login
 * buttons ask the parent BaseSubAccountSystem to add a view, and the switch-account button closes
 * the activity and reopens UniversalActivity on the login page. This view must be a child of
 * BaseSubAccountSystem, because those click handlers cast getParentFragment() to that type.
 */
package com.example.universalsdk.SubAccountSystem.UI;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.Adapter.SubAccountSelectAdapter;
import com.example.universalsdk.SubAccountSystem.Controller.SubAccountSystemController;
import com.example.universalsdk.SubAccountSystem.InterFace.SubAccountSelectionCallback;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BaseSubAccountView#newInstance} factory method to
 * create an instance of this fragment.
 * 子账号选择<br>
 * 主界面
 */
public class BaseSubAccountView extends Fragment {

    private String account;//当前选中的用户名
    /**
     * pid is passed to the list adapter; the child login takes its token from CommonStatus, not
     * from this field.
     */
    private String token;
    private String pid;
    private SubAccountSelectAdapter subAccountSelectAdapter;
    /**
     * One controller per fragment instance, created with the field so it exists before any list
     * click.
     */
    private SubAccountSystemController controller = new SubAccountSystemController();

    /**
     * Like the parent's factory, this returns a fragment with empty arguments;
     * BaseSubAccountSystem sets the Bundle itself before adding this view.
     */
    public static BaseSubAccountView newInstance(String param1, String param2) {
        BaseSubAccountView fragment = new BaseSubAccountView();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            account = getArguments().getString("account");
            token = getArguments().getString("token");
            pid = getArguments().getString("pid");

        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "universal_fragment_base_sub_account_view"), container, false);

        LinearLayout.LayoutParams subAccountLayoutParam = (LinearLayout.LayoutParams) inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_linear1")).getLayoutParams();
        // Side margins are 7% of the universal width, truncated by intValue(): a width of 1080
        // gives 75.6, so 75 px on each side.
        subAccountLayoutParam.setMargins(Double.valueOf(CommonStatus.getInstance().universalWidth * 0.07).intValue(), 0, Double.valueOf(CommonStatus.getInstance().universalWidth * 0.07).intValue(), 0);

        LinearLayout.LayoutParams linearConfirmLayoutParam = (LinearLayout.LayoutParams) inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_linear2")).getLayoutParams();
        linearConfirmLayoutParam.setMargins(Double.valueOf(CommonStatus.getInstance().universalWidth * 0.07).intValue(), 0, Double.valueOf(CommonStatus.getInstance().universalWidth * 0.07).intValue(), 0);

        // The three helpers only look up and configure views in the inflated tree; each expects
        // its ids to exist in this layout, otherwise findViewById returns null and the next call
        // throws.
        setTextLayout(inflate);
        setButtonStyle(inflate);
        setSubAccountLayout(inflate);

        return inflate;
    }

    /**
     * 设置文字大小，和当前登录用户名
     *
     * @param inflate
     */
    private void setTextLayout(View inflate) {
        TextView selectSubAccount_title = inflate.findViewById(MResource.getIdByName(getContext(), "id", "selectSubAccount_title"));
        // getTextSize scales a base size (19, 14 or 11 here) through CommonStatus, and the result
        // is applied in dip units.
        selectSubAccount_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(19));

        TextView baseSubAccount_text3 = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_text3"));
        baseSubAccount_text3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(14));

        TextView baseSubAccount_text1 = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_text1"));
        baseSubAccount_text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(11));

        TextView baseSubAccount_text2 = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_text2"));
        baseSubAccount_text2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(11));

        TextView baseSubAccount_accountLabel = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_accountLabel"));
        baseSubAccount_accountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(14));
        // Shows the account name from the arguments; a null account leaves the label blank.
        baseSubAccount_accountLabel.setText(account);
    }

    /**
     * 初始化子账号列表
     *
     * @param inflate
     */
    private void setSubAccountLayout(View inflate) {
        ListView listView = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_listView"));
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        // The list uses 6.5% of the universal width per side instead of 7%: a width of 1000 gives
        // 65 px rather than 70 px.
        linearLayoutParams.setMargins(Double.valueOf(CommonStatus.getInstance().universalWidth * 0.065).intValue(), 0, Double.valueOf(CommonStatus.getInstance().universalWidth * 0.065).intValue(), 0);

        // The adapter receives pid and reports a chosen row through this callback; only userID is
        // used from the callback, and the token always comes from CommonStatus.getUserToken().
        subAccountSelectAdapter = new SubAccountSelectAdapter(pid, getContext(), new SubAccountSelectionCallback() {
            @Override
            public void selectSubAccount(String subAccount, String subAccountPid, String userID) {
                //子账号登录
                controller.startChildLoginLogic(userID, CommonStatus.getInstance().getUserToken(), getContext());
            }
        });
        listView.setAdapter(subAccountSelectAdapter);
    }

    /**
     * 设置按钮大小
     *
     * @param inflate
     */
    @SuppressLint("WrongConstant")
    private void setButtonStyle(View inflate) {
        ImageView subAccountExplainButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_subAccountExplainButton"));
        // Both icon buttons are square and sized to 6.5% of the universal height: a height of 720
        // gives 46.8, truncated to 46 px.
        subAccountExplainButton.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalHeight * 0.065).intValue();
        subAccountExplainButton.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalHeight * 0.065).intValue();
        subAccountExplainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseSubAccountSystem) getParentFragment()).addExplainSubAccountView();
            }
        });

        Button baseSubAccount_defaultLoginButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_defaultLoginButton"));
        baseSubAccount_defaultLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(11));
        baseSubAccount_defaultLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseSubAccountSystem) getParentFragment()).addDefaultLoginView();
            }
        });

        ImageView baseSubAccount_changeAccountButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_changeAccountButton"));
        baseSubAccount_changeAccountButton.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalHeight * 0.065).intValue();
        baseSubAccount_changeAccountButton.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalHeight * 0.065).intValue();
        baseSubAccount_changeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换账号返回登录页
                getActivity().finish();
                // The fade is applied right after finish() so that the closing activity fades out.
                getActivity().overridePendingTransition(MResource.getIdByName(getContext(), "anim", "fade_in"), MResource.getIdByName(getContext(), "anim", "fade_out"));
                // Refreshes the shared accounts list from saved user info only when some exists;
                // otherwise the list in CommonStatus is left as it was.
                if (SaveInfoUtils.getInstance().getUserInfo() != null) {
                    CommonStatus.getInstance().setAccountsList(SaveInfoUtils.getInstance().getUserInfo());
                }
                // The page is set before the activity is started, so the new UniversalActivity is
                // launched with LoginPage already selected in CommonStatus.
                CommonStatus.getInstance().setPage(CommonStatus.EnumPage.LoginPage);
                Intent intent = new Intent(CommonStatus.getInstance().getUniversalContext(), UniversalActivity.class);
                CommonStatus.getInstance().getUniversalContext().startActivity(intent);
            }
        });
    }


}
