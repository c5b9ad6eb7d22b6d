/*
 * Exercises both push paths: the MiPush stub, which keeps its state in the mipush_stub
 * preferences, and the app's own PushService channel. runChannel plays Android's part by handing
 * PushService every command the app started it with, and it keeps the one service instance in
 * mChannel for later direct deliveries. The tests cover registration with its alias, topics and
 * accept time, how a clicked message is routed by app visibility, channel notifications and
 * dropped duplicates, the forward screen's click count, and chat messages between clients sharing
 * one channel.
 */
package com.xiaomi.shop2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.xiaomi.ShopTestCase;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mishop.push.PushService;
import com.xiaomi.mishop.pushapi.ChatClient;
import com.xiaomi.mishop.pushapi.ChatMessage;
import com.xiaomi.mishop.pushapi.ChatReceiver;
import com.xiaomi.mishop.pushapi.IChatClient;
import com.xiaomi.mishop.pushapi.Listener;
import com.xiaomi.mishop.pushapi.PushClient;
import com.xiaomi.mishop.pushapi.impl.ChatClientImpl;
import com.xiaomi.padshop.activity.DetailActivity;
import com.xiaomi.padshop.activity.PushIntentForwardActivity;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop2.util.Device;
import com.xiaomi.shop2.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PushTest extends ShopTestCase {

    /**
     * Null until runChannel first sees a PushService command; after that the same instance gets
     * every command, including those the tests send directly.
     */
    private PushService mChannel;

    /** Hands the push channel's service every command the app started it with, as Android would. */
    private void runChannel() {
        // Idling first lets queued main-thread work start its services before the queue is
        // drained.
        shadowOf(Looper.getMainLooper()).idle();
        Intent command;
        // Drains every started service; commands for other services are taken and dropped.
        while ((command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (PushService.class.getName().equals(command.getComponent().getClassName())) {
                if (mChannel == null) {
                    mChannel = Robolectric.buildService(PushService.class).create().get();
                }
                mChannel.onStartCommand(command, 0, 0);
            }
        }
        // Idles again so replies the service posted reach their listeners.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the MiPush stub's stored values; null when a key was never written.
     */
    private static String miPushPref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mipush_stub", Context.MODE_PRIVATE)
                .getString(key, null);
    }

    @Test
    public void theRegisterResultUploadsTheRegIdAndSetsAliasTopicsAndAcceptTime() throws Exception {
        // The login drives registration, so the stub's reg_id must appear on the server tied to
        // user 10001.
        LoginManager.getInstance().onAccountLoginSucceed("10001", "st-10001", "sec-10001");
        waitFor("the reg id on the server", () -> server.data.getJSONObject("pushRegIds") != null
                && server.data.getJSONObject("pushRegIds").containsKey(miPushPref("reg_id")));
        assertEquals("10001", server.data.getJSONObject("pushRegIds").getJSONObject(miPushPref("reg_id")).getString("userId"));
        assertTrue(MiPushClient.getAllAlias(ShopApp.instance).contains("na_10001"));
        // One topic is the device model with a t in front; the other is fixed.
        assertTrue(MiPushClient.getAllTopic(ShopApp.instance).contains("t" + Device.MODEL));
        assertTrue(MiPushClient.getAllTopic(ShopApp.instance).contains("tmishop"));
        // Without settings the accept time is 08:00 to 23:00.
        assertEquals("08:00-23:00", miPushPref("accept_time"));
    }

    @Test
    public void theAcceptTimeComesFromTheSettings() throws Exception {
        // Hours 9 and 21 become the zero-padded "09:00-21:00" when registration runs again.
        PreferenceUtil.setLongPref(ShopApp.instance, ShopPushMessageReceiver.PREF_KEY_ENABLE_PUSH_TIME_FROM, 9);
        PreferenceUtil.setLongPref(ShopApp.instance, ShopPushMessageReceiver.PREF_KEY_ENABLE_PUSH_TIME_TO, 21);
        MiPushClient.registerPush(ShopApp.instance, "app", "key");
        waitFor("the accept time", () -> "09:00-21:00".equals(miPushPref("accept_time")));

        // Turning the timed window off makes registration accept pushes all day.
        PreferenceUtil.setBooleanPref(ShopApp.instance, ShopPushMessageReceiver.PREF_KEY_ENABLE_PUSH_TIME, false);
        MiPushClient.registerPush(ShopApp.instance, "app", "key");
        waitFor("the whole day", () -> "00:00-23:59".equals(miPushPref("accept_time")));
    }

    @Test
    public void aClickedMessageOpensTheForwardScreenWhenVisibleAndTheMainTabsWhenNot() throws Exception {
        MiPushMessage message = new MiPushMessage();
        message.setNotified(true);
        message.setContent("{\"pid\":\"102\",\"batch_id\":\"b1\"}");

        // While the app counts as resumed, a click goes to the forward screen with the raw content
        // under json.
        ShopApp.instance.activityResumed();
        PushMessageReceiver.deliver(ShopApp.instance, PushMessageReceiver.TYPE_CLICKED, message);
        shadowOf(Looper.getMainLooper()).idle();
        Intent forward = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The shop2 forward activity, not the padshop one imported above.
        assertEquals(com.xiaomi.shop2.activity.PushIntentForwardActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(message.getContent(), forward.getStringExtra("json"));

        // Once paused, the same click starts the main tabs with the content as splash info.
        ShopApp.instance.activityPaused();
        PushMessageReceiver.deliver(ShopApp.instance, PushMessageReceiver.TYPE_CLICKED, message);
        shadowOf(Looper.getMainLooper()).idle();
        Intent tabs = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.xiaomi.shop.activity.MainTabActivity", tabs.getComponent().getClassName());
        assertEquals("miPush", tabs.getStringExtra("actionType"));
        assertEquals(message.getContent(), tabs.getStringExtra("extra_splashinfo"));
    }

    @Test
    public void theChannelsRegistrationReachesOnLoginedAndItsMessagesNotify() throws Exception {
        final List<String> logins = new ArrayList<String>();
        // The listener is added before runChannel so the channel's registration reaches it,
        // exactly once.
        PushClient.getInstance().addListener(new Listener() {
            @Override
            public void onLogined(String regId) {
                logins.add(regId);
            }
        });
        runChannel();
        assertEquals(1, logins.size());

        Intent message = new Intent(PushService.ACTION_DELIVER).putExtra("payload",
                "{\"msgId\":77,\"title\":\"Sale\",\"desc\":\"Today only\",\"content\":\"{\\\"pid\\\":\\\"102\\\"}\"}");
        mChannel.onStartCommand(message, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) ShopApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel message is shown under NOTIFICATION_ID_CAMPAIGN with its title.
        Notification shown = shadowOf(notifications).getNotification(ShopPushMessageReceiver.NOTIFICATION_ID_CAMPAIGN);
        assertEquals("Sale", shadowOf(shown).getContentTitle().toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        // The notification's intent carries msgId 77 as a long; -1 would mean it is missing.
        assertEquals(77, open.getLongExtra("mishoppush_msgId", -1));
    }

    @Test
    public void aMessageForAnotherSessionOrOneAlreadyArrivedIsDropped() throws Exception {
        final List<String> logins = new ArrayList<String>();
        PushClient.getInstance().addListener(new Listener() {
            @Override
            public void onLogined(String regId) {
                logins.add(regId);
            }
        });
        runChannel();
        // A response for a session that is not this client's must not reach the listener, so the
        // count stays 1.
        Intent stranger = new Intent("com.xiaomi.mishop.pushapi.action.RESPONSE").setPackage(ShopApp.instance.getPackageName())
                .putExtra("sessionId", "another-session").putExtra("sessionPayload", new byte[] {1, 2, 3});
        ShopApp.instance.sendBroadcast(stranger);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logins.size());

        // the same message came through MiPush first: the channel holds it back
        MiPushMessage arrived = new MiPushMessage();
        // The MiPush message's dpush_msgid 88 matches the channel message's msgId 88 delivered
        // below.
        arrived.setContent("{\"dpush_msgid\":\"88\"}");
        PushMessageReceiver.deliver(ShopApp.instance, PushMessageReceiver.TYPE_ARRIVED, arrived);
        runChannel();
        mChannel.onStartCommand(new Intent(PushService.ACTION_DELIVER).putExtra("payload", "{\"msgId\":88,\"title\":\"Twice\"}"), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) ShopApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // The duplicate produced no notification at all.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void theTabletForwardScreenStartsTheIntentItCarriesAndCountsTheClick() {
        Intent detail = new Intent(ShopApp.instance, DetailActivity.class).putExtra("id", "1001");
        // The forward screen gets the intent to start and notification id 5.
        PushIntentForwardActivity forward = Robolectric.buildActivity(PushIntentForwardActivity.class,
                new Intent().putExtra(PushIntentForwardActivity.EXTRA_INTENT, detail)
                        .putExtra(PushIntentForwardActivity.EXTRA_NOTIFICATION_ID, 5)).setup().get();
        assertEquals(detail.getComponent(), shadowOf(forward).getNextStartedActivity().getComponent());
        assertTrue(forward.isFinishing());
        // The click is counted under PUSH|5|OPEN in the user_click_statistic preferences; 0 would
        // mean no count.
        assertEquals(1, ShopApp.instance.getSharedPreferences("user_click_statistic", Context.MODE_PRIVATE).getInt("PUSH|5|OPEN", 0));
    }

    /** A chat app's receiver, as its manifest would declare it: it writes down the channel's answers. */
    private static class ChatAnswers extends ChatReceiver {
        /**
         * Holds each callback as a line, in arrival order, for one string comparison.
         */
        final List<String> heard = new ArrayList<String>();

        @Override
        protected void checkRegister() {
        }

        @Override
        protected void onLogined(String regId) {
            heard.add("logined");
        }

        @Override
        protected void onNotification(int count, long timestamp) {
            heard.add("waiting " + count);
        }

        @Override
        protected void onMessageSent(long msgId) {
            heard.add("sent " + msgId);
        }

        @Override
        protected void onMessage(ChatMessage msg) {
            heard.add(msg.getFrom() + ": " + msg.getContent());
        }

        @Override
        protected void onGetUnSentMessages(long[] msgIds) {
            heard.add("unsent " + Arrays.toString(msgIds));
        }

        @Override
        protected void onGetHistoryResponse(List<ChatMessage> msgs) {
            // Only message contents are recorded, so the expected text lists what each history
            // call returned.
            List<String> contents = new ArrayList<String>();
            for (ChatMessage msg : msgs) {
                contents.add(msg.getContent());
            }
            heard.add("history " + contents);
        }
    }

    @Test
    public void chatMessagesReachTheirAddressOrWaitForItAndMakeTheHistory() throws Exception {
        ChatAnswers answers = new ChatAnswers();
        // Registered at run time for the channel's response action.
        ShopApp.instance.registerReceiver(answers, new IntentFilter("com.xiaomi.mishop.pushapi.action.RESPONSE"));
        ChatClient.init(ShopApp.instance);
        IChatClient alice = ChatClient.getInstance();
        // two more apps' clients, each with its own session; the receiver hears the app's client
        ChatClientImpl bob = new ChatClientImpl(ShopApp.instance);
        ChatClientImpl carol = new ChatClientImpl(ShopApp.instance);
        alice.registerByToken("alice@example.com", "token-a");
        bob.registerByToken("bob@example.com", "token-b");
        runChannel();

        // Expected answers: Bob's message reaches Alice, her message 2 to Bob is sent, message 3
        // stays unsent as Carol has no session, history from Long.MAX_VALUE with count 1 gives
        // only Hi Bob, and history from 2 gives Hi Alice.
        bob.sendMessage(1, "alice@example.com", "Hi Alice");
        alice.sendMessage(2, "bob@example.com", "Hi Bob");
        alice.sendMessage(3, "carol@example.com", "Later, Carol");
        alice.getUnSentMessages();
        alice.getHistory("bob@example.com", Long.MAX_VALUE, 1);
        alice.getHistory("bob@example.com", 2, 5);
        runChannel();
        assertEquals("[logined, bob@example.com: Hi Alice, sent 2, unsent [3], history [Hi Bob], history [Hi Alice]]",
                answers.heard.toString());

        answers.heard.clear();
        // Replacing the static sInstance makes the receiver hear Carol's client from now on.
        ReflectionHelpers.setStaticField(ChatClient.class, "sInstance", carol); // now the app is Carol's
        carol.registerByToken("carol@example.com", "token-c");
        carol.getHistory("alice@example.com", Long.MAX_VALUE, 5);
        runChannel();
        // Carol's registration reports the one message waiting for her, and her history with Alice
        // holds it.
        assertEquals("[logined, waiting 1, history [Later, Carol]]", answers.heard.toString());
    }
}
