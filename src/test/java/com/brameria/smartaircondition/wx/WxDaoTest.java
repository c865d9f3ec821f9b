/*
 * Exercises WxDao against the Robolectric database. Contacts are saved per user id, chat records
 * are saved with a timestamp and a direction flag, and list rows are built from the contacts and
 * their newest records. Each test makes its user id unique with System.nanoTime, so rows left by
 * other tests do not count.
 */
package com.brameria.smartaircondition.wx;

import static org.junit.Assert.assertEquals;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.bean.BoxinItem;
import com.brameria.smartaircondition.chat.bean.ChatMsgEntity;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.wx.database.WxDao;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What WxDao keeps of the WeChat contacts and their messages, per signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class WxDaoTest {

	private static FriendInfo contact(String id, String nickname) {
		FriendInfo f = new FriendInfo();
		f.friendId = id;
		f.nickname = nickname;
		return f;
	}

	@Test
	public void contactsAreKeptOncePerUserAndGroupsAreLeftOut() {
		WxDao dao = new WxDao(SoftApplication.softApplication);
		String uid = "wxdao_a" + System.nanoTime();
		dao.saveFriendInfo(contact("ckrlvwx_1", "Ann"), uid);
		// Saving the same friend id again for the same user replaces the nickname instead of
		// adding a row; the same id under another user stays separate.
		dao.saveFriendInfo(contact("ckrlvwx_1", "Ann Lee"), uid);
		dao.saveFriendInfo(contact("ckrlvwx_1", "other user's"), uid + "x");
		// An id on the conference domain is left out of the contact list.
		dao.saveFriendInfo(contact("room@conference.localhost", "a room"), uid);

		List<FriendInfo> list = dao.getFriendInfoList(uid);
		assertEquals(1, list.size());
		assertEquals("Ann Lee", list.get(0).nickname);
	}

	@Test
	public void historyRunsOldestFirstWithoutEmptyTextsAndTheListShowsEachContactsLastMessage() {
		WxDao dao = new WxDao(SoftApplication.softApplication);
		String uid = "wxdao_b" + System.nanoTime();
		dao.saveFriendInfo(contact("ckrlvwx_2", "Bo"), uid);
		dao.saveFriendInfo(contact("ckrlvwx_3", "Cy"), uid);
		dao.saveChatRecordInfo(uid, "ckrlvwx_2", "0", "2020-01-01 10:00:02", "", "second", "1", "", "1002", "");
		dao.saveChatRecordInfo(uid, "ckrlvwx_2", "0", "2020-01-01 10:00:01", "first", "", "0", "", "1001", "");
		// A record with both texts empty is left out, so three saves for this contact yield two
		// history entries.
		dao.saveChatRecordInfo(uid, "ckrlvwx_2", "0", "2020-01-01 10:00:00", "", "", "1", "", "1000", "");
		dao.saveChatRecordInfo(uid, "ckrlvwx_3", "0", "2020-01-01 10:00:04", "", "hello", "1", "", "1004", "");
		// This newer record has type 2 and a local path, and its row shows the fixed label checked
		// below instead of the URL.
		dao.saveChatRecordInfo(uid, "ckrlvwx_3", "2", "2020-01-01 10:00:05", "", "http://x/p.png", "1", "/p.png", "1005", "");

		List<ChatMsgEntity> history = dao.getChatMsgEntityListFromDB(uid, "ckrlvwx_2");
		assertEquals(2, history.size());
		assertEquals("first", history.get(0).getText());
		// The history comes back oldest first, although it was saved newest first; a seventh
		// argument of 0 gives isComMsg false, and 1 gives true.
		assertEquals(false, history.get(0).isComMsg());
		assertEquals("second", history.get(1).getText());
		assertEquals(true, history.get(1).isComMsg());

		List<BoxinItem> rows = dao.getBoxinList(dao.getFriendInfoList(uid), uid);
		assertEquals(2, rows.size());
		for (BoxinItem row : rows) {
			if ("ckrlvwx_2".equals(row.friendInfo.friendId)) {
				assertEquals("second", row.lastMsg);
			} else {
				assertEquals("[图片]", row.lastMsg);
			}
		}
	}
}
