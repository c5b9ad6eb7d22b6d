/*
 * Base activity that keeps one cart count shared by every open screen, and adds login prompting
 * and app update checks. Started activities register as count listeners and unregister when
 * destroyed. On resume the count is either fetched through a loader or re-broadcast from the
 * static cache, where -1 means unknown. Login goes through a system-account dialog or the login
 * screen. Update checks run as a background task that opens the update screen when the server
 * reports a newer version.
 */
package com.xiaomi.padshop.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.xiaomi.padshop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.padshop.loader.CartCountLoader;
import com.xiaomi.padshop.model.UpdaterInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;
import com.xiaomi.shop.util.AppUpdater;
import com.xiaomi.shop.util.Constants;
import com.xiaomi.shop2.util.Device;
import com.xiaomi.shop2.util.ThreadPool;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.util.Utils;
import com.xiaomi.shop.widget.BaseAlertDialog;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop.xmsf.account.ui.LoginActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity implements LoginManager.AccountListener {
    private static final String TAG = "BaseActivity";

    public static final int LOADER_CARTCOUNT = 10000;

    /**
     * Static, so every live activity shares it; entries are removed in onDestroy, not onStop, so
     * stopped activities still receive count changes.
     */
    protected static ArrayList<BaseActivity> shoppingCountListeners = new ArrayList<BaseActivity>();
    /**
     * Cart count cached for all activities; -1 means not yet loaded or logged out.
     */
    private static int sShoppingCount = -1;
    private CartCountLoader mCartCountLoader;

    protected AppUpdater mUpdater;

    @Override
    protected void onStart() {
        super.onStart();
        LoginManager.getInstance().addLoginListener(this);
        // onStart runs again each time the activity comes back, so the check keeps the activity
        // from being listed twice and notified twice per change.
        if (!shoppingCountListeners.contains(this)) {
            shoppingCountListeners.add(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().removeLoginListener(this);
        shoppingCountListeners.remove(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // A network load happens only when logged in with no cached count; otherwise the cached
        // value, possibly -1, is pushed to the listeners again without a request.
        if (LoginManager.getInstance().hasLogin()
                && sShoppingCount == -1) {
            updateShoppingCount();
        } else {
            updateShoppingCount(sShoppingCount);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    protected void onShoppingCountChange(int count) {
    }

    /**
     * The first call uses initLoader; later calls use restartLoader, which discards any existing
     * loader and runs a fresh load instead of reusing an old result.
     */
    public void updateShoppingCount() {
        if(mCartCountLoader == null) {
            getLoaderManager().initLoader(LOADER_CARTCOUNT, null, mCartCountLoaderCallbacks);
        } else {
            getLoaderManager().restartLoader(LOADER_CARTCOUNT, null, mCartCountLoaderCallbacks);
        }
    }

    private LoaderManager.LoaderCallbacks<CartCountLoader.Result> mCartCountLoaderCallbacks = new LoaderManager.LoaderCallbacks<CartCountLoader.Result>() {
        @Override
        public Loader<CartCountLoader.Result> onCreateLoader(int id, Bundle args) {
            Loader<CartCountLoader.Result> ret = null;
            if (id == LOADER_CARTCOUNT) {
                mCartCountLoader = new CartCountLoader(BaseActivity.this);
                ret = mCartCountLoader;
            }
            return ret;
        }

        @Override
        public void onLoadFinished(Loader<CartCountLoader.Result> loader, CartCountLoader.Result result) {
            // Destroying the loader first stops it from delivering the same result again on a
            // later start; restartLoader then creates a new one.
            getLoaderManager().destroyLoader(LOADER_CARTCOUNT);
            // A failed load or a count of -1 leaves the cached count and the listeners unchanged.
            if(result.isError() || (result.count == -1)) {
                return;
            }
            updateShoppingCount(result.count);
        }

        @Override
        public void onLoaderReset(Loader<CartCountLoader.Result> cartCountLoaderResult) {

        }
    };

    /**
     * Stores the value in the static cache, then calls onShoppingCountChange on every registered
     * activity, including this one once it has started.
     */
    public void updateShoppingCount(int cnt) {
        sShoppingCount = cnt;
        for (BaseActivity listener : shoppingCountListeners) {
            listener.onShoppingCountChange(sShoppingCount);
        }
    }

    public void gotoLogin() {
        gotoAccount();
    }

    @Override
    public void onLogin(String userId, String authToken, String security) {
    }

    @Override
    public void onInvalidAuthonToken() {
    }

    @Override
    public void onLogout() {
        // Resetting to -1 makes the next resume while logged in fetch the count again.
        updateShoppingCount(-1);
    }

    private void showSystemLoginDialog() {
        BaseAlertDialog dialog = new BaseAlertDialog(this);
        dialog.setTitle(R.string.autologin_title);
        dialog.setMessage(getResources().getString(R.string.autologin_summary, LoginManager.getInstance().getSystemAccountId()));
        dialog.setPositiveButton(R.string.autologin_ask_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The auth token lookup runs on the thread pool, and the login or failure toast is
                // posted back with runOnUiThread.
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        final String authToken = LoginManager.getInstance().
                                getSystemAccountAuthToken(Constants.Account.DEFAULT_SERVICE_ID);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(authToken)) {
                                    LoginManager.getInstance().loginSystem(authToken);
                                } else {
                                    ToastUtil.show(BaseActivity.this,  R.string.login_system_failed);
                                }
                            }
                        });
                    }
                });

            }
        });
        dialog.setNegativeButton(R.string.autologin_ask_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining switches off system login before the login screen opens.
                LoginManager.getInstance().setSystemLogin(false);
                LoginActivity.launch(BaseActivity.this);
            }
        });
        dialog.show();
    }

    public void gotoAccount() {
        ToastUtil.show(R.string.toast_please_login);
        LoginManager loginManager = LoginManager.getInstance();
        // The dialog is offered only when a system account exists and the stored flag is true;
        // otherwise the login screen opens directly.
        if (loginManager.hasSystemAccount()
                && Utils.Preference.getBooleanPref(BaseActivity.this, "pref_miui_account_available", false)) {
            showSystemLoginDialog();
        } else {
            LoginActivity.launch(BaseActivity.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // With request code 3 and RESULT_OK, the user id, service token and security value are
            // read from the result extras and handed to LoginManager; any other request code goes
            // to the superclass.
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    String userId = data.getStringExtra("key_user_id");
                    String serviceToken = data.getStringExtra("key_service_token");
                    String security = data.getStringExtra("key_security");
                    LoginManager.getInstance().onAccountLoginSucceed(userId, serviceToken, security);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * The updater is created on first use. A check started by the user always runs, while an
     * automatic check runs only when needCheck() allows it.
     */
    public void checkUpdate(boolean byUser) {
        if (mUpdater == null) {
            mUpdater = new AppUpdater(this);
        }
        if (byUser || mUpdater.needCheck()) {
            new CheckUpdateTask(BaseActivity.this, byUser).execute();
        }
    }

    /**
     * Static with a weak reference, so a pending check does not keep a closed activity in memory.
     */
    private static class CheckUpdateTask extends AsyncTask<Void, Void, UpdaterInfo> {
        private WeakReference<BaseActivity> mActivityRef;
        private boolean mByUser;

        public CheckUpdateTask(BaseActivity activity, boolean byUser) {
            mActivityRef = new WeakReference<BaseActivity>(activity);
            mByUser = byUser;
        }

        @Override
        protected UpdaterInfo doInBackground(Void... params) {
            Request request = new Request(HostManager.getUpdateURL());
            UpdaterInfo result = null;
            try {
                // Builds a requestData parameter shaped as {"data":{"package":...,"version":...}};
                // if building the JSON fails, the task returns null.
                JSONObject data = new JSONObject();
                data.put("package", Device.PACKAGE);
                data.put("version", Device.SHOP_VERSION_STRING);
                JSONObject requestData = new JSONObject();
                requestData.put("data", data);
                request.addParam("requestData", requestData.toString());
            } catch (JSONException e) {
                return null;
            }

            // status 0 means the request succeeded
            if (request.getStatus() == 0) {
                JSONObject json = request.requestJSON();
                if (json != null) {
                    json = json.optJSONObject("data");
                    // If needUpdate is false, the current time is saved under
                    // pref_last_update_is_ok and the result stays null.
                    if (json.optBoolean("needUpdate")) {
                        result = new UpdaterInfo();
                        result.mUpdateUrl = json.optString("updateUrl", null);
                        result.mVersion = json.optString("version", null);
                        JSONArray descTypeJsonArray = json.optJSONArray("data");
                        ArrayList<UpdaterInfo.DescType> list = new ArrayList<>();
                        if (descTypeJsonArray != null) {
                            for (int i = 0; i < descTypeJsonArray.length(); i++) {
                                // Null entries in the description array are skipped, and each
                                // remaining object becomes a type and info pair.
                                if (!descTypeJsonArray.isNull(i)) {
                                    JSONObject descType = (JSONObject) descTypeJsonArray.opt(i);
                                    if (descType != null) {
                                        UpdaterInfo.DescType dt = new UpdaterInfo.DescType();
                                        dt.mDescType = descType.optString("type");
                                        dt.mDesc = descType.optString("info");
                                        list.add(dt);
                                    }
                                }

                            }
                        }
                        result.mDescList = list;
                    } else {
                        Utils.Preference.setLongPref(ShopApp.getContext(), "pref_last_update_is_ok",
                                System.currentTimeMillis());
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(UpdaterInfo result) {
            BaseActivity activity = mActivityRef.get();
            // Nothing is shown if the activity has been collected or is finishing.
            if (activity != null && !activity.isFinishing()) {
                if (result != null) {
                    AppUpdaterActivity.launch(activity, result);
                } else if(mByUser) {
                    ToastUtil.show(R.string.no_update);
                }
            }
        }
    }
}
