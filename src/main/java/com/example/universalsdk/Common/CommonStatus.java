/*
 * Holds process-wide SDK state in one lazily created instance: callers store login, payment and
 * verify callbacks, the page to show next, the logged-in user, token and saved accounts, and role
 * and server details, and other code reads them back through getInstance. The single-thread
 * executor gives callers a queue where background tasks run one at a time in submission order.
 * getTextSize and doToPx both read universalContext, so setUniversalContext must be called before
 * either, and getTextSize also scales by universalHeight.
 */
package com.example.universalsdk.Common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.example.universalsdk.Float.FloatWindowLayout;
import com.example.universalsdk.Float.View.FloatImage;
import com.example.universalsdk.InterFace.UniversalLoginCallback;
import com.example.universalsdk.InterFace.UniversalPaymentCallback;
import com.example.universalsdk.Juhe.View.JuHeAgeTips;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.init.Mapper.InitMapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommonStatus {
    /**
     * 通用参数
     */
    private static CommonStatus instance;
    //storage permission code
    public final int storePermission = 222;
    //main account's user id
    public String shareUserId = "";

    public String role_id = "";
    public String role_name = "";
    public String server_id = "";
    public String server_name = "";

    /**
     * Default version string; UniversalSDK.universalSDKSetJuHeVersion replaces it.
     */
    public String sdk_version = "3.8.0";

    //初始化是否成功
    public boolean isInitSuccess = false;
    private FloatWindowLayout floatView = null;

    public FloatWindowLayout getFloatView() {
        return floatView;
    }

    public void setFloatView(FloatWindowLayout floatView) {
        this.floatView = floatView;
    }
    //悬浮窗图片
    public FloatImage floatImage;
    //适龄提示
    public JuHeAgeTips tips;
    //子账户登录后，需要重新调用登录，下次直接进入选择子账户页面
    public boolean isSubAccountLogin;
    //主账户 登录账号
    public String mainAccount;
    //主账户登录返回userid
    public String mainUserId;
    //闪退判断，是否是第一次打开游戏
    public Boolean isFirstApp = false;
    //游戏是否游戏横屏
    public boolean isVertical;
    //调试模式
    public boolean isDebugMode;
    //是否游戏登录标记
    private Boolean HasLogin = false;

    public ArrayList<StoreUserInfoMapper> getAccountsList() {
        return accountsList;
    }

    public void setAccountsList(ArrayList<StoreUserInfoMapper> accountsList) {
        this.accountsList = accountsList;
    }

    /**
     * Starts as an empty list, not null, so size() checks work before any accounts are loaded; the
     * setter swaps in the caller's list reference.
     */
    private ArrayList<StoreUserInfoMapper> accountsList = new ArrayList<>();

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    //保存token
    private String userToken;
    //登录成功后保存用户信息
    private UserInfoMapper userInfo = null;


    public UniversalLoginCallback getVerifyIDCallback() {
        return verifyIDCallback;
    }

    public void setVerifyIDCallback(UniversalLoginCallback verifyIDCallback) {
        this.verifyIDCallback = verifyIDCallback;
    }

    private UniversalLoginCallback verifyIDCallback;

    public InitMapper getInitMapper() {
        return initMapper;
    }

    public void setInitMapper(InitMapper initMapper) {
        this.initMapper = initMapper;
    }

    private InitMapper initMapper;


    /**
     * Defaults to LoginPage; UniversalSDK sets the page before each start of UniversalActivity.
     */
    private EnumPage page = EnumPage.LoginPage;
    public String package_id;
    public String app_id;
    //单线程池，保证任务按提交顺序执行
    public final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    public UniversalPaymentCallback getPaymentCallback() {
        return paymentCallback;
    }

    public void setPaymentCallback(UniversalPaymentCallback paymentCallback) {
        this.paymentCallback = paymentCallback;
    }

    private UniversalPaymentCallback paymentCallback;

    public UniversalLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(UniversalLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    private UniversalLoginCallback loginCallback;

    public UserInfoMapper getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoMapper userInfo) {
        this.userInfo = userInfo;
    }

    public Boolean getHasLogin() {
        return HasLogin;
    }

    public void setHasLogin(Boolean login) {
        HasLogin = login;
    }

    /**
     * Float size in pixels, shared by every screen; 300 until setUniversalFloat changes it.
     */
    public int universalFloat = 300; //悬浮窗的实际大小，在各个界面始终保持不变
    // 渠道SDK开放的UniversalActivity宽高
    public int universalWidth = 300, universalHeight = 300;

    private CommonStatus() {

    }

    public int getUniversalFloat() {
        return universalFloat;
    }

    public EnumPage getPage() {
        return page;
    }

    public void setPage(EnumPage page) {
        this.page = page;
    }

    /**
     * Creates the instance on first call with no locking; every later call returns that same
     * object.
     */
    public static CommonStatus getInstance() {
        if (instance == null) {
            instance = new CommonStatus();
        }
        return instance;
    }

    public void setUniversalFloat(int universalFloat) {
        this.universalFloat = universalFloat;
    }

    /**
     * 通过分辨率计算文字字体字号
     *
     * @param originSize 文字大小
     */
    public int getTextSize(int originSize) {
        // Scales by screen height against a 615 base and by 2.45 over density, each ratio rounded
        // to two places, then truncates. Example: height 300, density 3, size 20: 300/615 gives
        // 0.49, 2.45/3 gives 0.82, 20×0.49×0.8×0.82 ≈ 6.43, returned as 6.
        WindowManager wm = (WindowManager) CommonStatus.getInstance().universalContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        float d = dm.density;
        double newSize = originSize * div(universalHeight, 615, 2) * 0.8 * div(2.45, d, 2);
        return (int) newSize;
    }

    // 当前UniversalActivity Context
    public Context universalContext;

    public Context getUniversalContext() {
        return universalContext;
    }

    public void setUniversalContext(Context universalContext) {
        this.universalContext = universalContext;
    }

    /**
     * 将dp单位的实数转换成为px单位的整数
     *
     * @param dpValue 实数
     */
    public int doToPx(Double dpValue) {
        // Adding 0.5 before intValue truncates rounds positive results half up, e.g. 10 dp at
        // density 2.75 is 27.5 + 0.5 = 28.0, giving 28. dpValue is unboxed, so it must not be
        // null.
        Float density = universalContext.getResources().getDisplayMetrics().density;
        BigDecimal b = new BigDecimal(String.valueOf((dpValue * density) + 0.5));
        return b.intValue();
    }

    /**
     * Clears only the login flag and user info; token, saved accounts, callbacks and role data
     * stay as they were.
     */
    public void logout() {
        HasLogin = false;
        userInfo = null;
    }

    public enum EnumPage {
        UpdatePage, LoginPage, RegisterPage, UserCenterPage, VerifyIdPage, PayPage, AutoLoginPage,SubAccountSystem
    }


    /**
     * 相对于divide方法，此方法优化了精度更高的除法运算
     *
     * @param dividend 被除数
     * @param divisor  除数
     * @param scale    需要精确的小数位数
     * @return 四舍五入后的商
     */
    private static double div(double dividend, double divisor, int scale) {
        // A negative scale is rejected before any division is tried.
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // Building from Double.toString keeps the decimal text (2.45 stays 2.45) instead of the
        // binary expansion of the double; a zero divisor makes divide throw ArithmeticException.
        BigDecimal b_dividend = new BigDecimal(Double.toString(dividend));
        BigDecimal b_divisor = new BigDecimal(Double.toString(divisor));
        // Rounds half up at the given scale, e.g. 300/615 = 0.4878… becomes 0.49 at scale 2.
        return b_dividend.divide(b_divisor, scale, BigDecimal.ROUND_HALF_UP).doubleValue();

    }
}
