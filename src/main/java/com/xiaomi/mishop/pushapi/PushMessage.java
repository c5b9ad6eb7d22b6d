/*
 * Wraps one push notification as a JSON object and reads each field lazily through the KEY_
 * constants. When a key is absent or cannot be converted, each getter returns a default instead of
 * throwing: 0 for id and timestamp, -1 for type, and an empty string for every text field.
 * PushReceiver builds one from the broadcast payload and passes the same instance to all listeners
 * and to its own hook.
 */
package com.xiaomi.mishop.pushapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知类
 */
public class PushMessage {
    public static final String KEY_MSG_ID = "msgId";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_IMG_URL = "imgUrl";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESC = "desc";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_USER_ACCOUNT = "userAccount";
    public static final String KEY_TOPIC = "topic";
    
    /**
     * Not final, unlike the field in ChatMessage, but nothing in this class reassigns it after
     * construction; getJSON returns this same object.
     */
    JSONObject json;

    public PushMessage(JSONObject json) {
        this.json = json;
    }
    
    /**
     * Throws JSONException for text that is not a JSON object; PushReceiver catches it and skips
     * delivery.
     */
    public PushMessage(String strJson) throws JSONException {
        this(new JSONObject(strJson));
    }
    
    public JSONObject getJSON() {
        return json;
    }
    
    /**
     * 获取该通知的id
     * @return 该通知的id
     */
    public long getMsgid() {
        long msgId = 0;
        try {
            msgId = json.getLong(KEY_MSG_ID);
        } catch (JSONException e) {
        }
        return msgId;
    }
    
    /**
     * 获取该通知类型
     * @return 消息类型，缺失时为-1
     */
    public int getType() {
        // -1 marks a missing or non-integer type, so a real type of 0 stays distinguishable from
        // an absent one.
        int type = -1;
        try {
            type = json.getInt(KEY_TYPE);
        } catch (JSONException e) {
        }
        return type;
    }
    
    /**
     * 获取该通知生成的时间戳
     * @return 该通知生成的时间戳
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
     * 获取该通知自定义内容中图片的url
     * @return 通知自定义内容中图片的url
     */
    public String getImgUrl() {
        String imgUrl = "";
        try {
            imgUrl = json.getString(KEY_IMG_URL);
        } catch (JSONException e) {
        }
        return imgUrl;
    }

    /**
     * 获取该通知的标题
     * @return 该通知的标题
     */
    public String getTitle() {
        String title = "";
        try {
            title = json.getString(KEY_TITLE);
        } catch (JSONException e) {
        }
        return title;
    }

    /**
     * 获取该通知描述内容
     * @return 该通知描述内容
     */
    public String getDesc() {
        String desc = "";
        try {
            desc = json.getString(KEY_DESC);
        } catch (JSONException e) {
        }
        return desc;
    }

    /**
     * 获取该通知自定义内容
     * @return 该通知自定义内容
     */
    public String getContent() {
        String content = "";
        try {
            content = json.getString(KEY_CONTENT);
        } catch (JSONException e) {
        }
        return content;
    }

    /**
     * 获取单发时该通知发送的目标用户账号
     * @return 单发时该通知发送的目标用户账号
     */
    public String getUserAccount() {
        // Returns an empty string when the key is absent, as getTopic does, so callers test for
        // emptiness rather than null.
        String userAccount = "";
        try {
            userAccount = json.getString(KEY_USER_ACCOUNT);
        } catch (JSONException e) {
        }
        return userAccount;
    }
    
    /**
     * 获取群聊时该通知发送的目标Topic
     * @return 群聊时该通知发送的目标Topic
     */
    public String getTopic() {
        String topic = "";
        try {
            topic = json.getString(KEY_TOPIC);
        } catch (JSONException e) {
        }
        return topic;
    }
}
