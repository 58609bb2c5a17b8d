/*
 * Replacement for the Play expansion downloader library (see IDownloaderClient): the download
 * records (each expansion file's name and size) and the app version they were last checked for,
 * in SQLite.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadsDB extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "DownloadsDB";
    public static final String DOWNLOADS_TABLE = "downloads";
    public static final String FILE_NAME = "file_name";
    public static final String TOTAL_BYTES = "total_bytes";
    public static final String METADATA_TABLE = "metadata";
    public static final String VERSION_CODE = "version_code";

    private static DownloadsDB sInstance;
    private final Context mContext;

    private DownloadsDB(Context context) {
        super(context, DATABASE_NAME, null, 1);
        mContext = context;
    }

    /**
     * The one database of the app; close() leaves it usable, the next query opens it again.
     */
    public static synchronized DownloadsDB getDB(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new DownloadsDB(app);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + DOWNLOADS_TABLE + " (" + FILE_NAME + " TEXT PRIMARY KEY, "
                + TOTAL_BYTES + " INTEGER NOT NULL)");
        // Only the version column; the library's metadata table also keeps the download status and
        // flags.
        db.execSQL("CREATE TABLE " + METADATA_TABLE + " (" + VERSION_CODE + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Null when there are no records.
     */
    public DownloadInfo[] getDownloads() {
        try (Cursor cursor = getReadableDatabase().query(DOWNLOADS_TABLE,
                new String[] {FILE_NAME, TOTAL_BYTES}, null, null, null, null, FILE_NAME)) {
            if (cursor.getCount() == 0) {
                return null;
            }
            DownloadInfo[] infos = new DownloadInfo[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                infos[i] = new DownloadInfo(cursor.getString(0), cursor.getLong(1));
            }
            return infos;
        }
    }

    /**
     * -1 when no version has been checked.
     */
    public int getLastCheckedVersionCode() {
        try (Cursor cursor = getReadableDatabase().query(METADATA_TABLE,
                new String[] {VERSION_CODE}, null, null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }
}
