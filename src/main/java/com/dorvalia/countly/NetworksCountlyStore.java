/*
 * SQLite queue shared by the recorder and the uploader. Every inserted row is tagged with the
 * appKey given to the constructor, and query reads only rows with that key, so stores with
 * different keys share one table. delete works by row id alone. All three methods are synchronized
 * per instance.
 */
package com.dorvalia.countly;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Local SQLite queue of the records of one appKey. NetworksCountly inserts; NetworksCountlyService
 * reads the oldest ones, sends them and deletes those the server took.
 */
public class NetworksCountlyStore extends SQLiteOpenHelper {
    private static final String DB_NAME = "networks-countly.db";
    private static final String TABLE = "events";
    private final String appKey;

    public NetworksCountlyStore(Context context, String appKey) {
        super(context, DB_NAME, null, 1);
        this.appKey = appKey;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, appKey TEXT, time INTEGER, event TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Only the time and the JSON are taken from the entity; _id comes from AUTOINCREMENT.
     */
    public synchronized void insert(StoreEntity entity) {
        ContentValues values = new ContentValues();
        values.put("appKey", appKey);
        values.put("time", entity.getTime());
        values.put("event", entity.getEvent());
        getWritableDatabase().insert(TABLE, null, values);
    }

    // 按存入顺序取最多limit条
    public synchronized List<StoreEntity> query(int limit) {
        // An empty list, never null, is returned when nothing matches; the service's send loop
        // ends on that.
        List<StoreEntity> entities = new ArrayList<StoreEntity>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id", "time", "event"},
                "appKey = ?", new String[]{appKey}, null, null, "_id", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection: 0 is _id, 1 time, 2 event.
                entities.add(new StoreEntity(cursor.getLong(0), cursor.getLong(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return entities;
    }

    public synchronized void delete(List<StoreEntity> entities) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction for the whole batch: if any delete throws, setTransactionSuccessful is
        // skipped and endTransaction rolls them all back.
        db.beginTransaction();
        try {
            for (StoreEntity entity : entities) {
                db.delete(TABLE, "_id = ?", new String[]{String.valueOf(entity.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
