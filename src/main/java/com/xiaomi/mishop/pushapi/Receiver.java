/*
 * Filters incoming broadcasts before any callback runs: only the RESPONSE action, a registered
 * ClientImpl from the subclass's getClient, and a matching non-empty session id get through. The
 * client decrypts the session payload into a Bundle whose "cmd" entry selects the action. Login
 * success, login failure and connection loss are handled here, and every other command goes to the
 * subclass's handleCommand. Each event reaches the client's listeners first and then the
 * receiver's own hook.
 */
package com.xiaomi.mishop.pushapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.mishop.pushapi.impl.ClientImpl;

/**
 * 所有系统广播接收器类的基类，继承自{@link BroadcastReceiver}，
 * 使用时需要用户在主程序的AndroidManifest.xml中添加相关声明
 */
public abstract class Receiver extends BroadcastReceiver {
	
    /**
     * Replaced on every broadcast; it must be set before getClient runs, since subclasses
     * initialise their client with it.
     */
    protected Context context;
    /**
     * Fetched from the client on each broadcast and read by subclasses inside handleCommand.
     */
    protected Listener[] listeners;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if ("com.xiaomi.mishop.pushapi.action.RESPONSE".equals(intent.getAction())) {
            IClient c = getClient();
            if ( !(c instanceof ClientImpl)) {
                return;
            }
            ClientImpl client = (ClientImpl) c;
            if ( !client.isRegistered()) {
                return;
            }
            listeners = client.getListeners();
            String sessionId = intent.getStringExtra("sessionId");
            if (sessionId == null || sessionId.isEmpty()) {
                return;
            }
            // This exact padded session string is a liveness probe: it reports the client alive
            // and delegates to checkRegister without decrypting any payload.
            if ("    [check register]    ".equals(sessionId)) { // 检查注册状态的特殊会话
                client.reportAlive();
                checkRegister();
            } else if (sessionId.equals(client.getSessionId())){
                byte[] sessionPayload = intent.getByteArrayExtra("sessionPayload");
                if (sessionPayload == null || sessionPayload.length == 0) {
                    return;
                }
                Bundle params = client.decryptCommand(sessionPayload);
                if (params == null) {
                    return;
                }
                String cmd = params.getString("cmd");
                // Removed so that handleCommand receives only the command's parameters.
                params.remove("cmd");
                if (cmd == null || cmd.isEmpty()) {
                    return;
                }
                if ("onLogined".equals(cmd)) {
                    String regId = params.getString("regId");
                    if (regId == null) {
                        regId = "";
                    }
                    for (Listener listener : listeners) {
                        listener.onLogined(regId);
                    }
                    onLogined(regId);
                } else if ("onLoginFail".equals(cmd)) {
                    // A missing error code becomes -1, and the description may be null.
                    int code = params.getInt("loginErrorCode", -1);
                    String description = params.getString("loginErrorDescription");
                    LoginError error = new LoginError(code, description);
                    for (Listener listener : listeners) {
                        listener.onLoginFailed(error);
                    }
                    onLoginFailed(error);
                } else if ("onConnectionBroken".equals(cmd)) {
                    for (Listener listener : listeners) {
                        listener.onBroken();
                    }
                    onBroken();
                } else {
                    handleCommand(context, client, cmd, params);
                }
            }
        }         
    }

    protected abstract void checkRegister();

    protected void onLogined(String regId){}

    /**
     * 当连接中断时回调
     */
    protected void onBroken(){}
    
    protected void onLoginFailed(LoginError error) {}

    protected abstract IClient getClient();

    protected abstract void handleCommand(Context context, ClientImpl client, String cmd, Bundle params);
}
