/*
 * Gson target for a rapid-login reply holding an account and password alongside BaseMapper's
 * status. Setters allow changing them after parsing.
 */
package com.example.universalsdk.User.Login.Mapper;

import com.example.universalsdk.Mapper.BaseMapper;

public class RapidLoginMapper extends BaseMapper {
    private String account;
    private String password;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
