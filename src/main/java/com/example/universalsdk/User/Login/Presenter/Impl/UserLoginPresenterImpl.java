/*
 * Drives account-and-password login and one-tap rapid login for the view. startPassLogin, and the
 * first-time branch of startRapidLogin, check storage permission before queuing work on the
 * CommonStatus single-thread executor. Password login checks the fields and calls the model. It
 * then goes through commonLoginStep2, which saves the account and may detour through the
 * remote-login screen, and commonLoginStep3, which fetches the profile and fills the CommonStatus
 * singleton. Rapid login asks the server for a generated account and hands it to a
 * UserRegisterPresenterImpl, whose view callbacks are routed back into this presenter.
 */
package com.example.universalsdk.User.Login.Presenter.Impl;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.CommonBoolCallback;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Login.Mapper.AccountLoginMapper;
import com.example.universalsdk.User.Login.Mapper.RapidLoginMapper;
import com.example.universalsdk.User.Login.Mapper.UserPhoneMapper;
import com.example.universalsdk.User.Login.Model.Impl.LoginModelImpl;
import com.example.universalsdk.User.Login.Model.LoginModel;
import com.example.universalsdk.User.Login.Presenter.OnLoginFinishedListener;
import com.example.universalsdk.User.Login.Presenter.UserLoginPresenter;
import com.example.universalsdk.User.Login.ViewModel.UserLoginModelVIew;
import com.example.universalsdk.User.Register.Presenter.Impl.UserRegisterPresenterImpl;
import com.example.universalsdk.User.Register.ViewModel.RegisterModelView;
import com.example.universalsdk.Utils.SaveInfoAfterPermissionUtils;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

/** 用户登陆 Presenter */
public class UserLoginPresenterImpl implements UserLoginPresenter, OnLoginFinishedListener {

  /**
   * Created in the constructor and shared by all network calls made by this presenter.
   */
  private final LoginModel loginModel;
  private final UserLoginModelVIew userLoginModelVIew;
  /**
   * Used for string resources, runOnUiThread and permission requests.
   */
  private final Activity activity;

  public UserLoginPresenterImpl(UserLoginModelVIew userLoginModelVIew, Activity activity) {
    this.loginModel = new LoginModelImpl();
    this.userLoginModelVIew = userLoginModelVIew;
    this.activity = activity;
  }

