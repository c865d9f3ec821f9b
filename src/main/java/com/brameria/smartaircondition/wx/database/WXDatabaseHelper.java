/*
 * SQLite helper for a local chat database that holds WeChat contacts and chat records keyed by
 * uid, shared through one instance.
 */
package com.brameria.smartaircondition.wx.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the WeChat bridge chats: the WeChat contacts (friend_info) and their messages
 * (chat_record), per signed-in user (uid).
 */
public class WXDatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "wx_chat.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which changes nothing here.
	 */
	private static final int DB_VERSION = 1;

	private static WXDatabaseHelper instance;

	private WXDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized WXDatabaseHelper getInstance(Context context) {
		// Built on the application context, so the single instance holds no activity; it falls
		// back to the given context when there is none.
		if (instance == null) {
			instance = new WXDatabaseHelper(context.getApplicationContext() != null ? context.getApplicationContext()
					: context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// friend_info declares no key or unique column, so keeping one row per friend and uid
		// rests with the code that writes it; unreadMsgCount starts at 0 and chat_record rows get
		// an autoincrement id.
		db.execSQL("create table if not exists friend_info(friend_id TEXT, uid TEXT, nickname TEXT, jid TEXT, "
				+ "mood TEXT, imageUrl TEXT, isSended TEXT, unreadMsgCount INTEGER DEFAULT 0, lastChatTime TEXT, "
				+ "group_name TEXT, bigType TEXT, devType TEXT, devStatus TEXT)");
		db.execSQL("create table if not exists chat_record(id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, "
				+ "friend_id TEXT, msgType TEXT, msgTime TEXT, mineMsg TEXT, friendMsg TEXT, isComeMsg TEXT, "
				+ "nativePath TEXT, saveTime TEXT, voiceTime TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}
}
