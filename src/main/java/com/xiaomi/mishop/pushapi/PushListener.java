package com.xiaomi.mishop.pushapi;

import java.util.ArrayList;

/**
 * 通知相关广播消息的监听器，扩展了{@link Listener}
 */
public class PushListener extends Listener{

	/**
	 * 当收到推送通知时回调
	 * @param m 收到的推送通知
	 */
    public void onMessage(PushMessage m) {}
    
    /**
     * 当查询当前设备注册的用户账户成功时回调
     * @param userAccounts 设备上注册的用户账户列表
     */
    public void onGetAllUserAccounts(ArrayList<String> userAccounts) {}
    
    /**
     * 当查询当前设备注册的Topic成功时回调
     * @param topics 设备上注册的Topic列表
     */
    public void onGetAllTopics(ArrayList<String> topics) {}

}