  @Override
  public void startPassLogin(final String account, final String pass, final boolean isRegister) {
    //检查读写SD卡权限
    String[] PERMISSIONS =
        new String[] {
          android.Manifest.permission.READ_EXTERNAL_STORAGE,
          android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
    // Only WRITE_EXTERNAL_STORAGE decides the branch. A missing grant leads to a permission
    // request only while isFirstPermission is true; otherwise login proceeds directly.
    int readPermission =
        ContextCompat.checkSelfPermission(
            CommonStatus.getInstance().universalContext,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (readPermission != PackageManager.PERMISSION_GRANTED
        && SaveInfoUtils.getInstance().isFirstPermission()) {
      // Login is parked in the SaveInfoAfterPermissionUtils callback and runs when that utility
      // fires it, with the same account, password and isRegister values captured here.
      SaveInfoAfterPermissionUtils.getInstance()
          .setCallback(
              new CommonCallback() {
                @Override
                public void callback(String data, String message) {
                  userLogin(account, pass, isRegister, UserLoginPresenterImpl.this);
                }
              });
      ActivityCompat.requestPermissions(activity, PERMISSIONS, CommonStatus.getInstance().storePermission);
    } else {
      userLogin(account, pass, isRegister, UserLoginPresenterImpl.this);
    }
  }

  @Override
  public void startRapidLogin() {
    // The rapid path, which creates a new account, is taken when no accounts are stored or when
    // isFirstApp is set. Otherwise the first stored account is reused through the password flow.
    if (CommonStatus.getInstance().getAccountsList().size() <= 0 || CommonStatus.getInstance().isFirstApp) {
      //检查读写SD卡权限
      String[] PERMISSIONS =
          new String[] {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
          };
      // This is the same permission check as in startPassLogin, but what runs afterwards is
      // rapidLogin.
      int readPermission =
          ContextCompat.checkSelfPermission(
              CommonStatus.getInstance().universalContext,
              android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
      if (readPermission != PackageManager.PERMISSION_GRANTED
          && SaveInfoUtils.getInstance().isFirstPermission()) {
        SaveInfoAfterPermissionUtils.getInstance()
            .setCallback(
                new CommonCallback() {
                  @Override
                  public void callback(String data, String message) {
                    rapidLogin(activity, UserLoginPresenterImpl.this);
                  }
                });
        ActivityCompat.requestPermissions(activity, PERMISSIONS, CommonStatus.getInstance().storePermission);
      } else {
        rapidLogin(activity, UserLoginPresenterImpl.this);
      }
    } else {
      // Any exception thrown while reading the first stored account or starting its login is
      // dropped, so no error reaches the view from this branch.
      try {
        // isRegister is false here, so SaveRemoteLogin is not called for a stored account.
        startPassLogin(
            CommonStatus.getInstance().getAccountsList().get(0).getUsername(),
            CommonStatus.getInstance().getAccountsList().get(0).getPassword(),
            false);
      } catch (Exception ignored) {
      }
    }
  }

  @Override
  public void onError(final String error) {
    // Errors arrive from the executor thread, so the dialog is shown on the UI thread, with no
    // click callback.
    activity.runOnUiThread(
        new Runnable() {
          public void run() {
            userLoginModelVIew.showDialog(error, null);
          }
        });
  }

  @Override
  public void onSuccess(String account, String user_id, String token) {
    // The view is called on the caller's thread, which is not switched to the UI thread as it is
    // in onError.
    userLoginModelVIew.onUserLoginSuccess(account, user_id, token);
  }

  private void userLogin(
      final String user, final String pass, final Boolean isRegister, final OnLoginFinishedListener listener) {
    CommonStatus.getInstance().singleThreadExecutor.execute(
        new Runnable() {
          public void run() {
            // TextUtils.isEmpty treats null and "" alike. The account is checked first, so when
            // both fields are empty only the account message appears.
            if (TextUtils.isEmpty(user)) {
              listener.onError(
                  activity
                      .getResources()
                      .getString(MResource.getIdByName(activity, "string", "notice_rightDigitAccount")));
            } else if (TextUtils.isEmpty(pass)) {
              listener.onError(
                  activity
                      .getResources()
                      .getString(MResource.getIdByName(activity, "string", "notice_rightDigitPass")));
            } else {
              AccountLoginMapper response = loginModel.getAccountLoginMapper(user, pass, activity.getResources().getString(MResource.getIdByName(activity, "string", "version")));
              // A status of 1 is the only success value; anything else shows the server's
              // return_msg.
              if (response.getStatus() != 1) {
                listener.onError(response.getReturn_msg());
              } else {
                // For a login right after registration, SaveRemoteLogin records the user_id before
                // commonLoginStep2 asks isRemoteLogin about the same id.
                if (isRegister) {
                  SaveInfoUtils.getInstance().SaveRemoteLogin(response.getUser_id());
                }
                commonLoginStep2(user, response.getUser_id(), pass, response.getToken(), listener);
              }
            }
          }
        });
  }

  /** 极速登陆：自动注册一个账号，在注册成功的回调之后完成登陆。 */
  private void rapidLogin(final Activity activity, final OnLoginFinishedListener listener) {
    // The generated-account request and the registration start both run on the executor, not on
    // the UI thread.
    CommonStatus.getInstance().singleThreadExecutor.execute(
        new Runnable() {
          public void run() {
            // The response supplies a generated account and password, which feed the registration
            // below.
            RapidLoginMapper response = loginModel.getRapidLoginMapper();
            if (response.getStatus() != 1) {
              listener.onError(response.getReturn_msg());
            } else {
              // A fresh register presenter is built for each rapid login. The anonymous
              // RegisterModelView adapts its three callbacks onto this presenter's error path,
              // dialog and success path.
              new UserRegisterPresenterImpl(
                      activity,
                      new RegisterModelView() {
                        @Override
                        public void showError(String err) {
                          // This goes through this presenter's onError, which moves the message
                          // onto the UI thread.
                          onError(err);
                        }

                        @Override
                        public void showSavePictureDialog(final CommonBoolCallback onClick) {
                          // The register presenter may call this from a background thread, so the
                          // dialog is posted to the UI thread and onClick is passed to it
                          // unchanged.
                          activity.runOnUiThread(
                              new Runnable() {
                                public void run() {
                                  userLoginModelVIew.showDialog(
                                      activity
                                          .getResources()
                                          .getString(MResource.getIdByName(activity, "string", "notice_saveMap")),
                                      onClick);
                                }
                              });
                        }

                        @Override
                        public void onRegisterAndLoginSuccess(String account, String user_id, String token) {
                          // A successful registration-plus-login is reported through the same
                          // onSuccess that password login uses.
                          onSuccess(account, user_id, token);
                        }
                      })
                  .startAccountRegister(
                      response.getAccount(), response.getPassword(), CommonStatus.getInstance().shareUserId, String.valueOf(Build.VERSION.RELEASE));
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
    // Account and password are saved before any branching, so they persist even if fetching the
    // profile later fails.
    SaveInfoUtils.getInstance().SaveAccountInfo(account, pass);
    // The remote-login screen applies only when the init config's verification_status is nonzero
    // and isRemoteLogin holds for this user_id; otherwise the flow goes straight to step three.
    if (CommonStatus.getInstance().getInitMapper().getVerification_status() != 0) {
      if (SaveInfoUtils.getInstance().isRemoteLogin(user_id)) {
        UserPhoneMapper userPhoneMapper = loginModel.getUserPhone(user_id);
        // The view takes over; step three continues only from its callback, whatever boolean that
        // callback receives.
        userLoginModelVIew.toRemoteLoginFragment(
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
  public void commonLoginStep3(
      String user_id, final String account, final String token, final OnLoginFinishedListener listener) {
    // This runs on the calling thread, either the executor thread or the thread that fires the
    // remote-login callback.
    UserInfoMapper userInfoMapper = loginModel.getUserInfo(user_id, account);
    if (userInfoMapper.getStatus() != 1) {
      listener.onError(userInfoMapper.getReturn_msg());
    } else {
      // The profile must be stored before getUserInfo().setId, so that the login's user_id is
      // written onto this new profile object.
      CommonStatus.getInstance().setUserInfo(userInfoMapper);
      CommonStatus.getInstance().getUserInfo().setId(user_id);
      CommonStatus.getInstance().setHasLogin(true);
      CommonStatus.getInstance().mainAccount = account;
      CommonStatus.getInstance().mainUserId = user_id;
      CommonStatus.getInstance().setUserToken(token);
      // Success is signalled only after the token, account, user id and login flag are all in
      // CommonStatus.
      listener.onSuccess(account, user_id, token);
    }
  }
}
