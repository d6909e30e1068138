/*
 * Gson target for one sub-account entry: account, nickname, pid and user_id, exposed read-only
 * through getters.
 */
package com.example.universalsdk.SubAccountSystem.Mapper;

public class SubAccountListDataMapper {
    private String account;
    private String nickname;
    private String pid;
    private String user_id;

    public String getAccount() {
        return account;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPid() {
        return pid;
    }

    public String getUser_id() {
        return user_id;
    }
}
