/*
 * Exposes one table of the app's database to content resolvers: query, insert, update and delete
 * all act on the DataStats table, whatever URI they are given. Each call fetches the writable
 * database from RegionDBHelper when it runs.
 */
package com.xiaomi.shop.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Serves the {@link DBContract.DataStats} table; an insert replaces the row of the same type.
 */
public class ShopProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Nothing is opened here; db() fetches the database on each call.
        return true;
    }

    private SQLiteDatabase db() {
        // Asked for on every operation rather than held in a field.
        return RegionDBHelper.getInstance(getContext()).getWritableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db().query(DBContract.DataStats.TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE replaces a row that clashes on a unique constraint instead of failing,
        // and the URI passed in is returned unchanged.
        db().insertWithOnConflict(DBContract.DataStats.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db().delete(DBContract.DataStats.TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db().update(DBContract.DataStats.TABLE, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
