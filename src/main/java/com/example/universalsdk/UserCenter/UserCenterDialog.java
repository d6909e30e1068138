/*
 * Builds a user-center address carrying the current role, server, account and channel values, then
 * shows it in a left-anchored dialog that holds a WebView. The page talks back through a
 * JavaScript bridge registered as "android", whose methods switch users or sub accounts, share,
 * resize, close, or open a nested page. showBaseUserCenterUrl stores the base address (the part
 * before '?') in userCenterAddress, and openNewWebPage later uses it to decide whether a nested
 * page also gets the account parameters. Every bridge method acts on baseUserCenterDialog, which
 * each call to showUserCenterDialogWithUrl creates anew. File-chooser callbacks are parked in
 * static fields of UserCenterWebViewUtils while an image picker runs under request code 15.
 */
package com.example.universalsdk.UserCenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonDialog;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UserCenter.Utils.UserCenterWebViewUtils;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.JuheUtils.JuheBuildParameters;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.WeiXin.Controller.WeiXinController;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserCenterDialog {
    /**
     * The current dialog; the bridge cancels, hides, re-shows and resizes it, so it always refers
     * to the most recently shown user center.
     */
    private CommonDialog baseUserCenterDialog;
    /**
     * Must be an Activity: selectImage and the bridge cast it to Activity to start the picker,
     * change orientation and post to the UI thread.
     */
    private Context context;
    //用户中心的地址，只有它的页面才带账号信息打开
    private String userCenterAddress;

    /**
     * Only stores the context; nothing is built or shown until showBaseUserCenterUrl runs.
     */
    public UserCenterDialog(Context context) {
        this.context = context;
    }

    /**
     * Collects session values from CommonStatus and BuildParameters into a map, encodes them with
     * JuheBuildParameters.startBuildParameter, and adds the debug or release host chosen by
     * isDebugMode.
     */
    public void showBaseUserCenterUrl() {
        HashMap params_str = new HashMap<>();

        // Any exception while filling extend is swallowed, so a failed resource lookup still sends
        // whatever keys were already put.
        JSONObject extend = new JSONObject();
        try {
            // The version string is looked up by resource name through MResource rather than
            // through a generated R field.
            extend.put("sdk_version", this.context.getResources().getString(MResource.getIdByName(this.context, "string", "version")));
            extend.put("placing", CommonStatus.getInstance().isVertical);
            extend.put("isApp", true);
        } catch (Exception e) {
        }
        params_str.put("extend", extend.toString());

        params_str.put("role_name", CommonStatus.getInstance().role_name);//角色名
        params_str.put("role_id", CommonStatus.getInstance().role_id);//角色id
        params_str.put("server_name", CommonStatus.getInstance().server_name);//服务名
        params_str.put("server_id", CommonStatus.getInstance().server_id);//服务id
        params_str.put("promote_id", BuildParameters.getInstance().getLocalMap().get("promote_id"));//渠道

        params_str.put("app_id", CommonStatus.getInstance().app_id);//app_id
        params_str.put("package_id", CommonStatus.getInstance().package_id);
        params_str.put("token", CommonStatus.getInstance().getUserToken());//主账号token
        params_str.put("user_id", CommonStatus.getInstance().mainUserId);//主账号id
        // Assumes a user is logged in, since getUserInfo() is dereferenced directly.
        params_str.put("child_user_id", CommonStatus.getInstance().getUserInfo().getId());//小号id
        params_str.put("sdk_version", CommonStatus.getInstance().sdk_version);//sdkversion
        params_str.put("game_id", BuildParameters.getInstance().getLocalMap().get("game_id"));//game_id
        params_str.put("type", "sdk");//标记从什么来
        String url = "";
        if (CommonStatus.getInstance().isDebugMode) {
            url = "https://debug-usercenter.example/?" + JuheBuildParameters.startBuildParameter(params_str);
        } else {
            url = "https://usercenter.example/?" + JuheBuildParameters.startBuildParameter(params_str);
        }
        Log.v("UserCenter", "userCenter url:" + url.substring(0, url.indexOf('?')));
        // Keeps only the scheme, host and path, for example everything left of "?a=1";
        // openNewWebPage compares nested URLs against this prefix.
        userCenterAddress = url.substring(0, url.indexOf('?'));
        // The cancel callback here does nothing, so closing the main user center has no further
        // effect.
        showUserCenterDialogWithUrl(url, new CommonCallback() {
            public void callback(String type, String message) {
            }
        });
    }

    /**
     * 显示用户中心dialog
     */
    private void showUserCenterDialogWithUrl(String url, final CommonCallback callback) {

        // The layout is resolved by name and must contain a LinearLayout with id
        // userCenter_layout, which setWebView fills.
        LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "universal_user_center_dialog"), null);
        this.baseUserCenterDialog = new CommonDialog(context, dialogLayout, true, false);
        // Anchors the panel to the left edge; the width set below leaves the rest of the screen
        // uncovered.
        this.baseUserCenterDialog.getWindow().setGravity(Gravity.LEFT);
        setWebView(dialogLayout, url, context);
        // Fires on back press and on every baseUserCenterDialog.cancel() from the bridge, passing
        // two empty strings.
        this.baseUserCenterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                callback.callback("", "");
            }
        });
        this.baseUserCenterDialog.show();
        // Sizing is done after show(), using the full display metrics of the window service.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        assert wm != null;
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Landscape 1920x1080 gives a 1344-pixel-wide panel (70%); portrait 1080x1920 gives 864
        // (80%). Height always fills the screen.
        if (width >= height) {
            this.baseUserCenterDialog.getWindow().setLayout(Double.valueOf(width * 0.7).intValue(), height);
        } else {
            this.baseUserCenterDialog.getWindow().setLayout(Double.valueOf(width * 0.8).intValue(), height);
        }
        setDialogAndroidP(this.baseUserCenterDialog);
    }

    /**
     * The chosen image comes back to the Activity's onActivityResult with request code 15, which
     * must hand it to the callback stored in UserCenterWebViewUtils.
     */
    private void selectImage(Context context) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        ((Activity) context).startActivityForResult(Intent.createChooser(i, "Image Chooser"), 15);
    }

    @SuppressLint("AddJavascriptInterface")
    public void setWebView(View view, String url, final Context context) {


        LinearLayout ll_userCenter = (LinearLayout) view.findViewById(MResource.getIdByName(context, "id", "userCenter_layout"));
        WebView webView = new WebView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        webView.setLayoutParams(lp);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setBlockNetworkImage(false);
        ll_userCenter.addView(webView);
        // Enables JavaScript and the other settings before the page loads, which the bridge calls
        // depend on.
        setting(webView);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        //绑定
        webView.addJavascriptInterface(new JSInterface(), "android");
        // Transparent background lets the page show through the dialog's own styling until content
        // draws.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl(url);
        // The three openFileChooser overloads are not overrides; older WebViews look them up by
        // signature and pass a single-Uri callback. onShowFileChooser serves newer ones with a
        // Uri[] callback, and returning true promises the app will answer it.
        webView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                UserCenterWebViewUtils.mUploadCallbackBelow = valueCallback;
                selectImage(context);
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                UserCenterWebViewUtils.mUploadCallbackBelow = valueCallback;
                selectImage(context);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                UserCenterWebViewUtils.mUploadCallbackBelow = valueCallback;
                selectImage(context);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                UserCenterWebViewUtils.mUploadCallbackAboveL = filePathCallback;
                selectImage(context);
                return true;
            }
        });
        // Intercepts app-scheme links that the WebView itself cannot load; returning true stops
        // the WebView from trying.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret;
                // A weixin link is opened only if the app is found; otherwise a notice is shown
                // whose callback opens the download page in a browser.
                if (url.startsWith("weixin://")) {
                    if (isWeixinAvilible(context)) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                    } else {
                        NoticeDialog.getInstance().showDialog(context, "未安装微信！", new CommonCallback() {
                            public void callback(String type, String message) {
                                Intent intent = new Intent();
                                intent.setData(Uri.parse("https://weixin.qq.com"));
                                intent.setAction(Intent.ACTION_VIEW);
                                context.startActivity(intent);
                            }
                        });
                    }
                    ret = true;
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        NoticeDialog.getInstance().showDialog(context, "未安装支付宝！", new CommonCallback() {
                            public void callback(String type, String message) {
                                Intent intent = new Intent();
                                intent.setData(Uri.parse("https://d.alipay.com"));
                                intent.setAction(Intent.ACTION_VIEW);
                                context.startActivity(intent);
                            }
                        });
                    }
                    ret = true;
                } else {
                    // Any other URL keeps the default behaviour and loads inside the WebView.
                    ret = super.shouldOverrideUrlLoading(view, url);
                }
                return ret;
            }
        });
    }

    /**
     * On API 28 and above, lets the window lay out without screen limits while keeping content out
     * of the display cutout; a null dialog or window is skipped.
     */
    private void setDialogAndroidP(Dialog mDailog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!(mDailog == null || mDailog.getWindow() == null)) {
                mDailog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                WindowManager.LayoutParams lp = mDailog.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                mDailog.getWindow().setAttributes(lp);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setting(WebView dWebView) {

        WebSettings webSetting = dWebView.getSettings();
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * Scans every installed package for the messaging app's package name and returns false when
     * the list is null.
     */
    private boolean isWeixinAvilible(Context context) {
        boolean ret = false;
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equals("com.tencent.mm")) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Page scripts call these methods on a thread owned by the WebView rather than the UI thread,
     * which is why changeWindowSize and openNewWebPage post their window work through
     * runOnUiThread.
     */
    private final class JSInterface {

        @JavascriptInterface
        public void startSwitchUser(String text) {
            Log.v("UserCenter", "发送退出" + text);
            baseUserCenterDialog.cancel();
            Gson gson = new Gson();
            Map map = gson.fromJson(text, Map.class);
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    CommonStatus.getInstance().logout();
                    CommonStatus.getInstance().getLoginCallback().Logout();
                }
            });

        }

        @JavascriptInterface
        public void shareWeixi(String text) {
            Log.v("UserCenter", "微信分享：" + text);
            Gson gson = new Gson();
            Map map = gson.fromJson(text, Map.class);
            WeiXinController weiXinController = new WeiXinController();
            weiXinController.shareWeiXinContent(context,
                    (Double) map.get("type"),
                    (Double) map.get("shareType"),
                    map.get("content").toString(),
                    map.get("title").toString(),
                    map.get("url").toString());

        }

        @JavascriptInterface
        public void switchChildAccount(String text) {
            Log.v("UserCenter", "切换小号");
            CommonStatus.getInstance().isSubAccountLogin = true;
            baseUserCenterDialog.cancel();
            SaveInfoUtils.getInstance().removeDefaultSubAccount(CommonStatus.getInstance().mainUserId);
            CommonStatus.getInstance().getLoginCallback().Logout();
        }

        @JavascriptInterface
        public void closeDialog(String text) {
            Log.v("UserCenter", "关闭窗口");
            baseUserCenterDialog.cancel();
        }

        @JavascriptInterface
        public void changeWindowSize(String text) {
            Log.v("UserCenter", "改变窗口大小");

            Gson gson = new Gson();
            Map map = gson.fromJson(text, Map.class);
            // Gson parses JSON numbers in a Map as Double
            final int percent = ((Number) map.get("percent")).intValue();

            ((Activity) CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
                public void run() {
                    WindowManager wm = (WindowManager)
                            context
                                    .getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    assert wm != null;
                    wm.getDefaultDisplay().getMetrics(dm);
                    int width = dm.widthPixels;
                    int height = dm.heightPixels;
                    // With percent 50 on a 1920-pixel-wide screen: 50 * 1920 * 0.01 = 960 pixels
                    // wide, height 1920 or whatever the display reports.
                    baseUserCenterDialog.getWindow().setLayout(Double.valueOf(percent * width * 0.01).intValue(), height);

                }
            });

        }

        @JavascriptInterface
        public void openNewWebPage(String text) {
            Log.v("UserCenter", "打开新web窗口");
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            HashMap params_str = new HashMap<>();

            JSONObject extend = new JSONObject();
            try {
                extend.put("sdk_version", context.getResources().getString(MResource.getIdByName(context, "string", "version")));
                // placing is always true here, matching the portrait orientation requested just
                // above, while isOpen marks the page as a nested one.
                extend.put("placing", true);
                extend.put("isApp", true);
                extend.put("isOpen", true);
            } catch (Exception e) {
            }
            params_str.put("extend", extend.toString());

            params_str.put("role_name", CommonStatus.getInstance().role_name);//角色名
            params_str.put("role_id", CommonStatus.getInstance().role_id);//角色id
            params_str.put("server_name", CommonStatus.getInstance().server_name);//服务名
            params_str.put("server_id", CommonStatus.getInstance().server_id);//服务id
            params_str.put("promote_id", BuildParameters.getInstance().getLocalMap().get("promote_id"));//渠道
            params_str.put("app_id", CommonStatus.getInstance().app_id);//app_id
            params_str.put("package_id", CommonStatus.getInstance().package_id);
            params_str.put("token", CommonStatus.getInstance().getUserToken());//主账号token
            params_str.put("user_id", CommonStatus.getInstance().mainUserId);//主账号id
            params_str.put("child_user_id", CommonStatus.getInstance().getUserInfo().getId());//小号id
            params_str.put("sdk_version", CommonStatus.getInstance().sdk_version);//sdkversion
            params_str.put("game_id", BuildParameters.getInstance().getLocalMap().get("game_id"));//game_id
            params_str.put("type", "sdk");//标记从什么来
            String url = text;
            // Requires showBaseUserCenterUrl to have run so userCenterAddress is set. A URL under
            // the user-center address gets "?" plus the encoded parameters; any other URL is
            // loaded unchanged without account data.
            if (text.startsWith(userCenterAddress)) {
                url = text + "?" + JuheBuildParameters.startBuildParameter(params_str);
            }
            Log.v("UserCenter", "newWeb url:" + text);
            // A final copy is needed because the Runnable below captures it.
            final String originalUrl = url;
            ((Activity) CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
                public void run() {
                    // hide() keeps the dialog and its WebView alive and does not fire the cancel
                    // listener, so the same page can be shown again afterwards.
                    baseUserCenterDialog.hide();

                    NewWebViewDialog newWebViewDialog = new NewWebViewDialog(context);
                    newWebViewDialog.showNewSWebViewDialog(originalUrl, new CommonCallback() {
                        @Override
                        public void callback(String type, String message) {
                            ((Activity) CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    // Landscape is restored only for games that are not vertical;
                                    // portrait games stay in the portrait set above.
                                    if (!CommonStatus.getInstance().isVertical) {
                                        Log.v("UserCenter", "返回竖屏");
                                        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                                    }
                                    // Brings back the panel hidden before the nested page opened,
                                    // with its page state intact.
                                    baseUserCenterDialog.show();
                                }
                            });

                        }
                    });
                }
            });

        }
    }
}
