/*
 * Owns shop.db at schema version 1, with the key-value data_stats table and the region table
 * created on first open. readFromResource parses the bundled raw/region JSON into a RegionInfo
 * without touching the database. updateRegionDB writes a RegionInfo like that in one transaction,
 * and queryRegions reads the rows back. getInstance hands out one instance per process.
 */
package com.xiaomi.shop.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xiaomi.padshop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The app's database, and the regions in it: the bundled region data (raw/region) is written to
 * the region table with its VERSION kept as the "RegionCache" stats row.
 */
public class RegionDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "shop.db";
    private static RegionDBHelper sInstance;

    /** The bundled region data: its configs (VERSION) and rows of id, parent id and name. */
    public static class RegionInfo {
        public final HashMap<String, String> configs = new HashMap<String, String>();
        public final ArrayList<String[]> regions = new ArrayList<String[]>();
    }

    private final Context mContext;

    /**
     * Private, so instances come only from getInstance.
     */
    private RegionDBHelper(Context context) {
        super(context, DB_NAME, null, 1);
        mContext = context;
    }

    public static synchronized RegionDBHelper getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept, so holding the singleton does not keep an Activity
            // alive.
            sInstance = new RegionDBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // type is the primary key, so each type has at most one row.
        db.execSQL("CREATE TABLE " + DBContract.DataStats.TABLE + " (" + DBContract.DataStats.TYPE
                + " TEXT PRIMARY KEY, " + DBContract.DataStats.STATS + " TEXT)");
        // id is INTEGER PRIMARY KEY; a duplicate id in the data makes db.insert return -1 and
        // skips that row without aborting the transaction.
        db.execSQL("CREATE TABLE " + DBContract.Region.TABLE + " (" + DBContract.Region.ID
                + " INTEGER PRIMARY KEY, " + DBContract.Region.PARENT_ID + " INTEGER, "
                + DBContract.Region.NAME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public RegionInfo readFromResource() {
        RegionInfo info = new RegionInfo();
        try {
            InputStream in = mContext.getResources().openRawResource(R.raw.region);
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // All bytes are collected before decoding, so a UTF-8 character split across two
            // 4096-byte reads still decodes correctly.
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(text.toString("UTF-8"));
            // Both "configs" and "regions" are required; a missing key throws JSONException, which
            // is rethrown below as IllegalStateException.
            JSONObject configs = json.getJSONObject("configs");
            for (Iterator<String> keys = configs.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getString also accepts numbers, so a numeric VERSION is stored as its text.
                info.configs.put(key, configs.getString(key));
            }
            JSONArray regions = json.getJSONArray("regions");
            for (int i = 0; i < regions.length(); i++) {
                JSONArray row = regions.getJSONArray(i);
                // Each row needs at least three elements; all are read as strings and parsed to
                // numbers only in updateRegionDB.
                info.regions.add(new String[] {row.getString(0), row.getString(1), row.getString(2)});
            }
        } catch (IOException e) {
            // Failures become unchecked exceptions, so a bad bundled resource fails the caller
            // instead of returning partial data.
            throw new IllegalStateException("raw/region unreadable", e);
        } catch (JSONException e) {
            throw new IllegalStateException("raw/region malformed", e);
        }
        return info;
    }

    /** Replaces the region table with the given regions and records their version. */
    public void updateRegionDB(RegionInfo info) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete sits inside the transaction: if anything below throws, endTransaction
            // without setTransactionSuccessful rolls it back and the old regions remain.
            db.delete(DBContract.Region.TABLE, null, null);
            for (String[] region : info.regions) {
                ContentValues values = new ContentValues();
                // A non-numeric id or parent id throws NumberFormatException, which rolls back the
                // whole update.
                values.put(DBContract.Region.ID, Long.parseLong(region[0]));
                values.put(DBContract.Region.PARENT_ID, Long.parseLong(region[1]));
                values.put(DBContract.Region.NAME, region[2]);
                db.insert(DBContract.Region.TABLE, null, values);
            }
            ContentValues version = new ContentValues();
            version.put(DBContract.DataStats.TYPE, "RegionCache");
            // A missing VERSION config stores null as the stats value.
            version.put(DBContract.DataStats.STATS, info.configs.get("VERSION"));
            // CONFLICT_REPLACE overwrites the existing RegionCache row instead of failing on the
            // primary key.
            db.insertWithOnConflict(DBContract.DataStats.TABLE, null, version, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Every region row (id, parent id, name), in id order. */
    public Cursor queryRegions() {
        // Rows are ordered by id, and the caller must close the returned Cursor.
        return getReadableDatabase().query(DBContract.Region.TABLE, new String[] {
                DBContract.Region.ID, DBContract.Region.PARENT_ID, DBContract.Region.NAME
        }, null, null, null, null, DBContract.Region.ID);
    }
}
