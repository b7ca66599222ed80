/*
 * Holds one saved login. It has no setters, so AccountManager builds a new instance whenever a
 * field changes.
 */
package com.ralvinex.bean;

/**
 * 本地保存的一个账号：uid、手机号、密码、token、用户名。
 */
public class AccountInfo {

    private String uid;

    private String mobile;

    private String password;

    private String token;

    private String username;

    /**
     * All five arguments are Strings in the order uid, mobile, password, token, username, so
     * swapping two of them still compiles.
     */
    public AccountInfo(String uid, String mobile, String password, String token, String username) {
        this.uid = uid;
        this.mobile = mobile;
        this.password = password;
        this.token = token;
        this.username = username;
    }

    public String getUid() {
        return uid;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }
}
