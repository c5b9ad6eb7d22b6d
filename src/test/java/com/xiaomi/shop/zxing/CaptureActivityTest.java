/*
 * Drives the barcode scanner screen with a stubbed camera. openScanner reports the preview surface
 * as created, scan hands the activity's handler a decoded result, and previewFrameOf builds a
 * camera frame holding a real QR code to feed through the preview callback. Scanned text is sorted
 * by QRCodeMatcher into product codes, shop addresses, web addresses and plain text. Each kind
 * leads to a product detail, the shop's web screen or ResultDisplayActivity, and that screen opens
 * addresses or copies text. One test checks that the scanner closes after five idle minutes,
 * counted from the last scan.
 */
package com.xiaomi.shop.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.xiaomi.ShopTestCase;
import com.xiaomi.padshop.R;
import com.xiaomi.padshop.activity.DetailActivity;
import com.xiaomi.padshop.activity.NavBarWebActivity;
import com.xiaomi.shop.zxing.camera.CameraManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@Config(qualifiers = "w1280dp-h800dp-land")
public class CaptureActivityTest extends ShopTestCase {

    /** The scan screen once its preview surface exists, which opens the camera and starts decoding. */
    static CaptureActivity openScanner() {
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceHolder holder = ((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder();
        // Each callback the activity registered on the fake holder is told the surface exists,
        // with the view's own holder as argument, as the framework would when the surface appears.
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view))
                .getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return scanner;
    }

    /** Hands the scanner a decoded text as its decoder does, and returns the screen it opens. */
    static Intent scan(final CaptureActivity scanner, String text) throws Exception {
        // The Result has no raw bytes and no points; only the text and the QR_CODE format reach
        // the handler.
        scanner.getHandler().obtainMessage(R.id.decode_succeeded, new Result(text, null, null, BarcodeFormat.QR_CODE))
                .sendToTarget();
        // The wait peeks so the started intent stays queued for getNextStartedActivity to take.
        waitFor("the next screen", () -> shadowOf(scanner).peekNextStartedActivity() != null);
        return shadowOf(scanner).getNextStartedActivity();
    }

