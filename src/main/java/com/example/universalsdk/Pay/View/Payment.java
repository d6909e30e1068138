/*
 * Fragment that shows a hosted payment page in a WebView and reports the order's outcome when it
 * closes. onCreate reads the order ids, price and item from the arguments, and onCreateView builds
 * the title bar and the web page. While the page runs, wallet-app URL schemes are handed to
 * external apps. onDestroy tears down the WebView and queries the order on the shared
 * single-thread executor. It then reports success or failure to the SDK payment callback on the UI
 * thread, and shows the floating view again for logged-in users.
 */
package com.example.universalsdk.Pay.View;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Pay.Controller.PaymentController;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.YouMengSDK.YouMengSDK;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class Payment extends Fragment {

    private WebView webView;
    /**
     * Filled only from the arguments bundle; they stay null without one. pay_order_id goes into
     * the page URL, core_order_id drives the result query, and price and item are used only when a
     * first payment is reported.
     */
    private String pay_order_id,core_order_id,price,item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, all four values reach the URL builder and the order query as null.
        if (getArguments() != null) {
            pay_order_id = getArguments().getString("pay_order_id");
            core_order_id = getArguments().getString("core_order_id");
            price = getArguments().getString("price");
            item = getArguments().getString("item");
        }
    }

    /**
     * Needs KITKAT because setBarLayout carries the same requirement through its use of
     * java.util.Objects.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view=inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_payment"),container,false);
        // The title bar is set up before the web area; both look up children of the view just
        // inflated.
        setBarLayout(view);
        setWebLayout(view);
        return view;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void setBarLayout(View view){

        // The title and the back button are looked up inside the payment_bar container, not across
        // the whole fragment view.
        TextView title=view.findViewById(MResource.getIdByName(getContext(),"id","payment_bar"))
                .findViewById(MResource.getIdByName(getContext(),"id","baseFull_title"));
        title.setText(Objects.requireNonNull(getContext()).getResources().getString(MResource.getIdByName(getContext(),"string","payView")));

        Button backButton=view.findViewById(MResource.getIdByName(getContext(),"id","payment_bar"))
                .findViewById(MResource.getIdByName(getContext(),"id","baseFull_backButton"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the whole host activity with a fade, not just this fragment; the
                // fragment's onDestroy then runs the order query.
                Objects.requireNonNull(getActivity()).finish();
                getActivity().overridePendingTransition(MResource.getIdByName(getContext(),"anim","fade_in"),
                        MResource.getIdByName(getContext(),"anim","fade_out"));
            }
        });

    }

    private void setWebLayout(View view){

        String url;

        // The "isDebug" entry must exist in the URL map, or equals throws; any value other than
        // "false" selects the debug host.
        if (SendHttp.getInstance().getUrlMap().get("isDebug").equals("false")){
            url="https://sdk.sdkhost.example/sdk/PayEntry?fromwap=1&transdata=";
        }else {
            url="http://sdkdebug.sdkhost.example/sdk.php/PayEntry?fromwap=1&transdata=";
        }

        // The pay order id is encoded by BuildParameters and appended directly after "transdata="
        // as the query value.
        String pay_order_id_param= BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{ put("pay_order_id",pay_order_id); }});

        url += pay_order_id_param;

        Log.v("UniversalSdk","pay url:"+url);

        // The WebView is created in code with weight 1, so it fills the payment_content container.
        LinearLayout content=view.findViewById(MResource.getIdByName(getContext(),"id","payment_content"));
        webView = new WebView(getContext());
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,1));
        content.addView(webView);
        // Settings are applied before loadUrl so the first page load already has JavaScript and
        // DOM storage.
        setting(webView);
        webView.loadUrl(url);

        // Later navigations from the page pass through this client, so redirects to app schemes
        // are caught here. Any other URL gets the default WebViewClient handling.
        webView.setWebViewClient(new  WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Stays true for both scheme branches, so the WebView never tries to load those
                // URLs itself, even when only a dialog was shown.
                boolean isHandled = true;

                if (url.startsWith("weixin://")) {
                    // The weixin branch checks installation first with a package scan. The alipay
                    // branch just tries to launch and treats any exception as not installed.
                    if (isWeixinAvilible(getContext())){
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }else {
                        // Confirming the dialog opens the app's download page in an external
                        // browser through the host activity.
                        NoticeDialog.getInstance().showDialog(getContext(), "未安装微信！", new CommonCallback() {
                            @Override
                            public void callback(String data, String message) {
                                Intent intent = new Intent();
                                intent.setData(Uri.parse("https://weixin.qq.com"));
                                intent.setAction(Intent.ACTION_VIEW);
                                getActivity().startActivity(intent);
                            }
                        });
                    }

                } else if (url.startsWith("alipays:")|| url.startsWith("alipay")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri .parse(url)));
                    } catch (Exception e) {
                        NoticeDialog.getInstance().showDialog(getContext(), "未安装支付宝！", new CommonCallback() {
                            @Override
                            public void callback(String data, String message) {
                                Intent intent = new Intent();
                                intent.setData(Uri.parse("https://d.alipay.com"));
                                intent.setAction(Intent.ACTION_VIEW);
                                getActivity().startActivity(intent);
                            }
                        });
                    }
                } else {
                    // For ordinary web URLs the default returns false, so the WebView loads them
                    // in place.
                    isHandled = super.shouldOverrideUrlLoading(view, url);
                }

                return isHandled;
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // webView is null if the view was never created; its child views are removed before it is
        // destroyed to free it.
        if (webView!=null){
            webView.removeAllViews();
            webView.destroy();
        }

        // The order query is a network call, so it runs on the shared executor; universalContext
        // must be an Activity to post the result back.
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final BaseMapper baseMapper=new PaymentController().sendQueryOrder(core_order_id);
                // 返回主线程
                ((Activity) CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs both status 1 and a return_msg of exactly "success"; every
                        // other combination reaches spendFailed with the server message.
                        if (baseMapper.getStatus()!=1){
                            CommonStatus.getInstance().getPaymentCallback().spendFailed(baseMapper.getReturn_msg());
                        }else {
                            if (baseMapper.getReturn_msg().equals("success")){

                                // The first-pay check is keyed by the current user's id, and the
                                // analytics report is sent before spendSuccess fires.
                                if (SaveInfoUtils.getInstance().isUserFirstPay(CommonStatus.getInstance().getUserInfo().getId())){
                                    //user first pay
                                    Log.v("UniversalSdk","订单号"+pay_order_id);
                                    new YouMengSDK().YouMengSubmitPaymentInfo(
                                            CommonStatus.getInstance().universalContext,
                                            pay_order_id,
                                            CommonStatus.getInstance().getUserInfo().getId(),
                                            item,price);
                                }

                                CommonStatus.getInstance().getPaymentCallback().spendSuccess();
                            }else {
                                CommonStatus.getInstance().getPaymentCallback().spendFailed(baseMapper.getReturn_msg());
                            }
                        }
                    }
                });
            }
        });

        // The floating view is shown again only when a user is logged in and the view exists.
        if (CommonStatus.getInstance().getHasLogin()){
            if (CommonStatus.getInstance().getFloatView()!=null){
                CommonStatus.getInstance().getFloatView().setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Enables JavaScript, DOM storage, file access and zoom for the payment page. Multiple windows
     * are off, so requests to open a new window load in this same WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setting(WebView dWebView){
        WebSettings webSetting = dWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
    }


    /**
     * Returns true when some installed activity can handle the alipays platform URI.
     */
    public boolean isAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * 判断微信是否安装
     */
    public boolean isWeixinAvilible(Context context) {
        // Scans every installed package for an exact match on the fixed package name; returns
        // false if the list is null or nothing matches.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if(pinfo != null){
            for(int i = 0; i < pinfo.size(); i++){
                String pn = pinfo.get(i).packageName;
                if(pn.equals("com.tencent.mm")){
                    return true;
                }
            }
        }
        return false;
    }

}
