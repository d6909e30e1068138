/*
 * Creates and removes the floating bubble kept in CommonStatus. addFloatView downloads the icon
 * bitmap on the shared executor, then on the UI thread builds a FloatImage, optionally shows its
 * corner badge, sizes and adds it to the float container, wires its click to open the user center
 * and positions the container by floatPercent. removeFloatView clears the container, nulls the
 * shared floatImage and hides the container. Both need CommonStatus.universalContext to be an
 * Activity, because their UI work is posted through a cast to Activity.
 */
package com.example.universalsdk.Float;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Float.View.FloatImage;
import com.example.universalsdk.UserCenter.UserCenterDialog;
import com.example.universalsdk.Utils.LoadUrlBitMap;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.WeiXin.Controller.WeiXinController;

public class FloatViewManager {

    //座标百分比：0.0-100.0
    public static float floatPercent = 50f;

    public static void addFloatView(){
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The icon is an HTTP load, so it is fetched on the executor; the Runnable below
                // captures the result.
                Bitmap bitMap = new LoadUrlBitMap().getHttpBitmap(CommonStatus.getInstance().getInitMapper().getIcon());
                //设置悬浮气泡样子
                ((Activity) CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Built with the application context rather than the activity.
                        CommonStatus.getInstance().floatImage = new FloatImage(CommonStatus.getInstance().universalContext.getApplicationContext());
                        // The badge appears only when WeiXinController allows it and SaveInfoUtils
                        // reports it may show today; isFirstCorner records that it is showing so
                        // the first click removes it.
                        if(WeiXinController.isShowCorner&& SaveInfoUtils.getInstance().isTodayShowCorner()){
                            WeiXinController.isFirstCorner = true;
                            //显示角标
                            CommonStatus.getInstance().floatImage.showCorner();
                        }
                        // The bubble is a square of 14% of universalFloat, e.g. 500 gives 70 by
                        // 70; FloatWindowLayout.setPosition subtracts the same 0.14 share from the
                        // display height.
                        CommonStatus.getInstance().floatImage.setLayoutParams(new ViewGroup.LayoutParams(Double.valueOf(CommonStatus.getInstance().universalFloat*0.14).intValue(),Double.valueOf(CommonStatus.getInstance().universalFloat*0.14).intValue()));
                        CommonStatus.getInstance().floatImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        CommonStatus.getInstance().getFloatView().addView(CommonStatus.getInstance().floatImage);
                        CommonStatus.getInstance().floatImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                //第一次点击后，去掉角标
                                if(WeiXinController.isFirstCorner){
                                    WeiXinController.isFirstCorner = false;
                                    CommonStatus.getInstance().floatImage.hideCorner();
                                }
                                //打开用户中心
                                UserCenterDialog userCenterDialog = new UserCenterDialog(CommonStatus.getInstance().universalContext);
                                userCenterDialog.showBaseUserCenterUrl();
                            }
                        });
                        CommonStatus.getInstance().floatImage.setImageBitmap(bitMap);


                        CommonStatus.getInstance().getFloatView().setVisibility(View.VISIBLE);
                        // The saved percentage is applied once the container is visible; 50 gives
                        // a y offset of 0.
                        CommonStatus.getInstance().getFloatView().setPosition(floatPercent);
                    }
                });
            }
        });
    }

    //移除悬浮窗
    public static void removeFloatView(){
        //将悬浮球清除
        ((Activity)CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because it touches views; nulling floatImage also makes
                // FloatWindowLayout's edge timer skip its dimming.
                CommonStatus.getInstance().getFloatView().removeAllViews();
                CommonStatus.getInstance().floatImage = null;
                CommonStatus.getInstance().getFloatView().setVisibility(View.GONE);
            }
        });
    }
}
