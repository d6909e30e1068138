/*
 * Shows a promotion logo over the game screen. startHongBaoLogoLogic posts the user id and role
 * details to the "hongbao_logo" URL on the shared single-thread executor and stops unless both
 * status and is_open are 1. It downloads the "logo" image on that same thread, then switches to
 * the UI thread of the activity held in universalContext. There it replaces any earlier logo with
 * a new square ImageView pinned to the right edge of the content view, and tapping that view opens
 * the reply's "url" in a NewWebViewDialog.
 */
package com.example.universalsdk.Juhe.Controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.UserCenter.NewWebViewDialog;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.LoadUrlBitMap;
import com.example.universalsdk.Utils.SendHttp;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 红包活动LOGO
 */
public class JuHePromotionController {

    //当前显示的红包LOGO
    private static ImageView hongBaoLogo;

    /**
     * Each call that passes the checks replaces the single logo on screen, because the logo field
     * is static and shared by all instances.
     */
    public void startHongBaoLogoLogic(final String server_name, final String server_id, final String role_id, final String role_name) {
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("hongbao_logo"),
                        BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
                            put("user_id", CommonStatus.getInstance().getUserInfo().getId());
                            put("server_name", server_name);
                            put("server_id", server_id);
                            put("role_id", role_id);
                            put("role_name", role_name);
                        }}));
                // optInt returns 0 for a missing key, so a reply without status or is_open is
                // treated as closed.
                if (jsonObject.optInt("status") != 1 || jsonObject.optInt("is_open") != 1) {
                    Log.v("yzh", "红包活动未开启");
                    return;
                }
                final Bitmap bitmap = new LoadUrlBitMap().getHttpBitmap(jsonObject.optString("logo"));
                // universalContext must be an Activity here: it is cast so the logo can be added
                // on that activity's UI thread.
                final Activity activity = (Activity) CommonStatus.getInstance().universalContext;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //去掉之前显示的LOGO
                        if (hongBaoLogo != null && hongBaoLogo.getParent() != null) {
                            ((ViewGroup) hongBaoLogo.getParent()).removeView(hongBaoLogo);
                        }
                        hongBaoLogo = new ImageView(activity);
                        hongBaoLogo.setImageBitmap(bitmap);
                        hongBaoLogo.setScaleType(ImageView.ScaleType.FIT_XY);
                        // The size is 14% of universalFloat, truncated: a universalFloat of 500
                        // gives a 70 by 70 logo.
                        int size = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.14).intValue();
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL);
                        hongBaoLogo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The click handler holds the JSON reply it was created with, so
                                // it opens the link from the request that made this logo.
                                new NewWebViewDialog(activity).showNewSWebViewDialog(jsonObject.optString("url"), new CommonCallback() {
                                    @Override
                                    public void callback(String data, String message) {
                                        Log.v("yzh", "红包页面关闭");
                                    }
                                });
                            }
                        });
                        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(hongBaoLogo, params);
                    }
                });
            }
        });
    }
}
