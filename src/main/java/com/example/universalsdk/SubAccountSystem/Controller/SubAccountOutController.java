/*
 * Runs after a main account logs in. If a default sub-account is stored for that user id, it logs
 * straight into it. Otherwise it opens UniversalActivity on the sub-account page, passing the
 * account, user id and token as extras.
 */
package com.example.universalsdk.SubAccountSystem.Controller;

import android.content.Intent;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

/**
 * 主账号登录后的小号逻辑：有默认小号直接登录，否则打开小号选择页
 */
public class SubAccountOutController {

    public void startSubAccountLoginLogic(String account, String user_id, String token) {
        String defaultSubAccount = SaveInfoUtils.getInstance().getDefaultSubAccount(user_id);
        // A null default means none was saved for this user id.
        if (defaultSubAccount != null) {
            //默认小号直接登录
            new SubAccountSystemController().startChildLoginLogic(defaultSubAccount, token, CommonStatus.getInstance().getUniversalContext());
        } else {
            showSelectSubAccountActivity(account, user_id, token);
        }
    }

    //打开小号选择页
    public void showSelectSubAccountActivity(String account, String user_id, String token) {
        CommonStatus.getInstance().setPage(CommonStatus.EnumPage.SubAccountSystem);
        Intent intent = new Intent(CommonStatus.getInstance().getUniversalContext(), UniversalActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("user_id", user_id);
        intent.putExtra("token", token);
        // The activity is started from the stored universal context, so that context must be an
        // Activity; otherwise the start needs a new-task flag.
        CommonStatus.getInstance().getUniversalContext().startActivity(intent);
    }
}
