/*
 * Stores and counts question-handling records in the recoder_qa_show table, using the shared
 * QAListDatabaseHelper instance obtained at construction. saveQAHandle inserts one row per call
 * inside a transaction, and getQAHandleNum counts the matching rows, optionally narrowed to one
 * date. Both methods catch every exception, print it and report failure through their return
 * value: false for a save and 0 for a count.
 */
package com.brameria.smartaircondition.qalist.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.smartaircondition.qalist.bean.QABean;
import com.brameria.smartaircondition.util.StringUtil;

/**
 * 问题处理相关的操作
 *
 */
public class QAListDao {
	private QAListDatabaseHelper dbHelper;

	public QAListDao(Context context) {
		// Every DAO gets the same helper instance from getInstance, so all of them work on one
		// database.
		dbHelper = QAListDatabaseHelper.getInstance(context);
	}

	/**
	 * 保存问题处理历史至数据库中
	 * 
	 * @param mBean
	 *            对象QABean
	 * @return true 保存成功 false 保存失败
	 */
	public boolean saveQAHandle(QABean mBean) {
		boolean isSucc = false;
		if (mBean != null) { // 对象为null时返回false
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				// The insert commits only if setTransactionSuccessful runs before endTransaction;
				// if execSQL throws, isSucc stays false and endTransaction rolls the insert back.
				db.beginTransaction();
				String sqlStr = "insert into recoder_qa_show(user_id,device_id,qa_id,exec_date) values(?,?,?,?)";
				Object[] bindArgs = { mBean.uid, mBean.deviceid, mBean.qaid,
						mBean.date };
				db.execSQL(sqlStr, bindArgs);
				db.setTransactionSuccessful();
				isSucc = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		return isSucc;
	}

	/**
	 * 获取问题处理的条数
	 * 
	 * @param mBean
	 *            查询条件（用户id、设备id、问题编号、日期），日期为空时查询全部日期
	 * @return 处理条数
	 */
	public long getQAHandleNum(QABean mBean) {
		long times = 0L;
		if (mBean != null) { // 不为Null时
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			try {
				String sqlStr = "";
				String[] bindArgs = null;
				// A null or empty date drops the date condition, so the count spans all dates; for
				// example, matching rows dated on two different days give 2 here but 1 for either
				// single date.
				if (StringUtil.isNullOrEmpty(mBean.date)) { // 查询时，不传入日期，则查询整体的处理次数
					sqlStr = "select count(*) from recoder_qa_show where user_id = ? and device_id = ? and qa_id = ?";
					bindArgs = new String[] { mBean.uid, mBean.deviceid,
							mBean.qaid };
				} else { // 查询时，传入的现实日期
					sqlStr = "select count(*) from recoder_qa_show where user_id = ? and device_id = ? and qa_id = ? and exec_date = ?";
					bindArgs = new String[] { mBean.uid, mBean.deviceid,
							mBean.qaid, mBean.date };
				}
				cursor = db.rawQuery(sqlStr, bindArgs);
				// count(*) always returns exactly one row, so column 0 of that first row is the
				// total.
				cursor.moveToFirst();
				times = cursor.getLong(0);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return times;
	}

}
