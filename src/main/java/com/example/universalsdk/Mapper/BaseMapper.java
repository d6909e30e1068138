/*
 * Base Gson reply with a status (callers treat 1 as success) and a message.
 */
package com.example.universalsdk.Mapper;

public class BaseMapper {
    private int status;
    private String return_msg;

    public int getStatus() {
        return status;
    }

    public String getReturn_msg() {
        return return_msg;
    }
}
