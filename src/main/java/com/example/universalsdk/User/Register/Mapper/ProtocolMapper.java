/*
 * Gson reply that adds one string field, data, to status and message.
 */
package com.example.universalsdk.User.Register.Mapper;

import com.example.universalsdk.Mapper.BaseMapper;

public class ProtocolMapper extends BaseMapper {
    private String data;

    public String getData() {
        return data;
    }
}
