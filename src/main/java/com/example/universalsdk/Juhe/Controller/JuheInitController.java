/*
 * Performs two setup steps. readJuHeSet scans the bundled channel_config.xml for the channel id
 * element and stores its text in CommonStatus.package_id. startJuHeInit posts a signed request to
 * the age-tip endpoint and parses the reply into a JuHeAgeAppropriateMapper. That request is a
 * blocking network call, so startJuHeInit must run off the UI thread.
 */
package com.example.universalsdk.Juhe.Controller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Juhe.Mapper.JuHeAgeAppropriateMapper;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 聚合SDK相关初始化
 */
public class JuheInitController {

    /**
     * 读取聚合包的配置（assets/channel_config.xml），渠道包id存入package_id
     */
    public void readJuHeSet(Context context) {
        // Any failure, including a missing asset, is only logged, and package_id then keeps
        // whatever value it already had.
        try {
            InputStream is = context.getAssets().open("channel_config.xml");
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // If the element appears more than once, the last occurrence wins.
                if (event == XmlPullParser.START_TAG && parser.getName().equals("Channel_WanNeng_ChannelId")) {
                    CommonStatus.getInstance().package_id = parser.nextText();
                }
                event = parser.next();
            }
            is.close();
        } catch (Exception e) {
            Log.v("yzh", "读取聚合配置失败：" + e.getMessage());
        }
    }

    /**
     * 请求适龄提示配置（在子线程调用）
     */
    public JuHeAgeAppropriateMapper startJuHeInit(Activity activity) {
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("juhe_age"),
                BuildParameters.getInstance().startBuild(new HashMap<String, String>()));
        JuHeAgeAppropriateMapper mapper = new Gson().fromJson(jsonObject.toString(), JuHeAgeAppropriateMapper.class);
        // success is forced to false whenever status is not 1, overriding any success value in the
        // body.
        if (jsonObject.optInt("status") != 1) {
            mapper.success = false;
        }
        return mapper;
    }
}
