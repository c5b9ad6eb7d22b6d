/*
 * Wraps one chat message as a JSON object and reads its fields on demand through the KEY_
 * constants. Each getter catches JSONException and returns a default when the key is missing or
 * cannot be read as the requested type: 0 for numbers and an empty string for text. Callers
 * therefore never see a parse error after construction.
 */
package com.xiaomi.mishop.pushapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息类
 */
public class ChatMessage {
    public static final String KEY_MSG_ID = "msgId";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_FROM = "from";
    public static final String KEY_CONTENT = "content";

    /**
     * Held by reference and never reparsed; getJSON hands out this same object, so edits made
     * through it change what the getters return.
     */
    final JSONObject json;
    
    public ChatMessage(JSONObject json) {
        this.json = json;
    }
    
    /**
     * Throws JSONException when the text is not a JSON object, and ChatReceiver catches that to
     * drop the message.
     */
    public ChatMessage(String strJson) throws JSONException {
        this(new JSONObject(strJson));   	
    }
    
    public JSONObject getJSON() {
        return json;
    }
    
    /**
     * 获取该消息的id
     * @return 该消息的id
     */
    public long getMsgId() {
        long msgId = 0;
        try {
        	msgId = json.getLong(KEY_MSG_ID);
        } catch (JSONException e) {
        }
        return msgId;
    }
    
    /**
     * 获取消息的类型
     * @return 消息类型
     */
    public int getType() {
        // The default is 0 here, whereas PushMessage.getType uses -1 for a missing type.
        int type = 0;
        try {
        	type = json.getInt(KEY_TYPE);
        } catch (JSONException e) {
        }
        return type;
    }
    
    /**
     * 获取消息的生成时间即时间戳
     * @return 消息生成的时间戳
     */
	public long getTimestamp() {
		long timestamp = 0;
        try {
        	timestamp = json.getLong(KEY_TIMESTAMP);
        } catch (JSONException e) {
        }
        return timestamp;
	}

	/**
	 * 获取消息的发送账号
	 * @return 消息的发送账号
	 */
	public String getFrom() {
		String from = "";
        try {
        	from = json.getString(KEY_FROM);
        } catch (JSONException e) {
        }
        return from;
	}
	
	/**
	 * 获取消息的实际内容
	 * @return 消息的实际内容
	 */
	public String getContent() {
		String content = "";
        try {
        	content = json.getString(KEY_CONTENT);
        } catch (JSONException e) {
        }
        return content;
	}
}
