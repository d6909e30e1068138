/*
 * Declares the login backend requests: password login, SMS code login, quick registration, and the
 * user info and bound-phone lookups. Each returns the parsed reply as a mapper object.
 */
package com.example.universalsdk.User.Login.Model;

import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.User.Login.Mapper.AccountLoginMapper;
import com.example.universalsdk.User.Login.Mapper.RapidLoginMapper;
import com.example.universalsdk.User.Login.Mapper.SmsLoginMapper;
import com.example.universalsdk.User.Login.Mapper.UserPhoneMapper;

public interface LoginModel {

    //请求AccountLoginMapper
    AccountLoginMapper getAccountLoginMapper(String account, String password, String sdk_version);

    //请求SmsLoginMapper
    SmsLoginMapper getSmsLoginMapper(String phone, String code, String sdk_version);

    //请求RapidLoginMapper
    RapidLoginMapper getRapidLoginMapper();

    //请求UserInfoMapper
    UserInfoMapper getUserInfo(String user_id, String account);

    //请求user_phone接口
    UserPhoneMapper getUserPhone(String user_id);
}
