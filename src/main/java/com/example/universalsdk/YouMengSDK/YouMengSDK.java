/*
 * Wraps Umeng game analytics. preInit reads the app key and channel from manifest meta-data, and
 * init starts the agent. Two methods report payment events carrying the user, order, item and
 * price.
 */
package com.example.universalsdk.YouMengSDK;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

public class YouMengSDK {

    //预初始化，appkey和渠道取自应用的meta-data
    public void YouMengPrInit(Context context) {
        // Missing meta-data keys arrive as empty strings rather than null.
        UMGameAgent.preInit(context, getMetaData(context, "UMENG_APPKEY"), getMetaData(context, "UMENG_CHANNEL"));
    }

    //正式初始化
    public void YouMengInit(Context context) {
        UMGameAgent.init(context);
    }

    //开始支付统计
    public void UMengSubmitStartPay(Context context, String user_id, String pay_order_id, String productId, String price) {
        HashMap<String, String> values = new HashMap<>();
        values.put("user_id", user_id);
        values.put("pay_order_id", pay_order_id);
        values.put("item", productId);
        values.put("price", price);
        UMGameAgent.onEvent(context, "start_pay", values);
    }

    //用户首次支付成功统计
    public void YouMengSubmitPaymentInfo(Context context, String pay_order_id, String user_id, String item, String price) {
        Log.v("yzh", "友盟首充：" + pay_order_id);
        HashMap<String, String> values = new HashMap<>();
        values.put("user_id", user_id);
        values.put("pay_order_id", pay_order_id);
        values.put("item", item);
        values.put("price", price);
        UMGameAgent.onEvent(context, "first_pay", values);
        double money = Double.parseDouble(price);
        //21 自定义支付渠道：SDK网页支付
        UMGameAgent.pay(money, item, 1, money, 21);
    }

    private String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none, so get throws and the catch
            // returns an empty string.
            Object value = info.metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
