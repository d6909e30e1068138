/*
 * Makes two blocking server calls for payment. sendSpendAdd sends product, price, player and
 * server details, with the current user's id and the SDK version, to create an order.
 * sendQueryOrder asks whether an order is paid. Both sign their parameters through
 * BuildParameters, post them via SendHttp and parse the JSON reply with Gson, so both must run off
 * the UI thread.
 */
package com.example.universalsdk.Pay.Controller;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Pay.Mapper.OrderMapper;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class PaymentController {

    //下单，返回平台订单号
    public OrderMapper sendSpendAdd(final String productId, final String price, final String title, final String body,
                                    final String player_id, final String player_name, final String server_id,
                                    final String server_name, final String order_id) {
        // The anonymous HashMap subclass captures the final parameters, and startBuild merges them
        // with the common parameters.
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("spend_add"), BuildParameters.getInstance().startBuild(
                new HashMap<String, String>() {
                    {
                        // getUserInfo must already be set by a login. After a sub-account login,
                        // this id is the sub-account's user_id, set in SubAccountSystemController.
                        put("user_id", CommonStatus.getInstance().getUserInfo().getId());
                        put("product_id", productId);
                        put("price", price);
                        put("title", title);
                        put("body", body);
                        put("player_id", player_id);
                        put("player_name", player_name);
                        put("server_id", server_id);
                        put("server_name", server_name);
                        put("order_id", order_id);
                        put("sdk_version", CommonStatus.getInstance().sdk_version);
                    }
                }
        ));
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), OrderMapper.class);
    }

    //查询订单是否支付成功
    public BaseMapper sendQueryOrder(final String order_id) {
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("order_query"), BuildParameters.getInstance().startBuild(
                new HashMap<String, String>() {
                    {
                        put("order_id", order_id);
                    }
                }
        ));
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), BaseMapper.class);
    }
}
