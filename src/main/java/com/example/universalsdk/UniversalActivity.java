/*
 * A single FragmentActivity hosts the SDK's screens in one container, universalSDKLayout. On a
 * fresh start, setPage reads the page value held by the CommonStatus singleton and uses Intent
 * extras to pick the first fragment. Public navigation methods then swap fragments with hide,
 * show, add and remove transactions. Fields keep the login, register, forgot-password, auto-login
 * and agreement fragments so later transactions can reach them, and after recreation they are
 * refilled from the FragmentManager. The activity also loads an age-suitability tip on a
 * background executor, hides the soft keyboard on taps outside a focused EditText, asks before
 * exiting and passes the storage permission result on.
 */
package com.example.universalsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonVerifyId;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Juhe.Controller.JuheInitController;
import com.example.universalsdk.Juhe.Mapper.JuHeAgeAppropriateMapper;
import com.example.universalsdk.Juhe.View.JuHeAgeTips;
import com.example.universalsdk.Juhe.View.JuHeAgeView;
import com.example.universalsdk.Pay.View.Payment;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.UI.BaseSubAccountSystem;
import com.example.universalsdk.User.ForgetPass.View.BaseForgetPassView;
import com.example.universalsdk.User.Login.UI.AutoLoginFragment;
import com.example.universalsdk.User.Login.UI.BaseLoginView;
import com.example.universalsdk.User.Login.UI.RemoteLoginView;
import com.example.universalsdk.User.Register.UI.AgreementFullView;
import com.example.universalsdk.User.Register.UI.BaseRegisterView;
import com.example.universalsdk.Utils.LoadUrlBitMap;
import com.example.universalsdk.Utils.SaveInfoAfterPermissionUtils;
import com.example.universalsdk.init.View.UpdateView;
import com.umeng.analytics.game.UMGameAgent;

public class UniversalActivity extends FragmentActivity {
    /**
     * Static, so every instance shares whatever was last assigned; this class never assigns it and
     * only invokes it in CancelUpdate.
     */
    public static CommonCallback cancelUpdateCallback;
    /**
     * Kept so the register and forgot-password flows can hide the login fragment and show it again
     * instead of rebuilding it; setPage or autoLoginToBaseLogin fills it.
     */
    private BaseLoginView baseLoginView;
    private BaseRegisterView baseRegisterView;
    private BaseForgetPassView baseForgetPassView;
    /**
     * Filled in setPage for AutoLoginPage or restored after recreation, then removed by either
     * auto-login navigation method.
     */
    private AutoLoginFragment autoLoginView;
    private AgreementFullView agreementFullView;


    /**
     * The fade animation is set right after finish so it applies to this exit; the callback then
     * receives two empty strings.
     */
    public void CancelUpdate() {
        finish();
        overridePendingTransition(MResource.getIdByName(this, "anim", "fade_in"), MResource.getIdByName(this, "anim", "fade_out"));
        cancelUpdateCallback.callback("", "");
    }

    /////////////////////登陆注册界面转跳
    public void loginViewToRegisterView(){
        // Records the register page in the shared status, which setPage reads when choosing the
        // first screen of a fresh launch.
        CommonStatus.getInstance().setPage(CommonStatus.EnumPage.RegisterPage);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The login fragment is hidden rather than removed, so its state survives until
        // registerViewToLoginView shows it; baseLoginView must be non-null here.
        ft.hide(baseLoginView);
        // registerViewToLoginView nulls this field, so after a normal round trip a new register
        // fragment is built on the next visit.
        if (baseRegisterView == null) {
            baseRegisterView = new BaseRegisterView();
        }
        ft.add(MResource.getIdByName(this, "id", "universalSDKLayout"), baseRegisterView);
        ft.commit();
    }

    public void registerViewToLoginView(){
        CommonStatus.getInstance().setPage(CommonStatus.EnumPage.LoginPage);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Removing the fragment and clearing the field together means the next visit to
        // registration starts from a fresh instance.
        ft.remove(baseRegisterView);
        baseRegisterView = null;
        ft.show(baseLoginView);
        ft.commit();
    }

