/*
 * Persists small per-install flags and values in one private SharedPreferences file, and forwards
 * account-list operations to UserInfoManager. Most check methods both read and write: a missing
 * key means first time, so the call records a marker and reports that, and later calls report the
 * stored state. Default sub-accounts per pid and the accounts that have logged in on this device
 * are each kept as one JSON object serialized into a single string entry. Writes use apply, so the
 * disk write happens in the background, but later reads through the same preferences see the new
 * value at once.
 */
package com.example.universalsdk.Utils.UserInfoManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public class SaveInfoUtils {

    /**
     * Backing store for every value this class keeps; all keys live in the one preferences file
     * opened in the constructor.
     */
    private final SharedPreferences settings;

    /**
     * Public, so instances other than the singleton can exist; they all open the same named
     * preferences file and so see the same data.
     */
    public SaveInfoUtils(Context context) {
        settings = context.getSharedPreferences("com.universalSDK.userInfo", Context.MODE_PRIVATE);
    }
    private static SaveInfoUtils instance;

    /**
     * Not synchronized; the first call builds the instance from CommonStatus's universalContext,
     * so that context must already be set or getSharedPreferences is called on null.
     */
    public static SaveInfoUtils getInstance() {
        if (instance == null) {
            instance = new SaveInfoUtils(CommonStatus.getInstance().universalContext);
        }
        return instance;
    }
    /**
     * Returns true only on the very first call for this preferences file: the missing key is then
     * set to a marker, and every later call returns false.
     */
    public boolean isFirstPermission() {

        String isFirst = settings.getString("isFirstPermission", null);
        boolean success = false;
        //第一次使用
        if (isFirst == null) {
            SharedPreferences.Editor edit = settings.edit();
            edit.putString("isFirstPermission", "1");
            edit.apply();
            success = true;
        }


        return success;
    }
    //存储设备ID
    public void setDeviceId(String deviceId) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("universalDeviceId", deviceId);
        edit.apply();
    }

    public String getDeviceId() {
        String deviceIdLocal = settings.getString("universalDeviceId", null);
        // An empty stored id is treated like a missing one, so callers fall back to computing a
        // fresh id.
        if (deviceIdLocal != null && deviceIdLocal.isEmpty()) {
            deviceIdLocal = null;
        }

        return deviceIdLocal;
    }

    //存储HumeChannelId
    public String getHumeChannelId() {
        String HumeChannelId = settings.getString("HumeChannelId", null);
        // As with the device id, an empty stored value reads back as null.
        if (HumeChannelId != null && HumeChannelId.isEmpty()) {
            HumeChannelId = null;
        }

        return HumeChannelId;
    }
    public void setHumeChannelId(String HumeChannelId) {
        // Passing null to putString removes the entry, so a later get returns null.
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("HumeChannelId", HumeChannelId);
        edit.apply();
    }

    //删除默认子账号
    public void removeDefaultSubAccount(String pid) {

        // Clears by writing an empty string under pid rather than deleting the key;
        // getDefaultSubAccount maps that empty string back to null. Nothing is written when no map
        // is stored yet, and a stored value that does not parse as JSON is left untouched.
        String defaultSubAccount = settings.getString("defaultSubAccount", null);

        if (defaultSubAccount != null) {
            try {
                if (!defaultSubAccount.isEmpty()) {
                    JSONObject jsonDefaultSubAccount = new JSONObject(defaultSubAccount);
                    jsonDefaultSubAccount.put(pid, "");
                    SharedPreferences.Editor edit = settings.edit();
                    edit.putString("defaultSubAccount", jsonDefaultSubAccount.toString());
                    edit.apply();
                }
            } catch (Exception ignored) {

            }
        }
    }

    //设置默认子账号

    public void setDefaultSubAccount(String pid, String subId) {

        String defaultSubAccount = settings.getString("defaultSubAccount", null);

        //第一次使用
        try {
            // A missing or empty entry starts a fresh object, so the first call with pid p and
            // subId s stores {"p":"s"}; later calls add or replace keys in the existing object.
            if (defaultSubAccount != null && !defaultSubAccount.isEmpty()) {
                JSONObject jsonDefaultSubAccount = new JSONObject(defaultSubAccount);
                jsonDefaultSubAccount.put(pid, subId);
                SharedPreferences.Editor edit = settings.edit();
                edit.putString("defaultSubAccount", jsonDefaultSubAccount.toString());
                edit.apply();
            } else {
                JSONObject jsonDefaultSubAccount = new JSONObject();
                jsonDefaultSubAccount.put(pid, subId);
                SharedPreferences.Editor edit = settings.edit();
                edit.putString("defaultSubAccount", jsonDefaultSubAccount.toString());
                edit.apply();
            }
        } catch (Exception ignored) {

        }


    }

    //取默认子账号
    public String getDefaultSubAccount(String pid) {

        String defaultSubAccount = settings.getString("defaultSubAccount", null);

        String subId = null;
        if (defaultSubAccount != null && !defaultSubAccount.isEmpty()) {
            try {
                JSONObject jsonDefaultSubAccount = new JSONObject(defaultSubAccount);
                // getString throws when pid has no entry, and the catch turns that into a null
                // result; an entry cleared to the empty string also ends up as null.
                subId = jsonDefaultSubAccount.getString(pid);
                if (subId != null & subId.isEmpty()){
                    subId = null;
                }

            } catch (Exception ignored) {

            }
        }
        return subId;

    }
    //伪激活

    public Boolean isActive() {

        // Returns true only when "true" was already stored: the first call stores it and returns
        // false, and any other stored value is overwritten with "true" and also yields false, so
        // from the next call on it returns true.
        String userInfo = settings.getString("isActive", null);
        boolean success = false;
        //第一次使用
        if (userInfo == null) {
            SharedPreferences.Editor edit = settings.edit();
            edit.putString("isActive", "true");
            edit.apply();
        } else {
            if (userInfo.equals("true")) {
                success = true;
            } else {
                SharedPreferences.Editor edit = settings.edit();
                edit.putString("isActive", "true");
                edit.apply();
            }
        }

        return success;
    }


    //一角是否显示检测
    public Boolean isTodayShowCorner() {
        // Days are compared as day/month/year strings in the default time zone, so the result is
        // true at most once per calendar day: the first call on a new day stores that day and
        // returns true, and repeat calls that day return false.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date date = new Date();
        String today = sdf.format(date);

        String TodayForCorner = settings.getString("todayForCorner", null);
        boolean success = false;

        //第一次使用
        if (TodayForCorner == null) {
            SharedPreferences.Editor edit = settings.edit();
            edit.putString("todayForCorner", today);
            edit.apply();
            success = true;
        } else {
            if (TodayForCorner.equals(today)) {
                success = false;
            } else {
                SharedPreferences.Editor edit = settings.edit();
                edit.putString("todayForCorner", today);
                edit.apply();
                success = true;
            }
        }

        return success;
    }



    //判断用户是否第一次支付
    public Boolean isUserFirstPay(String uid) {
        String userId = uid;
        // The flag is kept per user under the uid followed by "+pay", so uid 42 uses key "42+pay";
        // only the first call for a given uid returns true.
        String isCurrentUserFirstPay = settings.getString(userId + "+pay", null);
        boolean isFirstPay = false;
        if (isCurrentUserFirstPay == null) {
            //第一次支付
            SharedPreferences.Editor edit = settings.edit();
            edit.putString(userId + "+pay", "11");
            edit.apply();
            isFirstPay = true;
        }

        return isFirstPay;
    }


    //判断是不是第一次打开App
    public Boolean isFirstOpenApp() {

        // Missing key: stores "false" and returns true. Stored "false": rewrites the same value
        // and returns false. Any other stored value returns true and is left as it is.
        String userInfo = settings.getString("AppFirst", null);
        System.out.println("是否第一次打开app");
        System.out.println(userInfo);
        boolean success = false;
        //第一次使用
        if (userInfo == null) {
            SharedPreferences.Editor edit = settings.edit();
            edit.putString("AppFirst", "false");
            edit.apply();
            //第一次使用应该返回true
            success = true;
        } else {
            if (userInfo.equals("false")) {
                SharedPreferences.Editor edit = settings.edit();
                edit.putString("AppFirst", "false");
                edit.apply();
                success = false;
            } else {
                success = true;
            }
        }


        return success;
    }


    //判断账号是否未在本机登录过
    public Boolean isRemoteLogin(String account) {

        // Starts as true and becomes false only when the stored object maps account to "11". With
        // no entry, get throws, and so does an unparsable stored string; the catch leaves the
        // result true.
        boolean success = true;

        try {
            String userFirst = settings.getString("userFirst", null);
            System.out.println(userFirst);

            JSONObject jsonObject;
            if (userFirst == null) {

                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(userFirst);
                System.out.println(jsonObject);
            }
            if (jsonObject.get(account).equals("11")) {
                success = false;
            }

        } catch (Exception e) {
        }


        return success;
    }


    //记录账号已在本机登录
    @SuppressLint("CommitPrefEdits")
    public void SaveRemoteLogin(String account) {

        try {
            String userFirst = settings.getString("userFirst", null);

            System.out.println(userFirst);
            JSONObject jsonObject;
            if (userFirst == null) {
                System.out.println(1);
                jsonObject = new JSONObject();
            } else {
                System.out.println(2);

                jsonObject = new JSONObject(userFirst);
            }
            // Marks the account with the same "11" value that isRemoteLogin tests for, then writes
            // the whole object back; on any exception nothing is written and only the message is
            // printed.
            jsonObject.put(account, "11");
            System.out.println(jsonObject.toString());
            SharedPreferences.Editor edit = settings.edit();
            edit.putString("userFirst", jsonObject.toString());
            edit.apply();
        } catch (Exception e) {
            System.out.println(e.getMessage());

        }


    }

    //增加用户信息
    public void SaveAccountInfo(String account, String pass) {

        // Only account and password are passed; the four other fields are sent as empty strings.
        UserInfoManager.getInstance().addNormalUserInfo(account, pass, "", "", "", "");

    }

    //删除用户信息

    public void removeUserInfo(String account) {

        UserInfoManager.getInstance().deleteUserInfo(account);

    }

    //获取用户列表
    public ArrayList<StoreUserInfoMapper> getUserInfo() {
        ArrayList<StoreUserInfoMapper> array = UserInfoManager.getInstance().getAllUserInfo();
        // A null list from UserInfoManager is returned as null.
        if (array != null) {
            Iterator<StoreUserInfoMapper> sListIterator = array.iterator();
            while (sListIterator.hasNext()) {
                StoreUserInfoMapper e = sListIterator.next();
                // Entries whose username is null or empty are removed through the iterator, which
                // avoids a ConcurrentModificationException from removing during the loop; the
                // removal changes the very list object that was returned.
                if (TextUtils.isEmpty(e.username)) {
                    sListIterator.remove();
                }
            }
            //排序
            Collections.sort(array, new Comparator<StoreUserInfoMapper>() {
                public int compare(StoreUserInfoMapper s1, StoreUserInfoMapper s2) {
                    return s1.compareTo(s2);
                }
            });
        }
        return array;
    }
}
