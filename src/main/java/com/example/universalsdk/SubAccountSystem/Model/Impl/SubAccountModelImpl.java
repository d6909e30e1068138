/*
 * Wraps the three sub-account server calls. Each method posts form parameters to an endpoint that
 * it looks up by key in SendHttp's URL map. Gson then turns the returned JSON object into a
 * response mapper. Each call returns only after startPost has produced its JSON result. The class
 * has no fields, so nothing is shared between calls and each one builds its own Gson.
 */
package com.example.universalsdk.SubAccountSystem.Model.Impl;

import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.SubAccountSystem.Mapper.ChildLoginMapper;
import com.example.universalsdk.SubAccountSystem.Mapper.SubAccountListMapper;
import com.example.universalsdk.SubAccountSystem.Model.SubAccountModel;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class SubAccountModelImpl implements SubAccountModel {

    @Override
    public SubAccountListMapper getSubAccountListMapper(String pid) {
        // The double-brace HashMap is an anonymous subclass that captures pid;
        // BuildParameters.startBuild turns it into the request body sent to the "user/child_list"
        // endpoint.
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user/child_list"),
                BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
            put("pid",pid);
        }}));
        Gson gson = new Gson();
        // Converts the org.json object to a string first so that Gson can map its field names onto
        // SubAccountListMapper.
        SubAccountListMapper mapper = gson.fromJson(jsonObject.toString(), SubAccountListMapper.class);
        return mapper;
    }

    @Override
    public BaseMapper getRegisterSubAccountMapper(String nickName,String pid) {
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user/child_register"),
                BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
                    put("nickname",nickName);
                    put("pid",pid);
                }}));
        Gson gson = new Gson();
        // Registration is parsed into the generic BaseMapper, while the list and login calls each
        // use their own mapper type.
        BaseMapper mapper = gson.fromJson(jsonObject.toString(), BaseMapper.class);
        return mapper;
    }

    @Override
    public ChildLoginMapper getChildLoginMapper(String user_id, String token) {
        // Sends the child's user_id together with whatever token the caller passes, and parses the
        // reply as a ChildLoginMapper.
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user/child_login"),
                BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
                    put("user_id",user_id);
                   put("token",token);
                }}));
        Gson gson = new Gson();
        ChildLoginMapper mapper = gson.fromJson(jsonObject.toString(), ChildLoginMapper.class);
        return mapper;
    }
}
