/*
 * Base frame for a draggable floating view placed through WindowManager: it follows the finger,
 * snaps to the nearer side on release when stickySide() is true, and runs a background loop that
 * every four seconds dims and half-hides the shared floatImage when the layout sits flush against
 * either edge. onInterceptTouchEvent records the press point and takes the gesture only once
 * movement passes the touch slop, so taps still reach the child. onTouchEvent then drives
 * touchMove and touchCancel, which rewrite the x and y of the WindowManager.LayoutParams.
 * touchMove restores full opacity and offset, undoing the timer's dimming. setPosition maps a 0 to
 * 100 percentage onto a vertical offset.
 */
package com.example.universalsdk.Float;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.example.universalsdk.Common.CommonStatus;

import java.math.BigDecimal;

public abstract class FloatWindowLayout extends FrameLayout {
    //最后一次的XY座标
    private Float lastX = 0f;
    /**
     * lastX and lastY hold the previous raw touch point so each move applies only the change since
     * the last event; downX and downY hold the press point for the slop test.
     */
    private Float lastY = 0f;

    //按下时XY座标
    private Float downX = 0f;
    private Float downY = 0f;

    //是否开始移动
    private Boolean startMove = false;

    /**
     * Kept so a new press can cancel a snap animation that is still running.
     */
    private ValueAnimator animator = null;

    private Boolean isAddToWindowManager = false;

    //判断是否贴边
    public abstract Boolean stickySide();

    public abstract String uniqueStr();


