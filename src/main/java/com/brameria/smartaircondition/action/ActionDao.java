/*
 * Keeps recorded actions as rows of one SQLite table and hands them back in fixed-size batches for
 * upload. saveAction inserts one row per ActionBean. getAction reads the oldest batch by execution
 * time. deletAction then removes rows by an execution-time range, so the same batch is not read
 * again. All three are synchronized on the instance, so calls through one shared DAO run one at a
 * time.
 */
package com.brameria.smartaircondition.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.smartaircondition.action.bean.ActionBean;
import com.brameria.smartaircondition.action.database.ActionDatabaseHelper;
import com.brameria.smartaircondition.action.database.TableAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded user actions (button taps and page starts/stops) waiting to be uploaded, oldest
 * first.
 */
public class ActionDao {

	/** how many records one upload batch takes */
	private static final int BATCH_SIZE = 50;

	private ActionDatabaseHelper mHelper;

	public ActionDao(Context context) {
		// Only the application context is passed to the helper, never the caller's own context.
		mHelper = ActionDatabaseHelper.getInstance(context.getApplicationContext());
	}

	public synchronized void saveAction(ActionBean bean) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TableAction.USER_ID, bean.getUserId());
		values.put(TableAction.BUTTON_ACTION, bean.getButtonAction());
		values.put(TableAction.PAGE_ACTION, bean.getPageAction());
		values.put(TableAction.EXEC_TIME, bean.getExecTime());
		values.put(TableAction.PAGE_STATUES, bean.getPageStatues());
		values.put(TableAction.P_IMEI, bean.getpImei());
		values.put(TableAction.START_TIME, bean.getStartTime());
		db.insert(TableAction.ACTION_TABLE_NAME, null, values);
	}

	/**
	 * The oldest batch of records (ActionBean), ordered by execution time; empty when none are
	 * left.
	 */
	public synchronized List<Object> getAction() {
		List<Object> list = new ArrayList<Object>();
		SQLiteDatabase db = mHelper.getReadableDatabase();
		// The limit is passed to the query as text. With 120 rows waiting, and each batch deleted
		// before the next read, the calls return 50, 50 and 20 records, then an empty list.
		Cursor cursor = db.query(TableAction.ACTION_TABLE_NAME, null, null, null, null, null,
				TableAction.EXEC_TIME + " asc", String.valueOf(BATCH_SIZE));
		try {
			while (cursor.moveToNext()) {
				ActionBean bean = new ActionBean();
				bean.setUserId(cursor.getString(cursor.getColumnIndex(TableAction.USER_ID)));
				bean.setButtonAction(cursor.getString(cursor.getColumnIndex(TableAction.BUTTON_ACTION)));
				bean.setPageAction(cursor.getString(cursor.getColumnIndex(TableAction.PAGE_ACTION)));
				bean.setExecTime(cursor.getString(cursor.getColumnIndex(TableAction.EXEC_TIME)));
				bean.setPageStatues(cursor.getString(cursor.getColumnIndex(TableAction.PAGE_STATUES)));
				bean.setpImei(cursor.getString(cursor.getColumnIndex(TableAction.P_IMEI)));
				bean.setStartTime(cursor.getString(cursor.getColumnIndex(TableAction.START_TIME)));
				list.add(bean);
			}
		} finally {
			// Closed in finally, so the cursor is released even when reading a column throws.
			cursor.close();
		}
		return list;
	}

	/**
	 * Deletes the records executed from startTime to execTime (both in milliseconds, inclusive),
	 * i.e. a batch that getAction returned.
	 */
	public synchronized void deletAction(String startTime, String execTime) {
		// A missing or unparsable start leaves the lower bound open. For example, ("x", "500")
		// deletes every row up to 500.
		long from = parseTime(startTime, Long.MIN_VALUE);
		// An unparsable end falls back to the start, so ("100", null) deletes only rows at exactly
		// 100.
		long to = parseTime(execTime, from);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.delete(TableAction.ACTION_TABLE_NAME, TableAction.EXEC_TIME + " >= ? and " + TableAction.EXEC_TIME
				+ " <= ?", new String[] { String.valueOf(from), String.valueOf(to) });
	}

	private static long parseTime(String time, long defaultValue) {
		try {
			// The catch covers null as well as non-numeric text, since both throw from parseLong.
			return Long.parseLong(time);
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