    /** A 640x480 preview frame (NV21: luminance plane, then chroma) showing a QR code of the text in its middle. */
    static byte[] previewFrameOf(String text) throws Exception {
        // A 120 px square code centred in a 640x480 frame.
        int width = 640, height = 480, side = 120;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // 640*480 luma bytes plus half as many chroma bytes: 307200 + 153600 = 460800.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 gives mid-grey luma and neutral chroma everywhere the code does not cover.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Writes only the luma plane; module (0,0) lands at row (480-120)/2 = 180, column
                // (640-120)/2 = 260, index 180*640+260 = 115460, dark modules 0 and light ones
                // 255.
                frame[(height - side) / 2 * width + y * width + (width - side) / 2 + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void aScannedProductCodeOpensThatProductsDetail() throws Exception {
        final CaptureActivity scanner = openScanner();
        Bitmap screen = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        // Drawing the viewfinder into a full-screen bitmap runs its drawing code once before the
        // scan.
        scanner.getViewfinderView().draw(new Canvas(screen));
        assertNotNull(scanner.findViewById(R.id.laser_scanner).getAnimation());

        // The camera is read from CameraManager's private mCamera field so its shadow can deliver
        // a frame.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "mCamera");
        shadowOf(camera).invokePreviewCallback(previewFrameOf("10030001"));
        waitFor("the product", () -> shadowOf(scanner).peekNextStartedActivity() != null);
        Intent detail = shadowOf(scanner).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The scanned 10030001 opens the detail of product 1003.
        assertEquals("1003", detail.getStringExtra("id"));
        // A successful decode vibrates for 200 ms.
        assertEquals(200, shadowOf((Vibrator) scanner.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void aScannedAddressOrTextReachesTheResultScreenWhichOpensOrCopiesIt() throws Exception {
        CaptureActivity scanner = openScanner();
        ResultDisplayActivity address = Robolectric.buildActivity(ResultDisplayActivity.class,
                scan(scanner, "www.example.com/a?b=1")).setup().get();
        address.findViewById(R.id.btn_result).performClick();
        Intent browser = shadowOf(address).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/a?b=1", browser.getDataString());

        ResultDisplayActivity text = Robolectric.buildActivity(ResultDisplayActivity.class,
                scan(scanner, "Meet at gate 4")).setup().get();
        ((EditText) text.findViewById(R.id.edit_result)).setText("Meet at gate 5");
        text.findViewById(R.id.btn_result).performClick();
        ClipboardManager clipboard = (ClipboardManager) text.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Meet at gate 5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(text.getString(R.string.toast_copy_link_already), ShadowToast.getTextOfLatestToast());
        // Copying starts no activity.
        assertNull(shadowOf(text).getNextStartedActivity());
    }

    @Test
    public void aShopAddressOpensInTheShopsWebScreen() throws Exception {
        Intent page = scan(openScanner(), "https://m.vendor.example/commodity/1003");
        assertEquals(NavBarWebActivity.class.getName(), page.getComponent().getClassName());
        // The shop address is passed on unchanged in the campaign-URL extra.
        assertEquals("https://m.vendor.example/commodity/1003", page.getStringExtra("com.xiaomi.shop.extra_compaign_url"));
    }

    @Test
    public void theMatcherSortsProductCodesShopAddressesWebAddressesAndText() {
        // Four digits and thirteen digits count as product codes; three digits or trailing text do
        // not.
        assertEquals(QRCodeType.MISHOP, QRCodeMatcher.match("1003"));
        assertEquals(QRCodeType.MISHOP, QRCodeMatcher.match("6901234567892"));
        assertEquals(QRCodeType.TEXT, QRCodeMatcher.match("100"));
        assertEquals(QRCodeType.TEXT, QRCodeMatcher.match("1003 x"));
        assertEquals(QRCodeType.MI_URL, QRCodeMatcher.match("http://vendor.example/"));
        // The shop's host matches with any letter case in an https address.
        assertEquals(QRCodeType.MI_URL, QRCodeMatcher.match("https://event.BRAND.example/a?b=c"));
        // a shop host without a scheme, and hosts that only end in the shop's name, are web addresses
        assertEquals(QRCodeType.WEB_URL, QRCodeMatcher.match("m.vendor.example/x"));
        assertEquals(QRCodeType.WEB_URL, QRCodeMatcher.match("http://notvendor.example/"));
        assertEquals(QRCodeType.WEB_URL, QRCodeMatcher.match("http://vendor.example.net/"));
        assertEquals(QRCodeType.WEB_URL, QRCodeMatcher.match("https://www.example.org"));
        assertEquals(QRCodeType.TEXT, QRCodeMatcher.match("see www.example.org"));
        // Empty input is plain text.
        assertEquals(QRCodeType.TEXT, QRCodeMatcher.match(""));
    }

    @Test
    public void aProductCodeTheServerDoesNotKnowShowsAsText() throws Exception {
        Intent result = scan(openScanner(), "99990001");
        assertEquals(ResultDisplayActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("99990001", result.getStringExtra(ResultDisplayActivity.INTENT_EXTRA_BARCODE_RESULT));
        // The default is true, so a false result proves the extra was set to false.
        assertFalse(result.getBooleanExtra(ResultDisplayActivity.INTENT_EXTRA_BARCODE_RESULT_IS_URL, true));
    }

    @Test
    public void theScannerClosesAfterFiveMinutesWithoutAScan() throws Exception {
        CaptureActivity scanner = openScanner();
        // The scan at four minutes restarts the idle timer: eight minutes in total still leave the
        // screen open, and it closes at five minutes after the scan.
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
        scan(scanner, "Meet at gate 4");
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
        assertFalse(scanner.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertTrue(scanner.isFinishing());
    }
}
