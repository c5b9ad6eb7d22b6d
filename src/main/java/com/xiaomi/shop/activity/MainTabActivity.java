/*
 * Runs the app's launch screen: it gets past the consent screen, works out any splash jump data
 * from a deep link or push extras, shows a cached or default splash, and then opens MainActivity.
 * refreshSplashInfo blocks on a background stage queue for the start request, then caches ad,
 * splash, motto and tab config and renews an expired login. Every outcome sets hasGetToken and
 * calls jumpMainActivity. Navigation happens only through goon, which is gated by the volatile
 * hasGetToken and hasDoGoon flags; a timer, the skip button or a splash tap can trigger it. Splash
 * state lives in the pref_key_splash_info_new preference plus two image files under
 * FileUtil.getRootDir().
 */
package com.xiaomi.shop.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.squareup.picasso.RequestCreator;
import com.xiaomi.mishop.pushapi.PushClient;
import com.xiaomi.mobilestats.StatService;
import com.xiaomi.shop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop2.activity.CtaActivity;
import com.xiaomi.shop2.activity.MainActivity;
import com.xiaomi.shop2.entity.AdInfo;
import com.xiaomi.shop2.entity.MainTabConfigInfo;
import com.xiaomi.shop2.entity.StartInfo;
import com.xiaomi.shop2.fragment.MainFragmentConfigHelper;
import com.xiaomi.shop2.io.http.RequestQueueManager;
import com.xiaomi.shop2.io.http.ShopJSONRequest;
import com.xiaomi.shop2.plugin.PluginSyncManager;
import com.xiaomi.shop2.util.AESUtil;
import com.xiaomi.shop2.util.AndroidUtil;
import com.xiaomi.shop2.util.Coder;
import com.xiaomi.shop2.util.Device;
import com.xiaomi.shop2.util.DeviceUtil;
import com.xiaomi.shop2.util.FileUtil;
import com.xiaomi.shop2.util.JSONUtil;
import com.xiaomi.shop2.util.PicUtil;
import com.xiaomi.shop2.util.PreferenceUtil;
import com.xiaomi.shop2.widget.CommonAlertDialog;
import com.xiaomi.shop2.widget.LoadingView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends Activity {
    private static final String TAG = "MainTabActivity";
    /**
     * Splash time in milliseconds, used when no valid cached splash image is on screen.
     */
    private static final long DEFAULT_SPLASH_DURATION = 5 * 1000L;

    private static final int COLOR_BACKGROUND = 0xffff6f33;

    /**
     * Main-thread handler that holds only the delayed auto-forward runnable, so
     * removeCallbacksAndMessages(null) on a skip or splash tap cancels that timer.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private ImageView mImgBg;
    /**
     * Decoded on the stage queue by preloadSplashImage and read on the UI thread; while still
     * null, the display code falls back to loading the file with Picasso.
     */
    private BitmapDrawable mSplashDrawable;
    private BitmapDrawable mSkipDrawable;
    private View mNomoreEulaCheckBox;
    /**
     * Set to true only after the start request finishes, whatever its outcome; goon does nothing
     * until then. It is volatile because the stage queue thread writes it and UI callbacks read
     * it.
     */
    private volatile boolean hasGetToken;
    /**
     * Set by goon before it starts MainActivity, so later timer, tap or jumpMainActivity calls do
     * not launch a second time.
     */
    private volatile boolean hasDoGoon;
    /**
     * Assigned only in getSplashInfo, which is the only place its listener callbacks use it.
     */
    private LoadingView mLoading;

    private static final int DIALOG_EULA = 0;
    private static final int REQUESTCODE_CTA = 100;

    /**
     * Starts this launcher from any context with the boolean extra is_from_welcome set to true.
     */
    public static void launchFromWelcome(Context context) {

        Intent intent = new Intent(context, MainTabActivity.class);
        intent.putExtra("is_from_welcome", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch);
        mImgBg = (ImageView) findViewById(R.id.bg);
        if (!ShopApp.hasInitCta) {
            startActivityForResult(new Intent(this, CtaActivity.class), REQUESTCODE_CTA);
            overridePendingTransition(0, 0);
        } else {
            createluancher();
        }
    }

    /**
     * Shared start path, reached from onCreate or after consent succeeds. When preSchemeIntent
     * returns false, nothing in the intent claimed the splash, so the plain flow runs with no jump
     * data.
     */
    protected void createluancher() {
        setTranslucentStatusBar();
        ShopApp.instance.postClientStateInfo();
        PluginSyncManager.getInstance().clearHistory();
        if (!preSchemeIntent()) {
            handleSplash(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE_CTA) {
            if (resultCode == RESULT_OK) {
                createluancher();
            } else {
                finish();
                System.exit(0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != ShopApp.instance && ShopApp.hasInitCta) {
            ShopApp.instance.activityResumed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != ShopApp.instance && ShopApp.hasInitCta) {
            ShopApp.instance.activityPaused();
        }
    }

    /**
     * Below API 19 the flags do not exist, so the window keeps its normal bars; above that the
     * splash draws under the status and navigation bars.
     */
    private void setTranslucentStatusBar() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @SuppressLint("NewApi")
    private boolean preSchemeIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null
                && TextUtils.equals("m.shop.example", intent.getData().getHost())) {
            String path = intent.getData().getPath();
            if (path != null && path.startsWith("/app/")) {
                String jumpKey = path.substring("/app/".length());
                if (!TextUtils.isEmpty(jumpKey)) {
                    getSplashInfo(jumpKey);
                    return true;
                }
            }
            // This matches any path that starts with those two characters. A link without a pid
            // still returns true after starting the plain splash.
            if (path != null && path.startsWith("/p")) {
                String dataString = intent.getDataString();
                Uri uri = Uri.parse(dataString);
                HashMap<String, String> vParams = new HashMap<String, String>();
                String vMipmPid = uri.getQueryParameter("pid");
                if (TextUtils.isEmpty(vMipmPid)) {
                    handleSplash(null);
                    return true;
                } else {
                    // getQueryParameterNames needs API 11. On older devices a pid link skips this
                    // block and falls through to the push check.
                    if (Build.VERSION.SDK_INT >= 11) {
                        Set<String> vQueraKeys = uri.getQueryParameterNames();
                        for (String vKey : vQueraKeys) {
                            String vValue = uri.getQueryParameter(vKey);
                            // Empty values are dropped: ?pid=7&src= gives {"pid":"7"}.
                            if (!TextUtils.isEmpty(vValue)) {
                                vParams.put(vKey, vValue);
                            }
                        }
                        JSONObject jsonSplash = new JSONObject(vParams);
                        try {
                            // 放入了插件相关的内容
                            jsonSplash.put("pluginPrevious", "m6");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        handleSplash(jsonSplash);
                        return true;
                    }
                }
            }

        }

        // 推送跳转逻辑
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            if (extras.containsKey("actionType")) {
                String actionType = extras.getString("actionType");
                if (actionType.equalsIgnoreCase("miPush")) {
                    if (extras.containsKey("extra_splashinfo")) {
                        String s = extras.getString("extra_splashinfo");
                        JSONObject jsonSplash;
                        try {
                            // Malformed push JSON is swallowed and the method returns false, so
                            // createluancher falls back to handleSplash(null).
                            jsonSplash = new JSONObject(s);
                            // 放入了插件相关的内容
                            jsonSplash.put("pluginPrevious", "m0");
                            handleSplash(jsonSplash);
                            // The read acknowledgement is sent only when a message id is present
                            // and differs from the -1 default.
                            if (intent.hasExtra("mishoppush_msgId")) {
                                long messageId = intent.getLongExtra("mishoppush_msgId", -1);
                                if (messageId != -1) {
                                    PushClient.getInstance().sendReadAck(messageId);
                                }
                            }
                            return true;
                        } catch (JSONException e) {

                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shows the default splash with a transparent placeholder while the jump key is posted.
     * Success tags the response and uses it as splash jump data. An error still enters the splash
     * flow with null, so a failed lookup never leaves the screen stuck. The loading view runs from
     * onStart to onFinish.
     */
    private void getSplashInfo(String jumpKey) {
        mLoading = (LoadingView) findViewById(R.id.loading);
        if (mImgBg != null) {
            PicUtil.getInstance().load(R.drawable.default_splash)
                    .placeholder(new ColorDrawable(0)).fit().into(mImgBg);
        }
        String url = "https://api.shop.example/v1/app/jumpInfo";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("jump_key", jumpKey);
        RequestQueueManager.getInstance().postApiRequest(this, url, params, JSONObject.class,
                false, new Response.Listener<JSONObject>() {

                    @Override
                    public void onStart() {
                        mLoading.startLoading(true, true);
                    }

                    @Override
                    public void onSuccess(JSONObject response, boolean isResponseFromCache) {
                        try {
                            // 放入了插件相关的内容
                            response.put("pluginPrevious", "m6");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        handleSplash(response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        handleSplash(null);
                    }

                    @Override
                    public void onFinish() {
                        mLoading.stopLoading();
                    }
                });
    }

    /**
     * Stores a non-empty motto response under app_motto; empty responses and errors leave the
     * stored value unchanged.
     */
    private void getMotto() {
        String url = "https://api.shop.example/v1/app/motto";
        RequestQueueManager.getInstance().postApiRequest(this, url, null, String.class, false,
                new Response.Listener<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String response, boolean isResponseFromCache) {
                        if (!TextUtils.isEmpty(response)) {
                            PreferenceUtil.setStringPref(ShopApp.instance,
                                    "app_motto", response);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }

                    @Override
                    public void onFinish() {
                    }

                });
    }

    /**
     * Does nothing until hasGetToken is true. With jump data, MainActivity gets it as the
     * extra_splashinfo string and opens without animation, and any exception while starting is
     * printed and the launcher stays. Without jump data it slides in. finish() removes the
     * launcher from the back stack.
     */
    private void goon(JSONObject splashJson) {
        if (hasGetToken) {
            hasDoGoon = true;
            Intent intent = new Intent(MainTabActivity.this, MainActivity.class);
            if (null != splashJson) {
                try {
                    if (null != splashJson) {
                        intent.putExtra("extra_splashinfo", splashJson.toString());
                    }
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                startActivity(intent);
                overridePendingTransition(R.anim.right_enter, R.anim.left_out);// 动画
                finish();
            }

        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d;
        if (id == DIALOG_EULA) {
            d = new CommonAlertDialog(this);
            ((CommonAlertDialog) d).setTitle(R.string.eula_title);
            View v = LayoutInflater.from(this).inflate(R.layout.eula_content, null);
            mNomoreEulaCheckBox = v.findViewById(R.id.checkView);
            mNomoreEulaCheckBox.setSelected(true);
            mNomoreEulaCheckBox.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != mNomoreEulaCheckBox) {
                        mNomoreEulaCheckBox
                                .setSelected(!mNomoreEulaCheckBox.isSelected());
                    }
                }
            });

            ((CommonAlertDialog) d).setView(v);
            ((CommonAlertDialog) d).setPositiveButton(R.string.agree, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != mNomoreEulaCheckBox && mNomoreEulaCheckBox.isSelected()) {
                        PreferenceUtil.setBooleanPref(ShopApp.instance, "pref_nomore_eula", true);
                    }
                    goon(null);
                }
            }, true);
            ((CommonAlertDialog) d).setNegativeButton(R.string.cancel, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    System.exit(0);
                }
            });
            ((CommonAlertDialog) d).show();
            d.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    System.exit(0);
                }
            });
        } else {
            d = super.onCreateDialog(id);
        }

        return d;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RequestQueueManager.getInstance().clearRequest(this);
    }

    /**
     * A cached splash is used only when its file exists and the stored time window covers now; it
     * is then preloaded and shown, and refresh runs with display false. Otherwise the default
     * drawable is shown and display is true, so a newly downloaded image can replace it right
     * away. The jump data passes through to jumpMainActivity.
     */
    private void handleSplash(final JSONObject splashJson) {
        boolean has = SplashUtil.hasSplashImage() && SplashUtil.isSplashValid();
        if (has) {
            preloadSplashImage();
            displaySplashImage();
            refreshSplashInfo(false, splashJson);
        } else {
            mImgBg.setImageResource(R.drawable.default_splash);
            refreshSplashInfo(true, splashJson);
        }
    }

    /**
     * With a displayed splash the timeout is the server duration in seconds: a duration of 3 gives
     * 3000 ms. If stored jump info exists, tapping the image cancels the timer and goes to it
     * tagged m5. Without a displayed splash the wait is 5000 ms. The timer runs goon(null) only if
     * the token is ready and no navigation has happened yet.
     */
    private void handleSplashOver(boolean displayed) {
        long duration = DEFAULT_SPLASH_DURATION;
        if (displayed) {
            final JSONObject jsonSplashInfo = SplashUtil.getJumpInfo();

            duration = SplashUtil.getDuration() * 1000;
            if (null != jsonSplashInfo) {
                try {
                    // 放入了插件相关的内容
                    jsonSplashInfo.put("pluginPrevious", "m5");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                mImgBg.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Taps before the start request completes are ignored, and the timer keeps
                        // running.
                        if (hasGetToken && !hasDoGoon) {
                            mHandler.removeCallbacksAndMessages(null);
                            goon(jsonSplashInfo);
                        }
                    }
                });
            }
        }
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (hasGetToken && !hasDoGoon) {
                    goon(null);
                }

            }
        }, duration);
    }

    /**
     * The main image is saved as JPEG to splash_image, and the info JSON is stored only when that
     * save succeeds, so a stored entry implies a downloaded image. A null parse yields empty URLs:
     * the JPEG step fails and leaves the preference unchanged, and the PNG step deletes any old
     * skip image.
     */
    private void downloadSplashImage(String json) {
        SplashUtil.SplashInfo splashInfo = JSONUtil.parse(json, SplashUtil.SplashInfo.class);
        String spashImageUrl = splashInfo == null ? "" : splashInfo.url;
        String spashSkipImageUrl = splashInfo == null ? "" : splashInfo.skip_url;
        boolean success = loadJPGImg(spashImageUrl, SplashUtil.FILENAME);

        if (success) {
            PreferenceUtil.setStringPref(ShopApp.instance,
                    "pref_key_splash_info_new", json);
        }
        loadPNGImg(spashSkipImageUrl, SplashUtil.FILESKIP);

    }

    /**
     * Uses the preloaded drawable as the background when it is ready; otherwise Picasso loads the
     * file into the image, with the default splash as placeholder.
     */
    private void displaySplashImage() {
        if (mImgBg != null) {
            if (mSplashDrawable != null) {
                mImgBg.setBackgroundDrawable(mSplashDrawable);
            } else {
                PicUtil.getInstance().load(SplashUtil.getSplashImageFile())
                        .placeholder(R.drawable.default_splash).fit()
                        .into(mImgBg);
            }
        }

    }

    /**
     * Posted to the UI thread because it is reached from the stage queue through jumpMainActivity.
     * The skip button image is chosen in order: preloaded drawable, downloaded file, built-in
     * btn_skip. isSkipHide defaults to true when nothing is stored, which hides the button. A
     * click logs a stat event, cancels the timer and forwards with no jump data.
     */
    private void showSkipImage() {
        AndroidUtil.runOnUIThread(new Runnable() {

            @Override
            public void run() {
                boolean hideSkip = SplashUtil.isSkipHide();
                ImageView imgSkip = (ImageView) findViewById(R.id.skip);
                if (imgSkip != null) {
                    if (!hideSkip) {
                        imgSkip.setVisibility(View.VISIBLE);
                        if (mSkipDrawable != null) {
                            imgSkip.setImageDrawable(mSkipDrawable);
                        } else if (SplashUtil.hasSkipImage()) {
                            PicUtil.getInstance().load(SplashUtil.getSkipImageFile()).fit()
                                    .into(imgSkip);
                        } else {
                            imgSkip.setImageResource(R.drawable.btn_skip);
                        }
                    } else {
                        imgSkip.setVisibility(View.GONE);
                    }
                    imgSkip.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            StatService.onEvent(ShopApp.instance, "20000000110007001", "");
                            mHandler.removeCallbacksAndMessages(null);
                            goon(null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the splash info JSON stored under pref_key_splash_info_new; each method re-reads and
     * re-parses it on every call. Image paths are fixed file names under FileUtil.getRootDir().
     */
    public static class SplashUtil {
        private static final String FILENAME = "splash_image";
        private static final String FILESKIP = "spash_skip_image";

        /**
         * Returns null when nothing is stored, the time window has passed, jump_info is empty, or
         * jump_info is not valid JSON.
         */
        public static JSONObject getJumpInfo() {
            JSONObject jsonObject = null;
            String json = PreferenceUtil.getStringPref(ShopApp.instance,
                    "pref_key_splash_info_new", "");
            if (!TextUtils.isEmpty(json) && isSplashValid()) {
                SplashInfo splashInfo = JSONUtil.parse(json, SplashInfo.class);
                try {
                    if (!TextUtils.isEmpty(splashInfo.jump_info)) {
                        jsonObject = new JSONObject(splashInfo.jump_info);
                    }
                } catch (JSONException e) {

                }
            }
            return jsonObject;
        }

        /**
         * Duration in seconds, defaulting to 3 when nothing is stored or the stored value is zero
         * or negative: 0 gives 3, 8 gives 8.
         */
        public static int getDuration() {
            String json = PreferenceUtil.getStringPref(ShopApp.instance,
                    "pref_key_splash_info_new", "");
            int duration = 3;
            if (!TextUtils.isEmpty(json)) {
                SplashInfo splashInfo = JSONUtil.parse(json, SplashInfo.class);
                if (splashInfo.duration > 0) {
                    duration = splashInfo.duration;
                }
            }
            return duration;
        }

        /**
         * Compares seconds since the epoch with an inclusive window: with start=1000 and end=2000,
         * now=2000 is valid and now=2001 is not. A stored end of 0 is never valid for any current
         * time.
         */
        public static boolean isSplashValid() {
            boolean valid = false;
            String json = PreferenceUtil.getStringPref(ShopApp.instance,
                    "pref_key_splash_info_new", "");
            if (!TextUtils.isEmpty(json)) {
                SplashInfo splashInfo = JSONUtil.parse(json, SplashInfo.class);
                if (splashInfo != null) {
                    long now = System.currentTimeMillis() / 1000;
                    valid = now >= splashInfo.start && now <= splashInfo.end;
                }
            }
            return valid;
        }

        /**
         * Checks only that the file exists; callers combine it with isSplashValid.
         */
        public static boolean hasSplashImage() {
            File file = new File(FileUtil.getRootDir(), FILENAME);
            return file.exists();
        }

        public static File getSplashImageFile() {
            return new File(FileUtil.getRootDir(), FILENAME);
        }

        /**
         * Defaults to hidden when nothing is stored; otherwise returns the stored flag, whose
         * field default is false.
         */
        public static boolean isSkipHide() {
            boolean skipHide = true;
            String json = PreferenceUtil.getStringPref(ShopApp.instance,
                    "pref_key_splash_info_new", "");
            if (!TextUtils.isEmpty(json)) {
                SplashInfo splashInfo = JSONUtil.parse(json, SplashInfo.class);
                skipHide = splashInfo.skip_hide;
            }
            return skipHide;
        }

        public static boolean hasSkipImage() {
            File file = new File(FileUtil.getRootDir(),
                    FILESKIP);
            return file.exists();
        }

        public static File getSkipImageFile() {
            return new File(FileUtil.getRootDir(), FILESKIP);
        }

        /**
         * Used both for the server's splash block and for the stored preference, through JSONUtil
         * format and parse. start and end are epoch seconds, duration is in seconds, and jump_info
         * holds a JSON object as text.
         */
        public static class SplashInfo {
            public String url;
            public long start;
            public long end;
            public String skip_url;
            public boolean skip_hide = false;
            public int duration;
            public String jump_info;
        }

    }

    /**
     * Runs on the stage queue because Picasso's synchronous get() blocks while it decodes the
     * files. A missing or unreadable file leaves that drawable null, and the UI code falls back to
     * loading from file.
     */
    private void preloadSplashImage() {
        AndroidUtil.sStageQueue.postRunnable(new Runnable() {

            @Override
            public void run() {
                RequestCreator splashRequestCreator = PicUtil.getInstance().load(
                        SplashUtil.getSplashImageFile());
                try {
                    mSplashDrawable = new BitmapDrawable(getApplication().getResources(),
                            splashRequestCreator.get());
                } catch (IOException e) {
                }

                RequestCreator skipRequestCreator = PicUtil.getInstance().load(
                        SplashUtil.getSkipImageFile());
                try {
                    mSkipDrawable = new BitmapDrawable(getApplication().getResources(),
                            skipRequestCreator.get());
                } catch (Exception e) {
                }

            }
        });

    }

    /**
     * Initialises the tab config helper on the calling thread, then does the blocking start
     * request on the stage queue. display tells it whether a freshly downloaded splash should
     * replace the default image now.
     */
    private void refreshSplashInfo(final boolean display, final JSONObject splashJson) {
        MainFragmentConfigHelper.getInstance().init(this);

        AndroidUtil.sStageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {

                RequestFuture<StartInfo> splashRequestfuture = RequestFuture.newFuture();
                String imei = Device.IMEI;
                try {
                    // The device id is AES-encrypted and then Base64-encoded; when it is empty, an
                    // empty string is sent.
                    imei = TextUtils.isEmpty(imei) ? "" : Coder.encodeBase64(AESUtil
                            .encrypt(imei.getBytes("utf-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The request has no tag and no cache, and phone_name is excluded from the cache
                // key.
                ShopJSONRequest request = ShopJSONRequest.builder().setTag(null)
                        .setUrl("https://api.shop.example/v1/app/start").addParams("device", imei)
                        .addParams("phone_type", Device.DEVICE)
                        .addParams("phone_name", DeviceUtil.getDSid())
                        .addIgnoreCacheKey("phone_name").setClass(StartInfo.class)
                        .setShouldCache(false).setListner(splashRequestfuture)
                        .build();
                RequestQueueManager.getInstance().addRequest(request);

                try {
                    // Blocks the stage thread until a response or error arrives. A request error
                    // comes back as an exception handled by the catch blocks below, which still
                    // set hasGetToken and move on, so every outcome reaches jumpMainActivity.
                    StartInfo startInfo = splashRequestfuture.get();
                    if (startInfo != null) {
                        AdInfo adInfo = startInfo.adInfo;
                        if (adInfo != null) {
                            PreferenceUtil.setStringPref(ShopApp.instance,
                                    "pref_key_ad_info", JSON.toJSONString(adInfo));
                        }
                        SplashUtil.SplashInfo splashInfo = startInfo.splash;
                        if (splashInfo != null) {
                            // A zero start or end clears the stored info first. The new JSON then
                            // differs from "" and is downloaded and stored again, and with end=0
                            // isSplashValid stays false, so that splash is never shown.
                            if ((splashInfo.start == 0l) || (splashInfo.end == 0l)) {
                                PreferenceUtil.removePref(ShopApp.instance,
                                        "pref_key_splash_info_new");
                            }
                            String json = JSONUtil.format(splashInfo);
                            // Downloads when the formatted info differs from what is stored or
                            // when the image file is missing, for example unchanged info whose
                            // file was deleted.
                            if (!TextUtils.isEmpty(json)
                                    && (!json.equals(PreferenceUtil.getStringPref(
                                            ShopApp.instance,
                                            "pref_key_splash_info_new", ""))
                                            || !SplashUtil.hasSplashImage())) {

                                downloadSplashImage(json);
                                // The default image is on screen in this case, so the new image is
                                // preloaded and shown straight away on the UI thread.
                                if (display) {
                                    preloadSplashImage();
                                    AndroidUtil.runOnUIThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            displaySplashImage();
                                        }
                                    });
                                }
                            }
                        }

                        // When the server reports an expired token for a logged-in user, the
                        // current token is invalidated, its cached copy is cleared and a token is
                        // fetched again. If none is available the user is logged out; otherwise it
                        // is cached and login runs through the system or regular path, chosen by
                        // pref_login_system.
                        if (startInfo.token_expire) {
                            if (LoginManager.getInstance().hasLogin()) {
                                LoginManager.iShopAccountManager.invalidateAuthToken(
                                        "com.xiaomi",
                                        LoginManager.getInstance().getExtendedAuthToken(
                                                "eshopmobile").toPlain());
                                PreferenceUtil.removePref(ShopApp.instance,
                                        "pref_extended_token");
                                ExtendedAuthToken token = LoginManager.getInstance()
                                        .getExtendedAuthToken("eshopmobile");
                                String serviceToken = token == null ? null : token.toPlain();
                                if (TextUtils.isEmpty(serviceToken)) {
                                    LoginManager.getInstance().logout();
                                } else {
                                    PreferenceUtil.setStringPref(ShopApp.instance,
                                            "pref_extended_token",
                                            serviceToken);
                                    if (PreferenceUtil
                                            .getBooleanPref(
                                                    ShopApp.instance,
                                                    "pref_login_system",
                                                    false)) {
                                        LoginManager.getInstance().loginSystem(serviceToken);
                                    } else {
                                        LoginManager.getInstance().login();
                                    }

                                }
                            }
                        }
                        // Must be set before jumpMainActivity so goon can proceed; motto and tab
                        // config are saved after navigation has been triggered.
                        hasGetToken = true;
                        jumpMainActivity(splashJson);

                        String motto = startInfo.motto;
                        if (!TextUtils.isEmpty(motto)) {
                            PreferenceUtil.setStringPref(ShopApp.instance,
                                    "app_motto", motto);
                        }

                        MainTabConfigInfo tabInfo = startInfo.tabCfg;
                        if (tabInfo != null) {
                            MainFragmentConfigHelper.getInstance().updateConfig(
                                    JSON.toJSONString(tabInfo));
                        }
                    } else {
                        hasGetToken = true;
                        jumpMainActivity(splashJson);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    hasGetToken = true;
                    jumpMainActivity(splashJson);
                } catch (Exception e) {
                    e.printStackTrace();
                    hasGetToken = true;
                    jumpMainActivity(splashJson);
                }
            }
        });
    }

    /**
     * Called from the stage thread. With jump data from a link or push it forwards at once.
     * Otherwise it shows the skip button and starts the splash timer on the UI thread, treating
     * the splash as displayed only if the image exists and its window is valid.
     */
    private void jumpMainActivity(JSONObject splashJson) {
        if (!hasDoGoon) {
            if (splashJson != null) {
                goon(splashJson);
            } else {
                showSkipImage();
                AndroidUtil.runOnUIThread(new Runnable() {

                    @Override
                    public void run() {
                        handleSplashOver(SplashUtil.hasSplashImage()
                                && SplashUtil.isSplashValid());
                    }
                });
            }
        }
    }

    /**
     * The pngpath parameter holds the image URL. Returns false for an empty URL, a failed or null
     * download, or unmounted external storage. Otherwise it writes a quality-100 JPEG, recycles
     * the bitmap and returns true.
     */
    private boolean loadJPGImg(String pngpath, String filename) {
        if (TextUtils.isEmpty(pngpath)) {
            return false;
        }
        Bitmap bitmap = null;
        try {
            bitmap = PicUtil.getInstance().load(pngpath).get();
        } catch (Exception e) {
            return false;
        }

        if (bitmap == null) {
            return false;
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        File file = new File(FileUtil.getRootDir(), filename);
        try {
            OutputStream outStream = new FileOutputStream(file);
            bitmap.compress(CompressFormat.JPEG, 100, outStream);
            bitmap.recycle();
            outStream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same as loadJPGImg but saves PNG. An empty URL deletes an existing skip image and returns
     * false, so when the server drops skip_url the custom skip button goes away.
     */
    private boolean loadPNGImg(String pngpath, String filename) {
        if (TextUtils.isEmpty(pngpath)) {
            if (SplashUtil.hasSkipImage()) {
                try {
                    File file = new File(FileUtil.getRootDir(), filename);
                    file.delete();
                } catch (Exception e) {
                    return false;
                }
            }
            return false;
        }
        Bitmap bitmap = null;
        try {
            bitmap = PicUtil.getInstance().load(pngpath).get();
        } catch (Exception e) {
            return false;
        }

        if (bitmap == null) {
            return false;
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        File file = new File(FileUtil.getRootDir(), filename);
        try {
            OutputStream outStream = new FileOutputStream(file);
            bitmap.compress(CompressFormat.PNG, 100, outStream);
            bitmap.recycle();
            outStream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
