package com.xiaomi.shop2.util;

import com.xiaomi.shop2.ShopApp;

import java.io.File;

/**
 * Where the app keeps its downloaded files (the splash images): its folder on external storage,
 * else its private files folder.
 */
public class FileUtil {

    public static File getRootDir() {
        File dir = ShopApp.getContext().getExternalFilesDir(null);
        if (dir == null) {
            dir = ShopApp.getContext().getFilesDir();
        }
        dir.mkdirs();
        return dir;
    }
}
