package com.xiaomi.mishop.pushapi;

/**
 * 广播消息的监听器基类
 */
public class Listener {

    /**
     * 当登录成功时回调
     * @param regId 注册id
     */
    public void onLogined(String regId) {}

    /**
     * 当登录失败时回调
     * @param error 失败原因
     */
    public void onLoginFailed(LoginError error) {}

    /**
     * 当连接中断时回调
     */
    public void onBroken() {}
}
