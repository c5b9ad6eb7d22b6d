/*
 * Handles the notification-side commands that Receiver passes on after its session and login
 * checks. A received notification is parsed into a PushMessage, and account or topic queries
 * deliver their string lists. Each result goes first to every registered PushListener and then to
 * the matching protected hook a subclass overrides. getClient ties the receiver to the PushClient
 * singleton, initialised with the current broadcast's context.
 */
package com.xiaomi.mishop.pushapi;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.mishop.pushapi.impl.ClientImpl;

import java.util.ArrayList;

/**
 * 通知相关的系统广播接收器类，继承自{@link Receiver}，使用时需要用户在主程序的AndroidManifest.xml中添加相关声明，
 * 通知相关示例的广播接收器声明如下: <BR>
 * <pre>
 
 &lt;receiver android:name="com.xiaomi.mobile.mishop.pushdemo.receiver.PushReceiverImpl"
  android:enabled="true"&gt;
    &lt;intent-filter&gt;
        &lt;action android:name="com.xiaomi.mishop.pushapi.action.RESPONSE" /&gt;
        &lt;category android:name="您的package.PushTestChannel" /&gt;
    &lt;/intent-filter&gt;
 &lt;/receiver&gt;
 
 </pre>
 */
public abstract class PushReceiver extends Receiver{

    @Override
    protected final IPushClient getClient() {
        PushClient.init(context);
        return PushClient.getInstance();
    }

    /**
     * 当收到推送通知时回调
     * @param m 收到的推送通知
     */
	protected void onMessage(PushMessage m) {}

    /**
     * 当查询当前设备注册的用户账户成功时回调
     * @param userAccounts 设备上注册的用户账户列表
     */
    protected void onGetAllUserAccounts(ArrayList<String> userAccounts) {}

	 /**
     * 当查询当前设备注册的Topic成功时回调
     * @param topics 设备上注册的Topic列表
     */
    protected void onGetAllTopics(ArrayList<String> topics) {}

    @Override
	protected void handleCommand(Context context, ClientImpl client, String cmd, Bundle params) {
        // cmd is non-null here because Receiver returns early on a null or empty command.
        if (cmd.equals("getMessage")) {
            // Any exception while building the notification, such as from a payload that is not a
            // JSON object, is caught, and nobody is notified.
            try {
                PushMessage m = new PushMessage(params.getString("payload"));
                for (Listener listener : listeners) {
                    if (listener instanceof PushListener) {
                        ((PushListener) listener).onMessage(m);
                    }
                }
                onMessage(m);
            } catch (Exception e) {
            }
        }  else if (cmd.equals("getAllUserAccounts")) {
            // A missing list becomes an empty one, so callbacks never receive null. The same list
            // instance goes to every listener and then to the hook, so a change made by one is
            // seen by the next.
            ArrayList<String> userAccounts = params.getStringArrayList("payload");  
            if (userAccounts == null) {
                userAccounts = new ArrayList<String>();
            }
            for (Listener listener : listeners) {
                if (listener instanceof PushListener) {
                    ((PushListener) listener).onGetAllUserAccounts(userAccounts);
                }
            }
            onGetAllUserAccounts(userAccounts);
        } else if (cmd.equals("getAllTopics")) {
            ArrayList<String> topics = params.getStringArrayList("payload");  
            if (topics == null) {
                topics = new ArrayList<String>();
            }
            for (Listener listener : listeners) {
                if (listener instanceof PushListener) {
                    ((PushListener) listener).onGetAllTopics(topics);
                }
            }
            onGetAllTopics(topics);
        }
    }
}
