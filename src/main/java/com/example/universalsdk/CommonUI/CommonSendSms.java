/*
 * A phone-code button fragment. On click it reads the phone and user id from the two ReplyString
 * suppliers and checks the phone with VerifyStringUtils. It then posts type, phone and user id to
 * the "send_sms" URL on the shared single-thread executor. The parsed BaseMapper comes back on the
 * UI thread: status 1 starts a 60-second countdown that keeps the button disabled, and any other
 * status re-enables it and shows return_msg. setType and setReplyString must be called before the
 * first click, because the click handler uses both suppliers.
 */
package com.example.universalsdk.CommonUI;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.ReplyString;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.VerifyStringUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取验证码按钮，发送成功后倒计时60秒才能再次获取
 */
public class CommonSendSms extends Fragment {
    /**
     * Sent as the "type" parameter; it stays null until setType is called.
     */
    private String type;
    private ReplyString phoneReply;
    private ReplyString userIdReply;
    private Button sendButton;

    public CommonSendSms() {}

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The suppliers are stored, not read, so each click sends whatever the host's inputs hold at
     * the moment it is pressed.
     */
    public void setReplyString(ReplyString phone, ReplyString userId) {
        this.phoneReply = phone;
        this.userIdReply = userId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "common_send_sms"), container, false);
        sendButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonSendSms_button"));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = phoneReply.getString();
                final String userId = userIdReply.getString();
                String err = VerifyStringUtils.verifyPhone(phone);
                if (err != null) {
                    NoticeDialog.getInstance().showDialog(getContext(), err, null);
                    return;
                }
                //请求回来前不能再点
                sendButton.setEnabled(false);
                // The activity is captured here on the UI thread because getActivity() returns
                // null once the fragment is detached, and the background task needs it to post the
                // result back.
                final Activity activity = getActivity();
                CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final BaseMapper baseMapper = sendSms(phone, type, userId);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //页面已经关了
                                if (!isAdded()) {
                                    return;
                                }
                                // On failure the button is re-enabled so the user can retry at
                                // once; on success it stays disabled until the countdown finishes.
                                if (baseMapper.getStatus() != 1) {
                                    sendButton.setEnabled(true);
                                    NoticeDialog.getInstance().showDialog(getContext(), baseMapper.getReturn_msg(), null);
                                } else {
                                    startCountDown();
                                }
                            }
                        });
                    }
                });
            }
        });
        return inflate;
    }

    //请求发送验证码
    private BaseMapper sendSms(final String phone, final String type, final String userId) {
        // This call runs on the executor thread and blocks on the network. Gson maps the reply
        // onto BaseMapper, leaving a missing status at 0 and a missing message at null.
        JSONObject object = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("send_sms"),
                BuildParameters.getInstance().startBuild(new HashMap<String, String>() {
                    {
                        put("phone", phone);
                        put("type", type);
                        put("user_id", userId);
                    }
                }));
        Log.v("yzh", "send_sms: " + object.toString());
        return new Gson().fromJson(object.toString(), BaseMapper.class);
    }

    //60秒倒计时，期间按钮不可点
    private void startCountDown() {
        sendButton.setEnabled(false);
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 500 ms rounds to the nearest second instead of truncating: 59,990 ms left
                // shows "60s", and 1,480 ms shows "1s".
                sendButton.setText((millisUntilFinished + 500) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                sendButton.setText("获取验证码");
                sendButton.setEnabled(true);
            }
        }.start();
    }
}
