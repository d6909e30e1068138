/*
 * Declares the registration data calls the presenter uses: account registration,
 * phone-plus-SMS-code registration and protocol lookup by type, each returning the server reply
 * already mapped to an object.
 */
package com.example.universalsdk.User.Register.Model;

import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.User.Register.Mapper.ProtocolMapper;

public interface RegisterModel {
    BaseMapper getUserRegisterMapper(String account, String pass,String shareUserId,String os_ver);
    BaseMapper getSmsRegisterMapper(String phone,String password,String code,String shareUserId,String os_ver);

    ProtocolMapper getProtocolMapper(int type);
}