    public void toAgreementView(int type,String title){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Each call builds a new agreement fragment carrying type and title and adds it on top of
        // the container without hiding anything; the field holds only the latest one, which
        // agreementViewBack removes.
        agreementFullView = new AgreementFullView();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("title", title);
        agreementFullView.setArguments(bundle);
        ft.add(MResource.getIdByName(this, "id", "universalSDKLayout"), agreementFullView);
        ft.commit();
    }

    public void agreementViewBack(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Expects toAgreementView to have run first so the field points at the added fragment.
        ft.remove(agreementFullView);
        agreementFullView = null;
        ft.commit();
    }

    /////////////////////忘记密码界面转跳

    public void loginViewToForgetPassView(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(baseLoginView);
        // Unlike the register path, a new forgot-password fragment is created on every call.
        baseForgetPassView = new BaseForgetPassView();
        ft.add(MResource.getIdByName(this, "id", "universalSDKLayout"), baseForgetPassView);
        ft.commit();

    }

    public void forgetPassViewToLoginView(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(baseForgetPassView);
        baseForgetPassView = null;
        ft.show(baseLoginView);
        ft.commit();

    }

    public void baseLoginViewToRemoteLogin(String user_id,String token,String account,String phone){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The login fragment is removed, not hidden, and the four strings travel to the new
        // RemoteLoginView as fragment arguments.
        ft.remove(baseLoginView);
        RemoteLoginView remoteLoginFragment = new RemoteLoginView();
        Bundle bundle = new Bundle();
        bundle.putString("user_id",user_id);
        bundle.putString("token",token);
        bundle.putString("account",account);
        bundle.putString("phone",phone);
        remoteLoginFragment.setArguments(bundle);
        ft.add(MResource.getIdByName(this, "id", "universalSDKLayout"), remoteLoginFragment);
        ft.commit();
    }

    public void autoLoginToBaseLogin(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(autoLoginView);
        autoLoginView = null;
        // A fresh login fragment replaces the auto-login one and becomes the instance the register
        // and forgot-password methods later hide and show.
        baseLoginView = new BaseLoginView();
        ft.add(MResource.getIdByName(this, "id", "universalSDKLayout"), baseLoginView);
        ft.commit();
    }

