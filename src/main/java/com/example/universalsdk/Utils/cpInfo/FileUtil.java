/*
 * Reads channel settings from a properties file inside the installed APK, with one getter per key;
 * each call reopens the APK and parses the file again.
 */
package com.example.universalsdk.Utils.cpInfo;

import com.example.universalsdk.Common.CommonStatus;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

//读取渠道包 META-INF/mch.properties 中的参数，没有时为空串
public class FileUtil {

    public String getGameAppid() {
        return getMchValue("game_appid");
    }

    public String getGameId() {
        return getMchValue("game_id");
    }

    public String getGameName() {
        return getMchValue("game_name");
    }

    public String getPromoteAccount() {
        return getMchValue("promote_account");
    }

    public String getPromoteId() {
        return getMchValue("promote_id");
    }

    private String getMchValue(String key) {
        //渠道包即安装的apk
        try (ZipFile zipFile = new ZipFile(CommonStatus.getInstance().universalContext.getApplicationInfo().sourceDir)) {
            ZipEntry entry = zipFile.getEntry("META-INF/mch.properties");
            Properties properties = new Properties();
            properties.load(new InputStreamReader(zipFile.getInputStream(entry), StandardCharsets.UTF_8));
            // Values are trimmed, and an absent key gives an empty string.
            return properties.getProperty(key, "").trim();
        } catch (Exception e) {
            // Any failure, such as a missing file entry or an unset context, also gives an empty
            // string.
            return "";
        }
    }
}
