/*
 * Public entry point a game calls for init, login, payment, role-info submission, logout, exit and
 * the floating window, reached through a lazily created singleton. Most calls write state into
 * CommonStatus, such as a callback and the page to show, and then start UniversalActivity, which
 * reads that state. Login, payment, role submission and full analytics init are queued on
 * CommonStatus's single-thread executor, so they run one after another in the order submitted.
 * Several methods cast or use CommonStatus's universalContext, so it must be set first, and
 * payment and role submission require the login flag.
 */
package com.example.universalsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.Float.FloatViewManager;
import com.example.universalsdk.Float.FloatWindowLifecycle;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.InterFace.UniversalLoginCallback;
import com.example.universalsdk.InterFace.UniversalPaymentCallback;
import com.example.universalsdk.Juhe.Controller.JuHePromotionController;
import com.example.universalsdk.Juhe.Controller.JuheInitController;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;
import com.example.universalsdk.Pay.Controller.PaymentController;
import com.example.universalsdk.Pay.Mapper.OrderMapper;
import com.example.universalsdk.SubAccountSystem.Controller.SubAccountOutController;
import com.example.universalsdk.SubmitInfo.Controller.SubmitInfoController;
import com.example.universalsdk.UserCenter.Utils.UserCenterWebViewUtils;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.YouMengSDK.YouMengSDK;
import com.example.universalsdk.init.Controller.InitController;
import com.example.universalsdk.init.Utils.ReadParameters;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class UniversalSDK {
    //singleton


    //auto login flag
    private Boolean isAutoLogin = true;

    private UniversalSDK(){

    }
    private static UniversalSDK instance;
    /**
     * Hands the result code and intent to a new UserCenterWebViewUtils each call.
     */
    public void handleWebViewImage(int resultCode, Intent intent) {
        UserCenterWebViewUtils webViewUtils = new UserCenterWebViewUtils();
        webViewUtils.handleWebViewImage(resultCode,intent);
    }

    /**
     * The context must be an Activity, since it is cast to reach runOnUiThread; any other Context
     * throws ClassCastException.
     */
    public void universalSDKExitApp(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NoticeDialog.getInstance().showExitDialog(context, "确定退出应用吗？", new CommonCallback() {
                    @Override
                    public void callback(String data, String message) {
                        // Confirming the dialog ends the whole process; data and message are
                        // ignored.
                        System.exit(0);
                    }
                });
            }
        });
    }

    //listen Activity lifecycle
    public void ListenActivity(Application app){
        // Registers FloatWindowLifecycle so it receives lifecycle events for every activity of the
        // app.
        app.registerActivityLifecycleCallbacks(new FloatWindowLifecycle());
    }

    //Get singleton instance
    public static UniversalSDK getInstance(){
        if (instance == null){
            instance = new UniversalSDK();
        }
        return instance;
    }
    //must be provide a instance context
    public void showFloatView() {
        // Does nothing when the login flag is false; otherwise adds the float on the UI thread of
        // universalContext, which must be an Activity.
        if (CommonStatus.getInstance().getHasLogin()) {
            ((Activity) CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FloatViewManager.addFloatView();
                }
            });
        }

    }

    public void hideFloatView(){
        // Unlike showFloatView, this neither checks the login flag nor switches to the UI thread.
        FloatViewManager.removeFloatView();
    }


    /**
     * universal sdk init
     * @param context input an initial activity for show a loading dialog
     * @param initSuccessCallback deal init successfully and login
     * @param initFailCallback deal init failure
     */
    public void universalSDKInit(Context context, CommonCallback initSuccessCallback, CommonCallback initFailCallback) {
        //初始化聚合SDK
        JuheInitController juheInitController = new JuheInitController();
        // Aggregation settings are read before the universal init starts, which receives both
        // callbacks.
        juheInitController.readJuHeSet(context);
        //read input and init universal sdk
        InitController initController = new InitController();
        //start universal init
        initController.startUniversalSDKInit(context,initSuccessCallback,initFailCallback);
    }


    /**
     * universal sdk login
     * @param loginCallback override login failed and login successfully function
     */
    public void universalSDKLogin(UniversalLoginCallback loginCallback) {
        Log.v("yzh","是否初始化成功："+CommonStatus.getInstance().isInitSuccess+" 是否为null:"+(CommonStatus.getInstance().getInitMapper() == null));
        // Stored before the work is queued so UniversalActivity can find the callback when it
        // opens.
        CommonStatus.getInstance().setLoginCallback(loginCallback);
        // 处理for auto login
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Loads saved accounts only when some exist; otherwise the list from before is
                // kept.
                if (SaveInfoUtils.getInstance().getUserInfo() != null) {
                    CommonStatus.getInstance().setAccountsList(SaveInfoUtils.getInstance().getUserInfo());
                }
                Callable<Boolean> call = new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return SaveInfoUtils.getInstance().isFirstOpenApp();
                    }
                };
                FutureTask<Boolean> task = new FutureTask<>(call);
                new Thread(task).start();
                try {
                    // The check runs on its own thread, but get blocks the executor thread until
                    // it finishes, so this is effectively synchronous; if it throws, isFirstApp
                    // keeps its earlier value, false at start.
                    CommonStatus.getInstance().isFirstApp = task.get();
                } catch (Exception e) {
                }
                Intent intent = new Intent(CommonStatus.getInstance().getUniversalContext(), UniversalActivity.class);
                // After a sub-account login the next call goes straight to sub-account selection
                // using the stored main account, main user id and token; the flag is cleared so
                // only one call takes this path, and the intent built above is not started.
                if (CommonStatus.getInstance().isSubAccountLogin) {
                    Log.v("yzh","1");
                    CommonStatus.getInstance().isSubAccountLogin = false;
                    SubAccountOutController controller = new SubAccountOutController();
                    controller.showSelectSubAccountActivity(CommonStatus.getInstance().mainAccount, CommonStatus.getInstance().mainUserId, CommonStatus.getInstance().getUserToken());
                } else {
                    // Auto-login needs all three: the flag still set, at least one saved account,
                    // and not the first open. Example: two saved accounts on a later launch picks
                    // AutoLoginPage with the first account; a first open with the same accounts
                    // falls to LoginPage.
                    if ((isAutoLogin) && (CommonStatus.getInstance().getAccountsList().size() > 0) && (!CommonStatus.getInstance().isFirstApp)) {
                        isAutoLogin = false;
                        Log.v("yzh","2");
                        CommonStatus.getInstance().setPage(CommonStatus.EnumPage.AutoLoginPage);
                        // If reading the first account fails, the error is swallowed and the
                        // activity still starts, without these extras.
                        try {
                            intent.putExtra("account", CommonStatus.getInstance().getAccountsList().get(0).getUsername());
                            intent.putExtra("pass", CommonStatus.getInstance().getAccountsList().get(0).getPassword());
                        } catch (Exception e) {

                        }

                    } else {
                        Log.v("yzh","3");
                        CommonStatus.getInstance().setPage(CommonStatus.EnumPage.LoginPage);
                    }
                    Log.v("yzh","4");
                    // Started from the executor thread through universalContext for both the
                    // auto-login and plain login pages.
                    CommonStatus.getInstance().getUniversalContext().startActivity(intent);

                }
            }
        });
    }

    /**
     * 必须在调用init前调用，否则init无法使用
     * @param promoteId 用户聚合码
     * @param juAppId 聚合平台申请的app_id字符串
     * @param gameId 用户游戏id
     * @param gameName 用户游戏名称
     * @param promoteAccount 用户推广账号
     * @param juHeAppKey app的mk
     */
    public void setParameters(String promoteId, String juAppId, String gameId, String gameName, String promoteAccount,
                       String juHeAppKey){
        // Delegates to a new ReadParameters each call.
        ReadParameters mReadParameters=new ReadParameters();
        mReadParameters.setParameters(promoteId,juAppId,gameId,gameName,promoteAccount,juHeAppKey);
    }

    /**
     * 显示实名认证窗口
     * @param callback 客户端实现的回调函数
     */
    public void showVerifyIdView(UniversalLoginCallback callback){
        // Runs on the caller's thread; the callback is kept in CommonStatus for UniversalActivity
        // to use.
        CommonStatus.getInstance().setVerifyIDCallback(callback);
        CommonStatus.getInstance().setPage(CommonStatus.EnumPage.VerifyIdPage);
        Intent intent = new Intent(CommonStatus.getInstance().getUniversalContext(),
                UniversalActivity.class);
        CommonStatus.getInstance().getUniversalContext().startActivity(intent);
    }


    /**
     * universal sdk payment
     * @param order_id game give us order_id
     * @param productId the product id of your product
     * @param price product price
     * @param title ...
     * @param body ...
     * @param game_player_id your role's id
     * @param game_player_name your role's ign
     * @param server_id your server's id
     * @param server_name your server's name
     * @param callback override spend failed and spend success function
     */
    public void universalSDKPay(final String order_id,final String productId,final String price, String title,
                        String body,final String game_player_id, String game_player_name,
                        String server_id, String server_name , final UniversalPaymentCallback callback) {
           // Fails at once on the caller's thread, before any order is sent.
           if(!CommonStatus.getInstance().getHasLogin()){
               callback.spendFailed("用户未登录");
               return;
           }
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PaymentController paymentController = new PaymentController();
                // Runs on the executor thread; status 1 leads to the payment page, any other
                // status reports return_msg through spendFailed on the UI thread.
                final OrderMapper orderMapper = paymentController.sendSpendAdd(productId, price, title, body, game_player_id, game_player_name,
                        server_id, server_name, order_id);
                if (orderMapper.getStatus() != 1) {
                    ((Activity)CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.spendFailed(orderMapper.getReturn_msg());
                        }
                    });

                } else {
                    ((Activity)CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The callback is stored only when the order is created; on failure it
                            // is called directly and never stored.
                            CommonStatus.getInstance().setPaymentCallback(callback);
                            CommonStatus.getInstance().setPage(CommonStatus.EnumPage.PayPage);
                            Intent intent = new Intent(CommonStatus.getInstance().getUniversalContext(), UniversalActivity.class);
                            // The server's pay order id and the game's own order id both go to the
                            // payment screen.
                            intent.putExtra("pay_order_id",orderMapper.getPay_order_id());
                            intent.putExtra("core_order_id",order_id);
                            intent.putExtra("price",price);
                            intent.putExtra("item",productId);
                            //开始支付的友盟统计
                            YouMengSDK youMengSDK = new YouMengSDK();
                            // Reads the logged-in user's id, so userInfo must be set at this
                            // point.
                            youMengSDK.UMengSubmitStartPay(CommonStatus.getInstance().universalContext, CommonStatus.getInstance().getUserInfo().getId(), orderMapper.getPay_order_id(), productId, price);
                            CommonStatus.getInstance().getUniversalContext().startActivity(intent);
                        }
                    });
                }

            }
        });

    }

    /**
     *
     * @param type submit info type
     * @param role_id role id
     * @param role_name role name
     * @param role_level role level
     * @param server_id server id
     * @param server_name server name
     * @param success submit info success need give feedback
     * @param fail submit info fail need give feedback
     */
    public void universalSDKSubmitInfo(final String type, final String role_id, final String role_name,
                               String role_level, final String server_id, final String server_name,
                               final CommonCallback success, final CommonCallback fail){
        // When logged in, role and server fields are written into CommonStatus on the executor
        // thread before the submission, so later readers see the latest role.
        if(CommonStatus.getInstance().getHasLogin()){
            CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    CommonStatus.getInstance().role_id = role_id;
                    CommonStatus.getInstance().role_name = role_name;
                    CommonStatus.getInstance().server_id = server_id;
                    CommonStatus.getInstance().server_name = server_name;
                    SubmitInfoController submitInfoController = new SubmitInfoController();
                    submitInfoController.startSubmitInfo(type,CommonStatus.getInstance().getUserInfo().getId(),
                            role_id,role_name,role_level,server_id,server_name,success,fail);
                }
            });
            //开启红包LOGO逻辑
            if(type.equals("3")) {
                JuHePromotionController juHePromotionController= new JuHePromotionController();
                juHePromotionController.startHongBaoLogoLogic(server_name, server_id, role_id, role_name);
            }
        }else{
            // The message is passed as the data argument with an empty message.
            fail.callback("用户未登录","");
        }


    }


    /**
     * universal sdk logout
     */
    public void universalSDKLogout() {
        // Only resets the login flag and user info in CommonStatus; the floating window is not
        // removed here.
        CommonStatus.getInstance().logout();
    }

    public void universalSDKYouMengPreInit(final Context context){
        YouMengSDK youMengSDK=new YouMengSDK();
        // Pre-init runs on the caller's thread, while full init is queued on the executor and runs
        // after any earlier queued tasks.
        youMengSDK.YouMengPrInit(context);
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                YouMengSDK youMengSDK=new YouMengSDK();
                youMengSDK.YouMengInit(context);
            }
        });

    }

    public void universalSDKSetJuHeVersion(String version){
        // Overrides the default version held in CommonStatus.
        CommonStatus.getInstance().sdk_version = version;
    }


}
