/*
 * Gson-mapped sub-account login reply that adds user id, account and token to the base status and
 * message; any absent key stays null.
 */
package com.example.universalsdk.SubAccountSystem.Mapper;

import com.example.universalsdk.Mapper.BaseMapper;

public class ChildLoginMapper extends BaseMapper {
    private String user_id;
    private String account;
    private String token;

    public String getUser_id() {
        return user_id;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }
}