    public void autoLoginViewToRemoteLogin(String user_id,String token,String account,String phone) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Same argument bundle as baseLoginViewToRemoteLogin, but it is the auto-login fragment
        // that leaves the container.
        ft.remove(autoLoginView);
        RemoteLoginView remoteLoginFragment = new RemoteLoginView();
        Bundle bundle = new Bundle();
        bundle.putString("user_id",user_id);
        bundle.putString("token",token);
        bundle.putString("account",account);
        bundle.putString("phone",phone);
        remoteLoginFragment.setArguments(bundle);
        ft.add(MResource.getIdByName(this, "id", "universalSDKLayout"), remoteLoginFragment);
        ft.commit();
    }
    //展示适龄提醒
    public void showAgeAppropriateView() {
        // The init call and the bitmap download run on the shared single-thread executor, away
        // from the UI thread; only the view wiring and showing the tip are posted back through
        // runOnUiThread.
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final JuHeAgeAppropriateMapper juHeAgeAppropriateMapper = new JuheInitController().startJuHeInit(UniversalActivity.this);
                // When init reports no success, nothing is inflated or shown.
                if (juHeAgeAppropriateMapper.success) {
                        // The layout is looked up by name at runtime with getIdentifier and
                        // inflated with no parent, because the tip window takes it as its content.
                        View view = LayoutInflater
                                .from(UniversalActivity.this)
                                .inflate(getResources().getIdentifier("universal_juhe_age_tips_dialog"
                                        , "layout"
                                        , getPackageName())
                                        , null);
                        final ImageView imageView = view.findViewById(MResource.getIdByName(UniversalActivity.this, "id", "juhe_age_tips"));
                        // Downloaded synchronously on the executor thread, so the bitmap is ready
                        // before the UI-thread block runs.
                        final Bitmap bitmap = new LoadUrlBitMap().getHttpBitmap(juHeAgeAppropriateMapper.icon);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Tapping the icon adds a JuHeAgeView carrying the content URL
                                // into universalSDBaseRelativeLayout, a different container from
                                // the one the login screens use.
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FragmentManager fm = getSupportFragmentManager();
                                        FragmentTransaction ft = fm.beginTransaction();
                                        JuHeAgeView juHeAgeView = new JuHeAgeView();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", juHeAgeAppropriateMapper.content_url);
                                        juHeAgeView.setArguments(bundle);
                                        ft.add(MResource.getIdByName(UniversalActivity.this, "id", "universalSDBaseRelativeLayout"), juHeAgeView);
                                        ft.commit();

                                    }
                                });
                                imageView.setImageBitmap(bitmap);
                                // Replaces any earlier tip stored in the shared status, placing
                                // the window at the pos_x and pos_y returned by init.
                                CommonStatus.getInstance().tips = new JuHeAgeTips(UniversalActivity.this
                                        , view
                                        , juHeAgeAppropriateMapper.pos_x
                                        , juHeAgeAppropriateMapper.pos_y);

                                // Exceptions from show are swallowed, so when show fails the tip
                                // stays stored but is not visible.
                                if (!CommonStatus.getInstance().tips.isShowing()) {
                                    try {
                                        CommonStatus.getInstance().tips.show();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                }
            }
        });
    }

    public void hideAgeAppropriateView() {
        // Acts on a view with id age_appropriate_tips in this activity's content, not on the
        // JuHeAgeTips window built above.
        findViewById(MResource.getIdByName(this, "id", "age_appropriate_tips")).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The analytics agent is initialised before the layout is set; onResume and onPause report
        // to the same agent.
        UMGameAgent.init(this);
        setContentView(MResource.getIdByName(this, "layout", "activity_universal"));
        // savedInstanceState decides between building the first screen and re-linking restored
        // fragments.
        setPage(savedInstanceState);
    }

    @Override
    protected void onResume() {
        UMGameAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        UMGameAgent.onPause(this);
        super.onPause();
    }

    private void setPage(Bundle savedInstanceState) {
        // Only a fresh start adds a fragment; on recreation the FragmentManager has already
        // restored its fragments, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            System.out.println("加载activity");
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Exactly one case adds a fragment; a page value with no case here, such as
            // RegisterPage, commits an empty transaction and leaves the container blank.
            switch (CommonStatus.getInstance().getPage()) {
                case LoginPage: {
                    if (baseLoginView == null) {
                        baseLoginView = new BaseLoginView();
                    }
                    ft.add(MResource.getIdByName(this, "id", "universalSDKLayout"), baseLoginView);
                    break;
                }
                case UpdatePage: {
                    UpdateView view = new UpdateView();
                    Bundle bun = new Bundle();
                    // Extras are copied as strings, so a missing extra becomes a null argument.
                    bun.putString("isForce", getIntent().getStringExtra("isForce"));
                    bun.putString("url", getIntent().getStringExtra("url"));
                    bun.putString("title", getIntent().getStringExtra("title"));
                    bun.putString("content", getIntent().getStringExtra("content"));
                    view.setArguments(bun);
                    ft.add(MResource.getIdByName(this, "id", "universalSDKLayout"), view);
                    break;
                }
                case VerifyIdPage: {
                    CommonVerifyId commonVerifyId = new CommonVerifyId();
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", CommonStatus.getInstance().mainUserId);
                    commonVerifyId.setArguments(bundle);
                    // On success the activity finishes, and then the verify-ID callback receives
                    // the account, token and id read from the shared status.
                    commonVerifyId.setDialog(true);
                    commonVerifyId.setSuccessCallback(new CommonCallback() {
                        @Override
                        public void callback(String data, String message) {
                            finish();
                            CommonStatus.getInstance().getVerifyIDCallback().LoginSuccess(
                                    CommonStatus.getInstance().getUserInfo().getAccount(),
                                    CommonStatus.getInstance().getUserToken(),
                                    CommonStatus.getInstance().getUserInfo().getId()
                            );
                        }
                    });
                    ft.add(MResource.getIdByName(this, "id", "universalSDKLayout"), commonVerifyId);
                    break;
                }

                case PayPage: {
                    // The floating view is hidden for the whole payment screen when one exists.
                    if (CommonStatus.getInstance().getFloatView() != null) {
                        CommonStatus.getInstance().getFloatView().setVisibility(View.GONE);
                    }
                    Payment payment = new Payment();
                    Bundle bundle = new Bundle();
                    bundle.putString("pay_order_id", getIntent().getStringExtra("pay_order_id"));
                    bundle.putString("core_order_id", getIntent().getStringExtra("core_order_id"));
                    bundle.putString("price", getIntent().getStringExtra("price"));
                    bundle.putString("item", getIntent().getStringExtra("item"));
                    payment.setArguments(bundle);
                    ft.add(MResource.getIdByName(this, "id", "universalSDKLayout"), payment);
                    break;
                }

                case AutoLoginPage: {
                    autoLoginView = new AutoLoginFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("account", getIntent().getStringExtra("account"));
                    bundle.putString("pass", getIntent().getStringExtra("pass"));
                    autoLoginView.setArguments(bundle);
                    ft.add(MResource.getIdByName(this, "id", "universalSDKLayout"), autoLoginView);
                    break;
                }
                case SubAccountSystem:{
                    BaseSubAccountSystem baseSubAccountSystem = new BaseSubAccountSystem();
                    Bundle bundle = new Bundle();
                    // The Intent's user_id is logged and then stored under the key pid, not
                    // user_id.
                    Log.v("usdk","用户ID："+getIntent().getStringExtra("user_id"));
                    bundle.putString("account", getIntent().getStringExtra("account"));
                    bundle.putString("pid", getIntent().getStringExtra("user_id"));
                    bundle.putString("token", getIntent().getStringExtra("token"));
                    baseSubAccountSystem.setArguments(bundle);
                    ft.add(MResource.getIdByName(this, "id", "universalSDKLayout"), baseSubAccountSystem);
                    break;
                }
            }
            // One commit covers whichever case ran, including the empty case.
            ft.commit();
        } else {
            //重建后取回系统恢复的页面
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseLoginView) {
                    baseLoginView = (BaseLoginView) fragment;
                } else if (fragment instanceof BaseRegisterView) {
                    baseRegisterView = (BaseRegisterView) fragment;
                } else if (fragment instanceof BaseForgetPassView) {
                    baseForgetPassView = (BaseForgetPassView) fragment;
                } else if (fragment instanceof AutoLoginFragment) {
                    autoLoginView = (AutoLoginFragment) fragment;
                } else if (fragment instanceof AgreementFullView) {
                    agreementFullView = (AgreementFullView) fragment;
                }
            }
        }
    }

    /**
     * Checked only on ACTION_DOWN and before normal dispatch, so a tap outside the focused field
     * both closes the keyboard and still reaches its target.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideInputMethod(getApplicationContext(), v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the event coordinates with the field's window position. For example, a field at
     * (100,200) sized 300 by 80 covers x 100 to 400 and y 200 to 280. A tap at (50,250) returns
     * true and hides the keyboard, while a tap at (150,250) returns false. The comparisons are
     * strict, so a tap exactly on an edge counts as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);// 点击EditText的事件，忽略它。
        }
        // No focus (null fails instanceof) or a focused non-EditText view never triggers hiding.
        return false;
    }

    private void hideInputMethod(Context context, View v) {
        // Focus is cleared first, so the next outside tap finds no focused EditText and does
        // nothing.
        v.clearFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * super is not called, so back never pops fragments or finishes the activity on its own;
     * confirming the dialog ends the whole process with System.exit(0).
     */
    public void onBackPressed() {
        runOnUiThread(new Runnable() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void run() {
                NoticeDialog.getInstance().showExitDialog(UniversalActivity.this, "确定退出应用吗？", new CommonCallback() {
                    @Override
                    public void callback(String data, String message) {
                        System.exit(0);
                    }
                });
            }
        });

    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.v("usdk", "权限回调");
        // Only the storage request code stored in CommonStatus starts the deferred save, and it
        // starts whatever grantResults contains.
        if (requestCode == CommonStatus.getInstance().storePermission) {
            SaveInfoAfterPermissionUtils.getInstance().startAfterPermission();
        }
    }
}
