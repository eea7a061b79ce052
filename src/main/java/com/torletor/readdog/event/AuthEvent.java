/*
 * Carries the outcome of a login or share attempt as a Result. Its message stays an empty string
 * when the one-argument constructor is used.
 */
package com.torletor.readdog.event;

/**
 * 授权事件 登录成功、取消、失败
 */
public class AuthEvent extends Event {

    /** 授权信息 */
    private String message = "";

    /** 授权结果 */
    private Result result;

    public AuthEvent(Result result) {
        this.result = result;
    }

    public AuthEvent(Result result, String message) {
        this.result = result;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public Result getResult() {
        return result;
    }
    /**
     * 授权结果
     */
    public enum Result {
        LoginSuccess,  //登录成功
        Cancel,        //取消登录
        Failure,       //登录失败
        ShareSuccess,  //分享成功
    }
}
