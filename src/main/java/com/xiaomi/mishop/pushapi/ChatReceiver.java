/*
 * Turns decrypted chat commands handed down by Receiver into callbacks. handleCommand matches the
 * command name and converts the Bundle payload into ChatMessage objects, ids or counts. It then
 * notifies every registered ChatListener before calling the matching protected hook that a
 * subclass overrides. getClient binds this receiver to the ChatClient singleton, initialising it
 * with the broadcast's context first.
 */
package com.xiaomi.mishop.pushapi;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.mishop.pushapi.impl.ClientImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 聊天相关的系统广播接收器类，继承自{@link Receiver}，使用时需要用户在主程序的AndroidManifest.xml中添加相关声明，
 * 发短信相关示例的广播接收器声明如下: <BR>
 * <pre>
 * 
 &lt;receiver android:name="com.xiaomi.mobile.mishop.pushdemo.receiver.ChatReceiverImpl"
  android:enabled="true"&gt;
    &lt;intent-filter&gt;
        &lt;action android:name="com.xiaomi.mishop.pushapi.action.RESPONSE" /&gt;

        &lt;category android:name="您的package.pushChat" /&gt;
    &lt;/intent-filter&gt;
 &lt;/receiver&gt;
 </pre>
 */
public abstract class ChatReceiver extends Receiver {
	
	/**
	 * ChatClient.init runs on every call, using the context that Receiver stored for the current
	 * broadcast.
	 */
	@Override
	protected final IChatClient getClient() {
		ChatClient.init(context);
		return ChatClient.getInstance();
	}
	
    /**
     * 当有离线聊天消息时回调
     * @param count 离线消息条数
     * @param timestamp 最新消息时间戳
     */
    protected void onNotification(int count, long timestamp){
        
    }
    
    /**
     * 当发送聊天消息成功时回调
     * @param msgId 聊天消息id
     */
    protected void onMessageSent(long msgId) {   
    }
    
	/**
	 * 当收到新聊天消息时调用
	 * @param msg 新聊天消息
	 */
    protected void onMessage(ChatMessage msg) {	
	}
    
	/**
	 * 获取未送达消息成功时回调
	 * @param msgIds 未发送成功消息的id列表
	 */
    protected void onGetUnSentMessages(long[] msgIds) {  
	}

	/**
	 * 获取同步消息成功时回调
	 * @param msgs 同步的消息列表
	 */
	protected void onSyncResponse(List<ChatMessage> msgs) {}

	 /**
	 * 获取聊天记录成功时回调
	 * @param msgs 聊天记录的消息列表
	 */
	protected void onGetHistoryResponse(List<ChatMessage> msgs) {}
	
	@Override
	protected void handleCommand(Context context, ClientImpl client, String cmd, Bundle params) {
	    if ("getNotification".equals(cmd)) {
	        // A missing count reads as -1, and only a positive count is dispatched, so a zero or
	        // absent offline count notifies nobody.
	        int count = params.getInt("count", -1);
	        long timestamp = params.getLong("timestamp", 0);
	        if (count > 0) {
	            for (Listener listener : listeners) {
	                if (listener instanceof ChatListener) {
	                    ((ChatListener) listener).onNotification(count, timestamp);
	                }
	            }
	            onNotification(count, timestamp);
	        }
	    } else if ("getMessage".equals(cmd)) {
	        // Any exception while building the message, such as from a payload that is not a JSON
	        // object, is swallowed, and no listener or hook is called for that message.
	        try {
	            ChatMessage m = new ChatMessage(params.getString("payload"));
                for (Listener listener : listeners) {
                    if (listener instanceof ChatListener) {
                        ((ChatListener) listener).onMessage(m);
                    }
                }
                onMessage(m);
	        } catch (Exception e) {
	        }
	    } else if ("getAck".equals(cmd)) {
            // An absent msgId is delivered as 0.
            long msgId = params.getLong("msgId", 0);
            for (Listener listener : listeners) {
                if (listener instanceof ChatListener) {
                    ((ChatListener) listener).onMessageSent(msgId);
                }
            }
            onMessageSent(msgId);
        } else if ("getUnSentMessages".equals(cmd)) {
            // A missing id array becomes an empty array, so callbacks always receive a non-null
            // value.
            long[] msgIds = params.getLongArray("payload");
            if (msgIds == null) {
                msgIds = new long[0];
            }
            for (Listener listener : listeners) {
                if (listener instanceof ChatListener) {
                    ((ChatListener) listener).onGetUnSentMessages(msgIds);
                }
            }
            onGetUnSentMessages(msgIds);
        } else if ("getHistoryResponse".equals(cmd)) {
            // One unparsable entry aborts the whole list: getMessageList throws and the catch
            // skips every callback for this response.
            try {
                List<ChatMessage> msgs = getMessageList(params);
                for (Listener listener : listeners) {
                    if (listener instanceof ChatListener) {
                        ((ChatListener) listener).onGetHistoryResponse(msgs);
                    }
                }
                onGetHistoryResponse(msgs);
            } catch (Exception e) {
            }
        } else if ("getSyncRespones".equals(cmd)) {
            // Sync responses share getMessageList and its all-or-nothing parsing with history
            // responses.
            try {
                List<ChatMessage> msgs = getMessageList(params);
                for (Listener listener : listeners) {
                    if (listener instanceof ChatListener) {
                        ((ChatListener) listener).onSyncResponse(msgs);
                    }
                }
                onSyncResponse(msgs);
            } catch (Exception e) {
            }
        }
	}
	
	/**
	 * Builds ChatMessage objects in payload order, and a missing string array yields an empty
	 * list. Any entry that is not a JSON object throws JSONException, and no partial list is
	 * returned. For example, a payload of three strings whose second is malformed produces no list
	 * at all.
	 */
	private List<ChatMessage> getMessageList(Bundle params) throws JSONException {
	    String[] items = params.getStringArray("payload");
        List<ChatMessage> msgs = new ArrayList<ChatMessage>();
        if (items != null) {
            for (String str : items) {
                msgs.add(new ChatMessage(str));
            }
        }
        return msgs;
	}
}
