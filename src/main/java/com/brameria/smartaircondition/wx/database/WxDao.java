/*
 * Reads and writes two SQLite tables, friend_info and chat_record, through a shared
 * WXDatabaseHelper. Rows belong to an owner uid and a friend_id. Write methods run inside a
 * transaction and commit only when they reach setTransactionSuccessful. Most read methods log
 * exceptions and return what they collected so far, or an empty list. getBoxinList takes the
 * friends from getFriendInfoList and pairs each with its newest chat record. saveChatRecordInfo
 * inserts a row and then queries it back to return its id.
 */
package com.brameria.smartaircondition.wx.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.smartaircondition.chat.bean.BoxinItem;
import com.brameria.smartaircondition.chat.bean.ChatMsgEntity;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;

import java.util.ArrayList;
import java.util.List;

public class WxDao {
	/**
	 * Obtained from WXDatabaseHelper.getInstance, so every WxDao built from a context gets its
	 * database through that factory.
	 */
	private WXDatabaseHelper mWxDatabaseHelper;

	
	public WxDao(Context mContext) {
		mWxDatabaseHelper = WXDatabaseHelper.getInstance(mContext);
	}

	/**
	 * Runs one query per friend, with LIMIT 1 and newest saveTime first. Friends with no chat
	 * record produce no item. An exception for one friend is logged and the loop moves on to the
	 * next.
	 */
	public List<BoxinItem> getBoxinList(List<FriendInfo> friendList,String uid){
		SQLiteDatabase db = mWxDatabaseHelper.getReadableDatabase();
		List<BoxinItem> list = new ArrayList<BoxinItem>();
		for (FriendInfo friendInfo : friendList) {
			String sql = "select * from chat_record where friend_id = ? and uid = ? order by saveTime desc LIMIT 1";
			try {
				BoxinItem boxinItem = null;
				Cursor cursor = db.rawQuery(sql, new String[] { friendInfo.getFriendId(),uid });
				try {
					while (cursor.moveToNext()) {
						boxinItem = new BoxinItem();
						boxinItem.date = cursor.getString(cursor.getColumnIndex("msgTime"));
						String msgType = cursor.getString(cursor.getColumnIndex("msgType"));
						String isComeMsg = cursor.getString(cursor.getColumnIndex("isComeMsg"));
						// Type "0" is text: isComeMsg "0" means the user's own message (mineMsg),
						// anything else the friend's (friendMsg). Types "1" and "2" get fixed
						// placeholder labels, and any other type leaves lastMsg unset.
						if("0".equals(msgType)){
							if("0".equals(isComeMsg))
								boxinItem.lastMsg = cursor.getString(cursor.getColumnIndex("mineMsg"));
							else
								boxinItem.lastMsg = cursor.getString(cursor.getColumnIndex("friendMsg"));
						}else if("1".equals(msgType)){
							boxinItem.lastMsg = "[语音]";
						}else if("2".equals(msgType)){
							boxinItem.lastMsg = "[图片]";
						}
						
						// The time comes from the friend row, not from the chat record just read.
						boxinItem.lastChatTime = friendInfo.getLastChatTime();
						
						boxinItem.friendInfo = friendInfo;
						list.add(boxinItem);
					}
				} finally {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Upsert keyed on friend_id plus uid: a select decides between insert and update inside one
	 * transaction. A null friendInfo does nothing. Any exception is logged, and the transaction
	 * rolls back because setTransactionSuccessful is skipped.
	 */
	public void saveFriendInfo(FriendInfo friendInfo,String openFireUid) {
		if (friendInfo == null) {
			return;
		}

		SQLiteDatabase db = mWxDatabaseHelper.getWritableDatabase();
		try {
			String sql;
			Object[] bindArgs;
			db.beginTransaction();
			sql = "select * from friend_info where friend_id = ? and uid = ?";
			Cursor cursor = db.rawQuery(sql, new String[] {friendInfo.getFriendId(),openFireUid});
			try {
				boolean exist = false;
				if (cursor.moveToNext()) {
					exist = true;
				}
				
				if(!exist){
					// A new row always gets isSended "0", unreadMsgCount 0 and the current millis
					// as lastChatTime. For example, the activity sets lastChatTime from
					// WxUtil.getDate(), but the stored value is a millis string.
					sql = "insert into friend_info(friend_id,uid,nickname,jid,mood,imageUrl,isSended,unreadMsgCount,lastChatTime,group_name,bigType,devType) values(?,?,?,?,?,?,?,?,?,?,?,?)";
					bindArgs = new Object[]{friendInfo.getFriendId(),openFireUid,friendInfo.getNickname(),friendInfo.getJid(SharedPrefHelper
							.getInstance()),friendInfo.getMood(),friendInfo.getImageUrl(),"0",0,System.currentTimeMillis()+"",friendInfo.getGroup_name(),friendInfo.getBigtype(),friendInfo.getDevType()};
					db.execSQL(sql,bindArgs);
				}else{
					// An update leaves isSended, unreadMsgCount and lastChatTime unchanged.
					sql = "update friend_info SET nickname = ?,jid = ?,mood = ?,imageUrl = ?,group_name = ? ,bigtype = ?,devType = ? WHERE friend_id = ? and uid = ?";
					bindArgs = new Object[]{friendInfo.getNickname(),friendInfo.getJid(SharedPrefHelper
							.getInstance()),friendInfo.getMood(),friendInfo.getImageUrl(),friendInfo.getGroup_name(),friendInfo.getBigtype(),friendInfo.getDevType(),friendInfo.getFriendId(),openFireUid};
					db.execSQL(sql,bindArgs);
				}
			} finally {
				cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Synchronized on this WxDao instance only. Errors from the insert are not caught: the
	 * transaction rolls back and the exception propagates.
	 */
	public synchronized int saveChatRecordInfo(String uid,String friend_id,String msgType,String msgTime
			,String mineMsg,String friendMsg,String isComeMsg,String nativePath,String saveTime,String voiceTime ) {
		SQLiteDatabase db = mWxDatabaseHelper.getWritableDatabase();
		int id = 0;
		try {
			db.beginTransaction();
			
			String sql = "insert into chat_record(uid,friend_id,msgType,msgTime,mineMsg,friendMsg,isComeMsg,nativePath,saveTime,voiceTime) values(?,?,?,?,?,?,?,?,?,?)";
		    Object[] bindArgs = new Object[] { uid,friend_id,msgType,msgTime,mineMsg,friendMsg,isComeMsg,nativePath,saveTime,voiceTime };
			db.execSQL(sql,bindArgs);
			
			// Finds the new row by matching every inserted column except voiceTime. If identical
			// rows already exist, id takes the value from the last row the cursor returns. If
			// nothing matches, 0 is returned.
			sql = "select * from chat_record where uid = ? and friend_id = ? and msgType = ? and msgTime = ? and mineMsg = ? and friendMsg = ? and isComeMsg = ? and nativePath = ? and saveTime = ?";
			try {
				Cursor cursor = db.rawQuery(sql, new String[]{uid,friend_id,msgType,msgTime,mineMsg,friendMsg,isComeMsg,nativePath,saveTime});
				try {
					while (cursor.moveToNext()) {
						id = cursor.getInt(cursor.getColumnIndex("id"));
					}
				} finally {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return id;
	}
	
	
	/**
	 * Returns every friend stored under this uid, except those whose friendId contains "@" plus
	 * XmppConnection.SERVER_HOST_TAG. A null friend_id makes contains throw; the outer catch logs
	 * it and returns the friends read before that row.
	 */
	public List<FriendInfo> getFriendInfoList(String openFireUid) {
		SQLiteDatabase db = mWxDatabaseHelper.getReadableDatabase();
		List<FriendInfo> list = new ArrayList<FriendInfo>();
		try {
			String sql = "select * from friend_info where uid = ? ";
			Cursor cursor = db.rawQuery(sql, new String[] {openFireUid });
			try {
				FriendInfo friendInfo = null;
				while (cursor.moveToNext()) {
					friendInfo = new FriendInfo();
					friendInfo.friendId = cursor.getString(cursor.getColumnIndex("friend_id"));
					friendInfo.group_name = cursor.getString(cursor.getColumnIndex("group_name"));
					friendInfo.imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
					friendInfo.lastChatTime = cursor.getString(cursor.getColumnIndex("lastChatTime"));
					friendInfo.mood = cursor.getString(cursor.getColumnIndex("mood"));
					friendInfo.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					friendInfo.unreadMsgCount = cursor.getInt(cursor.getColumnIndex("unreadMsgCount"));
					friendInfo.bigType=cursor.getString(cursor.getColumnIndex("bigType"));
					friendInfo.devType=cursor.getString(cursor.getColumnIndex("devType"));
					// The devStatus column is read into devStatusID.
					friendInfo.devStatusID=cursor.getString(cursor.getColumnIndex("devStatus"));
					// name copies the id and sortChar is a fixed value for every entry.
					friendInfo.name = friendInfo.friendId;
					friendInfo.sortChar = "人";
					if(!friendInfo.friendId.contains("@" + XmppConnection.SERVER_HOST_TAG)){
						list.add(friendInfo);
					}
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * The lookup is by friend_id alone, across all uids. If several rows match, each one
	 * overwrites the fields, so the last row wins. Returns null when no row exists.
	 */
	public FriendInfo getFriendInfoByFid(String fid){
		SQLiteDatabase db = mWxDatabaseHelper.getReadableDatabase();
		FriendInfo friendInfo = null;
		try {
			String sql = "select * from friend_info where friend_id = ? ";
			Cursor cursor = db.rawQuery(sql, new String[] {fid });
			try {
				while (cursor.moveToNext()) {
					if(friendInfo == null)
						friendInfo = new FriendInfo();
					friendInfo.setFriendId(cursor.getString(cursor.getColumnIndex("friend_id")));
					friendInfo.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
					friendInfo.setMood(cursor.getString(cursor.getColumnIndex("mood")));
					friendInfo.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
					friendInfo.setDevType(cursor.getString(cursor.getColumnIndex("devType")));
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return friendInfo;
	}
	
	
	
	/**
	 * Returns the conversation oldest first by saveTime. Each entry is marked as send-completed. A
	 * row whose text column for its direction is null or empty is skipped.
	 */
	public List<ChatMsgEntity> getChatMsgEntityListFromDB(String uid,String fid) {
		SQLiteDatabase db = mWxDatabaseHelper.getReadableDatabase();
		List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		String sql = "select * from chat_record where uid = ? and friend_id = ? order by saveTime asc";
		try {
			Cursor cursor = db.rawQuery(sql, new String[]{uid,fid});
			try {
				while (cursor.moveToNext()) {
					ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
					// The voiceTime column feeds the entity's timeMillis.
					chatMsgEntity.setTimeMillis(cursor.getString(cursor.getColumnIndex("voiceTime")));
					chatMsgEntity.setDate(cursor.getString(cursor.getColumnIndex("msgTime")));
					chatMsgEntity.setMsgType(cursor.getString(cursor.getColumnIndex("msgType")));
					chatMsgEntity.setNativePath(cursor.getString(cursor.getColumnIndex("nativePath")));
					chatMsgEntity.setSendCompleted(true);
					chatMsgEntity.setSqliteDbId(cursor.getInt(cursor.getColumnIndex("id")));
					chatMsgEntity.setMineOpenFireId(uid);
					chatMsgEntity.setFid(fid);
					String isComeMsg = cursor.getString(cursor.getColumnIndex("isComeMsg"));
					// "0" selects the user's own message from mineMsg; any other value, including
					// null, is treated as incoming and reads friendMsg.
					if ("0".equals(isComeMsg)) {
						chatMsgEntity.setComMsg(false);
						String msg = cursor.getString(cursor.getColumnIndex("mineMsg"));
						if(StringUtil.isNullOrEmpty(msg))
							continue;
						chatMsgEntity.setText(msg);
					} else {
						chatMsgEntity.setComMsg(true);
						String msg = cursor.getString(cursor.getColumnIndex("friendMsg"));
						if(StringUtil.isNullOrEmpty(msg))
							continue;
						chatMsgEntity.setText(msg);
					}
					
					list.add(chatMsgEntity);
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
    /**
     * Sets isSended to "1", but only when a matching friend row exists. Exceptions are not caught
     * here: the transaction rolls back and the exception reaches the caller.
     */
    public void updateFriendInfoSendState(String uid,String fid) {
    	SQLiteDatabase db = mWxDatabaseHelper.getWritableDatabase();
		try {
			String sql;
			Object[] bindArgs;
			db.beginTransaction();
			sql = "select * from friend_info where friend_id = ? and uid = ?";
			Cursor cursor = db.rawQuery(sql, new String[] { fid,uid });
			try {
				if (cursor.moveToNext()) {
					sql = "update friend_info SET isSended = ? WHERE friend_id = ? and uid = ?";
					bindArgs = new Object[] { "1", fid,uid};
					db.execSQL(sql, bindArgs);
				} 
			} finally {
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Stamps lastChatTime with the current time in milliseconds as a string, only for an existing
	 * friend row; a missing row is left absent.
	 */
	public void updateFriendInfoLastChatTime(String openFireUid,String fid) {
		SQLiteDatabase db = mWxDatabaseHelper.getWritableDatabase();
		try {
			String sql;
			Object[] bindArgs;
			db.beginTransaction();
			sql = "select * from friend_info where friend_id = ? and uid = ?";
			Cursor cursor = db.rawQuery(sql, new String[] { fid,openFireUid });
			try {
				if (cursor.moveToNext()) {
					sql = "update friend_info SET lastChatTime = ? WHERE friend_id = ? and uid = ?";
					bindArgs = new Object[] { String.valueOf(System.currentTimeMillis()), fid,openFireUid};
					db.execSQL(sql, bindArgs);
				} 
			} finally {
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
