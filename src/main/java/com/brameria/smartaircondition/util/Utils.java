package com.brameria.smartaircondition.util;

import android.database.sqlite.SQLiteDatabase;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.bean.VerificationMessage;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.login.bean.FriendRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Roster helpers.
 */
public class Utils {

	/**
	 * The user name of a JID: "abc@host/res" gives "abc"; null gives null.
	 */
	public static String getJidToUsername(String jid) {
		return jid == null ? null : DoOpenfireUtil.getAccountId(jid);
	}

	/**
	 * The friend requests of the current user kept in the local database: phone is the other
	 * account, type and status both the request's stored state (VerificationMessage.isAgree, "0"
	 * for a request waiting for the user's answer).
	 */
	public static List<FriendRequest> getFriendRequestList() {
		SoftApplication app = SoftApplication.softApplication;
		AppDataBaseHelper helper = AppDataBaseHelper.getInstance(app);
		SQLiteDatabase db = helper.getReadableDatabase();
		List<VerificationMessage> messages = helper.getVerificationMessageList(db, app.getOpenFireUid());
		List<FriendRequest> list = new ArrayList<FriendRequest>();
		for (VerificationMessage vm : messages) {
			FriendRequest fr = new FriendRequest();
			fr.phone = vm.friend_id;
			fr.type = vm.isAgree;
			fr.status = vm.isAgree;
			list.add(fr);
		}
		return list;
	}
}
