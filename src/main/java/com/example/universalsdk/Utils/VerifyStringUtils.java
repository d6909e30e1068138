/*
 * Validates account, password, phone and ID-card input, returning the localized hint text to show
 * when a value fails and null when it passes.
 */
package com.example.universalsdk.Utils;

import android.content.Context;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;

/**
 * 输入校验：不合格时返回要提示的文字，合格返回null
 */
public class VerifyStringUtils {

    //账号：6-15位字母或数字
    public static String verifyAccount(String account) {
        // matches must cover the whole string, so "abc1234" passes and "abc 1234" or any
        // 16-character value fails.
        if (account == null || !account.matches("[A-Za-z0-9]{6,15}")) {
            return getString("notice_rightDigitAccount");
        }
        return null;
    }

    //密码：6-15位
    public static String verifyPass(String pass) {
        // Only the length is checked, so any characters pass; six spaces, for example, are
        // accepted.
        if (pass == null || pass.length() < 6 || pass.length() > 15) {
            return getString("notice_rightDigitPass");
        }
        return null;
    }

    //手机号：1开头的11位数字
    public static String verifyPhone(String phone) {
        if (phone == null || !phone.matches("1[0-9]{10}")) {
            return getString("notice_rightPhone");
        }
        return null;
    }

    //身份证：17位数字加一位数字或X
    public static String verifyIdCard(String idCard) {
        if (idCard == null || !idCard.matches("[0-9]{17}[0-9Xx]")) {
            return getString("placeIdCard");
        }
        return null;
    }

    private static String getString(String name) {
        Context context = CommonStatus.getInstance().getUniversalContext();
        // Looks the string resource up by name at run time through MResource, using the context
        // held by CommonStatus.
        return context.getResources().getString(MResource.getIdByName(context, "string", name));
    }
}
