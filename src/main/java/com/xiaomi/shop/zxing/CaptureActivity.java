/*
 * Runs a camera barcode scanner and sends each decoded text on to a follow-up screen. onResume
 * opens the camera through CameraManager as soon as the preview surface exists, either directly or
 * from surfaceCreated, and then builds a CaptureActivityHandler. onPause quits that handler and
 * closes the camera, so hasSurface, mIsResumed and handler together track where the lifecycle
 * stands. A Result passed to handleDecode beeps and vibrates, then QRCodeMatcher classifies it:
 * shop codes are checked against the product details service in CheckProductTask, Mi URLs open
 * NavBarWebActivity, and everything else goes to ResultDisplayActivity. A laser image is animated
 * over the framing rectangle that ViewfinderView reports while drawing.
 */
package com.xiaomi.shop.zxing;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.xiaomi.padshop.R;
import com.xiaomi.padshop.activity.BaseActivity;
import com.xiaomi.padshop.activity.DetailActivity;
import com.xiaomi.padshop.activity.NavBarWebActivity;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;
import com.xiaomi.shop2.util.Coder;
import com.xiaomi.shop.zxing.camera.CameraManager;
import com.xiaomi.shop.zxing.decoding.CaptureActivityHandler;
import com.xiaomi.shop.zxing.decoding.InactivityTimer;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Acts as its own preview-surface callback and as the ViewfinderView listener that starts the
 * laser animation.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
        ViewfinderView.FramingRectLayoutDefinedListener {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    private static final int SELECT_PHOTO = 100;
    private static final int MSG_HIDE_TITLE = 0;

    /**
     * Non-null only after initCamera has opened the camera and until onPause quits it, so
     * getHandler can return null.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * Set only by surfaceCreated while resumed and cleared by surfaceDestroyed; onResume reads it
     * to choose between opening the camera at once and waiting for the callback.
     */
    private boolean hasSurface;
    private boolean mFlashState = false;
    /**
     * Reset to null on every resume, before initCamera passes them to a newly built handler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private static final float BEEP_VOLUME = 0.10f;
    private boolean vibrate;
    private static final long VIBRATE_DURATION = 200L;
    private long mCurrentTime;
    /**
     * True between onResume and onPause; surfaceCreated ignores surfaces that appear while this is
     * false.
     */
    private boolean mIsResumed;
    public final static String KEY_RESULT = "result";
    public final static String KEY_BARCODE = "barcode";
    public static String KEY_TYPE = "type";
    private LinearLayout mTextLayout;
    private ImageView mLaserScanner;

    private CheckProductTask checkPTask;
    /**
     * Taken from the "fromApp" intent extra; when it is non-empty, a decode with empty text
     * finishes the activity instead of showing a result.
     */
    private String mFromApp;

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch (requestCode) {
            default:
                return;
        }
    }

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.bar_code_camera);

        // Must run before onResume and initCamera call CameraManager.get().
        CameraManager.init(this);
        mCurrentTime = System.currentTimeMillis();
        mFromApp = getIntent().getStringExtra("fromApp");

        mTextLayout = (LinearLayout) this.findViewById(R.id.text_layout);

        viewfinderView = (ViewfinderView) this.findViewById(R.id.viewfinder_view);
        mLaserScanner = (ImageView) this.findViewById(R.id.laser_scanner);

        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        viewfinderView.setFramingRectLayoutDefinedListener(this); //设置回调，用于计算扫描线的初始高度

        // 设置初始高度，在横屏竖屏转换时，作相应调整
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Orientations other than landscape and portrait leave the bottom margin at zero, unlike
        // onConfigurationChanged, which treats everything that is not portrait as landscape.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.bottomMargin = (int) Coder.dip2px(120);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.bottomMargin = (int) Coder.dip2px(166);
        }
        lp.gravity = Gravity.BOTTOM;
        mTextLayout.setLayoutParams(lp);
    }

    /**
     * 该回调在{@link ViewfinderView#onDraw(Canvas)}时回调。
     */
    @Override
    public void onFramingRectLayoutDefined(Rect frame) {
        Log.e("frame ", "frame = " + frame);
        // Moves the laser image only vertically, in absolute pixels, from frame.top to
        // frame.bottom minus the drawable's intrinsic height, so its lower edge stops on the
        // frame's bottom; for a frame from 200 to 700 and a 20 px image the sweep runs from 200 to
        // 680.
        TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.ABSOLUTE, frame.top, TranslateAnimation.ABSOLUTE,
                frame.bottom - mLaserScanner.getDrawable().getIntrinsicHeight());

        anim.setDuration(3000);
        // A repeat count of -1 repeats forever, and REVERSE makes successive 3000 ms passes
        // alternate down and up.
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(-1);
        mLaserScanner.startAnimation(anim);
        // ViewfinderView calls the listener on every onDraw, so keeping it would restart the
        // animation on each redraw.
        viewfinderView.setFramingRectLayoutDefinedListener(null); //释放掉监听器
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The next onDraw then restarts the sweep with the framing rectangle for the new
        // orientation.
        viewfinderView.setFramingRectLayoutDefinedListener(this); //重新监听回调
        // 这这里根据横竖屏作调整
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.bottomMargin = (int) Coder.dip2px(166);
        } else {
            lp.bottomMargin = (int) Coder.dip2px(120);
        }
        lp.gravity = Gravity.BOTTOM;
        mTextLayout.setLayoutParams(lp);
        super.onConfigurationChanged(newConfig);
    }

    private void showThirdAppUI() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
        SurfaceView surfaceView = (SurfaceView) this.findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // A surface that survived the pause can be used now; otherwise surfaceCreated opens the
        // camera once the surface is ready.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        mCurrentTime = System.currentTimeMillis();
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes turn the beep off for this resume; vibration stays on
        // regardless.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumed = false;
        // The handler is stopped before the camera driver closes, and it is dropped so that the
        // next initCamera builds a fresh one.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {

        // Clears the keep-screen-on flag that initCamera set and releases the beep player, which
        // initBeepSound otherwise keeps across resumes.
        isKeepScreenOn(false);
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    public void handleDecode(Result result, Bitmap barcode) {
        Log.d("", "handleDecode barcode = " + barcode);
        inactivityTimer.onActivity();

        playBeepSoundAndVibrate();
        // Empty text ends the screen only when another app launched the scan; otherwise it is
        // handled like any other result.
        if (result.getText().equals("")) {
            if (!TextUtils.isEmpty(mFromApp)) {
                finish();
            } else {
                handleDecodeSuccess(result);
            }
        } else {
            handleDecodeSuccess(result);
        }
    }

    private void saveDecodeTime(Result result) {

    }

    private void handleDecodeSuccess(Result result) {
        Log.d(" result.getText()", " result.getText() = " + result.getText());
        String resultString = result.getText();
        // 小米SHOP
        if (QRCodeType.MISHOP == QRCodeMatcher.match(resultString)) {
            // The product id is the first four characters of the text, so a shop code shorter than
            // four characters would make substring throw.
            String productId = resultString.substring(0, 4);
            // Cancelling the previous check leads to its onCancelled, which only closes its
            // dialog, so only the newest check can navigate.
            if (checkPTask != null) {
                checkPTask.cancel(true);
            }
            checkPTask = new CheckProductTask(resultString, productId);
            checkPTask.execute();
            // 小米URL
        } else if (QRCodeType.MI_URL == QRCodeMatcher.match(resultString)) {
            NavBarWebActivity.launch(CaptureActivity.this, resultString, "");

            // 网址2D码
        } else if (QRCodeType.WEB_URL == QRCodeMatcher.match(resultString)) {
            displayResult(resultString, true);

            // 文本
        } else if (QRCodeType.TEXT == QRCodeMatcher.match(resultString)) {
            displayResult(resultString, false);

            // 未处理
        } else {
            displayResult(resultString, false);
        }
    }

    /**
     * The flag picks ResultDisplayActivity's title and button texts and whether its button opens a
     * browser or copies the text.
     */
    private void displayResult(String result, boolean isUrl) {
        Intent i = new Intent(this, ResultDisplayActivity.class);
        i.putExtra(ResultDisplayActivity.INTENT_EXTRA_BARCODE_RESULT, result);
        i.putExtra(ResultDisplayActivity.INTENT_EXTRA_BARCODE_RESULT_IS_URL, isUrl);
        startActivity(i);
    }

    private void isKeepScreenOn(boolean screenLight) {
        if (screenLight) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Either exception type clears the keep-screen-on flag and returns without building a handler,
     * so no decoding starts and getHandler keeps returning null.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {

        try {
            CameraManager.get().openDriver(surfaceHolder);
            isKeepScreenOn(true);
            if (mFlashState) {
                CameraManager.get().turnOnFlash();
            }
        } catch (IOException ioe) {
            isKeepScreenOn(false);
            return;
        } catch (RuntimeException e) {
            isKeepScreenOn(false);
            return;
        }
        // A handler that already exists is kept, so repeated calls while resumed do not create a
        // second one.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Surfaces created while paused are ignored, and the hasSurface guard keeps a second
        // callback from opening the camera again.
        if (mIsResumed && !hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera itself is closed in onPause, not here.
        hasSurface = false;

    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewFinder();
    }

    /**
     * The player is built once and reused; if playBeep was false on an earlier resume, a later
     * resume with a normal ringer builds it then. Any failure while loading the raw beep leaves
     * mediaPlayer null, which playBeepSoundAndVibrate treats as no sound.
     */
    private void initBeepSound() {

        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            try {
                AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (Throwable e) {
                mediaPlayer = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * playBeep is checked again because a player built earlier is kept even after the ringer
     * leaves normal mode; vibration lasts VIBRATE_DURATION, 200 ms.
     */
    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Asks the product details service whether the scanned product id exists, showing a progress
     * dialog meanwhile, and then opens the product page or falls back to showing the raw text.
     */
    private class CheckProductTask extends AsyncTask<Void, Void, Boolean> {

        private String mProductId;
        private ProgressDialog mProgressDialog;
        private String barCoderesult;

        public CheckProductTask(String result, String productId) {
            barCoderesult = result;
            mProductId = productId;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(CaptureActivity.this);
            // The dialog is not cancelable, so it stays until onPostExecute or onCancelled dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.barcode_progress_title));
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays false when the request status is not 0, when the JSON response is null, or
            // when the response has no "data" object; only a present "data" object counts as an
            // existing product.
            Boolean state = false;
            Request request = new Request(HostManager.getProductDetails());
            request.addParam("product_id", mProductId);
            if (request.getStatus() == 0) {
                JSONObject json = request.requestJSON();
                if (json != null) {
                    JSONObject dataJson = json.optJSONObject("data");
                    if (dataJson != null) {
                        state = true;
                    } else {
                        state = false;
                    }
                }
            }
            return state;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Runs on the UI thread after the dialog is closed; false shows the whole scanned
            // text, not just the product id, as non-URL text.
            if (result) {
                DetailActivity.launch(CaptureActivity.this, mProductId);
            } else {
                displayResult(barCoderesult, false);
            }
        }

        @Override
        protected void onCancelled() {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

    }

}
