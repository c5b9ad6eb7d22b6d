/*
 * Hosts a BaseWebView inside a fragment and sets it up for the shop's web pages. onCreateView
 * builds the view, and initWebViewSettings turns on JavaScript, app cache and DOM storage,
 * installs the page and chrome clients, and exposes a WebEvent bridge to scripts. The page client
 * records the current URL in mPageUrl and reports error-free loads to an optional
 * WebViewLoadingListener. The chrome client drives the progress bar and opens a file or camera
 * chooser, whose answer returns through onActivityResult. The fragment registers with LoginManager
 * when constructed, reloads the page on login, logout and network reconnection, and unregisters in
 * onDestroy.
 */
package com.xiaomi.shop.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.xiaomi.padshop.R;
import com.xiaomi.padshop.activity.BaseActivity;
import com.xiaomi.padshop.activity.BaseNavBarActivity;
import com.xiaomi.padshop.activity.CartActivity;
import com.xiaomi.padshop.activity.DetailActivity;
import com.xiaomi.padshop.activity.MainActivity;
import com.xiaomi.padshop.activity.ProductsActivity;
import com.xiaomi.padshop.activity.UserActivity;
import com.xiaomi.shop2.util.Coder;
import com.xiaomi.shop2.util.Device;
import com.xiaomi.shop.util.Utils;
import com.xiaomi.shop.util.Weibo;
import com.xiaomi.shop.widget.BaseWebView;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop.zxing.QRCodeMatcher;
import com.xiaomi.shop.zxing.QRCodeType;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWebFragment extends BaseFragment implements
        LoginManager.AccountListener {

    /**
     * Request code that openFileChooser sends and onActivityResult checks to recognise the
     * chooser's answer.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;

    private static final String IMAGE_PATH = Weibo.IMAGE_PATH;

    /**
     * A camera picture is written to this name under IMAGE_PATH, and onActivityResult reads it
     * back from IMAGE_PATH + FILENAME.
     */
    private static final String FILENAME = "shot.jpg";

    /**
     * Pending upload callback from the page. openFileChooser sets it, and onActivityResult answers
     * and clears it; a later chooser request replaces an unanswered one.
     */
    private ValueCallback<Uri> mUploadMessage;

    protected FrameLayout mWebParenLayout;

    private EmptyLoadingView mLoading;

    public ProgressBar mProgressBar;

    public BaseWebView mWebView;

    /**
     * Told only when a page finishes with no error reported; may be null.
     */
    private WebViewLoadingListener mLoadingListener;

    /** The page the web view shows, as its client last heard; the bridge reads it off the UI thread. */
    private volatile String mPageUrl;

    public BaseWebFragment() {
        // Registered for the fragment's whole life, not just while its view exists, so onLogin and
        // onLogout check for a null web view before reloading.
        LoginManager.getInstance().addLoginListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is made in onCreateView, so it is null if the fragment never built a view.
        if(mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        LoginManager.getInstance().removeLoginListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.base_web_view, container, false);
        mWebParenLayout = (FrameLayout) rootView.findViewById(R.id.browser_parent_layout);
        mLoading = (EmptyLoadingView) rootView.findViewById(R.id.loading);

        // The web view is built in code rather than inflated, so refreshWebView can swap in a
        // fresh one under the same parent.
        mWebView = new BaseWebView(getActivity());
        initWebViewSettings();

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.browser_progress_bar);
        mWebParenLayout.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        return rootView;
    }

    /**
     * Runs for every new web view (onCreateView, refreshWebView and subclasses), so every setting,
     * client and the bridge must be applied here; subclasses can override the cache and storage
     * hooks.
     */
    protected void initWebViewSettings() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        configureAppCache(settings);
        configureDOMStorage(settings);

        mWebView.setWebViewClient(new ShopWebViewClient());
        mWebView.setWebChromeClient(new ShopWebChromeClient());

        // Scripts reach the bridge as window.WE_PAD; on newer platform levels only methods marked
        // @JavascriptInterface are visible to them.
        mWebView.addJavascriptInterface(new WebEvent(), "WE_PAD");

        mWebView.requestFocus();
    }

    protected void configureAppCache(WebSettings settings) {
        // setting entension of Appache
        settings.setAppCacheEnabled(true);
        // The app cache lives in the app-private "cache" directory that getDir returns.
        String cacheDirPath = getActivity().getApplicationContext().getDir("cache",
                Context.MODE_PRIVATE).getPath();
        ensureExistence(cacheDirPath);
        settings.setAppCachePath(cacheDirPath);
    }

    protected void configureDOMStorage(WebSettings settings) {
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        String databasePath = getActivity().getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(databasePath);
    }

    private void ensureExistence(String path) {
        File file = new File(path);
        if(!file.exists()) {
            file.mkdirs();
        }
    }

    public void setWebViewLoadingListener(WebViewLoadingListener listener) {
        mLoadingListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Other request codes are left to the superclass.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            // A cancelled or failed pick gives null, which is still passed to the page so that its
            // upload request ends.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();
            // RESULT_OK with no data URI means the camera wrote its picture to the EXTRA_OUTPUT
            // file. insertImage copies that file into the media store and returns a content URI
            // string; if this throws, result stays null.
            if (result == null && resultCode == Activity.RESULT_OK)
            {
                // No data returned: the picture was taken with the camera
                try {
                    String data = MediaStore.Images.Media.insertImage(getActivity()
                            .getContentResolver(), IMAGE_PATH + FILENAME, "", "");
                    result = Uri.parse(data);
                } catch (Exception e) {
                }

            }
            // Answering and then clearing the callback ends this request and lets the page start a
            // new one.
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    /**
     * Returns true when the back press went to web history, so the host should not act on it, and
     * false when there is no earlier page.
     */
    public boolean handleBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Reloads so the page reflects the new account state.
     */
    @Override
    public void onLogin(String userId, String authToken, String security) {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    @Override
    public void onInvalidAuthonToken() {
    }

    @Override
    public void onLogout() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    /**
     * Replaces the web view instead of reusing it, so history and page state start fresh. The new
     * view gets the same settings, clients and bridge, and every later call in the fragment uses
     * it.
     */
    public void refreshWebView(String url) {
        mWebParenLayout.removeAllViews();
        mWebView.destroy();
        mWebView = new BaseWebView(getActivity());
        initWebViewSettings();
        mWebParenLayout.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        mWebView.loadUrl(url);
    }

    public void clearHistory() {
        mWebView.clearHistory();
    }

    /**
     * Tracks whether the current load hit an error, so onPageFinished, which still fires after a
     * failed load, does not report success.
     */
    private class ShopWebViewClient extends WebViewClient {
        private boolean mReceivedError;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Reset for each load, so an error on an earlier page does not suppress the next
            // page's finish notice.
            mReceivedError = false;
            // The bridge checks this URL before giving out device data.
            mPageUrl = url;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mReceivedError = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mLoadingListener != null && !mReceivedError) {
                mLoadingListener.onLoadFinished();
            }
        }
    }

    /**
     * The three openFileChooser forms match the signatures that WebView calls on older platform
     * levels. They all route to the two-argument form, which ignores the accept type and capture
     * hint and asks for any type.
     */
    private class ShopWebChromeClient extends WebChromeClient {
        ShopWebChromeClient() {
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            // With no mounted external storage there is nowhere to save a camera picture, so only
            // the plain content picker is offered.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                startActivityForResult(
                        Intent.createChooser(i, getString(R.string.web_choose_file)),
                        FILECHOOSER_RESULTCODE);
            } else {
                // With storage mounted, the chooser lists the camera first and the content picker
                // as its main intent; the camera saves its picture as FILENAME under IMAGE_PATH.
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = new File(IMAGE_PATH, FILENAME);
                Uri imageUri = Uri.fromFile(file);

                camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                Intent chooserIntent = createChooserIntent(camera);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, i);

                startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
            }
        }

        /**
         * Builds a chooser that offers the given intents first.
         */
        private Intent createChooserIntent(Intent... intents) {
            // EXTRA_INITIAL_INTENTS puts these entries ahead of the activities found for
            // EXTRA_INTENT, which the caller adds.
            Intent chooser = new Intent(Intent.ACTION_CHOOSER);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
            chooser.putExtra(Intent.EXTRA_TITLE, getString(R.string.web_choose_file));
            return chooser;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        /**
         * The bar shows for any progress below 100 and hides at 100. For example, 40 shows it and
         * 100 hides it, and the next load shows it again.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mProgressBar != null) {
                mProgressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Reloads so the current page is fetched again once a network comes back.
     */
    @Override
    protected void onNetworkConnected(int networkType) {
        mWebView.reload();
    }
    
    private class WebEvent {

        public void logHTML(String content) {
        }

        @JavascriptInterface
        public boolean trigger(String type, String params) {
            return handleEvent(type, params);
        }

        @JavascriptInterface
        public String triggerString(String type, String params){
            return handleReturnStringEvent(type, params);
        }

        /** The device's facts, told only to pages on the shop's own domains. */
        private String handleReturnStringEvent(String type, String params) {
            // mPageUrl is null until a page starts loading. Any URL that QRCodeMatcher does not
            // classify as MI_URL gets null for every type.
            if (mPageUrl == null || QRCodeMatcher.match(mPageUrl) != QRCodeType.MI_URL) {
                return null;
            }
            if("sn".equals(type)) {
                return Device.SERIAL_NO;
            }else if("uid_sn_sign".equals(type)) {
                // The signature is Coder.encodeMD5 of the user id, the serial number and a fixed
                // suffix, joined in that order.
                return Coder.encodeMD5(LoginManager.getInstance().getUserId() + Device.SERIAL_NO + "SIGN_SALT_PLACEHOLDER");
            }else if("mac_address".equals(type)){
                // When Device.MAC_ADDRESS is null or empty, the address is read through
                // Utils.Network instead.
                if(!TextUtils.isEmpty(Device.MAC_ADDRESS)) {
                    return Device.MAC_ADDRESS;
                }else {
                    return Utils.Network.getMacAddress();
                }
            }
            return null;
        }

        /**
         * Login, iswifi, productlist and weibo return their handler's own result; every other
         * known type returns true after acting, "installed" does nothing but still returns true,
         * and unknown types return false.
         */
        private boolean handleEvent(String type, String params) {
            if ("login".equals(type)) {
                return doLogin();
            } else if ("shopping".equals(type)) {
                doViewShopping();
            } else if ("product".equals(type)) {
                doViewProduct(params);
            } else if ("opennew".equals(type)) {
                doNewWeb(params);
            } else if ("gohome".equals(type)) {
                doViewHome();
            } else if ("orderlist".equals(type)) {
                doGoOrderList();
            } else if ("installed".equals(type)) {
            } else if ("checkupdate".equals(type)) {
                doCheckUpdate();
            } else if ("iswifi".equals(type)) {
                return isWIFI();
            } else if ("productlist".equals(type)) {
                return goProductList(params);
            } else if ("weibo".equals(type)) {
                return doWeibo(params);
            } else if("video".equals(type)) {
                doPlayVideo(params);
            } else if ("showtitlebar".equals(type)) {
                setTitleBarVisible(true);
            } else if("hidetitlebar".equals(type)) {
                setTitleBarVisible(false);
            } else {
                return false;
            }
            return true;
        }

        private boolean goProductList(String params) {
            try {
                // params must be a JSON object with a non-empty id and name, e.g.
                // {"id":"12","name":"Phones"}; a missing field or malformed JSON returns false.
                JSONObject obj = new JSONObject(params);
                String cateId = obj.optString("id");
                String cateName = obj.optString("name");
                if(!TextUtils.isEmpty(cateId) && !TextUtils.isEmpty(cateName)) {
                    ProductsActivity.launch((BaseActivity)getActivity(), cateId, cateName, null, null);
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        private boolean doWeibo(String params) {
            Weibo weibo = new Weibo(getActivity());
            // Nothing is parsed or sent unless CheckWeiboInfo passes. params then holds "text" and
            // an optional "image": a non-empty image goes to sendWithRemoteImage, and an empty one
            // sends text only. The result is false on a failed check or bad JSON.
            if (weibo.CheckWeiboInfo()) {
                try {
                    JSONObject obj = new JSONObject(params);
                    String text = obj.optString("text");
                    String imagePath = obj.optString("image");
                    if(TextUtils.isEmpty(imagePath)) {
                        weibo.sendWithLocalImage(null, text);
                    }else {
                        weibo.sendWithRemoteImage(imagePath, text);
                    }
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
            return false;
        }

        private boolean isWIFI() {
            return Utils.Network.isWifiConnected(getActivity());
        }

        private void doCheckUpdate() {
            ((BaseActivity) getActivity()).checkUpdate(true);
        }

        private void doGoOrderList() {
            UserActivity.launch((BaseActivity)getActivity());
        }

        private void doNewWeb(String path) {
            Utils.Web.openUrlLink(getActivity(), path);
        }
        
        private void doPlayVideo(String url) {
            Utils.Video.playVideo(getActivity(), url);
        }

        private void doViewShopping() {
            CartActivity.launch((BaseActivity)getActivity());
        }

        private void doViewHome() {
            // Finishes the current activity before launching MainActivity, so the web screen is
            // not left on the back stack.
            closeWebView();
            MainActivity.launch((BaseActivity)getActivity());
        }

        private boolean doLogin() {
            // True only when the login screen was opened; a user already logged in gets false.
            if (!LoginManager.getInstance().hasLogin()) {
                ((BaseActivity) getActivity()).gotoLogin();
                return true;
            }
            return false;
        }

        private void doViewProduct(String productId) {
            DetailActivity.launch((BaseActivity)getActivity(), productId);
        }

        private void setTitleBarVisible(boolean isViaible) {
            Activity activity = getActivity();
            // Only a BaseNavBarActivity host can toggle its bar; in other hosts the call does
            // nothing, though trigger still returns true.
            if(activity instanceof BaseNavBarActivity) {
                ((BaseNavBarActivity)activity).setNavBarVisible(isViaible);
            }
        }
        
        private void closeWebView() {
            Activity activity = getActivity();
            // getActivity returns null once the fragment is detached.
            if(activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * For hosts that need to know when a page has loaded without error.
     */
    public interface WebViewLoadingListener {
        public void onLoadFinished();
    }

}
