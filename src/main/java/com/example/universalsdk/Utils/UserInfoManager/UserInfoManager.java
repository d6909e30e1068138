/*
 * Keeps the accounts saved on the device as one Gson JSON array in private SharedPreferences, read
 * in full and rewritten on each change. init must be called with a Context before any other
 * method, because settings stays null until then. Adding a name drops any entry with that username
 * and appends a new one stamped with the current time, so re-adding replaces the entry and the
 * newest login ends up last.
 */
package com.example.universalsdk.Utils.UserInfoManager;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.universalsdk.Mapper.StoreUserInfoMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;

//本机保存的账号列表，以JSON存在SharedPreferences
public class UserInfoManager {

    private static UserInfoManager instance;
    private SharedPreferences settings;

    private UserInfoManager() {

    }

    public static UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    public void init(Context context) {
        settings = context.getSharedPreferences("com.universalSDK.accounts", Context.MODE_PRIVATE);
    }

    //增加或更新账号，登录时间为现在；后四个参数保留未用
    public synchronized void addNormalUserInfo(String account, String pass, String extra1, String extra2, String extra3, String extra4) {
        ArrayList<StoreUserInfoMapper> list = getAllUserInfo();
        removeAccount(list, account);
        list.add(new StoreUserInfoMapper(account, pass, System.currentTimeMillis()));
        saveAll(list);
    }

    //删除账号
    public synchronized void deleteUserInfo(String account) {
        ArrayList<StoreUserInfoMapper> list = getAllUserInfo();
        removeAccount(list, account);
        saveAll(list);
    }

    //本机所有账号
    public synchronized ArrayList<StoreUserInfoMapper> getAllUserInfo() {
        String json = settings.getString("accounts", null);
        if (json == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<StoreUserInfoMapper>>() {
        }.getType());
    }

    private void removeAccount(ArrayList<StoreUserInfoMapper> list, String account) {
        Iterator<StoreUserInfoMapper> iterator = list.iterator();
        while (iterator.hasNext()) {
            // account is on the left of equals, so entries with a null username are skipped, but a
            // null account throws.
            if (account.equals(iterator.next().username)) {
                iterator.remove();
            }
        }
    }

    private void saveAll(ArrayList<StoreUserInfoMapper> list) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("accounts", new Gson().toJson(list));
        edit.apply();
    }
}
