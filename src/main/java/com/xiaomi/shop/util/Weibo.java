/*
 * Shares text, and optionally an image, to the Weibo app. It first checks through the package
 * manager that the app is installed, then sends an ACTION_SEND intent straight to the app's edit
 * activity. Remote and shop images are loaded on a new thread through ImageLoader and written to
 * one fixed file on external storage. That file's path is then passed to sendWithLocalImage. If
 * loading or saving fails, the text is shared alone. The dialog variant shares isCancelThead with
 * the progress dialog: the flag is reset before the thread starts and read after the dialog is
 * dismissed.
 */
package com.xiaomi.shop.util;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.Image;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Weibo {
    private static final String WEIBO_PACKAGE_NAME = "com.sina.weibo";
    /**
     * Ends with a slash because saveFile and both share paths join it directly with FILENAME, and
     * every image share overwrites that same file.
     */
    public static final String IMAGE_PATH = Environment.getExternalStorageDirectory() + "/mishop/";
    public static final String FILENAME = "sharetoweibo.jpg";
    private static final int MESSAGE_OPEN_SHARE = 1;
    private static final int MESSAGE_SHARED_FAILD = 2;
    private Context mContext;
    /** Set when the user cancels the progress dialog of a share; that share is then not sent. */
    public volatile boolean isCancelThead;

    public Weibo(Context context) {
        mContext = context;
    }

    /**
     * Use local image to send with text
     */
    public void sendWithLocalImage(String imagePath, String text) {
        // When the Weibo package is absent the method returns silently, so callers get no signal
        // that nothing was shared.
        boolean isExistWeibo = CheckWeiboInfo();

        if (isExistWeibo) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            // A null or empty path leaves out EXTRA_STREAM; the remote variants rely on this to
            // fall back to a text-only share.
            if (!TextUtils.isEmpty(imagePath)){
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            }
            if (text != null) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            intent.setComponent(new ComponentName(WEIBO_PACKAGE_NAME, "com.sina.weibo.EditActivity"));
            mContext.startActivity(intent);
        }
    }

    /**
     * Returns true only when getPackageInfo finds the package; NameNotFoundException leaves info
     * null, so the result is false.
     */
    public boolean CheckWeiboInfo() {
        PackageInfo info = null;
        try {
            info = mContext.getPackageManager().getPackageInfo(WEIBO_PACKAGE_NAME,
                            0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) {
            return true;
        }
        return false;
    }

    /**
     * Creates the directory with mkdir, which makes only the last level, then writes the bitmap as
     * PNG to path + fileName, replacing any earlier file. Returns true only if compress, flush and
     * close all finish without an IOException.
     */
    private boolean saveFile(Bitmap bm, String path, String fileName) {
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(path + fileName);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Use remote image to send with text
     */
    public void sendWithRemoteImage(final String imageUrl, final String text) {
        // An empty URL skips the background thread and shares text right away on the calling
        // thread.
        if (TextUtils.isEmpty(imageUrl)) {
            sendWithLocalImage(null, text);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The load runs on a new thread so the caller is not held up; that thread then
                    // also starts the share activity.
                    Bitmap bitmap = ImageLoader.getInstance().syncLoadLocalImage(new Image(imageUrl), true);
                    if (bitmap != null) {
                        boolean saved = saveFile(bitmap, IMAGE_PATH, FILENAME);
                        // A failed save still shares the text, just without an image.
                        sendWithLocalImage(saved ? IMAGE_PATH + FILENAME : null, text);
                    } else {
                        sendWithLocalImage(null, text);
                    }

                }
            }).start();
        }
    }

    /**
     * Like {@link #sendWithRemoteImage(String, String)} for an image of the shop (null for none),
     * showing the dialog while the image loads; nothing is shared when the user cancels it meanwhile.
     */
    public void sendWithRemoteImage(final Image image, final String text, final ProgressDialog dialog) {
        // Reset before the thread starts, so a cancel from an earlier share does not suppress this
        // one.
        isCancelThead = false;
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = ImageLoader.getInstance().syncLoadLocalImage(image, true);
                // A null bitmap short-circuits, so saveFile is not called and the share goes out
                // as text only.
                boolean saved = bitmap != null && saveFile(bitmap, IMAGE_PATH, FILENAME);
                // Dismissed before the flag is read, so the flag's value at this point decides
                // whether the share is sent.
                dialog.dismiss();
                if (!isCancelThead) {
                    sendWithLocalImage(saved ? IMAGE_PATH + FILENAME : null, text);
                }
            }
        }).start();
    }
}
