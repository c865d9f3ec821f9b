/*
 * Static helpers that read and write rows of the system_message table, keyed by user name plus
 * either message id or type. Each method wraps its work in a transaction on the caller's
 * SQLiteDatabase, catches any Exception and prints it, and ends the transaction in finally. A
 * failure therefore rolls the changes back, and the caller sees only a default result such as 0 or
 * an empty list. The two delete methods and modefySystemMsgState also hold the shared _writeLock;
 * saving, counting, reading and modefyFenceState do not. Status "2" marks a message as unread, and
 * rows with null content are left out of counts and reads.
 */
package com.brameria.smartaircondition.newhome.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

// system_message table
public class SystemMsgDao {

	/**
	 * Zero-length array used only as a monitor for the delete and status-update methods.
	 */
	private static final byte[] _writeLock = new byte[0];

	/**
	 * SQL text is joined by CommonUtil.mergeString from column names; callers bind the ?
	 * placeholders in the order they appear in each string.
	 */
	private static final String WHERE_USER_MSG = CommonUtil.mergeString("user_name", " = ? and ", "msg_id", " = ?");
	/**
	 * Nine columns and nine placeholders: the params arrays in both save methods must keep this
	 * order.
	 */
	private static final String INSERT_MSG = CommonUtil.mergeString("insert into ", "system_message", "(", "dev_id", ",", "content", ",", "desc", ",", "msg_id", ",", "status", ",", "time", ",", "url", ",", "user_name", ",", "type", ") values(?,?,?,?,?,?,?,?,?)");
	private static final String SELECT_BY_TYPE = CommonUtil.mergeString("select * from ", "system_message", " where ", "user_name", " = ? and ", "type", " = ? and ", "content", " is not null ");
	private static final String UPDATE_STATUS = CommonUtil.mergeString("update ", "system_message", " set ", "status", " = ? where ", "msg_id", " = ? ");
	/**
	 * Placeholders in order: user name, status, type.
	 */
	private static final String COUNT_BY_STATUS = CommonUtil.mergeString("select count(*) from ", "system_message", " where ", "user_name", " = ? and ", "status", " = ? and ", "type", " = ? and ", "content", " is not null ");
	private static final String WHERE_USER_TYPE = CommonUtil.mergeString("user_name", " = ? and ", "type", " = ?");

	// 保存信息。
	public static void saveSystemMsg(SQLiteDatabase db, SystemMsgBean msgBean, String userName) {
		Cursor cur = null;
		try {
			db.beginTransaction();

			// 若存在，则先删除
			String whereArgs[] = new String[] { userName, msgBean.getMsgId() };
			// Deleting the same user and message id first makes a repeated save replace the stored
			// row instead of adding a second one.
			db.delete("system_message", WHERE_USER_MSG, whereArgs);

			// Values must follow the column order in INSERT_MSG. Appending "" turns a null content,
			// desc, id, status or type into the text "null"; dev id, time and url are bound as
			// they are.
			Object params[] = new String[] { msgBean.getDevId(), msgBean.getContent() + "", msgBean.getDesc() + "", msgBean.getMsgId() + "", msgBean.getStatus() + "", msgBean.getTime(), msgBean.getUrl(), userName, msgBean.getType() + "" };
			db.execSQL(INSERT_MSG, params);

			// Reached only if both the delete and the insert succeed; otherwise endTransaction
			// discards both, and the old row is kept.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			db.endTransaction();
		}
	}

