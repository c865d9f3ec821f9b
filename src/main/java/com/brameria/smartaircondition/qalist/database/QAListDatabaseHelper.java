/*
 * Opens the qa.db SQLite database and creates its single recoder_qa_show table of text columns.
 * getInstance hands every caller the same lazily built helper.
 */
package com.brameria.smartaircondition.qalist.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class QAListDatabaseHelper extends SQLiteOpenHelper {
	private static QAListDatabaseHelper instance = null;

	/**
	 * 功能:提供类方法实例化该类
	 * @param context
	 * @return
	 */
	public static synchronized QAListDatabaseHelper getInstance(Context context) {
		// The method is synchronized so that two first callers can't each build a helper. The
		// context from the first call is the one that is kept.
		if (instance == null) {
			instance = new QAListDatabaseHelper(context);
		}
		return instance;
	}

	// 数据配置
	private static final String DB_NAME = "qa.db";
	private static final int DB_VERSION = 1;

	public QAListDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/** 
	 * 系统方法
	 * */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建自定义表
		String createSql = "create table if not exists recoder_qa_show(user_id TEXT, device_id TEXT, qa_id TEXT, exec_date TEXT, extendone TEXT, extendtwo TEXT, extendthird TEXT)";
		// QAListDao neither writes nor reads the three extend columns.
		db.execSQL(createSql);
	}

	/**
	 * 系统方法
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
