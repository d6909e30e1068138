/*
 * Drives registration between a register view and the network model: it validates input, runs the
 * register request on the shared single-thread executor, and on success shows a dialog with the
 * new credentials and tries to save it as a picture. After that it logs in with the same
 * credentials through the login presenter. Results come back through onError and
 * onRegisterSuccess, which forward to the view. Calls hop between threads in the order worker, UI,
 * worker. So onError and the success callback can arrive on a background thread, and the view has
 * to post its own UI work.
 */
package com.example.universalsdk.User.Register.Presenter.Impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonDialog;
import com.example.universalsdk.InterFace.CommonBoolCallback;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Login.Presenter.Impl.UserLoginPresenterImpl;
import com.example.universalsdk.User.Login.ViewModel.UserLoginModelVIew;
import com.example.universalsdk.User.Register.Model.Impl.RegisterModelImpl;
import com.example.universalsdk.User.Register.Model.RegisterModel;
import com.example.universalsdk.User.Register.Presenter.OnRegisterFinishedListener;
import com.example.universalsdk.User.Register.Presenter.UserRegisterPresenter;
import com.example.universalsdk.User.Register.ViewModel.RegisterModelView;
import com.example.universalsdk.Utils.SaveBitMap;
import com.example.universalsdk.Utils.VerifyStringUtils;

/**
 * Acts as its own OnRegisterFinishedListener, so the validation branches, the request result and
 * the follow-up login all report through the same two methods.
 */
public class UserRegisterPresenterImpl implements UserRegisterPresenter, OnRegisterFinishedListener {
    /**
     * Each presenter builds its own model; the model holds no state, and every request is
     * independent.
     */
    final RegisterModel registerModel = new RegisterModelImpl();
    /**
     * The host activity supplies resource strings and the context for the login presenter; the
     * view receives every outcome.
     */
    Activity activity;
    RegisterModelView modelView;

    public UserRegisterPresenterImpl(Activity activity, RegisterModelView modelView) {
        this.activity = activity;
        this.modelView = modelView;
    }

