/*
 * An account saved on this device, with its password and last login time. Sorting a list of these
 * puts the most recent login first.
 */
package com.example.universalsdk.Mapper;

//本机保存的账号
public class StoreUserInfoMapper implements Comparable<StoreUserInfoMapper> {
    public String username;
    public String password;
    public long logintime;

    public StoreUserInfoMapper(String username, String password, long logintime) {
        this.username = username;
        this.password = password;
        this.logintime = logintime;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public long getLogintime() {
        return logintime;
    }

    //最近登录的排在前面
    @Override
    public int compareTo(StoreUserInfoMapper other) {
        // Compares other against this, which reverses the natural order: a logintime of 200 sorts
        // before 100.
        return Long.compare(other.logintime, logintime);
    }
}
