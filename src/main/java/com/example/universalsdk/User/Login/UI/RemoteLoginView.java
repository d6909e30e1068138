/*
 * Shows a fragment that confirms a login with an SMS code sent to the user's phone. It reads the
 * phone, user id, account and token from its arguments in onCreate, then builds a masked-phone
 * notice, a code field with an SMS send button, and a confirm button in onCreateView. On confirm,
 * a background task posts phone, code and user id to the "sms_ver" endpoint and parses the reply
 * into a BaseMapper. Status 1 records the remote login, loads user info, closes the activity,
 * stores the token and main account in CommonStatus and starts the sub-account login. Any other
 * status shows the returned message.
 */
package com.example.universalsdk.User.Login.UI;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonSendSms;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.ReplyString;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.Controller.SubAccountOutController;
import com.example.universalsdk.User.Login.Model.Impl.LoginModelImpl;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class RemoteLoginView extends Fragment {
    private String phone;
    private EditText codeEdit;
    private String userId;
    private String account;
    private String token;


    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; all
     * inputs come through the argument bundle instead.
     */
    public RemoteLoginView() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments all four fields stay null, and setTextLayout then fails on
        // phone.substring.
        if (getArguments() != null) {
            phone=getArguments().getString("phone");
            userId=getArguments().getString("user_id");
            account=getArguments().getString("account");
            token=getArguments().getString("token");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflate=inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_remote_login_view"),container,false);
        // Width and height both take universalFloat, so the root view is a square of that size.
        inflate.getLayoutParams().height=CommonStatus.getInstance().universalFloat;
        inflate.getLayoutParams().width=CommonStatus.getInstance().universalFloat;

        //设置text样式
        setTextLayout(inflate);
        //设置输入框样式
        setEditLayout(inflate);
        //设置按钮样式
        setButtonLayout(inflate);
        return inflate;
    }

    @SuppressLint("SetTextI18n")
    private void setTextLayout(View inflate){
        //获取电话号码处理后的字符串
        String maskedPhone = phone.substring(0, 3) + "****" + phone.substring(7);

        TextView text=inflate.findViewById(MResource.getIdByName(getContext(),"id","remoteLogin_text"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,CommonStatus.getInstance().getTextSize(16));
        text.setText(getResources().getString(MResource.getIdByName(getContext(),"string","remoteLoginText"))+
        maskedPhone+getResources().getString(MResource.getIdByName(getContext(),"string","verify")));
    }

    private void setEditLayout(View inflate){
        View editView=inflate.findViewById(MResource.getIdByName(getContext(),"id","remoteLogin_edit"));

        codeEdit=editView.findViewById(MResource.getIdByName(getContext(),"id","commonEdit_edit"));
        codeEdit.setHint(getResources().getString(MResource.getIdByName(getContext(),"string","placeEnterCode")));

        //设置布局参数
        View r_rightLayout=editView.findViewById(MResource.getIdByName(getContext(),"id","commonEdit_rightLayout"));
        ViewGroup.LayoutParams layoutParams=r_rightLayout.getLayoutParams();
        // The send-button area is 10% of universalFloat high and 25% wide. With universalFloat
        // 1000 that is 100 by 250, truncated by intValue.
        layoutParams.height= Double.valueOf(CommonStatus.getInstance().universalFloat*0.1).intValue();
        layoutParams.width= Double.valueOf(CommonStatus.getInstance().universalFloat*0.25).intValue();
        //设置输入框右边按钮
        CommonSendSms rightSendSms=new CommonSendSms();
        rightSendSms.setType("verification");
        // The suppliers return this fragment's phone and userId fields, which are fixed from the
        // arguments rather than from user input.
        rightSendSms.setReplyString(new ReplyString() {
            @Override
            public String getString() {
                return phone;
            }
        }, new ReplyString() {
            @Override
            public String getString() {
                return userId;
            }
        });
        // remoteLogin_edit is a child fragment from the layout. Its commonEdit_rightLayout
        // container belongs to that fragment's view, so the replace must go through its own child
        // manager, not this fragment's.
        Fragment childFragmentById= getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(),"id","remoteLogin_edit"));
        FragmentManager childFragmentManager=childFragmentById.getChildFragmentManager();

        FragmentTransaction transaction=childFragmentManager.beginTransaction();
        transaction.replace(MResource.getIdByName(getContext(),"id","commonEdit_rightLayout"),rightSendSms);
        transaction.commit();

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void setButtonLayout(View inflate){
        Button confirmBut=inflate.findViewById(MResource.getIdByName(getContext(),"id","remoteLogin_confirmButton"));
        confirmBut.setTextSize(TypedValue.COMPLEX_UNIT_DIP,CommonStatus.getInstance().getTextSize(16));

        confirmBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The verification request blocks, so it runs on the shared single-thread
                // executor. The code text is read from that thread at click time.
                CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final BaseMapper baseMapper=verifySms(phone,codeEdit.getText().toString(),userId);
                        // Only status 1 counts as success; any other value just shows return_msg,
                        // and the user can retry.
                        if(baseMapper.getStatus()!=1){
                            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NoticeDialog.getInstance().showDialog(getContext(),baseMapper.getReturn_msg(),null);
                                }
                            });
                        }else{
                            //保存远程登录信息
                            SaveInfoUtils.getInstance().SaveRemoteLogin(userId);

                            final LoginModelImpl modelImpl=new LoginModelImpl();
                            // User info is loaded by user id and account, then its id is set to
                            // userId explicitly.
                            CommonStatus.getInstance().setUserInfo(modelImpl.getUserInfo(userId,account));
                            CommonStatus.getInstance().getUserInfo().setId(userId);

                            //关闭UI
                            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Objects.requireNonNull(getActivity()).finish();
                                    getActivity().overridePendingTransition(MResource.getIdByName(getContext(),"anim","fade_in")
                                            ,MResource.getIdByName(getContext(),"anim","fade_out"));
                                }
                            });
                            CommonStatus.getInstance().setUserToken(token);
                            CommonStatus.getInstance().mainAccount=account;
                            CommonStatus.getInstance().mainUserId=userId;

                            SubAccountOutController controller=new SubAccountOutController();
                            // Starts after the token, mainAccount and mainUserId are stored in
                            // CommonStatus, so the same three values are in place before it runs.
                            controller.startSubAccountLoginLogic(account,userId,token);
                        }

                    }
                });
            }
        });
    }

    //短信验证
    private BaseMapper verifySms(final String phone, final String code, final String user_id){
        // Sends a blocking POST to the URL mapped to "sms_ver", with phone, code and user_id
        // passed through BuildParameters. The JSON reply is turned back into text and parsed by
        // Gson into a BaseMapper.
        JSONObject object= SendHttp.getInstance().startPost(
                SendHttp.getInstance().getUrlMap().get("sms_ver"),
                BuildParameters.getInstance().startBuild(new HashMap<String,String>(){
                    {
                        put("phone",phone);
                        put("code",code);
                        put("user_id",user_id);
                    }
                })
        );
        Gson gson=new Gson();
        return gson.fromJson(object.toString(),BaseMapper.class);
    }

}
