/*
 * Reply holding an account and its phone alongside BaseMapper's status, read-only once Gson fills
 * it.
 */
package com.example.universalsdk.User.Login.Mapper;

import com.example.universalsdk.Mapper.BaseMapper;

public class UserPhoneMapper extends BaseMapper {
    private String account;
    private String phone;

    public String getAccount() {
        return account;
    }

    public String getPhone() {
        return phone;
    }
}
