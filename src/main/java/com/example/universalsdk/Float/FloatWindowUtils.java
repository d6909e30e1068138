/*
 * Builds the floating ball as a FloatWindowLayout, adds it hidden to the activity's WindowManager,
 * and stores it in CommonStatus, where FloatWindowLifecycle toggles its visibility per activity.
 * The context passed in must be an Activity, since it is cast to post the work to the UI thread.
 * The view reaches CommonStatus only after that posted runnable runs, not when
 * initDebugPanelFloatWindow returns. getScreenWidth reports the default display's width in pixels.
 */
package com.example.universalsdk.Float;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.example.universalsdk.Common.CommonStatus;

/**
 * 悬浮窗工具
 */
public class FloatWindowUtils {

    /**
     * Created lazily by getInstance and then kept for the process.
     */
    private static FloatWindowUtils instance;

    private FloatWindowUtils() {

    }

    public static FloatWindowUtils getInstance() {
        if (instance == null) {
            instance = new FloatWindowUtils();
        }
        return instance;
    }

    /**
     * 创建悬浮窗并加到WindowManager（先隐藏，登录后由FloatViewManager显示）
     * @param context 游戏Activity
     */
    public void initDebugPanelFloatWindow(final Context context) {
        //WindowManager需在UI线程操作
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatWindowLayout floatView = new FloatWindowLayout(context) {
                    @Override
                    public Boolean stickySide() {
                        return true;
                    }

                    @Override
                    public String uniqueStr() {
                        return "universalFloatView";
                    }
                };
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                // This is an application window type, attached through the activity's
                // WindowManager, rather than a system overlay type.
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                params.format = PixelFormat.RGBA_8888;
                // Because the window is not focusable, key events and the soft keyboard stay with
                // the game window underneath.
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                //y为相对屏幕垂直居中的偏移，x从左边算起
                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.x = 0;
                params.y = 0;

                // The view is added hidden and becomes visible only after login has set the float
                // state and a game activity resumes.
                floatView.setVisibility(View.GONE);
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                windowManager.addView(floatView, params);
                floatView.setAddToWindowManager(true);
                CommonStatus.getInstance().setFloatView(floatView);
            }
        });
    }

    //屏幕宽度（像素）
    public int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
