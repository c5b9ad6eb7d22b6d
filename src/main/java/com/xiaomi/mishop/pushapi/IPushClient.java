package com.xiaomi.mishop.pushapi;

import java.util.ArrayList;

/**
 * 操作通知接口的定义，扩展自{@link IClient}
 */
public interface IPushClient extends IClient {

    /**
     * 注册通知通道
     * @param appId 应用id
     * @param appKey 应用key
     * @param userAccount 用户账号，未登录时为空
     * @param token 用户的身份标识，未登录时为空
     */
    public void register(String appId, String appKey, String userAccount, String token);

    /**
     * 订阅Topic
     * @param topic Topic
     */
    public void subscribe(String topic);

    /**
     * 以给定的列表替换要订阅的Topic
     * @param topics Topic列表
     */
    public void resetTopicsToSubscribe(ArrayList<String> topics);

    /**
     * 设置接收通知的时间段
     */
    public void setAcceptTime(int startHour, int startMinute, int endHour, int endMinute);

    /**
     * 忽略一条已从其他通道到达的通知
     * @param msgId 通知id
     */
    public void ignoreMessage(long msgId);

    /**
     * 上报通知已读
     * @param msgId 通知id
     */
    public void sendReadAck(long msgId);

    /**
     * 添加设备上的用户账户
     */
    public void addUserAccount(String userAccount, String token);

    /**
     * 删除设备上所有的用户账户
     */
    public void removeAllUserAccounts();
}
