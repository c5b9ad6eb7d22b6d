package com.xiaomi.mishop.pushapi;

import java.util.List;

/**
 * 聊天相关广播消息的监听器类,扩展了{@link Listener}
 */
public class ChatListener extends Listener{
    /**
     * 当有离线聊天消息时回调
     * @param count 离线消息条数
     * @param timestamp 最新消息时间戳
     */
	public void onNotification(int count, long timestamp) {}
	
	/**
	 * 当收到新聊天消息时调用
	 * @param m 新聊天消息
	 */
	public void onMessage(ChatMessage m) {}
	
    /**
     * 当发送聊天消息成功时回调
     * @param msgId 聊天消息id
     */
	public void onMessageSent(long msgId) {}
	
	/**
	 * 获取未送达消息成功时回调
	 * @param msgIds 未发送成功消息的id列表
	 */
	public void onGetUnSentMessages(long[] msgIds) {}
	
	/**
	 * 获取同步消息成功时回调
	 * @param msgs 同步的消息列表
	 */
    public void onSyncResponse(List<ChatMessage> msgs) {}
    
    /**
     * 获取聊天记录成功时回调
     * @param msgs 聊天记录的消息列表
     */
	public void onGetHistoryResponse(List<ChatMessage> msgs) {}
}
