/*
 * Adapts the UniversalSDK channel SDK to the container callback interface. doChannelInit reads the
 * channel settings from channel_config.xml and starts SDK init. doChannelLogin runs one login at a
 * time and turns the SDK result into a ChannelUserInfo. doChannelPay charges using role and server
 * values saved by the latest doChannelSubmitGameData, and doChannelShiMing reuses the login
 * callback saved by doChannelLogin, so login has to come first.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.InterFace.UniversalLoginCallback;
import com.example.universalsdk.InterFace.UniversalPaymentCallback;
import com.example.universalsdk.UniversalSDK;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUtils;
import com.gartavia.utils.JuHeXmlTools;

public class JuHeSdkContainer_WanNeng implements IContainer {
    private Activity activity;
    private OnChannelLoginCallback lcb;
    private OnPayCallBack pcb;
    /**
     * True from the start of an SDK login until its success, an SDK logout, or doChannelLogout or
     * doChannelSwitchAccount; while true, doChannelLogin only swaps the stored callback.
     */
    private boolean isLogining = false;
    private boolean isLandScape = false;

    /**
     * Set by the latest login success or verify-view success.
     */
    private String username_WanNeng, userid_WanNeng, accesstokenString;

    /**
     * Null until the first doChannelSubmitGameData, and doChannelPay sends role_id, role_name,
     * server_id and server_name as they stand.
     */
    private String role_id, role_name, server_id, server_name, role_level;
    private String ChannelName, ChannelId, GameName, GameId, GameAppId, APPSecret, SDKURL;


    @Override
    public String getChannelSdkVersion() {
        return "2.1.7";
    }

    @Override
    public void doChannelInit(Activity mActivity, final OnInitCallBack icb) {
        this.activity = mActivity;
        Log.d("WanNeng", "do WanNeng init");

        // Each setting is read from channel_config.xml under a key with the Channel_WanNeng_
        // prefix.
        ChannelId = JuHeXmlTools.readXmlMsg(mActivity, "channel_config.xml", "Channel_WanNeng_ChannelId");
        ChannelName = JuHeXmlTools.readXmlMsg(mActivity, "channel_config.xml", "Channel_WanNeng_ChannelName");
        GameId = JuHeXmlTools.readXmlMsg(mActivity, "channel_config.xml", "Channel_WanNeng_GameId");
        GameName = JuHeXmlTools.readXmlMsg(mActivity, "channel_config.xml", "Channel_WanNeng_GameName");
        GameAppId = JuHeXmlTools.readXmlMsg(mActivity, "channel_config.xml", "Channel_WanNeng_GameAppId");
        APPSecret = JuHeXmlTools.readXmlMsg(mActivity, "channel_config.xml", "Channel_WanNeng_APPSecret");
        SDKURL = JuHeXmlTools.readXmlMsg(mActivity, "channel_config.xml", "Channel_WanNeng_SDKURL");


        // Argument order here is ChannelId, GameAppId, GameId, GameName, ChannelName, APPSecret,
        // not the read order above, and SDKURL is not passed.
        UniversalSDK.getInstance().setParameters(ChannelId, GameAppId, GameId, GameName, ChannelName, APPSecret);
        // The first callback is the success path and ignores code and message. It reports the JuHe
        // SDK version to the channel SDK before telling the caller init succeeded.
        UniversalSDK.getInstance().universalSDKInit(mActivity, new CommonCallback() {
            @Override
            public void callback(String code, String message) {
                Log.i("youxin", "初始化成功  GPSDKInitResult.GPInitErrorCodeNone==");
                UniversalSDK.getInstance().universalSDKSetJuHeVersion(JuHeUtils.getJuHeSdkVersion());
                icb.onInitSuccess(null);
            }
        }, new CommonCallback() {
            @Override
            public void callback(String code, String message) {
                Log.i("youxin", "初始化配置错误，请检查");
                // The channel's code is passed through, while the message is replaced by a fixed
                // text.
                icb.onInitFailed(code, "初始化配置错误，请检查", "-1");
                // Posting through runOnUiThread shows the toast on the UI thread whichever thread
                // delivers this callback.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity, "初始化失败，参数配置错误，请检查", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        Log.d("WanNeng", "do WanNeng init 11111111111");
    }

    @Override
    public void doChannelLogin(OnChannelLoginCallback lcb) {
        Log.d("WanNeng", "do WanNeng login");
        // The callback is replaced even while a login is pending, so the pending result goes to
        // the most recent caller.
        this.lcb = lcb;
        if (!isLogining) {
            isLogining = true;
            // The same callback object receives both this login's success and any later SDK
            // logout.
            UniversalSDK.getInstance().universalSDKLogin(new UniversalLoginCallback() {
                /**
                 *登录成功，account为登录后用户的账号，token为应用服务端用于验证的字段，id为平台统一的用户id
                 * Param1:account     String类型
                 * Param2:token       String类型
                 * Param3:id          String类型
                 * */
                public void LoginSuccess(String account, String token, String id) {
                    Log.i("youxin", "登录成功");
                    Log.v("测试", account);
                    Log.v("测试", id);
                    Log.v("测试", "token received");
                    // Cleared before notifying the caller, so a doChannelLogin made from inside
                    // onLoginSuccess can start a new login.
                    isLogining = false;
                    userid_WanNeng = id;
                    accesstokenString = token;
                    username_WanNeng = account;
                    ChannelUserInfo userinfo = new ChannelUserInfo();
                    // The device id field gets the fixed string ".youxinsdk", not a value read
                    // from the device.
                    userinfo.setChannel_deviceid(".youxinsdk");
                    userinfo.setChannel_token(accesstokenString);
                    userinfo.setChannel_userid(userid_WanNeng);
                    userinfo.setChannel_username(username_WanNeng);
                    lcb.onLoginSuccess(userinfo);
                    // The float view appears only after login, and both logout paths hide it
                    // again.
                    UniversalSDK.getInstance().showFloatView();
                }

                @Override
                public void Logout() {
                    // An SDK-side logout clears the flag so the next doChannelLogin starts a new
                    // login, and reports the logout through the login callback.
                    isLogining = false;
                    UniversalSDK.getInstance().hideFloatView();
                    lcb.onLogoutSuccess("channel youxinsdk logout");
                    Log.i("youxin", "登出成功");

                }
            });
        }
    }

    @Override
    public void doChannelPay(JuHePayInfo payinfo, final OnPayCallBack pcb) {
        Log.d("WanNeng", "do WanNeng Pay");
        // The field keeps pcb, but the payment callback below uses the parameter directly.
        this.pcb = pcb;
        // Price must be an integer string. "600" is parsed and sent as "600.0", while "6.00" or an
        // empty string throws NumberFormatException before the SDK is called. The product name
        // fills two consecutive slots, and the role and server values come from the last
        // doChannelSubmitGameData.
        UniversalSDK.getInstance().universalSDKPay(payinfo.getJuHeOrderId(), payinfo.getProductId(),
                Double.valueOf(Integer.parseInt(payinfo.getProductPrice())).toString(), payinfo.getProductName(), payinfo.getProductName(),
                role_id, role_name, server_id, server_name,
                new UniversalPaymentCallback() {
                    @Override
                    public void spendSuccess() {
                        pcb.onPaySuccess("");
                    }

                    @Override
                    public void spendFailed(String data) {
                        // The SDK's failure text fills all three failure arguments.
                        pcb.onPayFailed(data, data, data);
                    }
                });
    }

    @Override
    public void doChannelLogout(final OnLogoutCallBack logoutcb) {

        Log.d("WanNeng", "do WanNeng logout");
        // Logout is reported to the caller right after the SDK call, without waiting for any
        // result from the SDK.
        isLogining = false;
        UniversalSDK.getInstance().universalSDKLogout();
        UniversalSDK.getInstance().hideFloatView();
        logoutcb.onLogoutSuccess("channel WanNengsdk logout");
    }

    @Override
    public void doChannelSwitchAccount(final OnLogoutCallBack logoutcb) {
        // Performs the same steps, with the same message, as doChannelLogout.
        isLogining = false;
        UniversalSDK.getInstance().universalSDKLogout();
        UniversalSDK.getInstance().hideFloatView();
        logoutcb.onLogoutSuccess("channel WanNengsdk logout");
    }

    @Override
    public void doChannelShowGameCenter() {

    }

    /**
     * The show and hide float hooks below only log, because the float view follows login success
     * and logout instead.
     */
    @Override
    public void doChannelShowFloat() {

        Log.d("WanNeng", "do WanNeng doChannelShowFloat1");
    }

    @Override
    public void doChannelShowFloat(Activity curAct) {
        Log.d("WanNeng", "do WanNeng doChannelShowFloat2");
    }

    @Override
    public void doChannelHideFloat() {

        Log.d("WanNeng", "do WanNeng doChannelHideFloat");
    }

    @Override
    public void doChannelSubmitGameData(JuHeGameData gameroleinfo, String dataType) {
        Log.d("WanNeng", "do WanNeng SubmitGameData " + dataType);
        // Role fields are stored before the type check, so any dataType, even one matching no
        // branch, updates the values later sent with payments.
        this.role_id = gameroleinfo.getRoleId();
        this.role_name = gameroleinfo.getRoleName();
        this.server_id = gameroleinfo.getServerId();
        this.server_name = gameroleinfo.getServerName();
        this.role_level = gameroleinfo.getRoleLevel();
        Log.d("WanNeng", "do WanNeng SubmitGameData role_id==" + this.role_id + "/n"
                + "role_name==" + this.role_name + "/n" + "server_id==" + this.server_id + "/n" + "server_name==" + this.server_name + "/n"
                + "role_level==" + this.role_level + "/n");

        // Create role maps to "1", level up to "2" and role login to "3". Both SDK callbacks are
        // empty, so the submit result is ignored.
        if (dataType.equals(JuHeConstants.JUHE_DATA_CREATE_ROLE)) {
            UniversalSDK.getInstance().universalSDKSubmitInfo("1", role_id, role_name, role_level, server_id, server_name,
                    new CommonCallback() {
                        @Override
                        public void callback(String code, String message) {
                        }
                    }, new CommonCallback() {
                        @Override
                        public void callback(String code, String message) {
                        }
                    });
        } else if (dataType.equals(JuHeConstants.JUHE_DATA_ROLE_LEVELUP)) {
            UniversalSDK.getInstance().universalSDKSubmitInfo("2", role_id, role_name, role_level, server_id, server_name,
                    new CommonCallback() {
                        @Override
                        public void callback(String code, String message) {
                        }
                    }, new CommonCallback() {
                        @Override
                        public void callback(String code, String message) {
                        }
                    });
        } else if (dataType.equals(JuHeConstants.JUHE_DATA_ROLE_LOGIN)) {
            UniversalSDK.getInstance().universalSDKSubmitInfo("3", role_id, role_name, role_level, server_id, server_name,
                    new CommonCallback() {
                        @Override
                        public void callback(String code, String message) {
                        }
                    }, new CommonCallback() {
                        @Override
                        public void callback(String code, String message) {
                        }
                    });
        }
    }

    @Override
    public void onCreate(Activity act) {
        // This activity replaces the one saved by doChannelInit and is the one doChannelAppExit
        // hands to the SDK.
        this.activity = act;
    }

    @Override
    public void onStop(Activity activity) {
        Log.d("WanNeng", "onStop  stopFloating");
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("yzh", "getResult");
        // Only the request code and data are forwarded; resultCode is not passed on.
        UniversalSDK.getInstance().handleWebViewImage(requestCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void doChannelAppExit(OnAppExitCallBack exit) {
        // Exit is handed to the SDK with the stored activity, and the exit callback is not called
        // here.
        UniversalSDK.getInstance().universalSDKExitApp(activity);
    }

    @Override
    public void doChannelShiMing(final int type, final OnShiMingCallBack smcb) {
        Log.d("WanNeng", "ShiMing start");
        // The verify view reports through a login callback. Success always delivers the user to
        // lcb, and type decides who hears the outcome. With type 2 or 4 smcb also gets "success"
        // or "fail"; with type 1 or 3 success goes only to lcb and failure arrives as
        // lcb.onLoginFailed.
        UniversalSDK.getInstance().showVerifyIdView(new UniversalLoginCallback() {
            /**
             *登录成功，account为登录后用户的账号，token为应用服务端用于验证的字段，id为平台统一的用户id
             * Param1:account     String类型
             * Param2:token       String类型
             * Param3:id          String类型
             * */
            public void LoginSuccess(String account, String token, String id) {
                Log.i("youxin", "登录成功");
                Log.v("测试", account);
                Log.v("测试", id);
                Log.v("测试", "token received");

                // Overwrites the stored credentials just as a normal login does, but leaves
                // isLogining unchanged.
                userid_WanNeng = id;
                accesstokenString = token;
                username_WanNeng = account;
                ChannelUserInfo userinfo = new ChannelUserInfo();
                userinfo.setChannel_deviceid(".youxinsdk");
                userinfo.setChannel_token(accesstokenString);
                userinfo.setChannel_userid(userid_WanNeng);
                userinfo.setChannel_username(username_WanNeng);
                lcb.onLoginSuccess(userinfo);
                if (type == 2 || type == 4) {
                    smcb.onShiMingResult("success");
                }
            }


            @Override
            public void Logout() {
                // Any type outside 1 to 4 reports nothing on failure.
                if (type == 1) {
                    lcb.onLoginFailed("1", "实名认证失败", "-1");
                } else if (type == 2) {
                    smcb.onShiMingResult("fail");
                } else if (type == 3) {
                    lcb.onLoginFailed("1", "实名认证失败", "-1");
                } else if (type == 4) {
                    smcb.onShiMingResult("fail");
                }

            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only logs; permission results are not passed to the channel SDK.
        Log.d("WanNeng", "channel onRequestPermissionsResult");
    }

}
