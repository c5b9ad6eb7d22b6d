/*
 * Receives push SDK callbacks and turns them into app actions. onReceiveMessage drops messages
 * whose alias belongs to another account and passes the rest to ShopApp.pushMsgHandler, which
 * opens a screen. Notification arrival and click send statistics events keyed by batch id.
 * onCommandResult drives the work after registration: it sends the registration id to the server,
 * sets the accept time, sets or clears the alias and syncs topics. The static alias helpers read
 * the PREF_KEY_HAS_UNSET_ALIAS preference to choose the reflective setCommand path or
 * MiPushClient.setAlias, and onCommandResult keeps that preference in step with confirmed alias
 * commands.
 */
package com.xiaomi.shop2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mishop.pushapi.PushClient;
import com.xiaomi.mobilestats.StatService;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop2.activity.PushIntentForwardActivity;
import com.xiaomi.shop2.util.Device;
import com.xiaomi.shop2.util.JSONUtil;
import com.xiaomi.shop2.util.Log;
import com.xiaomi.shop2.util.PreferenceUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopPushMessageReceiver extends PushMessageReceiver {
    private String mRegId;
    private long mResultCode = -1;
    private String mReason;
    private  String mCommand;
    private String mMessage;
    private String mAlias;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;

    private static final String TAG = "ShopPushMessageReceiver";

    public static final String PREF_KEY_ENABLE_PUSH = "pref_key_enable_push";
   public static final String PREF_KEY_ENABLE_PUSH_TIME = "pref_key_enable_push_time";
    public static final String PREF_KEY_ENABLE_PUSH_TIME_FROM = "pref_key_new_enable_push_time_from";
    public static final String PREF_KEY_ENABLE_PUSH_TIME_TO = "pref_key_new_enable_push_time_to";

    /**
     * Stays true (the default) until a set-alias result arrives and becomes true again after an
     * unset-alias result. doSetAlias reads it.
     */
    private static final String PREF_KEY_HAS_UNSET_ALIAS = "pref_key_has_unset_alias";

    public static final int NOTIFICATION_ID_ORDER = 453154;
    public static final int NOTIFICATION_ID_SALE_OUT_REFILL = 453156;
    public static final int NOTIFICATION_ID_CAMPAIGN = 453155;
    public static final int NOTIFICATION_ID_ORDER_REMIND = 453157;

    private static final String COMMAND_SET_ALIAS = "set-alias";

   private static final String TOPIC = "tmishop";

    /**
     * Target of JSON parsing in handlePushFeedback. Only the "batch_id" key is mapped.
     */
    public static class MiPushFeedbackInfo {
        @JSONField(name = "batch_id")
        public String mBatchId;

        @Override
        public String toString() {
            return "MiPushFeedbackInfo{" +
                    "mBatchId='" + mBatchId + '\'' +
                    '}';
        }
    }

   /**
    * Carries the receiver's Context and message to the handler through Message.obj.
    */
   private static class MsgParam {
        Context context;
        MiPushMessage message;
    }
   /**
    * Created with the no-argument Handler constructor in ShopApp.onInit, so it runs on the looper
    * of the thread that called onInit.
    */
   public static class PushMsgHandler extends Handler{
        public void handleMessage(Message msg)
        {
            MsgParam param = (MsgParam)msg.obj;

            String str = param.message.getContent();
            // Acts only on messages marked as notified with non-empty content, and only once
            // ShopApp has been initialised.
            if(ShopApp.instance != null && param.message.isNotified() && !TextUtils.isEmpty(str))
            {
                if(ShopApp.isActivityVisible()){
                    // While an activity is visible, the JSON goes to PushIntentForwardActivity.
                    // NEW_TASK is needed because the context may not be an activity.
                    Intent intent = new Intent(param.context, PushIntentForwardActivity.class);
                    intent.putExtra("json", str);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    param.context.startActivity(intent);
                } else{
                    // Otherwise the main tab activity is started by class name, cleared to the
                    // top, with actionType "miPush" and the JSON as extra_splashinfo.
                    Intent intent = new Intent();
                    intent.setClassName(ShopApp.instance.getPackageName(), "com.xiaomi.shop.activity.MainTabActivity");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putString("actionType", "miPush");
                    bundle.putString("extra_splashinfo",str);
                    intent.putExtras(bundle);
                    param.context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Brings subscriptions to the wanted set. If tmishop and tOld are subscribed and tmishop is
     * wanted along with three device, model and city topics, then tOld is unsubscribed, tmishop is
     * left alone and the other three are subscribed.
     */
    private static void setTopics(){

        Set<String> topicsNeedSubscribe = new HashSet<String>();
        topicsNeedSubscribe.add(TOPIC); //默认主题
        topicsNeedSubscribe.add("t" + Device.DEVICE); //设备主题
        topicsNeedSubscribe.add("t" + Device.MODEL); //设备型号
        topicsNeedSubscribe.add("t" + ShopApp.cityName); //城市
        List<String> topics= MiPushClient.getAllTopic(ShopApp.instance);
        //取消订阅以前订阅过的但不在本次待订阅列表里的主题
        for(String s : topics){
            if (!topicsNeedSubscribe.contains(s)){
                MiPushClient.unsubscribe(ShopApp.instance, s,null);
            }else {
                topicsNeedSubscribe.remove(s);
            }
        }
        //订阅剩下的本次待订阅但没有订阅成功的主题
        for(String s : topicsNeedSubscribe){
            MiPushClient.subscribe(ShopApp.instance,s,null);
        }
    }

   // 别名格式为 "na_" + user_id
    public static void setAlias(String userId) {
        // Any other non-empty alias is unset and an alias equal to newAlias is kept. Then newAlias
        // is always sent again through doSetAlias.
        final String newAlias = "na_" + userId;
        List<String> list = MiPushClient.getAllAlias(ShopApp.instance);
        boolean hasSet = false;
        if (list != null) {
            for (String alias : list) {
                if (!TextUtils.isEmpty(alias) && !TextUtils.equals(newAlias, alias)) {
                    MiPushClient.unsetAlias(ShopApp.instance, alias, null);
                }
            }
        }
        if (!hasSet) {
            doSetAlias(ShopApp.instance, newAlias, null);
        }
    }

    public static void unsetAlias() {
        // Unsets every non-empty alias the SDK reports. A null list does nothing.
        List<String> list = MiPushClient.getAllAlias(ShopApp.instance);
        if (list != null) {
            for (String alias : list) {
                if (!TextUtils.isEmpty(alias)) {
                    MiPushClient.unsetAlias(ShopApp.instance, alias, null);
                }
            }
        }
    }


    /**
     *
     * 设别别名接口。使用自己的方式实现的setAlias接口，
     * 包括本函数以及后面的noCacheSetAlias、setCommand。
     */
    private static void doSetAlias(Context context, String alias, String category){
        // The default of true means the first set after install goes through noCacheSetAlias. Once
        // a set-alias result has stored false, the public setAlias is used.
        boolean hasUnsetAlias = PreferenceUtil.getBooleanPref(ShopApp.instance, PREF_KEY_HAS_UNSET_ALIAS, true);
        if(hasUnsetAlias){
            noCacheSetAlias(context,alias,category);
        }else{
            MiPushClient.setAlias(context,alias,category);
        }
    }

    private static boolean noCacheSetAlias(Context context, String alias, String category) {
        boolean bSucc = false;
        // An empty alias is only logged and returns false, with no fallback call.
        if (TextUtils.isEmpty(alias)) {
            Log.e(TAG,"error: alias is empty in noCacheSetAlias .");
        } else {
            ArrayList<String> commands = new ArrayList<String>();
            commands.add(alias);
            bSucc = setCommand(context, COMMAND_SET_ALIAS, commands, category);
            // If the reflective call fails, the public setAlias is used instead, but the method
            // still returns false.
            if (!bSucc) {
                Log.w(TAG,"warning: no cache set alias failed, will set alias through MiPushClient.setAlias.");
                MiPushClient.setAlias(context,alias,category);
            }
        }
        return bSucc;
    }

    /**
     * 设置推送相关命令。通过反射方式调用MiPushClient.setCommand
     */
    protected static boolean setCommand(Context context, String command, ArrayList<String> commands, String category) {
        // getDeclaredMethod needs these exact parameter types. setAccessible allows a non-public
        // method, and invoking with a null receiver requires the method to be static.
        Class[] paramTypes = {Context.class, String.class, ArrayList.class, String.class};
        Object[] params = {context, command, commands, category};
        boolean invokeSuc = false;
        try {
            Method methodSetCommand = MiPushClient.class.getDeclaredMethod("setCommand", paramTypes);
            methodSetCommand.setAccessible(true);
            methodSetCommand.invoke(null, params);
            invokeSuc = true;
        } catch (Exception e) {
            Log.e(TAG,"invoke MiPushClient.setCommand failed, have you update the sdk??", e);
        }
        return invokeSuc;
    }

    @Override
    public void onReceiveMessage(Context context, final MiPushMessage message) {
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        //判断别名和用户 ID 是否一致
        String alias = message.getAlias();
        String userId = LoginManager.getInstance().getAccountId();
        // Checks the alias against the logged-in user. With alias "na_42" and user "7", it unsets
        // "na_42" and drops the message. If either value is empty, the message is handled.
        if (!TextUtils.isEmpty(alias) && !TextUtils.isEmpty(userId) && !alias.equals("na_" + userId)) {
            MiPushClient.unsetAlias(ShopApp.instance, alias, null);
        }else{
            //处理推送过来的消息
            Message msg = Message.obtain();
            MsgParam param = new MsgParam();
            param.context = context;
            param.message = message;
            msg.obj = param;
            ShopApp.pushMsgHandler.sendMessage(msg);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);
        // Event type 1 marks a click, and handlePushFeedback uses it to pick the click event id.
        handlePushFeedback(context, miPushMessage.getContent(), 1);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        // Event type 0 marks an arrival. The content is then checked for a dpush_msgid.
        handlePushFeedback(context, miPushMessage.getContent(), 0);
        ignoreMiShopPushMessage(miPushMessage.getContent());
    }

    private void handlePushFeedback(Context context, String jsonObj, int eventType) {
        try {
            MiPushFeedbackInfo feedbackInfo = JSONUtil.parse(jsonObj, MiPushFeedbackInfo.class);
            // Content without a batch_id sends no event. Parse errors and other exceptions are
            // swallowed, so bad JSON only skips the report.
            if (feedbackInfo != null && !TextUtils.isEmpty(feedbackInfo.mBatchId)) {
                HashMap<String, String> map = new HashMap<String, String>(1);
                map.put("batch_id", feedbackInfo.mBatchId);
                // The raw JSON is stored under "context", or "null" when no Context was given.
                map.put("context", context == null ? "null" : jsonObj.toString());
                StatService.onPostEvent(
                        context,
                        eventType == 0 ? "20000000300000001" : "20000000300000002",
                        feedbackInfo.mBatchId,
                        map);
            }
        } catch (Exception e) {
            //do nothing
        }
    }

   private void ignoreMiShopPushMessage(String jsonObj){
        if (TextUtils.isEmpty(jsonObj)){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonObj);
            // optString returns "" for a missing key, so messages without dpush_msgid are skipped.
            // A non-numeric id is caught as NumberFormatException.
            if ( !TextUtils.isEmpty(jsonObject.optString("dpush_msgid"))){
                long ullId = Long.parseLong(jsonObject.optString("dpush_msgid"));
               // Passes the parsed id to PushClient.ignoreMessage.
               PushClient.getInstance().ignoreMessage(ullId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.v(TAG, "onCommandResult, message is : %s", message);

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Commands with null arguments skip all branches but still record the result code and
        // reason below.
        if (arguments != null) {
            if ("register".equals(command) && arguments.size() == 1) {
                // A register result carries the registration id as its single argument. It is sent
                // to the server together with the current account id.
                mRegId = arguments.get(0);
                MiPushRegIdManager.getInstance().setRegIdToServer(mRegId, LoginManager.getInstance().getAccountId());

                // Hours come from preferences at minute 0, so the defaults give 8:00 to 23:00.
                // With the time limit off, the window is the whole day, 0:00 to 23:59.
                if(PreferenceUtil.getBooleanPref(ShopApp.instance, PREF_KEY_ENABLE_PUSH_TIME,true)) {
                    long startMin = getPushTimeFrom();
                    long endMin = getPushTimeTo();
                    MiPushClient.setAcceptTime(ShopApp.instance, (int)startMin, 0, (int)endMin, 0, null);
                } else {
                    MiPushClient.setAcceptTime(ShopApp.instance, 0, 0, 23, 59, null);
                }

                boolean hasSentUserId = false;
               // A logged-in user with a non-empty id gets the alias. In every other case all
               // aliases are cleared, so a fresh registration never keeps a stale account alias.
               if (LoginManager.getInstance().hasLogin()) {
                   String userId = LoginManager.getInstance().getAccountId();
                    if (!TextUtils.isEmpty(userId)) {
                        hasSentUserId = true;
                        setAlias(userId);
                    }
                }
                if (!hasSentUserId) {
               unsetAlias();
                }

                // Topics are synced last, after the accept time and alias requests.
                setTopics();
            } else if (COMMAND_SET_ALIAS.equals(command) && arguments.size() == 1) {
                // A confirmed set-alias records false in the preference, so later sets use
                // MiPushClient.setAlias.
                MiPushRegIdManager.getInstance().setRegIdToServer(null, LoginManager.getInstance().getAccountId());
                // 设置自己的 alias
                    mAlias = arguments.get(0);
                PreferenceUtil.setBooleanPref(ShopApp.instance, PREF_KEY_HAS_UNSET_ALIAS, false);
            } else if ("unset-alias".equals(command) && arguments.size() == 1) {
                MiPushRegIdManager.getInstance().setRegIdToServer(null, null);
                // 删除自己的 alias
                    mAlias = arguments.get(0);
                // A confirmed unset-alias records true, so the next set goes through the
                // reflective path.
                PreferenceUtil.setBooleanPref(ShopApp.instance, PREF_KEY_HAS_UNSET_ALIAS, true);
            } else if (("subscribe-topic".equals(command) || "unsubscibe-topic".equals(command))
                    && arguments.size() == 1) {
                mTopic = arguments.get(0);
            } else if ("accept-time".equals(command) && arguments.size() == 2) {
                mStartTime = arguments.get(0);
                mEndTime = arguments.get(1);
            }
        }

        mResultCode = message.getResultCode();
        mReason = message.getReason();
    }

    public static long getPushTimeFrom() {
        // Start hour of the accept window. It defaults to 8 and is cast to int by onCommandResult.
        return PreferenceUtil.getLongPref(ShopApp.instance, PREF_KEY_ENABLE_PUSH_TIME_FROM, 8);
    }

    public static long getPushTimeTo() {
        // End hour of the accept window, defaulting to 23.
        return PreferenceUtil.getLongPref(ShopApp.instance, PREF_KEY_ENABLE_PUSH_TIME_TO, 23);
    }

}
