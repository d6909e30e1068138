/*
 * Loads a main account's sub-account list and logs in as a chosen sub-account.
 * startChildLoginLogic runs on CommonStatus's single-thread executor. It exchanges the sub-account
 * id and main token for a child login, fetches that user's info, stores the session in
 * CommonStatus, then returns to the UI thread to close the selection screen and report success to
 * the game's login callback. If any step returns a status other than 1, it shows the server
 * message in a notice dialog and stops.
 */
package com.example.universalsdk.SubAccountSystem.Controller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.Mapper.ChildLoginMapper;
import com.example.universalsdk.SubAccountSystem.Mapper.SubAccountListMapper;
import com.example.universalsdk.SubAccountSystem.Model.Impl.SubAccountModelImpl;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.User.Login.Model.Impl.LoginModelImpl;

/**
 * 子账号（小号）列表与小号登录
 */
public class SubAccountSystemController {

    private final SubAccountModelImpl subAccountModel = new SubAccountModelImpl();

    //获取主账号下的小号列表（在子线程调用）
    public SubAccountListMapper sendGetSubAccountList(String pid) {
        return subAccountModel.getSubAccountListMapper(pid);
    }

    /**
     * 小号登录
     * @param user_id 小号的user_id
     * @param token 主账号的token
     * @param context 小号选择页（UniversalActivity）或游戏Activity（默认小号直接登录）
     */
    public void startChildLoginLogic(final String user_id, final String token, final Context context) {
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // This runs on the executor's single worker thread, so logins queue behind other
                // work submitted to that executor.
                final ChildLoginMapper childLoginMapper = subAccountModel.getChildLoginMapper(user_id, token);
                if (childLoginMapper.getStatus() != 1) {
                    showNotice(context, childLoginMapper.getReturn_msg());
                    return;
                }
                //获取小号的用户信息
                final UserInfoMapper userInfo = new LoginModelImpl().getUserInfo(childLoginMapper.getUser_id(), childLoginMapper.getAccount());
                if (userInfo.getStatus() != 1) {
                    showNotice(context, userInfo.getReturn_msg());
                    return;
                }
                Log.v("yzh", "小号登录成功：" + childLoginMapper.getUser_id());
                //保存登入状态，mainAccount/mainUserId/token仍为主账号
                CommonStatus.getInstance().setUserInfo(userInfo);
                // Replaces the id parsed into the user info with the child login's user_id, so
                // later requests such as orders carry the sub-account id.
                CommonStatus.getInstance().getUserInfo().setId(childLoginMapper.getUser_id());
                CommonStatus.getInstance().setHasLogin(true);
                // The stored token is the main account's token passed in, not the token returned
                // by the child login.
                CommonStatus.getInstance().setUserToken(token);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the SDK's own screen is finished. A game activity passed in for a
                        // default sub-account stays open.
                        if (context instanceof UniversalActivity) {
                            ((Activity) context).finish();
                            ((Activity) context).overridePendingTransition(MResource.getIdByName(context, "anim", "fade_in"), MResource.getIdByName(context, "anim", "fade_out"));
                        }
                        CommonStatus.getInstance().getLoginCallback().LoginSuccess(childLoginMapper.getAccount(), childLoginMapper.getToken(), childLoginMapper.getUser_id());
                    }
                });
            }
        });
    }

    private void showNotice(final Context context, final String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NoticeDialog.getInstance().showDialog(context, message, null);
            }
        });
    }
}
