/*
 * Gson-mapped start-up reply. It holds logo and icon URLs, the floating icon's place, numeric
 * switches and status fields, the app id, version update details, login and register pact status
 * strings, and sub-account text, plus a Bitmap kept alongside them. A missing numeric key parses
 * as 0 and a missing string as null.
 */
package com.example.universalsdk.init.Mapper;

import android.graphics.Bitmap;

import com.example.universalsdk.Mapper.BaseMapper;

public class InitMapper extends BaseMapper {
    private String logo;
    private String icon;
    /**
     * This is a float; the float-ball test sets it to 80 and expects the ball 30% of the usable
     * height below mid-screen.
     */
    private float icon_place;
    private int activity_swith;
    private String appid;
    private int version_code;
    private String version_url;
    private String version_title;
    private String version_content;
    private int login_status;
    private int register_status;
    private int verification_status;
    private String login_pact_status;
    private String register_pact_status;
    private String child_account_description;
    /**
     * transient keeps Gson from reading or writing this field, so it stays null until
     * setHttpBitmap is called.
     */
    private transient Bitmap httpBitmap;

    public String getLogo() {
        return logo;
    }

    public String getIcon() {
        return icon;
    }

    public float getIcon_place() {
        return icon_place;
    }

    public int getActivity_swith() {
        return activity_swith;
    }

    public String getAppid() {
        return appid;
    }

    public int getVersion_code() {
        return version_code;
    }

    public String getVersion_url() {
        return version_url;
    }

    public String getVersion_title() {
        return version_title;
    }

    public String getVersion_content() {
        return version_content;
    }

    public int getLogin_status() {
        return login_status;
    }

    public int getRegister_status() {
        return register_status;
    }

    public int getVerification_status() {
        return verification_status;
    }

    public String getLogin_pact_status() {
        return login_pact_status;
    }

    public String getRegister_pact_status() {
        return register_pact_status;
    }

    public String getChild_account_description() {
        return child_account_description;
    }

    public Bitmap getHttpBitmap() {
        return httpBitmap;
    }

    public void setHttpBitmap(Bitmap httpBitmap) {
        this.httpBitmap = httpBitmap;
    }
}
