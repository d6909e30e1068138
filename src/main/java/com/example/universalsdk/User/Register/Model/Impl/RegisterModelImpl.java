/*
 * Performs the three registration-related HTTP calls for the register presenter: fetching a
 * protocol by type, registering with an account and password, and registering with a phone number
 * and SMS code. Each method looks up its endpoint in SendHttp's URL map by key. It builds the
 * request from its arguments through BuildParameters, posts it, and maps the returned JSON with
 * Gson onto a mapper class. The calls hand back the parsed result directly, so callers run them
 * off the UI thread, as the presenter does on its executor.
 */
package com.example.universalsdk.User.Register.Model.Impl;

import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.User.Register.Mapper.ProtocolMapper;
import com.example.universalsdk.User.Register.Model.RegisterModel;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterModelImpl implements RegisterModel {
    @Override
    public ProtocolMapper getProtocolMapper(int type) {
        // The "initial/get_protocol" key must be present in the URL map. The integer type is sent
        // as its decimal string, so a type of 2 goes out as "2".
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("initial/get_protocol"),
                BuildParameters.getInstance().startBuild(
                        new HashMap<String, String>() {{
                            put("type", String.valueOf(type));
                        }}));
        // Assumes startPost returned an object; Gson fills only the ProtocolMapper fields whose
        // names match the JSON keys.
        return new Gson().fromJson(jsonObject.toString(), ProtocolMapper.class);
    }

    @Override
    public BaseMapper getUserRegisterMapper(String account, String pass, String shareUserId, String os_ver) {
        // The password goes out under "password" and the share id under "user_id"; the reply is
        // read into the common BaseMapper status/message shape.
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_register"),
                BuildParameters.getInstance().startBuild(
                        new HashMap<String, String>() {{
                            put("account", account);
                            put("password", pass);
                            put("user_id", shareUserId);
                            put("os_ver",os_ver);
                        }}));
        return new Gson().fromJson(jsonObject.toString(), BaseMapper.class);
    }

    @Override
    public BaseMapper getSmsRegisterMapper(String phone, String password, String code, String shareUserId,String os_ver) {
        // Uses the same request shape as account registration plus the SMS code, and the phone
        // number is sent under the "account" key.
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_phone_register"),
                BuildParameters.getInstance().startBuild(
                        new HashMap<String, String>() {{
                            put("account", phone);
                            put("password", password);
                            put("code", code);
                            put("user_id", shareUserId);
                            put("os_ver",os_ver);
                        }}));
        return new Gson().fromJson(jsonObject.toString(), BaseMapper.class);
    }
}
