/*
 * Talks to the login backend and records the result. Each request method builds its parameters
 * through BuildParameters, posts them with SendHttp to a URL looked up by key in its URL map, and
 * maps the JSON reply onto a mapper class with Gson. Once credentials are accepted,
 * commonLoginStep2 saves them. When verification is on and the login counts as remote, it then
 * either asks the user to go on without a bound phone or hands over to the remote-login view.
 * commonLoginStep3 then fetches the user info and, on success, stores the login state in
 * CommonStatus before notifying the listener.
 */
package com.example.universalsdk.User.Login.Model.Impl;

import android.app.Activity;
import android.content.Context;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.User.Login.Mapper.AccountLoginMapper;
import com.example.universalsdk.User.Login.Mapper.RapidLoginMapper;
import com.example.universalsdk.User.Login.Mapper.SmsLoginMapper;
import com.example.universalsdk.User.Login.Mapper.UserPhoneMapper;
import com.example.universalsdk.User.Login.Model.LoginModel;
import com.example.universalsdk.User.Login.Presenter.OnLoginFinishedListener;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginModelImpl implements LoginModel {

    //请求AccountLoginMapper
    public AccountLoginMapper getAccountLoginMapper(String account, String pass, String sdk_version) {
        // startPost returns the reply as a JSONObject, so this call waits for the response. The
        // reply is turned back into a string for Gson, which fills the AccountLoginMapper fields
        // that match its keys.
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_login"), BuildParameters.getInstance().startBuild(
                new HashMap<String, String>() {
                    {
                        put("account", account);
                        put("password", pass);
                        put("sdk_version", sdk_version);
                    }
                }
        ));
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), AccountLoginMapper.class);
    }

    //请求SmsLoginMapper
    public SmsLoginMapper getSmsLoginMapper(String phone, String code, String sdk_version) {
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("phone_login"), BuildParameters.getInstance().startBuild(
                new HashMap<String, String>() {
                    {
                        put("phone", phone);
                        put("code", code);
                        put("sdk_version", sdk_version);
                    }
                }
        ));
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), SmsLoginMapper.class);
    }

    //请求RapidLoginMapper
    public RapidLoginMapper getRapidLoginMapper() {
        // Quick registration sends no fields of its own, only what BuildParameters adds to an
        // empty map.
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("rapid_register"), BuildParameters.getInstance().startBuild(new HashMap<String, String>()));
        Gson gson = new Gson();
        RapidLoginMapper rapidLoginMapper = gson.fromJson(jsonObject.toString(), RapidLoginMapper.class);
        // The account and password are copied from the nested data object. If data or either key
        // is missing, the exception is swallowed and the mapper keeps whatever Gson set.
        try {
            JSONObject data = (JSONObject) jsonObject.get("data");
            rapidLoginMapper.setAccount(data.getString("account"));
            rapidLoginMapper.setPassword(data.getString("password"));
        } catch (Exception e) {
        }
        return rapidLoginMapper;
    }

    //保存登入信息并校验异地登录
    private void commonLoginStep2(final String account, final String user_id, final String pass, final String token, final Context context, final OnLoginFinishedListener listener) {

        //开始存储密码
        System.out.println("开始存储密码");
        // The credentials are saved before any verification check, so they are stored even when
        // the login is then handed to the remote-login view.
        SaveInfoUtils.getInstance().SaveAccountInfo(account, pass);

        //判断是否开启了验证
        if (CommonStatus.getInstance().getInitMapper().getVerification_status() != 0) {
            //需要验证码
            if (SaveInfoUtils.getInstance().isRemoteLogin(user_id)) {

                //获取用户绑定的手机号
                UserPhoneMapper userPhone = getUserPhone(user_id);

                //开始判断这个用户手机号是不是为空或者长度为0
                if (userPhone.getPhone() == null || userPhone.getPhone().trim().length() == 0) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //提示用户未绑定手机号
                            NoticeDialog.getInstance().showDialog(context, context.getResources().getString(MResource.getIdByName(context, "string", "remoteLoginNoPhone")), new CommonCallback() {
                                @Override
                                public void callback(String error, String message) {
                                    //用户确认后继续登入
                                    CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            //存入用户信息
                                            SaveInfoUtils.getInstance().SaveRemoteLogin(user_id);
                                            //步骤三
                                            commonLoginStep3(user_id, account, token, context, listener);
                                        }
                                    });
                                }
                            });
                        }
                    });
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((UniversalActivity) context).baseLoginViewToRemoteLogin(user_id, token, account, userPhone.getPhone());
                        }
                    });
                }
            } else {
                commonLoginStep3(user_id, account, token, context, listener);
            }
        } else {
            commonLoginStep3(user_id, account, token, context, listener);
        }
    }

    //获取用户信息并完成登入
    public void commonLoginStep3(final String user_id, final String account, final String token, final Context context, final OnLoginFinishedListener listener) {

        //获取用户信息
        final UserInfoMapper userInfo = getUserInfo(user_id, account);
        // Any status other than 1 is a failure, and its return_msg goes to onError without
        // changing CommonStatus.
        if (userInfo.getStatus() != 1) {
            //提示错误信息
            listener.onError(userInfo.getReturn_msg());
        } else {
            //保存登入状态
            CommonStatus.getInstance().setUserInfo(userInfo);
            // The stored user info has its id set to the user_id used for the request.
            CommonStatus.getInstance().getUserInfo().setId(user_id);
            // The login flag, account, user id and token are all set before onSuccess, so the
            // listener can read them from CommonStatus.
            CommonStatus.getInstance().setHasLogin(true);
            CommonStatus.getInstance().mainAccount = account;
            CommonStatus.getInstance().mainUserId = user_id;
            CommonStatus.getInstance().setUserToken(token);
            listener.onSuccess(account, user_id, token);
        }
    }

    //获取user_phone接口
    public UserPhoneMapper getUserPhone(final String user_id) {
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_phone"), BuildParameters.getInstance().startBuild(new HashMap<String, String>() {
            {
                put("user_id", user_id);
            }
        }));
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), UserPhoneMapper.class);
    }

    //请求user_info接口
    public UserInfoMapper getUserInfo(final String user_id, final String account) {
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_info"), BuildParameters.getInstance().startBuild(new HashMap<String, String>() {
            {
                // type is always sent as "0", together with both the user id and the account.
                put("type", "0");
                put("user_id", user_id);
                put("account", account);
            }
        }));
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), UserInfoMapper.class);
    }
}