    @Override
    public void startAccountRegister(final String account, final String pass, final String shareUserId,final String os_ver) {
        // Checks run in order and stop at the first message: account format first, then password
        // format. The account flow does no repeat-password check here, which is why the fragment
        // compares the two fields before calling.
        String err = VerifyStringUtils.verifyAccount(account);
        if (err!=null){
            onError(err);
        }else {
            err =VerifyStringUtils.verifyPass(pass);
            if (err!=null){
                onError(err);
            }else {
                // The blocking HTTP call and everything after it start on the shared single-thread
                // executor, so register requests run one after another rather than in parallel.
                CommonStatus.getInstance().singleThreadExecutor.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                BaseMapper baseMapper = registerModel.getUserRegisterMapper(account, pass,shareUserId,os_ver);
                                // A status of exactly 1 means success; any other value shows the
                                // server's return_msg instead.
                                if (baseMapper.getStatus() != 1) {
                                    onError(baseMapper.getReturn_msg());
                                } else {
                                    // Only a successful registration reaches this point. The
                                    // credential picture is attempted first, and login happens
                                    // only after its callback, so the dialog is shown before the
                                    // activity can be finished.
                                    saveRapidView(activity, account, pass, new CommonBoolCallback() {
                                        @Override
                                        public void callback(boolean isSaved) {
                                            if (isSaved){
                                                // When the picture was saved, the user is told
                                                // through the view, and login continues once that
                                                // notice calls back. The boolean it passes is
                                                // ignored, so login proceeds either way.
                                                modelView.showSavePictureDialog(new CommonBoolCallback() {
                                                    @Override
                                                    public void callback(boolean isSuccess) {
                                                        registerStep2(account,pass);
                                                    }
                                                });
                                            }else {
                                                // When the picture was not saved, login follows at
                                                // once without a notice.
                                                System.out.println("没保存截图");
                                                registerStep2(account,pass);
                                            }
                                        }
                                    });

                                }
                            }
                        }
                );
            }
        }
    }

    @Override
    public void startSmsRegister(final String phone, final String pass, String passAgain, final String code,final String shareUserId,final String os_ver) {
        // The phone number must be exactly 11 characters and the code exactly 6; length is the
        // only check, so "1380013800" (10 characters) is rejected but 11 letters would pass.
        if (phone.length() != 11)
            onError(activity.getResources().getString(MResource.getIdByName(activity,"string","notice_rightPhone")));
        else if (code.length() != 6)
            onError(activity.getResources().getString(MResource.getIdByName(activity,"string","notice_rightCode")));
        else {
            // After the length checks, the password format is checked and then the repeat entry
            // must match exactly, before any network work starts.
            String err = VerifyStringUtils.verifyPass(pass);
            if (err!=null){
                onError(err);
            }else {
                if (!passAgain.equals(pass))
                    onError(activity.getResources().getString(MResource.getIdByName(activity,"string","notice_secondDifferentPass")));
                else {
                    CommonStatus.getInstance().singleThreadExecutor.execute(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The same status test, credential picture and login chain as
                                    // account registration follow, using the phone number as the
                                    // login account.
                                    BaseMapper baseMapper = registerModel.getSmsRegisterMapper(phone, pass, code,shareUserId,os_ver);
                                    if (baseMapper.getStatus() != 1) {
                                        onError(baseMapper.getReturn_msg());
                                    } else {
                                        saveRapidView(activity, phone, pass, new CommonBoolCallback() {
                                            @Override
                                            public void callback(boolean isSaved) {
                                                if (isSaved){
                                                    modelView.showSavePictureDialog(new CommonBoolCallback() {
                                                        @Override
                                                        public void callback(boolean isSuccess) {
                                                            registerStep2(phone,pass);
                                                        }
                                                    });
                                                }else {
                                                    System.out.println("没保存截图");
                                                    registerStep2(phone,pass);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                    );
                }
            }
        }
    }

    /**
     * Finishes registration by logging in with the new credentials through a throwaway login
     * presenter. The anonymous view adapts its callbacks: login dialogs become register errors,
     * and login success becomes register success.
     */
    public void registerStep2(String account, String pass) {
        new UserLoginPresenterImpl(new UserLoginModelVIew() {

            @Override
            public void showDialog(String info, CommonBoolCallback callback) {
                // The callback argument is dropped, so a login message is shown as a plain error
                // with no follow-up action.
                onError(info);
            }

            @Override
            public void onUserLoginSuccess(String account, String user_id, String token) {
                onRegisterSuccess(account, user_id, token);
            }


            // Left empty, so a login that would move to the remote-login screen produces no
            // callback to this presenter.
            @Override
            public void toRemoteLoginFragment(String userId, String token, String account, String phone, CommonBoolCallback callback) {

            }
        }, activity).startPassLogin(account, pass,true);
    }


    /**
     * May run on the caller's thread for validation errors or on the executor for server and login
     * errors.
     */
    @Override
    public void onError(String err) {
        modelView.showError(err);
    }

    @Override
    public void onRegisterSuccess(String account, String user_id, String token) {
        modelView.onRegisterAndLoginSuccess(account, user_id, token);
    }

    /**
     * Renders a dialog showing the account and password on the universal activity's UI thread,
     * captures it to a bitmap once it is laid out, closes it, and reports whether the save
     * succeeded. The report comes back on the executor, not the UI thread.
     */
    private void saveRapidView(final Context context, final String account, final String pass, final CommonBoolCallback callback) {
        ((Activity) CommonStatus.getInstance().getUniversalContext()).runOnUiThread(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                //自定义布局
                final LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "rapid_user_info_dialog"), null);
                ImageView image = contentView.findViewById(MResource.getIdByName(context, "id", "rapidView_image"));
                // Sizes scale from universalFloat: with 1000, the image is 400 by 200 and the
                // dialog window is 750 by 600.
                image.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.4).intValue();
                image.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.2).intValue();

                TextView accountView = contentView.findViewById(MResource.getIdByName(context, "id", "rapidView_account"));
                accountView.setText(context.getResources().getString(MResource.getIdByName(context, "string", "accountII")) + account);
                accountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(18));
                TextView passView = contentView.findViewById(MResource.getIdByName(context, "id", "rapidView_pass"));
                passView.setText(context.getResources().getString(MResource.getIdByName(context, "string", "passII")) + pass);
                passView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));

                // The image comes from the init mapper's bitmap, so that mapper must already be
                // loaded before registration succeeds.
                image.setImageBitmap(CommonStatus.getInstance().getInitMapper().getHttpBitmap());

                // The dialog is built with two false flags and is shown before its window size is
                // set, since setLayout acts on the window of a shown dialog.
                final CommonDialog commonDialog = new CommonDialog(context, contentView, false, false);
                commonDialog.show();
                WindowManager wm =(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                assert wm != null;
                wm.getDefaultDisplay().getMetrics(dm);//获取分辨率

                int width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.75).intValue();
                int height =Double.valueOf(CommonStatus.getInstance().universalFloat * 0.6).intValue();
                commonDialog.getWindow().setLayout(width, height);
                // Posting to the content view delays the capture until after the view has been
                // measured and drawn; capturing right away could produce an empty bitmap.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean isSave = new SaveBitMap().SaveBitmapFromView(contentView, (Activity) CommonStatus.getInstance().getUniversalContext());
                        // The dialog is cancelled only after the capture, so it stays visible just
                        // long enough to be drawn.
                        commonDialog.cancel();
                        // Moves the result back onto the executor so the caller's follow-up, the
                        // notice and the login, runs off the UI thread just as the request did.
                        CommonStatus.getInstance().singleThreadExecutor.execute(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.callback(isSave);
                                    }
                                }
                        );
                    }
                });
            }
        });
    }
}
