/*
 * Hosts the app's main screen. It puts a MainFragment into the container, registers with the
 * default EventBus, and turns a JSON splash-info extra into a plugin launch, whether it comes with
 * the launching intent or a later one. A later intent can instead open a WebActivity for a close
 * URL, or switch the fragment to its home page. A CloseSiteEvent replaces the whole task with that
 * web page. finish() runs the application's exit hook and then ends the process, so both the
 * double back press and the CloseSiteEvent end the app.
 */
package com.xiaomi.shop2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.xiaomi.shop.MainApplication;
import com.xiaomi.shop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop2.event.CloseSiteEvent;
import com.xiaomi.shop2.fragment.BasePluginFragment;
import com.xiaomi.shop2.fragment.MainFragment;
import com.xiaomi.shop2.plugin.PluginSyncManager;
import com.xiaomi.shop.util.AppUpdater;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop2.utils.TouchRecorder;
import com.xiaomi.shop2.webview.WebActivity;
import com.xiaomi.shop2.webview.WebFragment;

import de.greenrobot.event.EventBus;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Window in ms (2000) after a first back press in which a second press exits; the first press
     * schedules the counter reset after this delay.
     */
    private static final int EXIT_DURATION_BETWEEN_BACKKEY_PRESSED = 2 * 1000;// 按两次返回键退出需要的间隔时间

    MainFragment mainFragment;
    /**
     * Back presses within the current window; the delayed runnable in onBackPressed sets it back
     * to 0.
     */
    private int mBackKeyPressedCount;
    /**
     * Stays null unless TouchRecorder.checkDecoderValid() passes, so dispatchTouchEvent must check
     * it.
     */
    private TouchRecorder mTouchRecorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so finish() can call onExit on the application before the process ends.
        mApp = (MainApplication) this.getApplication();
        setContentView(R.layout.empty_activity);
        if(TouchRecorder.checkDecoderValid()) {
            mTouchRecorder = new TouchRecorder(this);
        }
        
        // On a fresh start a new MainFragment is committed. After recreation the fragment manager
        // has already restored the old one, so it is looked up rather than adding a second copy.
        // commitAllowingStateLoss lets the commit go through even if state was already saved.
        if (savedInstanceState == null) {
            mainFragment = new MainFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mainFragment).commitAllowingStateLoss();
        } else {
            mainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }

        // 检查更新
        new AppUpdater(this).checkUpdate(false);

        // Lets onEvent(CloseSiteEvent) be delivered; undone in onDestroy or in onEvent itself.
        EventBus.getDefault().register(this);

        String splashinfo = getIntent().getStringExtra("extra_splashinfo");
        if (splashinfo != null) {
            handleSplashInfo(splashinfo);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the onCreate registration; the plugin sync manager's history is cleared and the
        // manager is stopped together with the main screen.
        EventBus.getDefault().unregister(this);
        PluginSyncManager.getInstance().clearHistory();
        PluginSyncManager.getInstance().stopManager();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String closedUrl = intent.getStringExtra("extra_close_url");
        // A close URL takes priority: the web page opens, and the home flag and splash info in the
        // same intent are not looked at.
        if (!TextUtils.isEmpty(closedUrl)) {
            Intent closeIt = new Intent(this, WebActivity.class);
            closeIt.putExtra(WebFragment.EXTRA_URL, closedUrl);
            startActivity(closeIt);
        } else {

            if (mainFragment != null) {

                // Acts only when the fragment exists; the flag defaults to false, so intents
                // without it leave the fragment as it is.
                if (intent.getBooleanExtra("go2HomeFragment", false)) {
                    mainFragment.setHomeFragmentShow();
                }
            }

            String splashinfo = intent.getStringExtra("extra_splashinfo");
            if (splashinfo != null) {
                handleSplashInfo(splashinfo);
            }
        }
    }

    /**
     * The splash JSON picks one of two routes. With "pid" and no "path" it opens a plugin activity
     * by pid, optionally under "root"; with "path" it goes through startNewPlugin. Every top-level
     * key is copied into the Bundle as a string, e.g. {"pid":"12","id":5} gives pid="12" and
     * id="5". Input with neither key, or that fails to parse, launches nothing.
     */
    private void handleSplashInfo(String splashinfo) {
        if (!TextUtils.isEmpty(splashinfo)) {
            try {
                JSONObject jumpJson = new JSONObject(splashinfo);
                Bundle mBundleData = new Bundle();
                if (jumpJson.opt("pid") != null && jumpJson.opt("path") == null) {
                    String myPid = jumpJson.getString("pid");
                    // 从json中获取传值
                    Iterator<String> keys = jumpJson.keys();
                    while(keys.hasNext()) {
                        String key = keys.next();
                        Object value = jumpJson.get(key);
                        if(!TextUtils.isEmpty(key) && value != null) {
                            mBundleData.putString(key, String.valueOf(value));
                        }
                    }
                    // Without "root" the short overload is used; otherwise root is passed as the
                    // extra argument.
                    if (jumpJson.opt("root") == null) {
                        BasePluginFragment.Fasade.startNewPluginActivity(this, myPid, mBundleData);
                    } else {
                        String myRoot = jumpJson.getString("root");
                        BasePluginFragment.Fasade.startNewPluginActivity(this, myPid, mBundleData, myRoot);
                    }

                } else if (jumpJson.opt("path") != null) {
                    // 从json中获取传值
                    Iterator<String> keys = jumpJson.keys();
                    while(keys.hasNext()) {
                        String key = keys.next();
                        Object value = jumpJson.get(key);
                        if(!TextUtils.isEmpty(key) && value != null) {
                            mBundleData.putString(key, String.valueOf(value));
                        }
                    }
                    // 进入插件
                    BasePluginFragment.startNewPlugin(this, jumpJson, mBundleData);
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first press shows a toast and schedules a reset; a second press before the reset
        // fires reaches 2 and finishes. Presses at 0 s and 1.5 s exit, while presses at 0 s and
        // 2.5 s each only show the toast.
        ++mBackKeyPressedCount;
        if (mBackKeyPressedCount == 2) {
            finish();
        } else {
            ToastUtil.show(ShopApp.instance.getString(R.string.exit_on_the_second_back_key_pressed));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBackKeyPressedCount = 0;
                }
            }, EXIT_DURATION_BETWEEN_BACKKEY_PRESSED);
        }
    }

    public void onEvent(CloseSiteEvent event) {
        Intent closeIt = new Intent(this, WebActivity.class);
        // NEW_TASK with CLEAR_TASK replaces every activity in the task with the web page, and
        // overridePendingTransition(0, 0) suppresses the switch animation.
        closeIt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        closeIt.putExtra(WebFragment.EXTRA_URL, event.mCloseUrl);
        startActivity(closeIt);
        overridePendingTransition(0, 0);
        // Unregisters at once, so no further CloseSiteEvent reaches this activity while it is
        // finishing.
        EventBus.getDefault().unregister(this);
        finish();
    }

    MainApplication mApp;

    @Override
    public void finish() {
        // mApp is set in onCreate, so the check matters only if finish runs before that.
        if (mApp != null) {
            mApp.onExit();
        }

        super.finish();
        // Ends the whole process straight after finishing, so any exit from this screen also ends
        // the app.
        System.exit(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Every touch is copied to the recorder when one was created; the event is still
    	// dispatched normally and its result is returned.
    	if(mTouchRecorder != null) {
    		mTouchRecorder.onTouchEvent(ev);
    	}
        return super.dispatchTouchEvent(ev);
    }
}
