/*
 * Gson target carrying a user id and account plus BaseMapper's status. The id can be overwritten
 * after parsing.
 */
package com.example.universalsdk.Mapper;

public class UserInfoMapper extends BaseMapper {
    private String id;
    private String account;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }
}
