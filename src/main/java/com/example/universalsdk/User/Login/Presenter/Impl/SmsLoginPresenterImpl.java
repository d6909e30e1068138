/*
 * Drives phone-number-and-code login for the view. startSmsLogin first checks storage permission,
 * then runs validation and the network calls as one task on the CommonStatus single-thread
 * executor. A successful code check passes through commonLoginStep2, which saves the account and
 * may detour through the view's remote-login screen. It then reaches commonLoginStep3, which
 * fetches the profile and writes the logged-in state into the CommonStatus singleton. The
 * presenter is its own OnLoginFinishedListener, so results reach the view through onError or
 * onSuccess.
 */
package com.example.universalsdk.User.Login.Presenter.Impl;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.CommonBoolCallback;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Login.Mapper.SmsLoginMapper;
import com.example.universalsdk.User.Login.Mapper.UserPhoneMapper;
import com.example.universalsdk.User.Login.Model.Impl.LoginModelImpl;
import com.example.universalsdk.User.Login.Model.LoginModel;
import com.example.universalsdk.User.Login.Presenter.OnLoginFinishedListener;
import com.example.universalsdk.User.Login.Presenter.SmsLoginPresenter;
import com.example.universalsdk.User.Login.ViewModel.SmsLoginModelView;
import com.example.universalsdk.Utils.SaveInfoAfterPermissionUtils;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.Utils.VerifyStringUtils;

public class SmsLoginPresenterImpl implements SmsLoginPresenter, OnLoginFinishedListener {

  /**
   * View that receives error messages, the success result and the remote-login handoff.
   */
  private final SmsLoginModelView smsLoginView;
  private final Activity activity;
  /**
   * One LoginModelImpl per presenter, shared by every network step below.
   */
  private final LoginModel loginModel;

  public SmsLoginPresenterImpl(SmsLoginModelView smsLoginView, Activity activity) {
    this.smsLoginView = smsLoginView;
    this.activity = activity;
    loginModel = new LoginModelImpl();
  }

  @Override
  public void onError(final String error) {
    activity.runOnUiThread(
        new Runnable() {
          public void run() {
            smsLoginView.showLoginError(error);
          }
        });
  }

  @Override
  public void onSuccess(String account, String user_id, String token) {
    smsLoginView.onSmsLoginSuccess(account, user_id, token);
  }

  @Override
  public void startSmsLogin(final String phone, final String code) {
    //检查读写SD卡权限
    String[] PERMISSIONS =
        new String[] {
          android.Manifest.permission.READ_EXTERNAL_STORAGE,
          android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
    // Only WRITE_EXTERNAL_STORAGE decides the branch, although both permissions are requested. A
    // missing grant leads to a request only while isFirstPermission is true; otherwise login goes
    // ahead without it.
    int readPermission =
        ContextCompat.checkSelfPermission(
            CommonStatus.getInstance().universalContext,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (readPermission != PackageManager.PERMISSION_GRANTED
        && SaveInfoUtils.getInstance().isFirstPermission()) {
      // Login is deferred into a callback held by SaveInfoAfterPermissionUtils and runs when that
      // utility fires it; the callback's data and message are ignored.
      SaveInfoAfterPermissionUtils.getInstance()
          .setCallback(
              new CommonCallback() {
                @Override
                public void callback(String data, String message) {
                  smsLogin(phone, code, SmsLoginPresenterImpl.this, activity);
                }
              });
      ActivityCompat.requestPermissions(activity, PERMISSIONS, CommonStatus.getInstance().storePermission);
    } else {
      // Permission is already granted, or this is not the first ask, so login starts at once.
      smsLogin(phone, code, SmsLoginPresenterImpl.this, activity);
    }
  }

  /** 短信登陆 */
  private void smsLogin(
      final String phone, final String code, final OnLoginFinishedListener listener, final Activity activity) {
    // Validation and both network calls run on the shared single-thread executor, which keeps the
    // blocking model calls off the UI thread and queues logins behind other tasks submitted there.
    CommonStatus.getInstance().singleThreadExecutor.execute(
        new Runnable() {
          public void run() {
            // verifyPhone returns an error text for a bad number and null for a good one, so null
            // means the check passed.
            String phoneV = VerifyStringUtils.verifyPhone(phone);
            if (null != phoneV) {
              listener.onError(phoneV);
            } else if (code.length() != 6) {
              listener.onError(
                  activity.getResources().getString(MResource.getIdByName(activity, "string", "notice_rightCode")));

            } else {
              SmsLoginMapper response =
                  loginModel.getSmsLoginMapper(phone, code, activity.getResources().getString(MResource.getIdByName(activity, "string", "version")));
              // A status of 1 is the only success value; any other status shows the server's
              // return_msg.
              if (response.getStatus() != 1) {
                listener.onError(response.getReturn_msg());
              } else {
                // The phone number becomes the account, and the password saved later comes from
                // the server response, not from the user.
                commonLoginStep2(
                    phone,
                    response.getUser_id(),
                    response.getPassword(),
                    response.getToken(),
                    listener);
              }
            }
          }
        });
  }

  /*
  根据登陆返回的user_id选择，下一步是显示远程登陆界面、还是进入通用登陆第三步
  */
  private void commonLoginStep2(
      final String account,
      final String user_id,
      String pass,
      final String token,
      final OnLoginFinishedListener listener) {
    // Account and password are stored before any branching, so they are saved even if the profile
    // fetch in step three fails.
    SaveInfoUtils.getInstance().SaveAccountInfo(account, pass);
    // The remote-login screen is considered only when the init config's verification_status is
    // nonzero and isRemoteLogin is true for this user_id; every other case goes straight to step
    // three.
    if (CommonStatus.getInstance().getInitMapper().getVerification_status() != 0) {
      if (SaveInfoUtils.getInstance().isRemoteLogin(user_id)) {
        UserPhoneMapper userPhoneMapper = loginModel.getUserPhone(user_id);
        // The view takes over here. Step three resumes only from its callback, and the boolean
        // passed to that callback is not examined.
        smsLoginView.toRemoteLoginFragment(
            user_id,
            token,
            userPhoneMapper.getAccount(),
            userPhoneMapper.getPhone(),
            new CommonBoolCallback() {
              @Override
              public void callback(boolean isSuccess) {
                commonLoginStep3(user_id, account, token, listener);
              }
            });
      } else {
        commonLoginStep3(user_id, account, token, listener);
      }
    } else {
      commonLoginStep3(user_id, account, token, listener);
    }
  }

  /** 通用登陆第三步 利用获得的user_id、account去获取用户个人信息 */
  public void commonLoginStep3(String user_id, final String account, final String token, final OnLoginFinishedListener listener) {
    UserInfoMapper userInfoMapper = loginModel.getUserInfo(user_id, account);
    if (userInfoMapper.getStatus() != 1) {
      listener.onError(userInfoMapper.getReturn_msg());
    } else {
      // setUserInfo must come before getUserInfo().setId so that the id is set on the newly stored
      // profile; the login's user_id replaces whatever id the profile carried.
      CommonStatus.getInstance().setUserInfo(userInfoMapper);
      CommonStatus.getInstance().getUserInfo().setId(user_id);
      CommonStatus.getInstance().setHasLogin(true);
      CommonStatus.getInstance().mainAccount = account;
      CommonStatus.getInstance().mainUserId = user_id;
      CommonStatus.getInstance().setUserToken(token);
      // Success is reported only after all global login state is set, so the listener can read
      // CommonStatus.
      listener.onSuccess(account, user_id, token);
    }
  }
}
