package com.xiaomi.mishop.pushapi;

/**
 * 推送通道客户端的公共接口，聊天和通知客户端都扩展自它
 */
public interface IClient {

    /**
     * 添加广播消息的监听器
     * @param listener 监听器
     */
    public void addListener(Listener listener);

    /**
     * 删除广播消息的监听器
     * @param listener 监听器
     */
    public void removeListener(Listener listener);

    /**
     * 获取当前的监听器
     * @return 监听器数组
     */
    public Listener[] getListeners();

    /**
     * 是否已注册
     */
    public boolean isRegistered();

    /**
     * 查询登录状态，结果以 onLogined 或 onLoginFailed 回调
     */
    public void getLoginStatus();

    /**
     * 检查连接是否存活
     */
    public void checkAlive();

    /**
     * 注销
     */
    public void unregister();

    /**
     * 设置测试服务器地址
     * @param server 服务器地址
     */
    public void setTestServer(String server);
}
