/*
 * Shows a short countdown, then logs in with the account and password passed in the fragment
 * arguments unless the user picks another account first. onCreate reads the arguments and creates
 * a presenter that reports back through the UserLoginModelVIew methods implemented here.
 * onCreateView builds the layout, starts a spinning image and a three-second timer, and when the
 * timer finishes it hides the layout and starts the password login on the shared executor, off the
 * UI thread. The success and remote-login callbacks post their UI work through runOnUiThread.
 * onDestroy cancels the timer and the animation.
 */
package com.example.universalsdk.User.Login.UI;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonBoolCallback;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.Controller.SubAccountOutController;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.User.Login.Presenter.Impl.UserLoginPresenterImpl;
import com.example.universalsdk.User.Login.Presenter.UserLoginPresenter;
import com.example.universalsdk.User.Login.ViewModel.UserLoginModelVIew;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

import java.util.Objects;

public class AutoLoginFragment extends Fragment implements UserLoginModelVIew {

    /**
     * Created in onCreateView and cancelled in onDestroy, so the login does not start after the
     * fragment is destroyed.
     */
    private CountDownTimer timer;
    private UserLoginPresenter presenter;
    /**
     * Both credentials come from the "account" and "pass" arguments and stay null when no
     * arguments were supplied.
     */
    private String account;
    private String pass;
    /**
     * Hidden in onFinish once the countdown ends and the login starts.
     */
    private View autoLayout;
    /**
     * Updated on every timer tick with the seconds left.
     */
    private TextView timeText;
    private ObjectAnimator objectAnimator;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter gets this fragment as its view, so login results come back through
        // showDialog, onUserLoginSuccess and toRemoteLoginFragment below.
        presenter = new UserLoginPresenterImpl(this, getActivity());
        if (getArguments() != null) {
            account = getArguments().getString("account");
            pass = getArguments().getString("pass");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_auto_login_view"), container, false);
        setLayout(view);
        setImage(view);
        setTextLayout(view);
        setButtonLayout(view);
        // Counts down 3000 ms in 1000 ms steps, and onFinish runs when the time is up.
        timer = new CountDownTimer(3000, 1000) {
            @SuppressLint("SetTextI18n")
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onTick(long millisUntilFinished) {
                // Integer division truncates the remaining time, e.g. 2400 ms left shows 2
                // followed by the secondLogin string.
                timeText.setText(millisUntilFinished / 1000 + Objects.requireNonNull(getContext()).getResources().getString(MResource.getIdByName(getContext(), "string", "secondLogin")));
            }

            public void onFinish() {
                autoLayout.setVisibility(View.GONE);
                // The login is handed to the shared executor so that it does not run on the UI
                // thread that calls onFinish.
                CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        presenter.startPassLogin(account, pass, false);
                    }
                });
            }
        }.start();
        return view;
    }

    private void setLayout(View view) {
        autoLayout = view.findViewById(MResource.getIdByName(getContext(), "id", "autoLogin_layout"));
        // Sizes come from universalFloat: with a value of 1000 the height is 150 px and the left
        // and right padding are 50 px each, and intValue drops any fraction.
        autoLayout.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.15).intValue();
        autoLayout.setPadding(Double.valueOf(CommonStatus.getInstance().universalFloat * 0.05).intValue(), 0, Double.valueOf(CommonStatus.getInstance().universalFloat * 0.05).intValue(), 0);
    }
    public void setImage(View view) {
        View autoImage = view.findViewById(MResource.getIdByName(getContext(), "id", "autoLogin_image"));
        autoImage.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.12).intValue();
        autoImage.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.12).intValue();
        // Rotates the image from 0 to 360 degrees every 1500 ms at a constant linear speed. With
        // an infinite repeat count and RESTART, each cycle starts again from 0, so it spins until
        // it is cancelled.
        objectAnimator = ObjectAnimator.ofFloat(autoImage, "rotation", 0, 360);
        objectAnimator.setDuration(1500);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator.start();
    }

    private void setTextLayout(View view) {
        TextView accountText = (TextView)view.findViewById(MResource.getIdByName(getContext(), "id", "autoLogin_accountText"));
        // Shows the account that is about to be logged in.
        accountText.setText(account);
        accountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(14));
        timeText = (TextView)view.findViewById(MResource.getIdByName(getContext(), "id", "autoLogin_timeText"));
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(14));
    }

    private void setButtonLayout(View view) {
        Button changeButton = (Button)view.findViewById(MResource.getIdByName(getContext(), "id", "autoLogin_changeAccountButton"));
        changeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(14));
        // Lets the user leave the automatic login by asking the activity to switch to the base
        // login screen.
        changeButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                ((UniversalActivity) Objects.requireNonNull(getActivity())).autoLoginToBaseLogin();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreateView never ran, so no timer was created.
        if (timer != null) {
            timer.cancel();
        }
        if (objectAnimator.isRunning()) {
            objectAnimator.cancel();
            objectAnimator = null;
        }
    }

    @Override
    public void showDialog(String info, final CommonBoolCallback callback) {
        // When the notice is dismissed, a caller-supplied callback gets true. With no callback,
        // the activity returns to the base login screen on the UI thread. If the fragment is
        // detached, getActivity() is null and the exception is caught and ignored.
        NoticeDialog.getInstance().showDialog(getContext(), info, new CommonCallback() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void callback(String status, String msg) {
                if (callback != null) {
                    callback.callback(true);
                }else {
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((UniversalActivity) Objects.requireNonNull(getActivity())).autoLoginToBaseLogin();
                            }
                        });
                    }catch (Exception e) {

                    }
                }
            }
        });

    }

    @Override
    public void onUserLoginSuccess(final String account, final String user_id, final String token) {
        // On success the activity closes with a fade transition, and the sub-account flow starts
        // with the returned account, user id and token.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getActivity().finish();
                getActivity().overridePendingTransition(MResource.getIdByName(getActivity(), "anim", "fade_in"), MResource.getIdByName(getActivity(), "anim", "fade_out"));
                new SubAccountOutController().startSubAccountLoginLogic(account, user_id, token);
            }
        });
    }

    @Override
    public void toRemoteLoginFragment(final String userId, final String token, final String account, final String phone, final CommonBoolCallback callback) {

        // A null, empty or whitespace-only phone counts as missing.
        if (phone == null || phone.trim().length() == 0) {
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // With no phone, a notice is shown. After it is dismissed, the
                            // remote-login mark for userId is saved on the executor and the
                            // callback then gets true.
                            NoticeDialog.getInstance().showDialog(getContext(), getContext().getResources().getString(MResource.getIdByName(getContext(), "string", "remoteLoginNoPhone")), new CommonCallback() {
                                @Override
                                public void callback(String status, String msg) {
                                    CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            SaveInfoUtils.getInstance().SaveRemoteLogin(userId);
                                            callback.callback(true);
                                        }
                                    });
                                }
                            });
                        }
                    }
            );
        }else {
            // With a phone, the activity switches to the remote-login view and receives the user
            // id, token, account and phone.
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            ((UniversalActivity) getActivity()).autoLoginViewToRemoteLogin(userId, token, account, phone);
                        }
                    }
            );
        }
    }

}