    public FloatWindowLayout(@NonNull Context context) {
        super(context);

        //设置定时器判断悬浮球是否在边缘
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop wakes every 4000 ms; floatImage is checked again inside the UI Runnable
                // because removeFloatView can clear it between scheduling and running.
                while(true){
                    try {
                        Thread.sleep(4000);
                        if(CommonStatus.getInstance().floatImage !=null){
                            ((Activity) CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
                                    if (params != null && CommonStatus.getInstance().floatImage != null) {
                                        int screenWidth = FloatWindowUtils.getInstance().getScreenWidth(getContext());

                                        // x of 0 means flush left: the image fades to 40% and
                                        // shifts left by half its width, e.g. a 70 px image moves
                                        // by -35 px.
                                        if(params.x == 0){
                                            CommonStatus.getInstance().floatImage.setAlpha(0.4f);
                                            CommonStatus.getInstance().floatImage.setTranslationX(-CommonStatus.getInstance().floatImage.getWidth() >> 1);
                                        }else if(params.x + CommonStatus.getInstance().floatImage.getWidth() == screenWidth){
                                            CommonStatus.getInstance().floatImage.setAlpha(0.4f);
                                            CommonStatus.getInstance().floatImage.setTranslationX(CommonStatus.getInstance().floatImage.getWidth() >> 1);
                                        }
                                    }
                                }
                            });
                        }
                    } catch (InterruptedException e) {

                    }
                }
            }
        }).start();
    }


    public Boolean getAddToWindowManager() {
        return isAddToWindowManager;
    }

    public void setAddToWindowManager(Boolean addToWindowManager) {
        isAddToWindowManager = addToWindowManager;
    }

    //设置悬浮气泡位置
    public void setPosition(float rate) {
        WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);

        // height is the display height minus the bubble size, the range over which the percentage
        // is scaled.
        int height = Double.valueOf(windowManager.getDefaultDisplay().getHeight()-(CommonStatus.getInstance().universalFloat*0.14)).intValue();

        int finalHeight;
        // 50 maps to y 0, lower rates give negative y and higher give positive; e.g. with height
        // 1000, rate 20 gives exceedRate 0.3 and y -300, while rate 75 gives y 250.
        if(rate < 50){
            float exceedRate = (50 - rate) / 100;
            finalHeight = -(int) (exceedRate * height);
        }else{
            float exceedRate = (rate - 50) / 100;
            finalHeight = (int) (exceedRate * height);
        }
        Log.v("yzh","高度：："+height);
        Log.v("yzh","悬浮球位置："+finalHeight);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        // If no layout params are set yet, the position is not applied.
        if (params != null) {
            params.y = finalHeight;
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.updateViewLayout(this, params);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN is sent to touchMove too; onInterceptTouchEvent has just set lastX and lastY
        // to that point, so its delta is zero and it only restores the image. Returning true keeps
        // the rest of the gesture coming here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touchMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchCancel();
                break;
        }
        return true;
    }


    //悬浮球拖动时事件
    private void touchMove(MotionEvent event) {
        // Undoes the edge timer's 40% alpha and half-width shift as soon as the view is touched.
        if(CommonStatus.getInstance().floatImage.getAlpha() != 1 || CommonStatus.getInstance().floatImage.getTranslationX() != 0){
            CommonStatus.getInstance().floatImage.setAlpha(1f);
            CommonStatus.getInstance().floatImage.setTranslationX(0);
        }
        float xInScreen = event.getRawX();
        float yInScreen = event.getRawY();
        // Deltas are truncated to int, e.g. moving from 100.0 to 103.7 adds 3 to x.
        int dx = Float.valueOf(xInScreen - lastX).intValue();
        int dy = Float.valueOf(yInScreen - lastY).intValue();
        lastX = xInScreen;
        lastY = yInScreen;

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        if (params != null) {
            params.x += dx;
            params.y += dy;
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.updateViewLayout(this, params);
        }
    }

    //松手时贴边
    private void touchCancel() {
        if (!stickySide()) {
            return;
        }
        final WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        int screenWidth = FloatWindowUtils.getInstance().getScreenWidth(getContext());
        int startX = params.x;
        int endX;
        // Snaps to the side that holds the view's horizontal centre: with screen width 1080 and
        // view width 100, x 500 gives a centre of 550, which is more than 540, so endX is 980; x
        // 480 gives 530 and snaps to 0.
        if (startX + getWidth() / 2 > screenWidth / 2) {
            endX = screenWidth - getWidth();
        } else {
            endX = 0;
        }

        animator = ValueAnimator.ofInt(startX, endX);
        animator.setDuration(200);
        animator.setInterpolator(animator.getInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.x = (Integer) valueAnimator.getAnimatedValue();
                // If the view is detached mid-animation, its layout is not updated and the
                // animation is cancelled; isAttachedToWindow needs API 19, hence the annotation.
                if (isAttachedToWindow()) {
                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    wm.updateViewLayout(FloatWindowLayout.this, params);
                } else {
                    valueAnimator.cancel();
                }
            }
        });
        animator.start();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;
        switch (event.getAction()) {
            //当手指按下时
            case MotionEvent.ACTION_DOWN:
                // A new press stops any running snap so the drag starts from the current position.
                if (animator != null) {
                    animator.cancel();
                }
                startMove = false;
                downX = event.getRawX();
                downY = event.getRawY();
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            //当触屏取消移动时
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                startMove = false;
                break;
            //当手指移动时
            case MotionEvent.ACTION_MOVE:
                float absX = Math.abs(event.getRawX() - downX);
                float absY = Math.abs(event.getRawY() - downY);
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Intercepts only once the finger has moved farther than the system touch slop
                // from the press point on either axis, so short taps reach the child's click
                // listener.
                if (startMove || absX > touchSlop || absY > touchSlop) {
                    intercept = true;
                }
                break;
            default:
                break;
        }
        return intercept;
    }

    /**
     * 提供精确除法运算
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 精确的小数位数
     * @return double
     */
    private double div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // Building from Double.toString keeps the short decimal form, so 0.1 is exactly 0.1 rather
        // than its binary expansion; div(10, 3, 2) rounds half up to 3.33, and a zero divisor
        // makes BigDecimal throw ArithmeticException.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

}
