/*
 * Shares a web page link to WeChat through its Open SDK and registers the app on first use with
 * the id in weiXinAppId. That id must be set before the first share, because the api object is
 * created once and then reused. When WeChat is not installed, a notice dialog is shown and nothing
 * is sent.
 */
package com.example.universalsdk.WeiXin.Controller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.example.universalsdk.CommonUI.NoticeDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeiXinController {
    //是否显示悬浮窗活动角标
    public static boolean isShowCorner;
    //今天第一次显示角标
    public static boolean isFirstCorner;
    //初始化返回的微信appid
    public static String weiXinAppId;

    /**
     * Static, so every instance shares the one registered api.
     */
    private static IWXAPI api;

    //注册到微信
    public void initWeiXin(Context context) {
        api = WXAPIFactory.createWXAPI(context, weiXinAppId, true);
        boolean register = api.registerApp(weiXinAppId);
        Log.v("yzh", "微信注册：" + register);
    }

    /**
     * 分享网页到微信
     * @param type 网页传来的分享类型
     * @param shareType 1 朋友圈，其他为好友会话
     */
    public void shareWeiXinContent(final Context context, Double type, Double shareType, String content, String title, String url) {
        Log.v("yzh", "微信分享 type:" + type + " shareType:" + shareType);
        if (api == null) {
            initWeiXin(context);
        }
        if (!api.isWXAppInstalled()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NoticeDialog.getInstance().showDialog(context, "未安装微信！", null);
                }
            });
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp keeps each transaction id distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // A shareType of 1.0 selects the timeline, and any other value, such as 0.0, shares to a
        // chat; a null shareType throws.
        if (shareType.intValue() == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        api.sendReq(req);
    }
}
