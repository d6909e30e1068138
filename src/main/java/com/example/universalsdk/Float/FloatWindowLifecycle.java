/*
 * Shows the shared float view when a game activity resumes and hides it when that activity pauses,
 * skipping the SDK's own UniversalActivity screens. The check reads the login flag, the float view
 * and its image from the CommonStatus singleton, so nothing appears until all three are set. A
 * resumed game activity also becomes the shared context that other SDK code uses.
 */
package com.example.universalsdk.Float;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.UniversalActivity;

/**
 * 跟随游戏Activity显示/隐藏悬浮球
 */
public class FloatWindowLifecycle implements Application.ActivityLifecycleCallbacks {

    //是否是游戏自己的Activity（SDK页面除外），且悬浮球已登录显示
    private boolean isGameActivityWithFloat(Activity activity) {
        return !(activity instanceof UniversalActivity)
                && CommonStatus.getInstance().getHasLogin()
                && CommonStatus.getInstance().getFloatView() != null
                && CommonStatus.getInstance().floatImage != null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isGameActivityWithFloat(activity)) {
            // SubmitInfoController posts its results through this context, so it has to point at
            // the activity now in front.
            CommonStatus.getInstance().universalContext = activity;
            CommonStatus.getInstance().getFloatView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isGameActivityWithFloat(activity)) {
            CommonStatus.getInstance().getFloatView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
