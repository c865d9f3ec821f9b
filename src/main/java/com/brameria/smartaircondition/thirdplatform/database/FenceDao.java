package com.brameria.smartaircondition.thirdplatform.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.smartaircondition.thirdplatform.location.FenceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The geofences of each user (table fence_info, made here on first use): one per device.
 */
public class FenceDao {

	private static final String TABLE = "fence_info";
	/** the fence table, made with the app database (AppDataBaseHelper.onCreate) */
	public static final String CREATE = "create table if not exists " + TABLE
			+ "(user_name TEXT, dev_id TEXT, latitude REAL, longitude REAL, radius INTEGER, "
			+ "outline_radius INTEGER, statues TEXT)";
	private static final String WHERE_USER = "user_name = ?";
	private static final String WHERE_USER_DEV = "user_name = ? and dev_id = ?";

	private FenceDao() {
	}

	/** How many fences userName has. */
	public static long getFenceCount(SQLiteDatabase db, String userName) {
		Cursor cursor = db.rawQuery("select count(*) from " + TABLE + " where " + WHERE_USER,
				new String[] { userName });
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** Whether userName has a fence round devId. */
	public static boolean isFenceOpened(SQLiteDatabase db, String devId, String userName) {
		Cursor cursor = db.rawQuery("select count(*) from " + TABLE + " where " + WHERE_USER_DEV, new String[] {
				userName, devId });
		try {
			return cursor.moveToFirst() && cursor.getLong(0) > 0;
		} finally {
			cursor.close();
		}
	}

	/** Saves the fence of fence.getDevId() for userName, replacing the one it had. */
	public static void saveFence(SQLiteDatabase db, FenceBean fence, String userName) {
		db.beginTransaction();
		try {
			db.delete(TABLE, WHERE_USER_DEV, new String[] { userName, fence.getDevId() });
			db.execSQL("insert into " + TABLE
					+ "(user_name, dev_id, latitude, longitude, radius, outline_radius, statues) values(?,?,?,?,?,?,?)",
					new Object[] { userName, fence.getDevId(), fence.getLatitude(), fence.getLontitude(),
							fence.getFenceRadius(), fence.getOutLineFenceRadius(), fence.getStatues() });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Removes every fence of userName. */
	public static void removeFence(SQLiteDatabase db, String userName) {
		db.delete(TABLE, WHERE_USER, new String[] { userName });
	}

	/** Removes userName's fence round devId. */
	public static void removeFence(SQLiteDatabase db, String devId, String userName) {
		db.delete(TABLE, WHERE_USER_DEV, new String[] { userName, devId });
	}

	/** The fences of userName. */
	public static List<FenceBean> getFences(SQLiteDatabase db, String userName) {
		List<FenceBean> fences = new ArrayList<FenceBean>();
		Cursor cursor = db.rawQuery("select dev_id, latitude, longitude, radius, outline_radius, statues from "
				+ TABLE + " where " + WHERE_USER, new String[] { userName });
		try {
			while (cursor.moveToNext()) {
				FenceBean fence = new FenceBean();
				fence.setDevId(cursor.getString(0));
				fence.setLatitude(cursor.getDouble(1));
				fence.setLontitude(cursor.getDouble(2));
				fence.setFenceRadius(cursor.getLong(3));
				fence.setOutLineFenceRadius(cursor.getLong(4));
				fence.setStatues(cursor.getString(5));
				fences.add(fence);
			}
		} finally {
			cursor.close();
		}
		return fences;
	}

	/** Stores the zones passed through for userName's fence round devId. */
	public static void modefyFenceState(SQLiteDatabase db, String devId, String userName, String statues) {
		db.execSQL("update " + TABLE + " set statues = ? where " + WHERE_USER_DEV, new Object[] {
				statues == null ? "" : statues, userName, devId });
	}
}
