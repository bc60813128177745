/*
 * Wraps one SQLite database file, lh_db, behind a process-wide cached instance that getInstance
 * opens on demand. Instance methods run against the connection stored by open(), while the static
 * download_info methods go through the static helper, so open() must have run first. DatabaseBase
 * creates the two dynamic channel tables, the app center table and the key/value table the first
 * time the file is created. The generic helpers take table names, SQL and arguments from callers,
 * and the key/value methods work only on tbkeyvalue.
 */
package com.wellebex.qii.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class DbUtils {
	private Context mContext;
	/**
	 * Static and replaced on every open(), so it is shared by all instances and by the static
	 * methods; before the first open() it is null and those static calls throw
	 * NullPointerException.
	 */
	private static SQLiteOpenHelper mDbHelper;
	private static DbUtils instance = null;
	/**
	 * Stays null when open() throws, because the exception is only printed; getInstance checks for
	 * that null to rebuild and reopen.
	 */
	private SQLiteDatabase mDb = null;
	private static String DATABASE_NAME = "lh_db";
	/*使用key值存储任意信息*/
	private static final String KEY_KEY = "key";
	private static final String KEY_VALUE = "value";
	private static final String KEY_OTHER = "other";
	private static final String DBTABLE = "tbkeyvalue";
    private static final String create_qii_dynamic_channel="create table qii_dynamic_channel("+
    	       "weiboId text primary key,userPic text,contentPic text,keyNumber integer)";
    private static final String create_qii_dynamic_channel_="create table qii_dynamic_channel_("+
    		   "weiboId text primary key,userPic text,contentPic text,keyNumber integer)";
    /**
     * Key is the primary key, so replace() overwrites by key, while insertData with an existing
     * key gets -1 back from SQLiteDatabase.insert.
     */
    private static final String create_tbkeyvalue="create table "+DBTABLE+"("+
    		   KEY_KEY+" text primary key,"+KEY_VALUE+" text,"+KEY_OTHER+" text)";
    private static final String create_qii_inter_appli_center="create table qii_inter_appli_center("+
    		   "id text primary key,newflag integer,dftflag integer,fixed integer,description text"+
    		   ",url text,iconurl text,name text,flag text)";

	public DbUtils(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public SQLiteDatabase getSQLiteDataBase() {
		return mDb;
	}

	/**
	 * Returns the cached instance and ignores the passed context unless there is no instance yet
	 * or the last open left the connection null; in both cases it builds and opens a fresh one.
	 */
	public static DbUtils getInstance(Context context) {
		if (instance == null) {
			instance = new DbUtils(context);
			instance.open();

		} else if (instance.getSQLiteDataBase() == null) {
			instance = new DbUtils(context);
			instance.open();
		}
		return instance;
	}

	/**
	 * 打开数据库
	 */
	public void open() {
		try {
			mDbHelper = new DatabaseBase(mContext);
			mDb = mDbHelper.getWritableDatabase();
			// Sets the locale that SQLite uses for localized collation on this connection.
			mDb.setLocale(Locale.CHINESE);
 		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭数据库
	 */
	public static void close() {
		// Closing the helper closes the database it handed out; clearing the instance makes the
		// next getInstance reopen.
		mDbHelper.close();
		instance = null;

	}

	/**
	 * 得到 可以写的连接
	 */
	public SQLiteDatabase getKtvAppWriteableDB() {
		return mDbHelper.getWritableDatabase();
	}

	/**
	 * 得到可读的连接
	 */
	public SQLiteDatabase getKtvAppReadDB() {
		return mDbHelper.getReadableDatabase();
	}

	/**
	 * Inserts all rows in one transaction and returns their row ids in input order; a null entry
	 * yields -1. If anything throws, endTransaction rolls the batch back while the array keeps ids
	 * already filled and zeros for the rest.
	 */
	public long[] insert(String tableName, ContentValues[] contentValues) {
		long[] retval = new long[contentValues.length];
		int index = 0;
		mDb.beginTransaction();
		try {
			for (ContentValues contentValue : contentValues) {
				retval[index++] = insert(tableName, contentValue);
			}
			mDb.setTransactionSuccessful(); // commit
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDb.endTransaction();
		}

		return retval;
	}

	public long insert(String tableName, ContentValues contentValue) {
		// _id: null indicates to sqlite that it should auto-assign a unique ID
		long retval = -1;
		if (contentValue != null)
			retval = mDb.insert(tableName, "_id", contentValue);

		return retval;
	}

	/**
	 * Returns -1 when the array is null or empty or nothing is open; otherwise the summed count.
	 * An exception rolls back the deletes, but the partial count is still returned.
	 */
	public int delete(String tableName, String[] machineNames) {
		int retval = -1;
		if (machineNames != null && machineNames.length >= 1 && mDb != null) {
			mDb.beginTransaction();
			retval = 0;
			try {
				for (String machineName : machineNames) {
					retval += delete(tableName, machineName);
				}
				mDb.setTransactionSuccessful(); // commit
			} catch (Exception e) {
				e.getMessage();
			} finally {
				mDb.endTransaction();
			}
		}
		return retval;
	}

	private int delete(String tableName, String machineName) {
		// Matches the t1 column against the name as a bound argument.
		return mDb.delete(tableName, "t1=?", new String[] { machineName });
	}

	/**
	 * Builds a quoted equality clause, e.g. ("id", "7") gives id='7'; null when either part is
	 * null.
	 */
	protected String makeWhereStr(String columnName, String value) {
		String where = null;
		if (columnName != null && value != null)
			where = columnName + "='" + value + "'";
		return where;
	}

	/**
	 * The table name is concatenated into the statement; failures are swallowed with no signal to
	 * the caller.
	 */
	public void deleteAll(String tableName) {
		try {
			mDb.execSQL("DELETE FROM " + tableName);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Runs the whole argument as one SQL statement, whatever it contains.
	 */
	public void deleteRecordByMemId(String uniqueId_str) {
		try {
			mDb.execSQL(uniqueId_str);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * 
	 * @param where_sqls
	 *            XXXX.where_key='XXXX'
	 */
	public int deleteRecord(String tableName, String where_sqls) {
		// The caller's text is the complete WHERE clause, with no bound arguments; returns the
		// number of rows deleted.
		return mDb.delete(tableName, where_sqls, null);
	}

	/**
	 * Returns -1 only for null values; otherwise the count of updated rows.
	 */
	public long update(String tableName, ContentValues contentValue,
			String where_sqls, String[] where_values) {
		long retval = -1;
		if (contentValue != null) {
			retval = mDb.update(tableName, contentValue, where_sqls,
					where_values);
		}

		return retval;
	}

	/**
	 * Returns null when the query throws, so callers must null-check the cursor.
	 */
	public Cursor query(String tableName, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		Cursor cursor = null;
		try {
			cursor = mDb.query(tableName, columns, selection, selectionArgs,
					groupBy, having, orderBy);
		} catch (Exception e) {
		}

		return cursor;
	}

	public Cursor querySql(String sql, String[] sqlArgs) {
		Cursor cursor = null;
		try {
			cursor = mDb.rawQuery(sql, sqlArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	/**
	 * True only when the query succeeds and yields at least one row; the cursor is closed either
	 * way.
	 */
	public boolean hasExist(String sql, String[] sqlArgs) {
		Cursor cursor = null;
		boolean hasExist=false;
		try {
			cursor = mDb.rawQuery(sql, sqlArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(cursor!=null)
		{
			if (cursor.moveToFirst()) {
				hasExist=true;
			}
			cursor.close();
		}else{
			hasExist=false;
		}
		return hasExist;
	}

	/**
	 * Reads the maxId column of the first row; stays -1 when the query fails or returns no rows.
	 */
	public int getMaxId(String sql, String[] sqlArgs) {
		Cursor c = null;
		int retval = -1;
		try {
			c = mDb.rawQuery(sql, sqlArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c != null) {
			int dx = c.getColumnIndex("maxId");
			if (c.moveToFirst()) {
				retval = c.getInt(dx);
			}
		}
		return retval;
	}

	/**
	 * Same pattern as getMaxId, reading last_login_flag instead.
	 */
	public int getUserMaxId(String sql, String[] sqlArgs) {
		Cursor c = null;
		int retval = -1;
		try {
			c = mDb.rawQuery(sql, sqlArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c != null) {
			int dx = c.getColumnIndex("last_login_flag");
			if (c.moveToFirst()) {
				retval = c.getInt(dx);
			}
		}
		return retval;
	}

	/**
	 * Returns the weiboId of the first row, or an empty string when the query fails or finds
	 * nothing.
	 */
	public String getWeiboMaxId(String sql, String[] sqlArgs) {
		Cursor c = null;
		String retval = "";
		try {
			c = mDb.rawQuery(sql, sqlArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c != null) {
			int dx = c.getColumnIndex("weiboId");
			if (c.moveToFirst()) {
				retval = c.getString(dx);
			}
			c.close();
		}
		return retval;
	}

	/**
	 * Falls back to 0 both for an empty result and when the result has no keyNumber column (index
	 * -1).
	 */
	public int queryMaxNumFromDynamicChannel(String sql, String[] sqlArgs) {
		Cursor c = null;
		int retval = 0;
		try {
			c = mDb.rawQuery(sql, sqlArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c != null) {
			int dx = c.getColumnIndex("keyNumber");
			if (c.moveToFirst() && dx > -1) {
				retval = c.getInt(dx);
			}else{
				retval=0;
			}
			c.close();
		}
		return retval;
	}

	/**
	 * Sorting by last_login_flag descending puts the newest login first; user "abc" with flag 3
	 * yields "abc#3". Empty string when no row exists.
	 */
	public String getLastLoginUserInfo() {
		Cursor c = null;
		String retval = "";
		String sql = "select * from cloud_user_info order by last_login_flag desc";
		try {
			c = mDb.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c != null && c.moveToFirst()) {
			int dx_LastLoginFlag = c.getColumnIndex("last_login_flag");
			int dx_user = c.getColumnIndex("user");
			int maxId = c.getInt(dx_LastLoginFlag);
			String users = c.getString(dx_user);
			retval = users + "#" + maxId;
		}
		return retval;
	}

	/**
	 * 执行查询并获取第一条记录的num值
	 */
	public int countTimeMaxNo(String sql, String[] sqlArgs) {
		Cursor c = null;
		int retval = -1;
		try {
			c = mDb.rawQuery(sql, sqlArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c != null) {
			int dx = c.getColumnIndex("num");
			if (c.moveToFirst()) {
				retval = c.getInt(dx);
			}
		}
		return retval;
	}

	/**
	 * Returns true when no download_info row has this url, i.e. count(*) is 0.
	 */
	public boolean isHasInfors(String urlstr) {
		SQLiteDatabase database = mDbHelper.getReadableDatabase();
		String sql = "select count(*)  from download_info where url=?";
		Cursor cursor = database.rawQuery(sql, new String[] { urlstr });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count == 0;
	}

	public static void updataInfos(int threadId, int compeleteSize,
			String loadAddressUrl) {
		SQLiteDatabase database = mDbHelper.getReadableDatabase();
		String sql = "update download_info set compelete_size=? where thread_id=? and url=?";
		// Bind order must follow the placeholders: compelete_size, then thread_id, then url.
		Object[] bindArgs = { compeleteSize, threadId, loadAddressUrl };
		database.execSQL(sql, bindArgs);
	}

	/**
	 * Removes every download_info row for the url, then closes the database object obtained from
	 * the helper.
	 */
	public static void delete(String url) {
		SQLiteDatabase database = mDbHelper.getReadableDatabase();
		database.delete("download_info", "url=?", new String[] { url });
		database.close();
	}

	/**
	 * Index 2 is status, the third projected column; null when no row matches the ip or the
	 * status.
	 */
	public String getCloudNetworkConfigValueByKey(String specialIp,
			String status) {
		Cursor c = fetchCloudNetworkConfigData(specialIp, status);
		String retVal = null;
		if (c.moveToFirst()) {
			retVal = c.getString(2);
		}
		c.close();
		return retVal;
	}

	public Cursor fetchCloudNetworkConfigData(String specialIp, String status)
			throws SQLException {
		// DISTINCT query; String.valueOf turns a null argument into the literal text "null" rather
		// than binding NULL.
		Cursor mCursor = mDb.query(true, "cloud_network_config", new String[] {
				"ip", "port", "status" }, "ip=? or status = ?",
				new String[] { String.valueOf(specialIp), String.valueOf(status) },
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	/**
	 * 插入数据
	 * 
	 * @param key
	 * @param value
	 * @param other
	 */
	public long insertData(String key, String value, String other) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_KEY, key);
		initialValues.put(KEY_VALUE, value);
		initialValues.put(KEY_OTHER, other);
		return mDb.insert(DBTABLE, KEY_KEY, initialValues);
	}
	/**
	 * 删除数据
	 * 
	 * @param key
	 * @return
	 */
	public boolean deleteData(String key) {
		// True when at least one row was removed.
		return mDb.delete(DBTABLE, KEY_KEY + "=?", new String[] { String.valueOf(key) }) > 0;
	}

	/**
	 * 删除全部数据
	 * 
	 * @return
	 */
	public boolean deleteAllData() {
		return mDb.delete(DBTABLE, null, null) > 0;
	}

	/**
	 * 返回所有数据
	 * 
	 * @return
	 */
	public Cursor fetchAllData() {
		return mDb.query(DBTABLE, new String[] { KEY_KEY, KEY_VALUE, KEY_OTHER }, null, null, null, null, null);
	}

	/**
	 * 按key取value, 没有该key时为 null
	 */
	public String getContent(String key) {
		// Also returns null when the key exists but its stored value is null.
		Cursor c = mDb.query(DBTABLE, new String[] { KEY_VALUE }, KEY_KEY + "=?",
				new String[] { key }, null, null, null);
		String value = null;
		if (c.moveToFirst()) {
			value = c.getString(0);
		}
		c.close();
		return value;
	}

	/**
	 * SQLite REPLACE deletes any row with the same key before inserting, so this both adds and
	 * overwrites.
	 */
	public void replace(String key, String value, String other) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_KEY, key);
		initialValues.put(KEY_VALUE, value);
		initialValues.put(KEY_OTHER, other);
		mDb.replace(DBTABLE, KEY_KEY, initialValues);
	}

	/**
	 * 更新数据
	 * 
	 * @param key
	 * @param value
	 * @param other
	 * @return
	 */
	public boolean updateData(String key, String value, String other) {
		// Rewrites key to its own value; returns false when no row has the key, and no row is
		// inserted then.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_KEY, key);
		initialValues.put(KEY_VALUE, value);
		initialValues.put(KEY_OTHER, other);
		return mDb.update(DBTABLE, initialValues, KEY_KEY + "=?",
				new String[] { String.valueOf(key) }) > 0;
	}
	/**
	 * Version 1 of lh_db; onCreate runs only when the file does not exist yet.
	 */
	public static final class DatabaseBase extends SQLiteOpenHelper {

		public DatabaseBase(Context context) {
			super(context, DATABASE_NAME, null, 1);
		}

		/**
		 * -----------create table------------------------- <br/>
		 * 1. create table qii_dynamic_channel"weiboId,userPic,contentPic" <br/>
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			//create qii_dynamic_channel表
			db.execSQL(create_qii_dynamic_channel);
			//create qii_dynamic_channel_表
			db.execSQL(create_qii_dynamic_channel_);
			//create qii_inter_appli_center表
			db.execSQL(create_qii_inter_appli_center);
			//create tbkeyvalue表
			db.execSQL(create_tbkeyvalue);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Runs only when the version passed to the helper exceeds the stored one; drops the
			// notes table, then repeats the creation statements.
			db.execSQL("DROP TABLE IF EXISTS notes");
			onCreate(db);
		}
	}
}
