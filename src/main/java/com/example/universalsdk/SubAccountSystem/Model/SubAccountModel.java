/*
 * Contract for the sub-account server calls: list the children of a pid, register a child by
 * nickname under a pid, and log in as a child with a token.
 */
package com.example.universalsdk.SubAccountSystem.Model;

import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.SubAccountSystem.Mapper.ChildLoginMapper;
import com.example.universalsdk.SubAccountSystem.Mapper.SubAccountListMapper;

public interface SubAccountModel {

    SubAccountListMapper getSubAccountListMapper(String pid);

    BaseMapper getRegisterSubAccountMapper(String nickName, String pid);

    ChildLoginMapper getChildLoginMapper(String user_id,String token);
}
