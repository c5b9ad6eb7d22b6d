package com.xiaomi.mishop.pushapi;

/**
 * 操作聊天接口的定义，扩展自{@link IClient}
 */
public interface IChatClient extends IClient {
	
	/**
	 * 以uaser_token方式注册，调用之前设置会话
	 * @param auth_token 用户在您服务端所属的用户身份标识
	 * @param userEmail 用户的邮箱地址
	 */
	public void registerByToken(String auth_token, String userEmail);
	
    /**
     * 发送一条聊天消息
     * @param clientMsgId 消息id
     * @param email 目标邮箱地址
     * @param content 聊天消息的内容
     */
	public void sendMessage(long clientMsgId, String email, String content);

    /**
     * 获取未发送成功的聊天消息列表
     */
	public void getUnSentMessages();
		
	/**
	 * 获取聊天记录消息
	 * @param from 聊天对象的邮箱地址
	 * @param maxTimestamp 最大的时间戳
	 * @param count 消息的条数
	 */
	public void getHistory(String from, long maxTimestamp, int count);

}
