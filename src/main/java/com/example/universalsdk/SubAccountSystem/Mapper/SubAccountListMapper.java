/*
 * Sub-account list reply: BaseMapper's status plus the entries, with data null when the reply
 * omits it.
 */
package com.example.universalsdk.SubAccountSystem.Mapper;

import com.example.universalsdk.Mapper.BaseMapper;

import java.util.ArrayList;

public class SubAccountListMapper extends BaseMapper {
    private ArrayList<SubAccountListDataMapper> data;

    public ArrayList<SubAccountListDataMapper> getData() {
        return data;
    }
}
