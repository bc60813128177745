/*
 * Lists saved scan results from a local SQLite table, newest first, in a refreshable list whose
 * rows can be deleted. Tapping a row opens the result page with that row's value and label, and
 * the header button opens the capture page. loadDatas runs on every resume: it rebuilds the
 * adapter from the database and resets paging. The pull handlers then swap the adapter's contents
 * for page slices cut from mScanHis, using mSplitePages and mPageCount. DBHelper is a process-wide
 * singleton around the database, and its nested open helper creates the table and rebuilds it on
 * upgrade while carrying the rows over.
 */
package com.wellebex.qii.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmu.GmuConfig;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.adapter.OtherOrCodeListAdapter;
import com.wellebex.qii.bean.ScanCodeCollect;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.Tool;
import com.wellebex.quote.tools.GmuConfigTools;
import com.wellebex.quote.widget.candeleterefresh.QwCanDeleteRefreshListView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class QiiQrCodeIndexActivity extends AbstractActivity {

	public static final String TAG = QiiQrCodeIndexActivity.class.getName();
	
	public static final String PREFERENCES_NAME = "qr_code_datas";
	public static final String KEY_QR_CODE_TAB_IDX = "qr_code_tab_idx";
	public static final String KEY_QR_CODE_COUNT = "qr_code_count_";
	
	/**
	 * The current page number, starting at 1. loadDatas resets it to 1, pull-down raises it when
	 * getMore allows, and pull-up lowers it but never below 1.
	 */
	private int mSplitePages = 1;
	/**
	 * The page size in rows, used for slicing, for the getMore test and for deciding whether
	 * paging is enabled at all.
	 */
	private int mPageCount = 10;
	
	/**
	 * Stays null when the intent carries no GMU config; it is passed to GmuConfigTools either way.
	 */
	private JSONObject mGmuStyleConfig;
	private QwCanDeleteRefreshListView mCanDeleteRefreshLv;
	private OtherOrCodeListAdapter mOrCodeListAdapter;
	/**
	 * The full list from the last database load; turnDownPage cuts its page slices from it.
	 */
	private ArrayList<ScanCodeCollect> mScanHis;
	
	
	private TextView mEmptyTV;
	
	@Override
	protected void onInitActivity(Bundle savedInstanceState, JSONObject extras) {
		activityId = "QII_QR_CODE_INDEX";
		mPrimaryTitle = getString(R.string.scanning_title);
		setContentView(R.layout.qii_qr_code_index_activity);

		// doGmuConfig must run before listviewInit, so that mGmuStyleConfig is already set when
		// the separator colour is read.
		doGmuConfig();
		listviewInit();
	}
	
	private void doGmuConfig(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
    		GmuConfig config = (GmuConfig) bundle.get("key_gmu_config");
    		if( config != null){
    			mGmuStyleConfig = config.getStyle();
    		}

			LinearLayout mainBgLl = (LinearLayout) findViewById(R.id.ScaningMainLL);
			// Integer.MIN_VALUE is treated here as "no colour", and the background is applied only
			// when a real value comes back.
			int mainBgC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig,"backgroundColor");
			if ( mainBgC != Integer.MIN_VALUE ){
				mainBgLl.setBackgroundColor(mainBgC);
			}
		}
	}
	
	private void listviewInit(){
		mEmptyTV = (TextView) findViewById(R.id.empty);
		mCanDeleteRefreshLv  = (QwCanDeleteRefreshListView) findViewById(R.id.refresh_list);
		// The separator colour is used for both the divider and the selector. The divider height
		// is 1 dip converted to pixels.
		int divideC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig,"seperatorLineColor");
		@SuppressWarnings("unused")
		int selectC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig,"tableCellHighlightedColor");
		android.graphics.drawable.Drawable divider = new ColorDrawable(divideC);
		if ( divider != null ){
			mCanDeleteRefreshLv.setDivider(divider);
			mCanDeleteRefreshLv.setDividerHeight(Tool.dip2px(getApplicationContext(), 1.0F));
		}
		
		Drawable dRedI = new ColorDrawable(divideC);
		if (dRedI !=null){
			mCanDeleteRefreshLv.setSelector(divider);
		}
		
		mCanDeleteRefreshLv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position minus one is used as the adapter index, so the adapter's first
				// item sits at list position 1.
				Object model = mOrCodeListAdapter.getItem(position - 1);
				if ( model instanceof ScanCodeCollect ){
					ScanCodeCollect ssCollect = (ScanCodeCollect) model;
		            Intent sbcIntent = new Intent();
		            sbcIntent.putExtra("goto_page",TAG);
		            sbcIntent.putExtra("key_scan_bar_code_result", ssCollect.getValue());
		            sbcIntent.putExtra("key_scan_bar_code_label", ssCollect.getLable());
		            // Opens the result page, handing it this screen's TAG as "goto_page" together
		            // with the row's value and label.
		            QiiActivityForward.forward(QiiQrCodeIndexActivity.this, "QII_QR_CODE_RESULT",sbcIntent);
				}
			}
		});
		
		mCanDeleteRefreshLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so a long press does not also fire
				// onItemClick.
				return true;
			}
		});
	}
	
	/**
	 * Installed only by loadDatas, and only when there are more than mPageCount rows.
	 */
	private QwCanDeleteRefreshListView.CanDeleteRefreshListViewPullI pullUpDownRefresh = new QwCanDeleteRefreshListView.CanDeleteRefreshListViewPullI(){
		@Override
		public void pullUpRefreshData() {
			int rows = 0;
			if ( mOrCodeListAdapter != null ) {
				rows = mOrCodeListAdapter.getCount();
			}
			
			// The adapter may hold a page slice rather than the full list. A short slice, such as
			// the 5 rows of the last page out of 25, stops both directions without paging.
			if ( rows == 0 || rows < mPageCount ){
				mCanDeleteRefreshLv.stopRefresh();
				mCanDeleteRefreshLv.stopLoadMore();
				return;
			}
			mCanDeleteRefreshLv.stopRefresh();
			// Moves back one page only while above page 1. The footer shows the new page number
			// before turnUpPage is called with it.
			if ( mSplitePages > 1 ){
				mSplitePages--;
				StringBuffer strB = new StringBuffer();
				strB.append("查看第");
				strB.append(mSplitePages+"");
				strB.append("页数据");
				String refreshTxt = strB.toString();
				mCanDeleteRefreshLv.setFooterShowTxt(refreshTxt);
				turnUpPage(mSplitePages);
			}
		}
		
		@Override
		public void pullDownRefreshData() {
			int rows = 0;
			if ( mOrCodeListAdapter != null ) {
				rows = mOrCodeListAdapter.getCount();
			}
			
			if ( rows == 0 || rows < mPageCount ){
				mCanDeleteRefreshLv.stopRefresh();
				return;
			}
			mCanDeleteRefreshLv.stopLoadMore();
			
			// Advances only when getMore holds. For example, 30 rows loaded gives a count of 30,
			// which is divisible by 10, so page 2 is shown with rows 10 to 19.
			if ( getMore() ){
				mSplitePages++;
				StringBuffer strB = new StringBuffer();
				strB.append("查看第");
				strB.append(mSplitePages+"");
				strB.append("页数据");
				String refreshTxt = strB.toString();
				mCanDeleteRefreshLv.setFooterShowTxt(refreshTxt);
				turnDownPage(mSplitePages);
			}else{
				mCanDeleteRefreshLv.stopRefresh();
			}
		}
	};
	
	/**
	 * True only when the adapter count is a non-zero multiple of mPageCount: 20 gives true, while
	 * 15 or 0 give false.
	 */
	public boolean getMore(){
		boolean flag = false;
		int rows = 0;
		if ( mOrCodeListAdapter != null ) {
			rows = mOrCodeListAdapter.getCount();
		}
		if ( rows != 0 ){
			if ( rows % mPageCount == 0 ){
				flag = true;
			}else {
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * Given to the adapter by loadDatas. The id it passes is used directly as the table's _id.
	 */
	private OtherOrCodeListAdapter.ICanDeleteItem IcandeleteInter = new OtherOrCodeListAdapter.ICanDeleteItem(){
		@Override
		public void deleteItemDo(int id) {
			deleteItem(id);
		}
	};
	
	private void deleteItem(int itemId){
		// On success a message is shown and the whole list is reloaded from the database, which
		// also resets paging to page 1. A failed delete shows nothing.
		boolean successful = DBHelper.getInstance(this).deleteData(itemId);
		if ( successful  ){
			QIINotificationHelper.showMessage("删除成功!");
			loadDatas();
		}
	}
	
	/**
	 * Page p covers indexes mPageCount*(p-1) up to mPageCount*p, cut off at the list size: with 25
	 * rows, p=3 gives subList(20,25). The start index must not exceed the size, or subList throws.
	 * The slice is copied into a new list, so the adapter does not hold a view into mScanHis.
	 */
	private void turnDownPage(int spiltePage){
		int rows = 0;
		if ( mOrCodeListAdapter != null ) {
			rows = mOrCodeListAdapter.getCount();
		}
		ArrayList<ScanCodeCollect> temp = new ArrayList<ScanCodeCollect>();
		if ( mScanHis != null && mScanHis.size() > 0 ){
			if ( (mPageCount * spiltePage) < mScanHis.size() ){
				temp = new ArrayList<ScanCodeCollect>(mScanHis.subList(mPageCount * (spiltePage - 1), mPageCount * spiltePage));
			}else{
				temp = new ArrayList<ScanCodeCollect>(mScanHis.subList(mPageCount * (spiltePage - 1), mScanHis.size()));
			}
		}

		mOrCodeListAdapter.setAdapters(temp);
	}
	
	private void turnUpPage(int spiltePage){
		int rows = 0;
		if ( mOrCodeListAdapter != null ) {
			rows = mOrCodeListAdapter.getCount();
		}
		
		
	}
	
	public CharSequence getCustomeTitle() {
		return "二维码";
	}

	/** 扫一扫: the header button opens the capture page (QII_QR_CODE_CAPTURE, the level below). */
	@Override
	protected boolean isShowShareButton() {
		return true;
	}

	@Override
	protected void initTitle(Bundle savedInstanceState, JSONObject param) {
		super.initTitle(savedInstanceState, param);
		// Runs after the base title setup and turns the share button into a transparent text
		// button.
		mShareBtn.setBackgroundResource(R.color.transparent);
		mShareBtn.setText("扫一扫");
	}

	@Override
	public void onShareButtonClick() {
		QiiActivityForward.forward(this, "QII_QR_CODE_CAPTURE");
	}

	private void loadDatas(){
		// Builds a fresh adapter on every call and resets paging. All rows go into the adapter,
		// not just the first page. Empty columns leave the matching bean field unset.
		DBHelper dbh = DBHelper.getInstance(this);
		
		Cursor cur = dbh.fetchAllData();
		mOrCodeListAdapter = new OtherOrCodeListAdapter(this,this,null);
		mSplitePages = 1;
		if ( cur != null ){
			ArrayList<ScanCodeCollect> scanHisLists = new ArrayList<ScanCodeCollect>();
			for ( cur.moveToFirst() ; !cur.isAfterLast() ; cur.moveToNext()){
				int scanHistory = cur.getColumnIndex("value");
				String hisContent = cur.getString(scanHistory);
				int id_i = cur.getColumnIndex("_id");
				String id_s = cur.getString(id_i);
				int lable_i = cur.getColumnIndex("qr_label");
				String lable_s = cur.getString(lable_i);
				ScanCodeCollect scanCodeCollect = new ScanCodeCollect();
				if ( !TextUtils.isEmpty(hisContent)){
					scanCodeCollect.setValue(hisContent);
				}
				if ( !TextUtils.isEmpty(id_s)){
					scanCodeCollect.setId_(id_s);
				}
				if ( !TextUtils.isEmpty(lable_s)){
					scanCodeCollect.setLable(lable_s);
				}
				scanHisLists.add(scanCodeCollect);
			}
			cur.close();
			// The delete callback and mScanHis are only updated when a cursor came back; with a
			// null cursor, mScanHis keeps the rows from the previous load.
			mOrCodeListAdapter.setAdapters(scanHisLists);
			mOrCodeListAdapter.setCanDeleteItem(IcandeleteInter);
			mScanHis = scanHisLists;
		}
		mCanDeleteRefreshLv.setAdapter(mOrCodeListAdapter);
		// Paging turns on only above mPageCount rows: 10 rows leave it off, 11 turn it on. The
		// empty label is hidden only in that case.
		if ( mScanHis != null && mScanHis.size() > 0 && mScanHis.size() > mPageCount ){
			mCanDeleteRefreshLv.setPullLoadEnable(true);
			mCanDeleteRefreshLv.setCanDeleteRefreshListViewPullI(pullUpDownRefresh);
			mEmptyTV.setVisibility(View.GONE);
		}else{
			mCanDeleteRefreshLv.setPullRefreshEnable(false);
			mCanDeleteRefreshLv.setPullLoadEnable(false);
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		// Reloading on every resume makes rows written while this screen was hidden appear on
		// return.
		loadDatas();
	}
	
	public static class DBHelper {

	    private static DBHelper instance = null;
	    private SQLiteOpenHelper mSqlOpenHelper;
	    private Context mContext;
	    private SQLiteDatabase mSQLiteDatabase = null;

	    final static String KEY_LABEL = "qr_label";
	    final static String KEY_TYPE = "qr_type";
	    final static String KEY_VALUE = "value";
	    final static String KEY_KEY = "_id";
	    final static int DB_VERSION = 100;

	    final static String DATABASE_NAME = "qr_code";
	    final static String DBTABLE = "qii_db";
	    final static String CREATETABLESTR =
	            "CREATE TABLE %s ( %s INTEGER PRIMARY KEY AUTOINCREMENT, "
	                    + "%s  TEXT, %s TEXT , %s TEXT DEFAULT '' ,"
	                    + "timestamp DATETIME DEFAULT CURRENT_TIMESTAMP )";

	    /**
	     * The first call with a non-null context creates and opens the single instance and keeps
	     * that context. Later calls return the same instance whatever context they pass. A null
	     * context before any instance exists returns null.
	     */
	    public static DBHelper getInstance(Context context) {
	        if ((instance == null) && (context != null)) {
	            instance = new DBHelper(context);
	            instance.open();
	        }
	        return instance;
	    }

	    private DBHelper(Context context) {
	        mContext = context;
	    }

	    /**
	     * getWritableDatabase creates or upgrades the file through QiiSQLHelper, and checkDb then
	     * runs as an extra version check.
	     */
	    public void open() throws SQLException {
	        mSqlOpenHelper = new QiiSQLHelper(mContext);
	        mSQLiteDatabase = mSqlOpenHelper.getWritableDatabase();
	        mSQLiteDatabase.setLocale(Locale.CHINESE);
	        checkDb();
	    }
	    
	    public void checkDb() {
	        // Calls onUpgrade directly whenever the stored version is below DB_VERSION (100).
	        if (mSQLiteDatabase.getVersion() < DB_VERSION) {
	        	mSqlOpenHelper.onUpgrade(mSQLiteDatabase, mSQLiteDatabase.getVersion(), DB_VERSION);
	        }
	    }

	    public void close() {
	    	mSqlOpenHelper.close();
	    }
	    
	    /**
	     * Returns the label column of the first row with the same value and type. The result is ""
	     * for an empty value, no match, or any exception. The value is cleaned the same way as in
	     * insertData, so lookups match stored values.
	     */
	    public String getRowId(String codeValue, int codeType) {
	        String ret = "";
	        if (TextUtils.isEmpty(codeValue)) {
	            return ret;
	        }
	        try {
	            codeValue = codeValue.replace('\0', ' ');
	            codeValue = codeValue.trim();
	            Cursor mCursor = mSQLiteDatabase.query(true, DBTABLE, new String[] {
	            		KEY_LABEL}, KEY_VALUE + "=? AND "
	                    + KEY_TYPE + "=" + codeType, new String[] {codeValue}, null, null, null, null);
	            if ((mCursor != null) && (mCursor.getCount() > 0)) {
	                mCursor.moveToFirst();
	                ret = mCursor.getString(0);
	                mCursor.close();
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return ret;
	    }
	    
	    /**
	     * If a row with the same cleaned value and type already exists, returns 0 without
	     * inserting. Otherwise returns what SQLiteDatabase.insert gives, the new row id or -1. An
	     * empty value or an exception also gives 0.
	     */
	    public long insertData(String codeValue, int codeType, String qrLabel) {
	        long ret = 0;
	        if (TextUtils.isEmpty(codeValue)) {
	            return ret;
	        }
	        try {
	            codeValue = codeValue.replace('\0', ' ');
	            codeValue = codeValue.trim();
	            Cursor mCursor = mSQLiteDatabase.query(true, DBTABLE, new String[] {
	                    KEY_KEY, KEY_VALUE, KEY_TYPE}, KEY_VALUE
	                    + "=? AND " + KEY_TYPE + "=" + codeType, new String[] {codeValue}, null, null,
	                    null, null);
	            if ((mCursor != null) && (mCursor.getCount() > 0)) {
	                mCursor.moveToFirst();
	            } else {
	    			ContentValues initialValues = new ContentValues();
	    			initialValues.put(KEY_VALUE, codeValue);
	    			initialValues.put(KEY_TYPE, codeType);
	    			initialValues.put(KEY_LABEL, qrLabel);
	    			return mSQLiteDatabase.insert(DBTABLE, KEY_KEY, initialValues);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return ret;
	    }

	    public boolean deleteData(int rowId) {
	        // True when at least one row with that _id was removed.
	        return mSQLiteDatabase.delete(DBTABLE, KEY_KEY + "=" + rowId, null) > 0;
	    }

	    public boolean deleteAllData() {
	        return mSQLiteDatabase.delete(DBTABLE, null, null) > 0;
	    }

	    public Cursor fetchAllData() {
	        // Sorted by _id descending so the newest scans come first; the caller must close the
	        // cursor.
	        return mSQLiteDatabase.query(DBTABLE, new String[] {
	        		KEY_KEY, KEY_VALUE, KEY_TYPE, KEY_LABEL}, null, null, null, null,
	                KEY_KEY + " DESC ");
	    }

	    public Cursor fetchData(int qrtype) throws SQLException {
	        // Returns distinct rows of one type, with the cursor already moved to the first row.
	        Cursor mCursor = mSQLiteDatabase.query(true, DBTABLE, new String[] {
	        		KEY_KEY, KEY_VALUE, KEY_TYPE, KEY_LABEL}, KEY_TYPE + "=" + qrtype, null, null,
	        null, null, null);
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
	        return mCursor;
	    }

	    public boolean updateData(String rowId, String value, String type) {
	        ContentValues args = new ContentValues();
	        // Rewrites _id, value and type of the row matched by rowId; the label column is left
	        // unchanged.
	        args.put(KEY_KEY, rowId);
	        args.put(KEY_VALUE, value);
	        args.put(KEY_TYPE, type);
	        return mSQLiteDatabase.update(DBTABLE, args, KEY_KEY + "=?", new String[] {rowId}) > 0;
	    }

	    public String getContent(int qrtype) {
	        String retVal = null;
	        Cursor cursor = fetchData(qrtype);
	        if (cursor.moveToFirst()) {
	            // Index 1 is the value column, following the projection order in fetchData. The
	            // result is null when no row of that type exists.
	            retVal = cursor.getString(1);
	        }
	        cursor.close();
	        return retVal;
	    }

	    public SQLiteDatabase getDataBase() {
	        return mSQLiteDatabase;
	    }

		public static final class QiiSQLHelper extends SQLiteOpenHelper {

	        public QiiSQLHelper(Context context) {
	            super(context, DATABASE_NAME, null, DB_VERSION);
	        }

	        @Override
	        public void onCreate(SQLiteDatabase db) {
	            // The placeholders are filled in order with the table name, _id, value, type and
	            // label; the timestamp column is fixed in the template.
	            String str = String.format(CREATETABLESTR, new Object[] {
	                    DBTABLE, KEY_KEY, KEY_VALUE, KEY_TYPE, KEY_LABEL
	            });
	            db.execSQL(str);
	            db.setVersion(DB_VERSION);
	        }

	        // Saves the existing rows, recreates the table and inserts them again
	        @Override
	        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        	ArrayList<String[]> datas = new ArrayList<String[]>();
	            Cursor cursor = db.query(DBTABLE, null, null, null, null, null, null);
	            if (cursor != null) {
	                if (cursor.getCount() > 0) {
	                    cursor.moveToFirst();
	                    do {
	                    	int cIdx;
	                    	// Only value, type and label are kept, so _id and timestamp are
	                    	// assigned again on reinsert. If the old table has no label column,
	                    	// the label takes the value.
	                    	String[] rowValues = new String[3];
	                        cIdx = cursor.getColumnIndex(KEY_VALUE);
	                        rowValues[0] = cursor.getString(cIdx);
	                        
	                        cIdx = cursor.getColumnIndex(KEY_TYPE);
	                        rowValues[1] = cursor.getString(cIdx);
	                        
	                        cIdx = cursor.getColumnIndex(KEY_LABEL);
	                        if (-1 != cIdx) {
	                            rowValues[2] = cursor.getString(cIdx);
	                        }else{
	                        	rowValues[2] = rowValues[0];
	                        }
	                        datas.add(rowValues);
	                    } while (cursor.moveToNext());
	                }
	                cursor.close();
	            }
	            db.execSQL("DROP TABLE IF EXISTS " + DBTABLE);
	            onCreate(db);
	            if (!datas.isEmpty()) {
	            	// The saved rows are inserted in one transaction, after the table has been
	            	// dropped and recreated.
	            	db.beginTransaction();
	                for (String[] data : datas) {
	                    ContentValues initialValues = new ContentValues();
	                    initialValues.put(KEY_VALUE, data[0]);
	                    initialValues.put(KEY_TYPE, data[1]);
	                    initialValues.put(KEY_LABEL, data[2]);
	                    db.insert(DBTABLE, KEY_KEY, initialValues);
	                }
	                db.setTransactionSuccessful();
	                db.endTransaction();
	            }
	        }
	    }

	}
}
