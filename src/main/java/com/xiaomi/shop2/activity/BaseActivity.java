/*
 * Each screen joins LoginManager's listeners for its lifetime and passes its resume and pause on
 * to ShopApp. The cart count is fetched again on every resume while logged in. A login result
 * hands the user id, service token and security to LoginManager before the refresh, and a logout
 * sets the count to 0. Fetching runs on a ThreadPool thread, and the count is applied on the UI
 * thread.
 */
package com.xiaomi.shop2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop.xmsf.account.ui.LoginActivity;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop2.event.UpdateCountEvent;
import com.xiaomi.shop2.util.ThreadPool;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Base of the phone version's screens: reports the app's visibility to ShopApp, takes the result
 * of the login screen, and keeps the cart count (ShopApp.sShoppingCount, announced by an
 * UpdateCountEvent) up to date while logged in.
 */
public class BaseActivity extends FragmentActivity implements LoginManager.AccountListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removed again in onDestroy, so the screen hears login callbacks only between these two
        // calls.
        LoginManager.getInstance().addLoginListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().removeLoginListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Visibility is reported only once ShopApp.hasInitCta is set, and onPause checks the same
        // flag so resumes and pauses stay paired.
        if (ShopApp.hasInitCta) {
            ShopApp.instance.activityResumed();
        }
        if (LoginManager.getInstance().hasLogin()) {
            updateCartCount();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ShopApp.hasInitCta) {
            ShopApp.instance.activityPaused();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login screen's request code is handled here and it skips super. Any other code
        // goes to FragmentActivity, which passes it on to the fragments.
        if (requestCode == LoginActivity.REQUEST_CODE_LOGIN) {
            // A cancelled login, or a result without an intent, changes nothing.
            if (resultCode == Activity.RESULT_OK && data != null) {
                LoginManager.getInstance().onAccountLoginSucceed(data.getStringExtra("key_user_id"),
                        data.getStringExtra("key_service_token"), data.getStringExtra("key_security"));
                updateCartAndAccount();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** After a login: fetches the cart count and has the user's counters fetched again. */
    public void updateCartAndAccount() {
        updateCartCount();
        ShopApp.instance.updateShopingCount();
    }

    private void updateCartCount() {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Request request = new Request(HostManager.getShoppingCount());
                // A failed request or a reply without a "data" object leaves data null. A missing
                // "result" becomes -1, and a negative count is dropped so the shown count stays.
                // For example {"data":{"result":3}} gives 3.
                JSONObject data = request.getStatus() == Request.STATUS_OK
                        ? request.requestJSON().optJSONObject("data") : null;
                final int count = data == null ? -1 : data.optInt("result", -1);
                if (count >= 0) {
                    // The write and the event run on the UI thread here and in onLogout, so in
                    // this class ShopApp.sShoppingCount is written only from that thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setShoppingCount(count);
                        }
                    });
                }
            }
        });
    }

    /**
     * The count is stored before the event is posted, because subscribers such as
     * BaseFragment.onEvent read ShopApp.sShoppingCount when they get it.
     */
    private static void setShoppingCount(int count) {
        ShopApp.sShoppingCount = count;
        EventBus.getDefault().post(new UpdateCountEvent());
    }

    @Override
    public void onLogin(String userId, String authToken, String security) {
    }

    @Override
    public void onLogout() {
        // A logout resets the count to 0 through the same UI-thread path as a fetched count.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setShoppingCount(0);
            }
        });
    }

    @Override
    public void onInvalidAuthonToken() {
    }
}
