/*
 * Reports a game role event with the role and server details, then delivers the outcome on the UI
 * thread. Status 1 calls success with the server message as the second argument; anything else
 * calls fail with the message as the first. The post is blocking, so call this off the UI thread.
 */
package com.example.universalsdk.SubmitInfo.Controller;

import android.app.Activity;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class SubmitInfoController {

    //上报角色信息 type: 1创建角色 2升级 3登录
    public void startSubmitInfo(final String type, final String user_id, final String role_id, final String role_name,
                                final String role_level, final String server_id, final String server_name,
                                final CommonCallback success, final CommonCallback fail) {
        // user_id comes from the caller, not from CommonStatus.
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("role_info"), BuildParameters.getInstance().startBuild(
                new HashMap<String, String>() {
                    {
                        put("type", type);
                        put("user_id", user_id);
                        put("role_id", role_id);
                        put("role_name", role_name);
                        put("role_level", role_level);
                        put("server_id", server_id);
                        put("server_name", server_name);
                    }
                }
        ));
        final BaseMapper baseMapper = new Gson().fromJson(jsonObject.toString(), BaseMapper.class);
        // 返回主线程
        ((Activity) CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This runs on the UI thread of universalContext, which must hold an Activity,
                // such as the game activity recorded on resume.
                if (baseMapper.getStatus() == 1) {
                    success.callback("", baseMapper.getReturn_msg());
                } else {
                    fail.callback(baseMapper.getReturn_msg(), "");
                }
            }
        });
    }
}
