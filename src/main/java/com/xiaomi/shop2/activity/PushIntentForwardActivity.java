/*
 * Trampoline activity for push messages. It reads a JSON string from the "json" extra and opens
 * the plugin that string describes through BasePluginFragment.startNewPlugin, with pluginPrevious
 * set to "m0". It reports the message as read when a message id is attached, then finishes at once
 * without showing a screen of its own.
 */
package com.xiaomi.shop2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.mishop.pushapi.PushClient;
import com.xiaomi.shop2.fragment.BasePluginFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class PushIntentForwardActivity extends Activity {
    
    public static final String EXTRA_JSON = "json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            String jsonStr = intent.getStringExtra(EXTRA_JSON);
            if(!TextUtils.isEmpty(jsonStr)) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    Bundle bundle = new Bundle();
                    bundle.putString("pluginPrevious", "m0");
                    BasePluginFragment.startNewPlugin(this, json, bundle);
                    // A read ack is sent only when the extra exists and is not the -1 default, and
                    // only after the JSON has parsed; a parse failure skips both the launch and
                    // the ack.
                    if (intent.hasExtra("mishoppush_msgId")) {
                        long msgId = intent.getLongExtra("mishoppush_msgId", -1);
                        if (msgId != -1) {
                            // 上报已读数
                            PushClient.getInstance().sendReadAck(msgId);
                        }
                    }
                } catch (JSONException e) {
                    
                }
            }
        }
        // Runs on every path, including a missing intent, an empty extra or bad JSON.
        finish();
    }

    

}
