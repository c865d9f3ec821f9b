package com.brameria.smartaircondition.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brameria.smartaircondition.chat.bean.BoxinItem;
import com.brameria.smartaircondition.chat.bean.ChatMsgEntity;
import com.brameria.smartaircondition.chat.bean.SingleChatSettingBean;
import com.brameria.smartaircondition.chat.bean.TimingBeen;
import com.brameria.smartaircondition.chat.bean.VerificationMessage;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.groupchat.bean.CKRgroups;
import com.brameria.smartaircondition.groupchat.bean.GroupChatSettingShardPerfence;
import com.brameria.smartaircondition.login.bean.FamilyInfoDevice;
import com.brameria.smartaircondition.login.bean.FamilyPosition;
import com.brameria.smartaircondition.thirdplatform.database.FenceDao;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's local database: friends and devices of the IM roster, chat and group chat records,
 * groups and their settings, friend requests, the families' devices, device timings, Wi-Fi
 * passwords and the system messages (kept by SystemMsgDao).
 *
 * Each method takes the database the caller opened from this helper. uid is the IM account of
 * the signed-in user (its friends, chats and groups), userId the business user id (its family
 * devices).
 */
public class AppDataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "app_data.db";
	private static final int DB_VERSION = 1;

	/** mood of a friend row that is one of the user's devices */
	private static final String MOOD_DEVICE = "1101";
	/** rows of a chat read per page */
	private static final int PAGE_SIZE = 20;

	private static final String T_FRIEND = "friend_info";
	private static final String T_CHAT = "chat_record";
	private static final String T_GROUP_CHAT = "group_chat_record";
	private static final String T_GROUP = "group_info";
	private static final String T_GROUP_SETTING = "group_chat_setting";
	private static final String T_SINGLE_SETTING = "single_chat_setting";
	private static final String T_VERIFICATION = "verification_message";
	private static final String T_DEVICE = "family_device";
	private static final String T_TIMING = "device_timing";
	private static final String T_WIFI = "wifi_info";
	private static final String T_SYSTEM_MSG = "system_message";

	private static AppDataBaseHelper instance;

	private AppDataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized AppDataBaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AppDataBaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists " + T_FRIEND + "(id integer primary key autoincrement,"
				+ " friend_id text, uid text, nickname text, jid text, mood text, imageUrl text,"
				+ " isSended text, unreadMsgCount integer default 0, lastChatTime text, group_name text,"
				+ " bigType text, devType text, devStatus text, brand text, lastInst text, level text,"
				+ " type integer default 0)");
		db.execSQL("create table if not exists " + T_CHAT + "(id integer primary key autoincrement,"
				+ " uid text, friend_id text, msgType text, msgTime text, mineMsg text, friendMsg text,"
				+ " isComeMsg text, nativePath text, saveTime text, voiceTime text)");
		db.execSQL("create table if not exists " + T_GROUP_CHAT + "(id integer primary key autoincrement,"
				+ " group_name text, uid text, friend_id text, msgType text, msgTime text, mineMsg text,"
				+ " friendMsg text, isComeMsg text, nativePath text, saveTime text, voiceTime text,"
				+ " devType text, devStatus text)");
		db.execSQL("create table if not exists " + T_GROUP + "(id integer primary key autoincrement,"
				+ " uid text, group_name text, group_jid text, natural_name text, max_users text,"
				+ " unreadMsgCount integer default 0, lastChatTime text)");
		db.execSQL("create table if not exists " + T_GROUP_SETTING + "(id integer primary key autoincrement,"
				+ " g_jid text, uid text, gname text, iszhiding text, ismiandarao text, savetofriendlist text,"
				+ " shownumbernickname text, chatimages text, backgroundimage text, maxnumbers text,"
				+ " mynockname text)");
		db.execSQL("create table if not exists " + T_SINGLE_SETTING + "(id integer primary key autoincrement,"
				+ " friend_id text, uid text, f_name text, iszhiding text, ismiandarao text, chatimages text,"
				+ " backgroundimage text)");
		db.execSQL("create table if not exists " + T_VERIFICATION + "(id integer primary key autoincrement,"
				+ " friend_id text, jid text, saveTime text, isAgree text, uid text)");
		db.execSQL("create table if not exists " + T_DEVICE + "(id integer primary key autoincrement,"
				+ " family_id text, user_id text, devID text, devName text, bigType text, devType text,"
				+ " infraName text, brand text, devStatus text, last_sender text, last_upTime text,"
				+ " last_exeTime text, last_inst text, last_actionID text, city text, area text, lat text, lng text,"
				+ " pos_upTime text, fence text, pos_wifiMAC text)");
		db.execSQL("create table if not exists " + T_TIMING + "(id integer primary key autoincrement,"
				+ " t_id text unique, time1 text, mode text, temperature text, wind_speed text,"
				+ " wind_direction text, time2 text, code text, devtype text, bigtype text)");
		db.execSQL("create table if not exists " + T_WIFI + "(ssid text primary key, pwd text)");
		db.execSQL("create table if not exists " + T_SYSTEM_MSG + "(id integer primary key autoincrement,"
				+ " dev_id text, content text, \"desc\" text, msg_id text, status text, time text, url text,"
				+ " user_name text, type text)");
		db.execSQL(FenceDao.CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// version 1 is the first; later versions add their changes here
		onCreate(db);
	}

	// ------------------------------------------------------------------ friends

	/**
	 * Adds the friend to uid's friends, or updates its name, picture, group and device fields
	 * when it is there already (unread count, last chat time and status are kept).
	 */
	public void saveFriendInfo(SQLiteDatabase db, FriendInfo friendInfo, String uid) {
		if (friendInfo == null || friendInfo.friendId == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("nickname", friendInfo.nickname);
		values.put("jid", friendInfo.getJid(SharedPrefHelper.getInstance()));
		values.put("mood", friendInfo.mood);
		values.put("imageUrl", friendInfo.imageUrl);
		values.put("group_name", friendInfo.group_name);
		values.put("bigType", friendInfo.bigType);
		values.put("devType", friendInfo.devType);
		values.put("brand", friendInfo.brand);
		values.put("lastInst", friendInfo.lastInst);
		values.put("level", friendInfo.level);
		values.put("type", friendInfo.type);
		ContentValues newFriend = new ContentValues();
		newFriend.put("isSended", "0");
		newFriend.put("unreadMsgCount", friendInfo.unreadMsgCount);
		newFriend.put("lastChatTime", friendInfo.lastChatTime);
		newFriend.put("devStatus", friendInfo.devStatusID);
		upsert(db, T_FRIEND, values, newFriend, "friend_id", friendInfo.friendId, "uid", uid);
	}

	/**
	 * Stores the status of the device friend friendId.
	 */
	public void saveFriendInfo_devStatus(SQLiteDatabase db, String devStatus, String friendId, String uid) {
		ContentValues values = new ContentValues();
		values.put("devStatus", devStatus);
		db.update(T_FRIEND, values, "friend_id = ? and uid = ?", new String[] { friendId, uid });
	}

	/**
	 * Stores the type and big type of the device friend devID.
	 */
	public void updataFriendInfo(SQLiteDatabase db, String devID, String devType, String bigType, String uid) {
		ContentValues values = new ContentValues();
		values.put("devType", devType);
		values.put("bigType", bigType);
		db.update(T_FRIEND, values, "friend_id = ? and uid = ?", new String[] { devID, uid });
	}

	public void deleteFriendInfo(SQLiteDatabase db, FriendInfo friendInfo, String uid) {
		if (friendInfo == null) {
			return;
		}
		db.delete(T_FRIEND, "friend_id = ? and uid = ?", new String[] { friendInfo.friendId, uid });
	}

	/**
	 * Empties uid's friend list (before it is filled again from the roster).
	 */
	public void deleteFriendInfoTabdle(SQLiteDatabase db, String uid) {
		db.delete(T_FRIEND, "uid = ?", new String[] { uid });
	}

	/**
	 * uid's friends: type "person" gives the people (not the devices), "all" or "" everybody, and
	 * a big type ("KG", "KGHW", ...) the devices of that type. Group chat rooms are left out.
	 */
	public List<FriendInfo> getFriendInfoList(SQLiteDatabase db, String uid, String type) {
		List<FriendInfo> list = new ArrayList<FriendInfo>();
		String sql;
		String[] args;
		if ("person".equals(type)) {
			sql = "select * from " + T_FRIEND + " where uid = ? and (mood is null or mood <> ?)";
			args = new String[] { uid, MOOD_DEVICE };
		} else if (StringUtil.isNullOrEmpty(type) || "all".equals(type)) {
			sql = "select * from " + T_FRIEND + " where uid = ?";
			args = new String[] { uid };
		} else {
			sql = "select * from " + T_FRIEND + " where uid = ? and bigType = ?";
			args = new String[] { uid, type };
		}
		Cursor cursor = db.rawQuery(sql + " order by id", args);
		try {
			while (cursor.moveToNext()) {
				FriendInfo friendInfo = readFriend(cursor);
				if (friendInfo.friendId != null && !friendInfo.friendId.contains("@" + XmppConnection.SERVER_HOST_TAG)) {
					list.add(friendInfo);
				}
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * uid's friend fid; null when there is none.
	 */
	public FriendInfo getFriendInfoByFid(SQLiteDatabase db, String fid, String uid) {
		return queryFriend(db, "select * from " + T_FRIEND + " where friend_id = ? and uid = ?", fid, uid);
	}

	/**
	 * The friend fid of any account on this phone; null when there is none.
	 */
	public FriendInfo getFriendInfoByFid(SQLiteDatabase db, String fid) {
		return queryFriend(db, "select * from " + T_FRIEND + " where friend_id = ? order by id desc", fid);
	}

	/**
	 * uid's friend fid; null when there is none.
	 */
	public FriendInfo getFriendInfoById(SQLiteDatabase db, String uid, String fid) {
		return queryFriend(db, "select * from " + T_FRIEND + " where friend_id = ? and uid = ?", fid, uid);
	}

	/**
	 * uid's friend fid when it is a person, not a device; null otherwise.
	 */
	public FriendInfo getFriendInfoByIdForPerson(SQLiteDatabase db, String uid, String fid) {
		return queryFriend(db, "select * from " + T_FRIEND
				+ " where friend_id = ? and uid = ? and (mood is null or mood <> ?)", fid, uid, MOOD_DEVICE);
	}

	/**
	 * Picture url of uid's friend fid; null when unknown.
	 */
	public String getHeadUrlById(SQLiteDatabase db, String fid, String uid) {
		Cursor cursor = db.rawQuery("select imageUrl from " + T_FRIEND + " where friend_id = ? and uid = ?",
				new String[] { fid, uid });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Unread message counts of uid's friends, by friend id.
	 */
	public Map<String, Integer> getFriendInfoUnReadMsgMap(SQLiteDatabase db, String uid) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		Cursor cursor = db.rawQuery("select friend_id, unreadMsgCount from " + T_FRIEND + " where uid = ?",
				new String[] { uid });
		try {
			while (cursor.moveToNext()) {
				map.put(cursor.getString(0), cursor.getInt(1));
			}
		} finally {
			cursor.close();
		}
		return map;
	}

	/**
	 * Sets the unread count and the last chat time of uid's friend fid; a sender not yet among
	 * the friends is added with them.
	 */
	public void updateFriendInfounReadMsgCount(SQLiteDatabase db, String uid, String fid, int count, String lastChatTime) {
		ContentValues values = new ContentValues();
		values.put("unreadMsgCount", count);
		values.put("lastChatTime", lastChatTime);
		ContentValues newFriend = new ContentValues();
		newFriend.put("isSended", "0");
		upsert(db, T_FRIEND, values, newFriend, "friend_id", fid, "uid", uid);
	}

	public void clearFriendInfoUnReadMsgCount(SQLiteDatabase db, String uid, String fid) {
		ContentValues values = new ContentValues();
		values.put("unreadMsgCount", 0);
		db.update(T_FRIEND, values, "friend_id = ? and uid = ?", new String[] { fid, uid });
	}

	/**
	 * Marks the chat with fid as having messages (sent or read).
	 */
	public void updateFriendInfoSendState(SQLiteDatabase db, String uid, String fid) {
		ContentValues values = new ContentValues();
		values.put("isSended", "1");
		db.update(T_FRIEND, values, "friend_id = ? and uid = ?", new String[] { fid, uid });
	}

	/**
	 * Sets the last chat time of uid's friend fid to now.
	 */
	public void updateFriendInfoLastChatTime(SQLiteDatabase db, String uid, String fid) {
		ContentValues values = new ContentValues();
		values.put("lastChatTime", String.valueOf(System.currentTimeMillis()));
		db.update(T_FRIEND, values, "friend_id = ? and uid = ?", new String[] { fid, uid });
	}

	/**
	 * The message list: for each given friend that has chat records with uid, the newest record.
	 */
	public List<BoxinItem> getBoxinList(SQLiteDatabase db, List<FriendInfo> friendList, String uid) {
		List<BoxinItem> list = new ArrayList<BoxinItem>();
		if (friendList == null) {
			return list;
		}
		for (FriendInfo friendInfo : friendList) {
			Cursor cursor = db.rawQuery("select * from " + T_CHAT
					+ " where uid = ? and friend_id = ? order by id desc limit 1",
					new String[] { uid, friendInfo.friendId });
			try {
				if (cursor.moveToFirst()) {
					BoxinItem boxinItem = new BoxinItem();
					boxinItem.isGroupChat = false;
					boxinItem.date = getString(cursor, "msgTime");
					boxinItem.lastMsg = lastMessageText(cursor);
					String lastChatTime = getFriendLastChatTime(db, uid, friendInfo.friendId);
					boxinItem.lastChatTime = lastChatTime != null ? lastChatTime : friendInfo.lastChatTime;
					boxinItem.friendInfo = friendInfo;
					list.add(boxinItem);
				}
			} finally {
				cursor.close();
			}
		}
		return list;
	}

	private String getFriendLastChatTime(SQLiteDatabase db, String uid, String fid) {
		Cursor cursor = db.rawQuery("select lastChatTime from " + T_FRIEND + " where friend_id = ? and uid = ?",
				new String[] { fid, uid });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	// ------------------------------------------------------------------ chat records

	/**
	 * Stores one message of the chat between uid and fid; isComeMsg "0" is one the user sent
	 * (text in mineMsg), "1" one received (text in friendMsg).
	 *
	 * @return the record's id, -1 when it could not be stored
	 */
	public synchronized int saveChatRecordInfo(SQLiteDatabase db, String uid, String fid, String msgType,
			String msgTime, String mineMsg, String friendMsg, String isComeMsg, String nativePath, String saveTime,
			String voiceTime) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("friend_id", fid);
		values.put("msgType", msgType);
		values.put("msgTime", msgTime);
		values.put("mineMsg", mineMsg);
		values.put("friendMsg", friendMsg);
		values.put("isComeMsg", isComeMsg);
		values.put("nativePath", nativePath);
		values.put("saveTime", saveTime);
		values.put("voiceTime", voiceTime);
		return (int) db.insert(T_CHAT, null, values);
	}

	/**
	 * The page of the chat between uid and fid that comes before the offset newest messages,
	 * oldest first (offset 0 gives the newest page).
	 */
	public List<ChatMsgEntity> getChatMsgEntityListFromDB(SQLiteDatabase db, String uid, String fid, int offset) {
		List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		Cursor cursor = db.rawQuery("select * from " + T_CHAT
				+ " where uid = ? and friend_id = ? order by id desc limit ? offset ?",
				new String[] { uid, fid, String.valueOf(PAGE_SIZE), String.valueOf(Math.max(0, offset)) });
		try {
			while (cursor.moveToNext()) {
				ChatMsgEntity entity = readChatMsg(cursor, uid);
				entity.setFid(fid);
				list.add(0, entity);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public boolean deleteChatRecordInfoById(SQLiteDatabase db, int id) {
		return db.delete(T_CHAT, "id = ?", new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * Deletes every message of the chat between uid and fid; false when there was none.
	 */
	public boolean deleteSomeoneAllChatRecord(SQLiteDatabase db, String uid, String fid) {
		return db.delete(T_CHAT, "uid = ? and friend_id = ?", new String[] { uid, fid }) > 0;
	}

	// ------------------------------------------------------------------ groups

	/**
	 * Adds the group (room) to uid's groups, or updates its jid, name and size; a null value leaves
	 * the stored one.
	 */
	public void saveGroupInfo2(SQLiteDatabase db, String groupJid, String groupName, String uid, String naturalName,
			String maxUsers) {
		if (groupName == null) {
			return;
		}
		ContentValues values = new ContentValues();
		if (groupJid != null) {
			values.put("group_jid", groupJid);
		}
		if (naturalName != null) {
			values.put("natural_name", naturalName);
		}
		if (maxUsers != null) {
			values.put("max_users", maxUsers);
		}
		if (values.size() == 0) {
			return;
		}
		upsert(db, T_GROUP, values, "uid", uid, "group_name", groupName);
	}

	/**
	 * uid's group groupName; a group with no fields set when it is not stored.
	 */
	public CKRgroups getOneGroupInfo2(SQLiteDatabase db, String uid, String groupName) {
		CKRgroups group = new CKRgroups();
		Cursor cursor = db.rawQuery("select * from " + T_GROUP + " where uid = ? and group_name = ?",
				new String[] { uid, groupName });
		try {
			if (cursor.moveToFirst()) {
				group.setGroupName(getString(cursor, "group_name"));
				group.setGroupJid(getString(cursor, "group_jid"));
				group.setNaturalName(getString(cursor, "natural_name"));
				group.setMaxUsers(getString(cursor, "max_users"));
			}
		} finally {
			cursor.close();
		}
		return group;
	}

	/**
	 * Sets the last chat time of uid's group to now.
	 */
	public void updateGroupInfoLastChatTime(SQLiteDatabase db, String uid, String groupName) {
		ContentValues values = new ContentValues();
		values.put("lastChatTime", String.valueOf(System.currentTimeMillis()));
		upsert(db, T_GROUP, values, "uid", uid, "group_name", groupName);
	}

	/**
	 * Sets the unread count and last chat time of uid's group.
	 */
	public void updateGroupInfoUnReadMsgCount(SQLiteDatabase db, String uid, String groupName, int count,
			String lastChatTime) {
		ContentValues values = new ContentValues();
		values.put("unreadMsgCount", count);
		values.put("lastChatTime", lastChatTime);
		upsert(db, T_GROUP, values, "uid", uid, "group_name", groupName);
	}

	public void clearGroupInfoUnReadMsgCount(SQLiteDatabase db, String uid, String groupName) {
		ContentValues values = new ContentValues();
		values.put("unreadMsgCount", 0);
		db.update(T_GROUP, values, "uid = ? and group_name = ?", new String[] { uid, groupName });
	}

	/**
	 * Unread message counts of uid's groups, by group name.
	 */
	public Map<String, Integer> getGroupInfoUnReadMsgMap(SQLiteDatabase db, String uid) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		Cursor cursor = db.rawQuery("select group_name, unreadMsgCount from " + T_GROUP + " where uid = ?",
				new String[] { uid });
		try {
			while (cursor.moveToNext()) {
				map.put(cursor.getString(0), cursor.getInt(1));
			}
		} finally {
			cursor.close();
		}
		return map;
	}

	/**
	 * The message list entries of uid's groups that have messages: the newest message and the
	 * unread count of each.
	 */
	public List<BoxinItem> getGroupBoxinList(SQLiteDatabase db, String uid) {
		List<BoxinItem> list = new ArrayList<BoxinItem>();
		Cursor groups = db.rawQuery("select * from " + T_GROUP + " where uid = ?", new String[] { uid });
		try {
			while (groups.moveToNext()) {
				String groupName = getString(groups, "group_name");
				Cursor cursor = db.rawQuery("select * from " + T_GROUP_CHAT
						+ " where uid = ? and group_name = ? order by id desc limit 1", new String[] { uid, groupName });
				try {
					if (cursor.moveToFirst()) {
						BoxinItem item = new BoxinItem();
						item.isGroupChat = true;
						item.groupName = groupName;
						item.groupnickname = getString(groups, "natural_name");
						item.gmaxnumber = getString(groups, "max_users");
						item.g_jid = getString(groups, "group_jid");
						item.groupUnReadMsgCount = groups.getInt(groups.getColumnIndex("unreadMsgCount"));
						item.lastChatTime = getString(groups, "lastChatTime");
						item.date = getString(cursor, "msgTime");
						item.lastMsg = lastMessageText(cursor);
						list.add(item);
					}
				} finally {
					cursor.close();
				}
			}
		} finally {
			groups.close();
		}
		return list;
	}

	/**
	 * Stores one message of uid's group chat groupName; fid is the member who sent it ("" for the
	 * user), devType and devStatus describe a device's report.
	 *
	 * @return the record's id, -1 when it could not be stored
	 */
	public synchronized int saveGroupChatRecordInfo(SQLiteDatabase db, String groupName, String uid, String fid,
			String msgType, String msgTime, String mineMsg, String friendMsg, String isComeMsg, String nativePath,
			String saveTime, String voiceTime, String devType, String devStatus) {
		ContentValues values = new ContentValues();
		values.put("group_name", groupName);
		values.put("uid", uid);
		values.put("friend_id", fid);
		values.put("msgType", msgType);
		values.put("msgTime", msgTime);
		values.put("mineMsg", mineMsg);
		values.put("friendMsg", friendMsg);
		values.put("isComeMsg", isComeMsg);
		values.put("nativePath", nativePath);
		values.put("saveTime", saveTime);
		values.put("voiceTime", voiceTime);
		values.put("devType", devType);
		values.put("devStatus", devStatus);
		return (int) db.insert(T_GROUP_CHAT, null, values);
	}

	/**
	 * Every message of uid's group chat groupName, oldest first, with the sender's picture.
	 */
	public List<ChatMsgEntity> getGroupChatMsgEntityListFromDB(SQLiteDatabase db, String uid, String groupName) {
		List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		// each sender's picture is looked up once
		Map<String, String> headUrls = new HashMap<String, String>();
		Cursor cursor = db.rawQuery("select * from " + T_GROUP_CHAT + " where uid = ? and group_name = ? order by id",
				new String[] { uid, groupName });
		try {
			while (cursor.moveToNext()) {
				ChatMsgEntity entity = readChatMsg(cursor, uid);
				String fid = getString(cursor, "friend_id");
				entity.setFid(fid);
				entity.setDevtype(getString(cursor, "devType"));
				entity.setDevstatus(getString(cursor, "devStatus"));
				if (StringUtil.isNotNull(fid)) {
					if (!headUrls.containsKey(fid)) {
						headUrls.put(fid, getHeadUrlById(db, fid, uid));
					}
					entity.setHead_url(headUrls.get(fid));
				}
				list.add(entity);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public boolean deleteGroupChatRecordInfoById(SQLiteDatabase db, int id) {
		return db.delete(T_GROUP_CHAT, "id = ?", new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * Deletes every message of uid's group chat groupName; false when there was none.
	 */
	public boolean deleteSomeoneAllGroupChatRecord(SQLiteDatabase db, String uid, String groupName) {
		return db.delete(T_GROUP_CHAT, "uid = ? and group_name = ?", new String[] { uid, groupName }) > 0;
	}

	/**
	 * Stores the whole setting row of uid's group gJid.
	 */
	public void saveGroupChatSetting(SQLiteDatabase db, String gJid, String uid, String gname, String iszhiding,
			String ismiandarao, String savetofriendlist, String shownumbernickname, String chatimages,
			String backgroundimage, String maxnumbers, String mynockname) {
		ContentValues values = new ContentValues();
		values.put("gname", gname);
		values.put("iszhiding", iszhiding);
		values.put("ismiandarao", ismiandarao);
		values.put("savetofriendlist", savetofriendlist);
		values.put("shownumbernickname", shownumbernickname);
		values.put("chatimages", chatimages);
		values.put("backgroundimage", backgroundimage);
		values.put("maxnumbers", maxnumbers);
		values.put("mynockname", mynockname);
		upsert(db, T_GROUP_SETTING, values, "g_jid", gJid, "uid", uid);
	}

	/**
	 * The settings of uid's group gJid; empty settings when none are stored.
	 */
	public GroupChatSettingShardPerfence getGroupChatSetting(SQLiteDatabase db, String gJid, String uid) {
		GroupChatSettingShardPerfence setting = new GroupChatSettingShardPerfence();
		Cursor cursor = db.rawQuery("select * from " + T_GROUP_SETTING + " where g_jid = ? and uid = ?",
				new String[] { gJid, uid });
		try {
			if (cursor.moveToFirst()) {
				setting.setGiszhiding(getString(cursor, "iszhiding"));
				setting.setGismiandarao(getString(cursor, "ismiandarao"));
				setting.setGsavetofriendlist(getString(cursor, "savetofriendlist"));
				setting.setGshownumbernickname(getString(cursor, "shownumbernickname"));
				setting.setGchatimages(getString(cursor, "chatimages"));
				setting.setGbackgroundimage(getString(cursor, "backgroundimage"));
				setting.setGmaxnumbers(getString(cursor, "maxnumbers"));
				setting.setGmynockname(getString(cursor, "mynockname"));
			}
		} finally {
			cursor.close();
		}
		return setting;
	}

	// ------------------------------------------------------------------ single chat settings

	/**
	 * Stores the whole setting row of uid's chat with fid.
	 */
	public void saveSingleChatSetting(SQLiteDatabase db, String fid, String uid, String fname, String iszhiding,
			String ismiandarao, String chatimages, String backgroundimage) {
		ContentValues values = new ContentValues();
		values.put("f_name", fname);
		values.put("iszhiding", iszhiding);
		values.put("ismiandarao", ismiandarao);
		values.put("chatimages", chatimages);
		values.put("backgroundimage", backgroundimage);
		upsert(db, T_SINGLE_SETTING, values, "friend_id", fid, "uid", uid);
	}

	/**
	 * The settings of uid's chat with fid; the defaults (not pinned, not muted) when none are
	 * stored.
	 */
	public SingleChatSettingBean getSingleChatSetting(SQLiteDatabase db, String fid, String uid) {
		SingleChatSettingBean bean = new SingleChatSettingBean();
		bean.setFriend_id(fid);
		Cursor cursor = db.rawQuery("select * from " + T_SINGLE_SETTING + " where friend_id = ? and uid = ?",
				new String[] { fid, uid });
		try {
			if (cursor.moveToFirst()) {
				bean.setF_name(getString(cursor, "f_name"));
				bean.setIszhiding(getString(cursor, "iszhiding"));
				bean.setIsmiandarao(getString(cursor, "ismiandarao"));
				bean.setChatimages(getString(cursor, "chatimages"));
				bean.setBackgroundimage(getString(cursor, "backgroundimage"));
			}
		} finally {
			cursor.close();
		}
		return bean;
	}

	// ------------------------------------------------------------------ friend requests

	/**
	 * Stores the friend request between uid and friendId with its state isAgree, replacing the
	 * one stored before.
	 */
	public void saveVerificationMessage(SQLiteDatabase db, String friendId, String jid, String saveTime,
			String isAgree, String uid) {
		ContentValues values = new ContentValues();
		values.put("jid", jid);
		values.put("saveTime", saveTime);
		values.put("isAgree", isAgree);
		upsert(db, T_VERIFICATION, values, "friend_id", friendId, "uid", uid);
	}

	/**
	 * uid's friend requests, newest first.
	 */
	public List<VerificationMessage> getVerificationMessageList(SQLiteDatabase db, String uid) {
		List<VerificationMessage> list = new ArrayList<VerificationMessage>();
		Cursor cursor = db.rawQuery("select * from " + T_VERIFICATION + " where uid = ? order by id desc",
				new String[] { uid });
		try {
			while (cursor.moveToNext()) {
				VerificationMessage vm = new VerificationMessage();
				vm.friend_id = getString(cursor, "friend_id");
				vm.jid = getString(cursor, "jid");
				vm.saveTime = getString(cursor, "saveTime");
				vm.isAgree = getString(cursor, "isAgree");
				list.add(vm);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * State of the friend request between uid and friendId; null when there is none.
	 */
	public String getVerificationIsAgreeStatus(SQLiteDatabase db, String friendId, String uid) {
		Cursor cursor = db.rawQuery("select isAgree from " + T_VERIFICATION + " where friend_id = ? and uid = ?",
				new String[] { friendId, uid });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public void deletVerificationMessage(SQLiteDatabase db, String friendId, String uid) {
		db.delete(T_VERIFICATION, "friend_id = ? and uid = ?", new String[] { friendId, uid });
	}

	// ------------------------------------------------------------------ family devices

	/**
	 * Replaces userId's stored devices (of family familyId only, when one is given) with devices.
	 */
	public void saveFamilyDevices(SQLiteDatabase db, String familyId, String userId, List<FamilyInfoDevice> devices) {
		db.beginTransaction();
		try {
			deleteDevices(db, familyId, userId);
			if (devices != null) {
				for (FamilyInfoDevice device : devices) {
					if (device == null || device.devID == null) {
						continue;
					}
					ContentValues values = deviceValues(device);
					values.put("family_id", familyId == null ? "" : familyId);
					values.put("user_id", userId);
					values.put("devID", device.devID);
					db.insert(T_DEVICE, null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes userId's stored devices (of family familyId only, when one is given).
	 */
	public void clearFamilyDevices(SQLiteDatabase db, String familyId, String userId) {
		deleteDevices(db, familyId, userId);
	}

	/**
	 * userId's devices (of family familyId only, when one is given), in the order stored.
	 */
	public ArrayList<FamilyInfoDevice> getFamilyInfoDevices(SQLiteDatabase db, String familyId, String userId) {
		return getFamilyInfoDevices(db, familyId, userId, null);
	}

	/**
	 * As getFamilyInfoDevices, only the devices of big type bigType ("KG", "KGHW", ...) when it is
	 * not empty.
	 */
	public ArrayList<FamilyInfoDevice> getFamilyInfoDevices(SQLiteDatabase db, String familyId, String userId,
			String bigType) {
		ArrayList<FamilyInfoDevice> list = new ArrayList<FamilyInfoDevice>();
		List<String> args = new ArrayList<String>();
		StringBuilder sql = new StringBuilder("select * from " + T_DEVICE + " where 1 = 1");
		appendDeviceFilter(sql, args, familyId, userId);
		if (StringUtil.isNotNull(bigType)) {
			sql.append(" and bigType = ?");
			args.add(bigType);
		}
		sql.append(" order by id");
		Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
		try {
			while (cursor.moveToNext()) {
				list.add(readDevice(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * userId's device devID; null when it is not stored.
	 */
	public FamilyInfoDevice getOneFamilyInfoDevices(SQLiteDatabase db, String familyId, String userId, String devID) {
		List<String> args = new ArrayList<String>();
		StringBuilder sql = new StringBuilder("select * from " + T_DEVICE + " where devID = ?");
		args.add(devID);
		appendDeviceFilter(sql, args, familyId, userId);
		Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
		try {
			return cursor.moveToFirst() ? readDevice(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * City of the device devId's position; null when unknown.
	 */
	public String getFamilyDeviceCity(SQLiteDatabase db, String devId) {
		Cursor cursor = db.rawQuery("select city from " + T_DEVICE + " where devID = ? order by id desc",
				new String[] { devId });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * { last command, name, type, big type, status } of the device devID (filtered by familyId
	 * and userId when they are given); every entry null when it is not stored.
	 */
	public String[] getFieldByUserId(SQLiteDatabase db, String familyId, String userId, String devID) {
		String[] fields = new String[5];
		List<String> args = new ArrayList<String>();
		StringBuilder sql = new StringBuilder("select last_inst, devName, devType, bigType, devStatus from "
				+ T_DEVICE + " where devID = ?");
		args.add(devID);
		appendDeviceFilter(sql, args, familyId, userId);
		Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
		try {
			if (cursor.moveToFirst()) {
				for (int i = 0; i < fields.length; i++) {
					fields[i] = cursor.getString(i);
				}
			}
		} finally {
			cursor.close();
		}
		return fields;
	}

	/**
	 * Stores inst as the last command of userId's device devID.
	 */
	public void modifyDeviceLastCmd(SQLiteDatabase db, String inst, String userId, String devID) {
		ContentValues values = new ContentValues();
		values.put("last_inst", inst);
		List<String> args = new ArrayList<String>();
		StringBuilder where = new StringBuilder("devID = ?");
		args.add(devID);
		appendDeviceFilter(where, args, null, userId);
		db.update(T_DEVICE, values, where.toString(), args.toArray(new String[args.size()]));
	}

	/**
	 * Stores the fields that info has (those not null) on userId's device info.devID.
	 */
	public void modifyFamilyDeviceInfo(SQLiteDatabase db, String familyId, String userId, FamilyInfoDevice info) {
		if (info == null || info.devID == null) {
			return;
		}
		ContentValues values = deviceValues(info);
		// fields the caller left out keep their stored value
		for (String key : new ArrayList<String>(values.keySet())) {
			if (values.get(key) == null) {
				values.remove(key);
			}
		}
		if (values.size() == 0) {
			return;
		}
		List<String> args = new ArrayList<String>();
		StringBuilder where = new StringBuilder("devID = ?");
		args.add(info.devID);
		appendDeviceFilter(where, args, familyId, userId);
		db.update(T_DEVICE, values, where.toString(), args.toArray(new String[args.size()]));
	}

	/**
	 * Stores the status of userId's device devID.
	 */
	public void modifyFamilyDeviceStatus(SQLiteDatabase db, String familyId, String userId, String devID,
			String devStatus) {
		ContentValues values = new ContentValues();
		values.put("devStatus", devStatus);
		List<String> args = new ArrayList<String>();
		StringBuilder where = new StringBuilder("devID = ?");
		args.add(devID);
		appendDeviceFilter(where, args, familyId, userId);
		db.update(T_DEVICE, values, where.toString(), args.toArray(new String[args.size()]));
	}

	private void deleteDevices(SQLiteDatabase db, String familyId, String userId) {
		List<String> args = new ArrayList<String>();
		StringBuilder where = new StringBuilder("1 = 1");
		appendDeviceFilter(where, args, familyId, userId);
		db.delete(T_DEVICE, where.toString(), args.toArray(new String[args.size()]));
	}

	// a null or empty family or user matches every one
	private static void appendDeviceFilter(StringBuilder sql, List<String> args, String familyId, String userId) {
		if (StringUtil.isNotNull(familyId)) {
			sql.append(" and family_id = ?");
			args.add(familyId);
		}
		if (StringUtil.isNotNull(userId)) {
			sql.append(" and user_id = ?");
			args.add(userId);
		}
	}

	private static ContentValues deviceValues(FamilyInfoDevice device) {
		ContentValues values = new ContentValues();
		values.put("devName", device.devName);
		values.put("bigType", device.bigType);
		values.put("devType", device.devType);
		values.put("infraName", device.infraName);
		values.put("brand", device.brand);
		values.put("devStatus", device.DevStatus);
		FamilyInfoDevice.LastInst lastInst = device.lastInst;
		values.put("last_sender", lastInst == null ? null : lastInst.sender);
		values.put("last_upTime", lastInst == null ? null : lastInst.upTime);
		values.put("last_exeTime", lastInst == null ? null : lastInst.exeTime);
		values.put("last_inst", lastInst == null ? null : lastInst.inst);
		values.put("last_actionID", lastInst == null ? null : lastInst.actionID);
		FamilyPosition position = device.position;
		values.put("city", position == null ? null : position.city);
		values.put("area", position == null ? null : position.area);
		values.put("lat", position == null ? null : position.lat);
		values.put("lng", position == null ? null : position.lng);
		values.put("pos_upTime", position == null ? null : position.upTime);
		values.put("fence", position == null ? null : position.fence);
		values.put("pos_wifiMAC", position == null ? null : position.wifiMAC);
		return values;
	}

	private static FamilyInfoDevice readDevice(Cursor cursor) {
		FamilyInfoDevice device = new FamilyInfoDevice();
		device.devID = getString(cursor, "devID");
		device.devName = getString(cursor, "devName");
		device.bigType = getString(cursor, "bigType");
		device.devType = getString(cursor, "devType");
		device.infraName = getString(cursor, "infraName");
		device.brand = getString(cursor, "brand");
		device.DevStatus = getString(cursor, "devStatus");
		device.lastInst = device.new LastInst();
		device.lastInst.sender = getString(cursor, "last_sender");
		device.lastInst.upTime = getString(cursor, "last_upTime");
		device.lastInst.exeTime = getString(cursor, "last_exeTime");
		device.lastInst.inst = getString(cursor, "last_inst");
		device.lastInst.actionID = getString(cursor, "last_actionID");
		device.position = new FamilyPosition();
		device.position.city = getString(cursor, "city");
		device.position.area = getString(cursor, "area");
		device.position.lat = getString(cursor, "lat");
		device.position.lng = getString(cursor, "lng");
		device.position.upTime = getString(cursor, "pos_upTime");
		device.position.fence = getString(cursor, "fence");
		device.position.wifiMAC = getString(cursor, "pos_wifiMAC");
		return device;
	}

	// ------------------------------------------------------------------ device timings

	/**
	 * Stores the timing t_id (a new one, or over the one with that id): time is its start time
	 * (or delay), sustain its kind or length, code the command it sends.
	 *
	 * @return true when it was stored
	 */
	public Boolean saveChatDeviceTiming(SQLiteDatabase db, String t_id, String time, String mode, String temperature,
			String windSpeed, String windDirection, String sustain, String code, String devtype, String bigtype) {
		ContentValues values = new ContentValues();
		values.put("t_id", t_id);
		values.put("time1", time);
		values.put("mode", mode);
		values.put("temperature", temperature);
		values.put("wind_speed", windSpeed);
		values.put("wind_direction", windDirection);
		values.put("time2", sustain);
		values.put("code", code);
		values.put("devtype", devtype);
		values.put("bigtype", bigtype);
		try {
			return db.insertWithOnConflict(T_TIMING, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
		} catch (Exception e) {
			LogUtil.log("saveChatDeviceTiming: " + e);
			return false;
		}
	}

	/**
	 * @return true when the timing t_id was there and is deleted
	 */
	public Boolean deleteChatDeviceTiming(SQLiteDatabase db, String t_id) {
		return db.delete(T_TIMING, "t_id = ?", new String[] { t_id }) > 0;
	}

	/**
	 * The timings of device type devType ("all" or empty: of every type), of the kind timeType
	 * (IMME, CERT, DELAY, or "all" for every kind), in the order stored and numbered from 1.
	 */
	public List<TimingBeen> getTimingList(SQLiteDatabase db, String timeType, String devType) {
		List<TimingBeen> list = new ArrayList<TimingBeen>();
		List<String> args = new ArrayList<String>();
		StringBuilder sql = new StringBuilder("select * from " + T_TIMING + " where 1 = 1");
		if (StringUtil.isNotNull(timeType) && !"all".equals(timeType)) {
			sql.append(" and time2 = ?");
			args.add(timeType);
		}
		if (StringUtil.isNotNull(devType) && !"all".equals(devType)) {
			sql.append(" and devtype = ?");
			args.add(devType);
		}
		sql.append(" order by id");
		Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
		try {
			int num = 1;
			while (cursor.moveToNext()) {
				TimingBeen bean = new TimingBeen();
				bean.setNum(String.valueOf(num++));
				bean.setT_id(getString(cursor, "t_id"));
				bean.setTime1(getString(cursor, "time1"));
				bean.setMode(getString(cursor, "mode"));
				bean.setTemperature(getString(cursor, "temperature"));
				bean.setWind_speed(getString(cursor, "wind_speed"));
				bean.setWind_direction(getString(cursor, "wind_direction"));
				bean.setTime2(getString(cursor, "time2"));
				bean.setCode(getString(cursor, "code"));
				bean.setDevtype(getString(cursor, "devtype"));
				bean.setBigtype(getString(cursor, "bigtype"));
				list.add(bean);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	// ------------------------------------------------------------------ Wi-Fi

	/**
	 * Keeps the (encrypted) password of the Wi-Fi ssid.
	 */
	public void saveWifi(SQLiteDatabase db, String ssid, String pwd) {
		ContentValues values = new ContentValues();
		values.put("ssid", ssid);
		values.put("pwd", pwd);
		db.insertWithOnConflict(T_WIFI, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The password kept for the Wi-Fi ssid; null when none is.
	 */
	public String getWifiPwd(SQLiteDatabase db, String ssid) {
		Cursor cursor = db.rawQuery("select pwd from " + T_WIFI + " where ssid = ?", new String[] { ssid });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	// ------------------------------------------------------------------ helpers

	private static FriendInfo queryFriend(SQLiteDatabase db, String sql, String... args) {
		Cursor cursor = db.rawQuery(sql, args);
		try {
			return cursor.moveToFirst() ? readFriend(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	private static FriendInfo readFriend(Cursor cursor) {
		FriendInfo friendInfo = new FriendInfo();
		friendInfo.friendId = getString(cursor, "friend_id");
		friendInfo.nickname = getString(cursor, "nickname");
		friendInfo.mood = getString(cursor, "mood");
		friendInfo.imageUrl = getString(cursor, "imageUrl");
		friendInfo.unreadMsgCount = cursor.getInt(cursor.getColumnIndex("unreadMsgCount"));
		friendInfo.lastChatTime = getString(cursor, "lastChatTime");
		friendInfo.group_name = getString(cursor, "group_name");
		friendInfo.bigType = getString(cursor, "bigType");
		friendInfo.devType = getString(cursor, "devType");
		friendInfo.devStatusID = getString(cursor, "devStatus");
		friendInfo.brand = getString(cursor, "brand");
		friendInfo.lastInst = getString(cursor, "lastInst");
		friendInfo.level = getString(cursor, "level");
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		if (type != 0) {
			friendInfo.type = type;
		} else if (MOOD_DEVICE.equals(friendInfo.mood)) {
			friendInfo.type = FriendInfo.FRIEND_TYPE_DEVICE;
		}
		friendInfo.name = friendInfo.friendId;
		if (!MOOD_DEVICE.equals(friendInfo.mood)) {
			friendInfo.sortChar = "人";
		}
		return friendInfo;
	}

	private static ChatMsgEntity readChatMsg(Cursor cursor, String uid) {
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setSqliteDbId(cursor.getInt(cursor.getColumnIndex("id")));
		entity.setMineOpenFireId(uid);
		entity.setDate(getString(cursor, "msgTime"));
		entity.setMsgType(getString(cursor, "msgType"));
		entity.setNativePath(getString(cursor, "nativePath"));
		entity.setTimeMillis(getString(cursor, "voiceTime"));
		entity.setSendCompleted(true);
		boolean comMsg = !"0".equals(getString(cursor, "isComeMsg"));
		entity.setComMsg(comMsg);
		entity.setText(getString(cursor, comMsg ? "friendMsg" : "mineMsg"));
		return entity;
	}

	// text of the newest message for the message list
	private static String lastMessageText(Cursor cursor) {
		String msgType = getString(cursor, "msgType");
		if ("1".equals(msgType)) {
			return "[语音]";
		} else if ("2".equals(msgType)) {
			return "[图片]";
		}
		return "0".equals(getString(cursor, "isComeMsg")) ? getString(cursor, "mineMsg") : getString(cursor, "friendMsg");
	}

	/**
	 * Updates the row of the key (column and value, twice) with values, or inserts it with the
	 * key when there is none.
	 */
	private static void upsert(SQLiteDatabase db, String table, ContentValues values, String column1, String value1,
			String column2, String value2) {
		upsert(db, table, values, null, column1, value1, column2, value2);
	}

	/** As upsert, a new row also taking the values of insertOnly (when not null). */
	private static void upsert(SQLiteDatabase db, String table, ContentValues values, ContentValues insertOnly,
			String column1, String value1, String column2, String value2) {
		String[] key = { value1, value2 };
		db.beginTransaction();
		try {
			if (db.update(table, values, column1 + " = ? and " + column2 + " = ?", key) == 0) {
				if (insertOnly != null) {
					values.putAll(insertOnly);
				}
				values.put(column1, value1);
				values.put(column2, value2);
				db.insert(table, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}
}
