package com.xiaomi.shop.db;

import android.net.Uri;

/**
 * The app's database: served by {@link ShopProvider}, kept by {@link RegionDBHelper}.
 */
public final class DBContract {
    public static final String AUTHORITY = "com.xiaomi.padshop.provider";

    /** Named values: the region data's version (type "RegionCache") and the loaders' cached replies. */
    public static final class DataStats {
        public static final String TABLE = "data_stats";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
        public static final String TYPE = "type";
        public static final String STATS = "stats";
    }

    /** Provinces, cities and districts, each under its parent (0 for a province). */
    public static final class Region {
        public static final String TABLE = "region";
        public static final String ID = "id";
        public static final String PARENT_ID = "parent_id";
        public static final String NAME = "name";
    }
}
