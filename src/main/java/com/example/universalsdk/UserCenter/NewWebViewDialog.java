/*
 * Opens a full-screen dialog holding a WebView for a given URL and exposes a JavaScript bridge
 * named android. Through it the page can close the dialog, log out, switch to a sub-account, start
 * a share, or change the dialog width. showNewSWebViewDialog stores the dialog in a field that the
 * bridge methods later cancel or resize, so it must run before the page calls in. Each cancel ends
 * in the caller's callback with two empty strings. Links with weixin or alipay schemes go to
 * external apps, and file inputs open a system image picker.
 */
package com.example.universalsdk.UserCenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.WeiXin.Controller.WeiXinController;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

public class NewWebViewDialog {
    /**
     * Must be an Activity: the bridge and the image picker cast it to post to the UI thread and to
     * start an activity for result.
     */
    private Context context;

    public NewWebViewDialog(Context context){

        this.context = context;

    }
    /**
     * Replaced on each showNewSWebViewDialog call, so bridge calls act on the most recently shown
     * dialog.
     */
    private CommonDialog baseUserCenterDialog;

    public void showNewSWebViewDialog(String url , CommonCallback callback) {
        LinearLayout inflate = (LinearLayout) LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "universal_user_center_dialog"), null);
        baseUserCenterDialog = new CommonDialog(context, inflate, true, false);
        // Left gravity keeps the window pinned to the left edge when changeWindowSize narrows it.
        baseUserCenterDialog.getWindow().setGravity(Gravity.LEFT);

        setWebView(inflate, url, context);
        // Every bridge path that closes the dialog uses cancel(), not dismiss(), so this listener,
        // and with it the caller's callback, runs for each of them.
        baseUserCenterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
               callback.callback("","");
            }
        });
        baseUserCenterDialog.show();

        WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        assert wm != null;
        wm.getDefaultDisplay().getMetrics(dm);
        int width=dm.widthPixels;
        int height=dm.heightPixels;


        baseUserCenterDialog.getWindow().setLayout(width , height);

        setDialogAndroidP( baseUserCenterDialog);
    }
    private final class NewJSInterface {

        @JavascriptInterface
        public void closeWindow(String params) {
            Log.v("yzh", "关闭窗口");
            baseUserCenterDialog.cancel();
        }
        @JavascriptInterface
        public void startSwitchUser(String params){
            Log.v("yzh","发送退出"+params);
            baseUserCenterDialog.cancel();
            Gson gson = new Gson();
            Map maps = gson.fromJson(params, Map.class);
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonStatus.getInstance().logout();
                    CommonStatus.getInstance().getLoginCallback().Logout();
                }
            });

        }
        @JavascriptInterface
        public void shareWeixi(String params){
            Log.v("yzh","微信分享："+params);
            Gson gson = new Gson();
            Map maps = gson.fromJson(params, Map.class);
            new WeiXinController().shareWeiXinContent(context, (Double) maps.get("type"), (Double) maps.get("shareType"), maps.get("content").toString(), maps.get("title").toString(), maps.get("url").toString());

        }
        @JavascriptInterface
        public void switchChildAccount(String params){
            Log.v("yzh","切换小号");
            CommonStatus.getInstance().isSubAccountLogin = true;
            baseUserCenterDialog.cancel();
            SaveInfoUtils.getInstance().removeDefaultSubAccount(CommonStatus.getInstance().mainUserId);
            CommonStatus.getInstance().getLoginCallback().Logout();

        }
        @JavascriptInterface
        public void closeDialog(String params){
            Log.v("yzh","关闭窗口");
            baseUserCenterDialog.cancel();

        }
        @JavascriptInterface
        public void changeWindowSize(String params){
            Log.v("yzh","改变窗口大小");
            Gson gson = new Gson();
            // A missing percent key throws when intValue is called on null, and a fractional
            // percent such as 62.5 is cut to 62.
            Map maps = gson.fromJson(params, Map.class);
            // Gson 将 JSON 数字解析为 Double
            int ResetPercent = ((Number) maps.get("percent")).intValue();

            ((Activity)CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    assert wm != null;
                    wm.getDefaultDisplay().getMetrics(dm);
                    int width=dm.widthPixels;
                    int height=dm.heightPixels;

                    // Only the width changes: percent 80 on a 1080 px screen gives 80*1080*0.01 =
                    // 864 px, while height stays the full screen height.
                    baseUserCenterDialog.getWindow().setLayout(Double.valueOf(ResetPercent*width*0.01).intValue() , height);
                }
            });

        }
    }
    /**
     * Opens a chooser for any openable image; the result goes to the Activity's onActivityResult
     * under request code 15.
     */
    private void selectImage(Context context) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        ((Activity) context).startActivityForResult(Intent.createChooser(i, "Image Chooser"), 15);
    }
    @SuppressLint("AddJavascriptInterface")
    public void setWebView(View inflate, String url,Context context) {
        LinearLayout layout = (LinearLayout) inflate.findViewById(MResource.getIdByName(context, "id", "userCenter_layout"));
        WebView webView = new WebView(context);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setBlockNetworkImage(false);
        layout.addView(webView);
        setting(webView);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Added before loadUrl so the first page already sees window.android.
        webView.addJavascriptInterface(new NewJSInterface(), "android");
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl(url);
        //处理input type=“file”的网页
        webView.setWebChromeClient(new WebChromeClient() {

            // These openFileChooser overloads carry no @Override. Each variant, like
            // onShowFileChooser, keeps its callback in a static field of UserCenterWebViewUtils,
            // so only one pending request is held and a new one overwrites it.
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
                // Returning true tells WebView the app will answer filePathCallback itself,
                // through the stored static reference.
                return true;
            }

        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true stops WebView from loading the scheme URL; it is sent out as an
                // ACTION_VIEW intent instead.
                if (url.startsWith("weixin://")) { //如果是微信Scheme协议开头。

                    if (isWeixinAvilible(context)) { //如果微信客户端不在手机上，进行友好的提示。

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                    } else {
                        // When the package is absent, a notice is shown and its callback opens the
                        // download page in a browser.
                        NoticeDialog.getInstance().showDialog(context,"未安装微信！",new CommonCallback(){
                            @Override
                            public void callback(String isTrue, String error) {
                                Intent intent = new Intent();
                                intent.setData(Uri.parse("https://weixin.qq.com"));
                                intent.setAction(Intent.ACTION_VIEW);
                                context.startActivity(intent);
                            }
                        });

                    }

                    return true;
                }
                else if (url.startsWith("alipays:")||url.startsWith("alipay")) {
                    // Here the launch is tried directly: startActivity throws when no app handles
                    // the scheme, and the catch shows a notice whose callback opens the download
                    // page.
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                    } catch (Exception e) {
                        NoticeDialog.getInstance().showDialog(context, "未安装支付宝！", new CommonCallback(){
                            @Override
                            public void callback(String isTrue, String error) {
                                Intent intent = new Intent();
                                intent.setData(Uri.parse("https://d.alipay.com"));
                                intent.setAction(Intent.ACTION_VIEW);
                                context.startActivity(intent);
                            }
                        });

                    }

                    return true;

                }
                // Any other URL falls through to the default handling, so the WebView loads it
                // itself.
                return super.shouldOverrideUrlLoading(view, url);

            }

        });
    }
    /**
     * On API 28 and up, lets the window lay out past the screen limits while keeping it out of the
     * display cutout; older versions and a null dialog or window are skipped.
     */
    private void setDialogAndroidP(Dialog dialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //针对android p是刘海屏机型上
            if (dialog != null && dialog.getWindow() != null) {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                dialog.getWindow().setAttributes(lp);
            }
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void setting(WebView dWebView){
        //获取webSettings主类
        WebSettings webSetting = dWebView.getSettings();

        webSetting.setUseWideViewPort(true);
        //设置自适应屏幕，两者合用
        webSetting.setLoadWithOverviewMode(true);

        //启用支持javascript
        webSetting.setJavaScriptEnabled(true);

        //设置跳转浏览器
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        // 开启 DOM storage API 功能
        webSetting.setDomStorageEnabled(true);

        // 开启 Application Caches 功能

        //设置适应Html5
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        //设置允许访问文件数据
        webSetting.setAllowFileAccess(true);

        //是否支持手势变焦
        webSetting.setSupportZoom(true);
        //是否使用内置的变焦API来显示变焦按钮
        webSetting.setBuiltInZoomControls(true);

        //设置webview是否支持多窗口, 若为true, 还要实现onCreateWindow()
        webSetting.setSupportMultipleWindows(false);

        //设置允许加载地理定位
        webSetting.setGeolocationEnabled(true);

        //设置是否展示支持缩放的控件
        webSetting.setDisplayZoomControls(false);
        //缓存模式
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);



    }

    private boolean isWeixinAvilible(Context context) {
        // Returns true on the first exact package-name match among installed packages; a null list
        // or no match gives false.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }
}