	// 保存信息。
	public static void saveSystemMsg(SQLiteDatabase db, List<SystemMsgBean> msgBeans, String userName) {
		Cursor cur = null;
		try {
			db.beginTransaction();
			// All inserts share one transaction, so a single failing insert discards the whole
			// batch. Unlike the single-message overload, no existing row is deleted first, and
			// only type gets the "" conversion.
			for (int i = 0; i < msgBeans.size(); i++) {
				SystemMsgBean msgBean = msgBeans.get(i);
				if (StringUtil.isNullOrEmpty(msgBean.getContent())) {// 内容为空则丢掉。
					continue;
				}
				Object params[] = new String[] { msgBean.getDevId(), msgBean.getContent(), msgBean.getDesc(), msgBean.getMsgId(), msgBean.getStatus(), msgBean.getTime(), msgBean.getUrl(), userName, msgBean.getType() + "" };
				db.execSQL(INSERT_MSG, params);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			db.endTransaction();
		}
	}

	// 获取未读数
	public static long getUnreadCount(SQLiteDatabase db, String userName, String type) {
		long unreadCount = 0;
		Cursor cur = null;
		try {
			db.beginTransaction();
			// 1，已读 2，未读
			String selectionArgs[] = new String[] { userName, "2", type };
			// count(*) always yields exactly one row, so moveToFirst and column 0 give the count;
			// on any failure the method returns 0.
			cur = db.rawQuery(COUNT_BY_STATUS, selectionArgs);
			cur.moveToFirst();
			unreadCount = cur.getLong(0);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			db.endTransaction();
		}
		return unreadCount;
	}

	// 根据类型清空信息
	public static void removeSystemMsgByType(SQLiteDatabase db, String type, String userName) {
		// Holding _writeLock serialises this delete with the other locked methods of this class.
		synchronized (_writeLock) {
			Cursor cur = null;
			try {
				db.beginTransaction();
				String whereArgs[] = new String[] { userName, type };
				// Removes every message of this type for the user, read or unread.
				db.delete("system_message", WHERE_USER_TYPE, whereArgs);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null) {
					cur.close();
				}
				db.endTransaction();
			}
		}
	}

	// 清空信息
	public static void removeSystemMsg(SQLiteDatabase db, String msgId, String userName) {
		synchronized (_writeLock) {
			Cursor cur = null;
			try {
				db.beginTransaction();
				String whereArgs[] = new String[] { userName, msgId };
				db.delete("system_message", WHERE_USER_MSG, whereArgs);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null) {
					cur.close();
				}
				db.endTransaction();
			}
		}
	}

	public static void modefyFenceState(SQLiteDatabase db, String messageId, String userName, String messageStatus) {
		try {
			db.beginTransaction();
			String parmas[] = new String[] { messageStatus, messageId, userName };
			db.execSQL(UPDATE_STATUS, parmas);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	// 全部数据
	public static List<SystemMsgBean> getAll(SQLiteDatabase db, String userName, String type) {
		// The returned list is never null; if an exception occurs, it holds whatever rows were
		// read before it.
		List<SystemMsgBean> lists = new ArrayList<SystemMsgBean>();
		try {
			db.beginTransaction();

			String params[] = new String[] { userName, type };
			Cursor cursor = db.rawQuery(SELECT_BY_TYPE, params);

			while (cursor.moveToNext()) {
				SystemMsgBean SystemMsgBean = new SystemMsgBean();
				// Only content, time, status, msg id and url are copied from the row; dev id, desc
				// and type are not set here.
				SystemMsgBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
				SystemMsgBean.setTime(cursor.getString(cursor.getColumnIndex("time")));
				SystemMsgBean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				SystemMsgBean.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));
				SystemMsgBean.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				// Inserting at index 0 reverses the cursor order: rows returned as A, B, C end up
				// as C, B, A.
				lists.add(0, SystemMsgBean);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return lists;
	}

	public static void clearAll() {
	}

	/**
	 * Holds both the class monitor and _writeLock. The update matches on message id alone, so it
	 * applies to matching rows of all users.
	 */
	public static synchronized void modefySystemMsgState(SQLiteDatabase db, String messageStatus, String messageId) {
		synchronized (_writeLock) {
			try {
				db.beginTransaction();
				String params[] = new String[] { messageStatus, messageId };
				db.execSQL(UPDATE_STATUS, params);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

}
