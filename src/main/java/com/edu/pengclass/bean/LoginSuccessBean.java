/*
 * Parsed reply after login or register. It holds the session token, the user id and the remaining
 * VIP days.
 */
package com.edu.pengclass.bean;

/**
 * 登录/注册成功的用户信息
 */
public class LoginSuccessBean {
    private String token;
    private int userId;
    private int vipDay;

    public String getToken() {
        return token;
    }

    public int getUserId() {
        return userId;
    }

    public int getVipDay() {
        return vipDay;
    }
}
