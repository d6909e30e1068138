/*
 * Runs SDK start-up. startUniversalSDKInit first sets the shared context, screen-derived sizes,
 * server URL map and device id on the calling thread, then moves the rest onto CommonStatus's
 * single-thread executor. There it fills channel parameters into BuildParameters' local map,
 * optionally applies a Hume channel id, initializes UserInfoManager and posts the init request. A
 * failed status goes to failCallback. Otherwise the returned config is stored and drives the float
 * window, WeiXin setup, the clipboard share id and a one-time active request, and the run ends
 * either in successCallback or in launching UniversalActivity's update page on the UI thread.
 * State is shared through the CommonStatus, BuildParameters and SendHttp singletons, so readUrl
 * must run before any request is sent.
 */
package com.example.universalsdk.init.Controller;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.WindowManager;

import com.bytedance.hume.readapk.HumeSDK;
import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Float.FloatViewManager;
import com.example.universalsdk.Float.FloatWindowUtils;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.LoadUrlBitMap;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.Utils.UserInfoManager.UserInfoManager;
import com.example.universalsdk.Utils.cpInfo.FileUtil;
import com.example.universalsdk.WeiXin.Controller.WeiXinController;
import com.example.universalsdk.init.Mapper.InitMapper;
import com.example.universalsdk.init.Utils.DeviceInfo;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InitController {
    /**
     * 伪激活
     */
    private BaseMapper sendActiveRequest() {
        // Posts version code, UUID, device user name and system version to the "active" URL. On
        // any failure, request keeps its empty object, so Gson still returns a BaseMapper built
        // from "{}"; the only caller ignores the result.
        final DeviceInfo deviceInfo = new DeviceInfo();
        JSONObject request = new JSONObject();
        try {

            request = SendHttp.getInstance().startPost(
                    SendHttp.getInstance().getUrlMap().get("active"),
                    BuildParameters.getInstance().startBuild(
                            new HashMap<String, String>() {{
                                put("version_game", String.valueOf(CommonStatus.getInstance().universalContext.getPackageManager().
                                        getPackageInfo(CommonStatus.getInstance().universalContext.getPackageName(), 0).versionCode));
                                put("uuid", deviceInfo.getUUID());
                                put("device_user_name", deviceInfo.getDeviseUserName());
                                put("version", deviceInfo.getSystemVersion());
                            }}
                    )
            );

        } catch (
                Exception e) {

            Log.v("yzh", e.getMessage());

        }

        return (new Gson()).fromJson(request.toString(), BaseMapper.class);

    }


    /**
     * 读取粘贴板中分享者的用户id
     */
    private void getClipboardContentForShare(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            // context must be an Activity, since it is cast before this task is posted and that
            // cast is outside the try.
            @Override
            public void run() {
                try {
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    assert cm != null;
                    ClipData data = cm.getPrimaryClip();
                    if (data != null) {
                        ClipData.Item item = data.getItemAt(0);
                        if (item != null) {
                            // Only the first clip item is read, and it must be JSON; text
                            // {"user_id":"123"} sets shareUserId to "123", while a numeric 123
                            // comes back from Gson as a Double and becomes "123.0". Non-JSON text
                            // or a clip with no text throws inside the try and is ignored, leaving
                            // shareUserId unchanged.
                            String info = item.getText().toString();
                            if (info != null) {
                                Log.v("yzh", "粘贴板信息:" + info);
                                HashMap map = new Gson().fromJson(info, HashMap.class);
                                if (map.containsKey("user_id")) {
                                    CommonStatus.getInstance().shareUserId = map.get("user_id").toString();
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }


    /**
     * 设置横竖屏
     */
    private void setScreenInfo(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        assert wm != null;
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.density;
        // Sizes are worked out in dp. For example, 1080x2340 px at density 3 gives 360x780 dp,
        // which is portrait; 780/2 = 390 > 360, so the float size is doToPx(306), and the panel is
        // doToPx(304.56) wide and doToPx(304.56*0.97) high.
        int screenWidth = (int) (width / density);// 屏幕宽度
        int screenHeight = (int) (height / density);// 屏幕高度
        //竖屏
        if (screenHeight > screenWidth) {
            CommonStatus.getInstance().isVertical = true;
            // screenHeight / 2 is integer division; the float size is 85% of the smaller of width
            // and half the height.
            if (screenHeight / 2 > screenWidth) {
                CommonStatus.getInstance().setUniversalFloat(CommonStatus.getInstance().doToPx(screenWidth * 0.85));
            } else {
                CommonStatus.getInstance().setUniversalFloat(CommonStatus.getInstance().doToPx(screenHeight / 2 * 0.85));
            }
            // In portrait, the panel size comes from the width only: 84.6% of it wide and 97% of
            // that high.
            CommonStatus.getInstance().universalWidth = CommonStatus.getInstance().doToPx(screenWidth * 0.846);
            CommonStatus.getInstance().universalHeight = CommonStatus.getInstance().doToPx(screenWidth * 0.846 * 0.97);
            //横屏
        } else {
            // Equal width and height fall into this landscape branch. The float size is 85% of the
            // smaller of height and half the width, and the panel is 82% of the height tall and
            // 1.035 times that wide.
            if (screenWidth / 2 > screenHeight) {
                CommonStatus.getInstance().setUniversalFloat(CommonStatus.getInstance().doToPx(screenHeight * 0.85));
            } else {
                CommonStatus.getInstance().setUniversalFloat(CommonStatus.getInstance().doToPx(screenWidth / 2 * 0.85));
            }
            CommonStatus.getInstance().universalHeight = CommonStatus.getInstance().doToPx(screenHeight * 0.82);
            CommonStatus.getInstance().universalWidth = CommonStatus.getInstance().doToPx(screenHeight * 0.82 * 1.035);
        }

    }

    /**
     * 读取url
     *
     * @param context
     */
    private void readUrl(Context context) {
        //读取url
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        // Concatenates the asset's lines with no separators; a missing asset is only logged,
        // leaving an empty string that getMap turns into an empty map.
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open("universalSDKURL.json")))) {

            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("yzh", e.getMessage());
        }
        HashMap<String, String> map = getMap(stringBuilder.toString());
        // isDebug must be present in the asset, or equals is called on null. Only the exact string
        // "false" selects the production hosts, with CommonStatus.app_id spliced into each. Any
        // other value turns on debug mode and uses one debug host for both entries.
        if (map.get("isDebug").equals("false")) {
            map.put("domain", "https://sdk" + CommonStatus.getInstance().app_id + ".primary.example/sdk.php/");
            map.put("subDomain", "https://sdk" + CommonStatus.getInstance().app_id + ".secondary.example/sdk.php/");
        } else {
            CommonStatus.getInstance().isDebugMode = true;
            map.put("domain", "http://sdk-debug.example/sdk.php/");
            map.put("subDomain", "http://sdk-debug.example/sdk.php/");

        }

        // The stored map is where sendActiveRequest and getInitRequest look up "active" and
        // "init", so those keys come only from the asset.
        SendHttp.getInstance().setUrlMap(map);
    }

    /**
     * getUrlMap
     *
     * @param jsonString url配置json
     */

    private HashMap<String, String> getMap(String jsonString) {
        JSONObject jsonObject;
        HashMap<String, String> valueMap = new HashMap<>();
        try {
            // Each value is cast to String. A number or boolean value throws, and the catch
            // returns only the keys copied up to that point; invalid JSON yields an empty map.
            jsonObject = new JSONObject(jsonString);
            Iterator<String> keyIter = jsonObject.keys();
            String key;
            Object value;
            while (keyIter.hasNext()) {
                key = keyIter.next();
                value = jsonObject.get(key);
                valueMap.put(key, (String) value);
            }
        } catch (Exception ignored) {

        }
        return valueMap;
    }


    /**
     * 读取万能盒子Xml配置，获取是否开启Hume渠道
     *
     * @param context
     */
    public String getIsHumeId(Context context) {
        String code = null;
        try (InputStream is = context.getAssets().open("channel_config.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            int event = parser.getEventType();
            // Walks the whole document, so if Channel_WanNengHume appears more than once, the last
            // one's text wins. The result is null when the tag is absent or the asset cannot be
            // opened or parsed; the caller acts only on the exact text "true".
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("Channel_WanNengHume")) {
                            code = parser.nextText();
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            code = null;
        }
        return code;
    }

    /**
     * 获取设备id
     */
    private static String getDeviceId(Context context) {
        // A stored id is reused across launches, so the lookups below run only when none, or an
        // empty one, is stored. Without READ_PHONE_STATE the ANDROID_ID setting is used; with it,
        // the telephony device id is tried first, and an exception or a null result falls back to
        // ANDROID_ID. Whatever results, even null, is stored and returned.
        String deviceIdLocal = SaveInfoUtils.getInstance().getDeviceId();
        if (deviceIdLocal == null) {
            String deviceIdStorage = null;
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                deviceIdStorage = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                SaveInfoUtils.getInstance().setDeviceId(deviceIdStorage);
            } else {
                TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    assert TelephonyMgr != null;
                    deviceIdStorage = TelephonyMgr.getDeviceId();
                } catch (Exception ignored) {

                }
                if (deviceIdStorage == null) {
                    deviceIdStorage = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                SaveInfoUtils.getInstance().setDeviceId(deviceIdStorage);
            }
            return deviceIdStorage;
        } else {
            return deviceIdLocal;
        }
    }


    private void getMchProperties() {
        HashMap<String, String> localMap = BuildParameters.getInstance().getLocalMap();
        FileUtil fu = new FileUtil();
        String game_appid = fu.getGameAppid();
        String game_id = fu.getGameId();
        String game_name = fu.getGameName();
        String promote_account = fu.getPromoteAccount();
        String promote_id = fu.getPromoteId();
        // Only non-empty values from FileUtil overwrite localMap entries, so keys already in the
        // map keep their values when the file supplies nothing. A promote_id set here can later be
        // replaced by getHumeInfo, which runs after this.
        if (!TextUtils.isEmpty(game_appid)) {
            localMap.put("game_appid", game_appid);
        }
        if (!TextUtils.isEmpty(game_id)) {
            localMap.put("game_id", game_id);
        }
        if (!TextUtils.isEmpty(game_name)) {
            localMap.put("game_name", game_name);
        }
        if (!TextUtils.isEmpty(promote_account)) {
            localMap.put("promote_account", promote_account);
        }
        if (!TextUtils.isEmpty(promote_id)) {
            localMap.put("promote_id", promote_id);
        }


    }


    /**
     * 请求初始化配置
     */
    private InitMapper getInitRequest() {
        JSONObject request = new JSONObject();
        try {

            // Sends the host app's versionCode to the "init" URL. Any exception, including a
            // failed version lookup, is swallowed and request stays an empty object, so Gson
            // builds an InitMapper from "{}".
            request = SendHttp.getInstance().startPost(
                    SendHttp.getInstance().getUrlMap().get("init"),
                    BuildParameters.getInstance().startBuild(
                            new HashMap<String, String>() {{
                                put("version", String.valueOf(CommonStatus.getInstance().universalContext.getPackageManager().
                                        getPackageInfo(CommonStatus.getInstance().universalContext.getPackageName(), 0).versionCode));
                            }}
                    )
            );
        } catch (Exception ignored) {


        }

        return (new Gson()).fromJson(request.toString(), InitMapper.class);

    }

    /**
     * 获取万能盒子的信息
     */

    private void getHumeInfo(Context context) {
        String id = HumeSDK.getChannel(context);
        Log.v("wanNeng", "getHumeChannelID:" + id);
        // A fresh non-empty channel id replaces the stored one; when the SDK returns none, the id
        // stored on an earlier launch is still used. Either way, a non-empty id overrides
        // promote_id in the local map.
        if (!TextUtils.isEmpty(id)) {
            //渠道id 不为空就存起来

            SaveInfoUtils.getInstance().setHumeChannelId(id);
        }
        String localId = SaveInfoUtils.getInstance().getHumeChannelId();
        Log.v("wanNeng", "localHumeChannelID:" + localId);
        if (!TextUtils.isEmpty(localId)) {
            BuildParameters.getInstance().getLocalMap().put("promote_id", localId);
        }

    }


    /**
     * 初始化
     */
    public void startUniversalSDKInit(final Context context, final CommonCallback successCallback, final CommonCallback failCallback) {
        // Set before anything else, since SaveInfoUtils.getInstance, reached through getDeviceId
        // below, builds its preferences from CommonStatus's context.
        CommonStatus.getInstance().setUniversalContext(context);
        setScreenInfo(context);
        // Must finish before the executor task, since getInitRequest and sendActiveRequest look up
        // their URLs in the map built here.
        readUrl(context);
        HashMap<String, String> localMap = BuildParameters.getInstance().getLocalMap();

        // The device id lookup runs on the calling thread and may read telephony state and
        // preferences there.
        localMap.put("device", getDeviceId(context));
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            public void run() {

                // Order matters: getMchProperties fills promote_id first and getHumeInfo may then
                // overwrite it, all before getInitRequest builds its parameters.
                getMchProperties();

                String isHumeId = getIsHumeId(context);
                if (isHumeId != null && isHumeId.equals("true")) {
                    Log.v("yzh", "open hume id");
                    getHumeInfo(context);

                } else {
                    Log.v("yzh", "close hume id");
                }

                UserInfoManager.getInstance().init(context);
                final InitMapper initRequest = getInitRequest();
                // Any status other than 1 counts as failure. The server message goes to
                // failCallback on the executor thread, and nothing else in the success branch
                // runs.
                if (initRequest.getStatus() != 1) {
                    failCallback.callback(initRequest.getReturn_msg(), "");
                } else {
                    CommonStatus.getInstance().setInitMapper(initRequest);
                    // The logo bitmap is fetched synchronously here on the executor thread, before
                    // any callback fires.
                    initRequest.setHttpBitmap(new LoadUrlBitMap().getHttpBitmap(initRequest.getLogo()));
                    FloatViewManager.floatPercent = initRequest.getIcon_place();
                    // The float window is created only when none exists yet, so a repeated init
                    // does not add a second one.
                    if (CommonStatus.getInstance().getFloatView() == null) {
                        FloatWindowUtils.getInstance().initDebugPanelFloatWindow(CommonStatus.getInstance().getUniversalContext());
                    }
                    // Only 0 and 1 change WeiXinController.isShowCorner; any other value leaves
                    // its previous setting.
                    if (initRequest.getActivity_swith() == 0) {
                        WeiXinController.isShowCorner = false;
                    } else if (initRequest.getActivity_swith() == 1) {
                        WeiXinController.isShowCorner = true;
                    }
                    // WeiXin is set up only when the config supplies a non-empty app id.
                    if (!initRequest.getAppid().isEmpty()) {
                        WeiXinController.weiXinAppId = initRequest.getAppid();
                        (new WeiXinController()).initWeiXin(context);
                    }
                    // This is posted to the UI thread and not awaited, so shareUserId may still be
                    // unset when successCallback runs below.
                    getClipboardContentForShare(context);
                    //伪激活
                    if (!SaveInfoUtils.getInstance().isActive()) {
                        // isActive returns false on the first run of an install, so the active
                        // request is sent then; its result is not checked.
                        sendActiveRequest();
                    }
                    // Version code 0 means no update, so init is marked successful and
                    // successCallback runs at once. Any other value opens the update page instead,
                    // with 1 marked as forced and other values as optional. On that path
                    // successCallback is handed to UniversalActivity rather than called here, and
                    // isInitSuccess is not set.
                    if (initRequest.getVersion_code() == 0) {
                        CommonStatus.getInstance().isInitSuccess = true;
                        successCallback.callback("", "");
                    } else {
                        UniversalActivity.cancelUpdateCallback = successCallback;
                        CommonStatus.getInstance().setPage(CommonStatus.EnumPage.UpdatePage);
                        ((Activity) context).runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The update page is started from CommonStatus's context,
                                        // not from the context passed in, and shows the config's
                                        // update URL, content and title.
                                        Intent intent = new Intent(CommonStatus.getInstance().getUniversalContext(), UniversalActivity.class);
                                        intent.putExtra("url", initRequest.getVersion_url());
                                        intent.putExtra("content", initRequest.getVersion_content());
                                        intent.putExtra("title", initRequest.getVersion_title());
                                        if (initRequest.getVersion_code() == 1) {
                                            intent.putExtra("isForce", "1");
                                        } else {
                                            intent.putExtra("isForce", "0");
                                        }
                                        CommonStatus.getInstance().getUniversalContext().startActivity(intent);

                                    }
                                }
                        );
                    }
                }


            }
        });


    }


}
