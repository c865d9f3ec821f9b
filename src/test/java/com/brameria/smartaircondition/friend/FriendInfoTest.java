/*
 * Follows one friendship through the friend screens. B's client stores an avatar in its vCard; A
 * logs in, opens FriendInfoActivity for B, sets a remark through FriendMark, checks
 * FriendDetailActivity and finally deletes B from the popup menu. Robolectric does not deliver
 * results between activities, so FriendMark's result is handed back with receiveResult. Waits
 * cover the work that ends on other threads: the avatar load, the vCard save, the roster removal
 * and the delayed finish.
 */
package com.brameria.smartaircondition.friend;

import static com.brameria.smartaircondition.testsupport.DeviceScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity2.FriendDetailActivity;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.friend.activity.FriendInfoActivity;
import com.brameria.smartaircondition.friend.activity.FriendMark;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.brameria.smartaircondition.testsupport.XmppPeers;
import com.brameria.smartaircondition.util.DoOpenfireUtil;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.brameria.smartaircondition.xmppmanager.XmppService;
import com.galdarix.uhome.ukong.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendInfoTest {

	private static final String PASSWORD = "abc123";

	private AppDataBaseHelper dbHelper;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		StandIns.pointAppAtStandIns();
		dbHelper = AppDataBaseHelper.getInstance(SoftApplication.softApplication);
		db = dbHelper.getWritableDatabase();
	}

	@After
	public void tearDown() {
		Accounts.endSession();
	}

	/** A sees B's avatar, gives B a remark that the friend screens then show, and deletes B. */
	@Test
	public void friendDetailsRemarkAndDelete() throws Exception {
		String a = Accounts.newUser(PASSWORD);
		String b = Accounts.newUser(PASSWORD);
		// befriend makes A and B mutual friends before either client logs in here.
		Accounts.befriend(a, PASSWORD, b, PASSWORD);
		XmppPeers.Peer peerB = XmppPeers.logIn(b, PASSWORD);
		VCard card = new VCard();
		// The avatar is a 7 by 5 PNG, so a drawable width of 7 identifies it on screen.
		card.setAvatar(png(7, 5), "image/png");
		card.save(peerB.connection);

		Accounts.logIn(a, PASSWORD);
		// The FriendInfo comes from A's local friend table and is passed to the screen as its
		// extra.
		FriendInfo friend = dbHelper.getFriendInfoByFid(db, b, a);
		FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class,
				new Intent().putExtra("FriendInfo", friend)).setup().get();
		assertEquals(b, text(info, R.id.tv_kongkonghao));
		ImageView photo = (ImageView) info.findViewById(R.id.friendinfo_photo);
		// The avatar loads asynchronously; width returns -1 until a bitmap drawable is set.
		Waits.until("B's avatar shows", () -> width(photo.getDrawable()) == 7);

		// the remark, through FriendMark
		info.findViewById(R.id.ll_common_more).performClick();
		// The menu is a PopupWindow, found as the latest one through the application's shadow.
		popup().getContentView().findViewById(R.id.tv_mark).performClick();
		// FriendMark is started for a result; its intent is used both to build the mark screen and
		// to return its result.
		Intent markIntent = shadowOf(info).getNextStartedActivityForResult().intent;
		FriendMark mark = Robolectric.buildActivity(FriendMark.class, markIntent).setup().get();
		// The remark field starts out holding B's account.
		assertEquals(b, ((EditText) mark.findViewById(R.id.et_remark)).getText().toString());
		((EditText) mark.findViewById(R.id.et_remark)).setText("老同学");
		((EditText) mark.findViewById(R.id.et_desc)).setText("大学室友");
		// After the four-character description is typed, the counter reads 196.
		assertEquals("196", text(mark, R.id.tv_count));
		mark.findViewById(R.id.tv_common_comp).performClick();
		assertTrue(mark.isFinishing());
		// Handing the result back by hand runs FriendInfoActivity's result handling, which updates
		// the nickname row.
		shadowOf(info).receiveResult(markIntent, shadowOf(mark).getResultCode(), shadowOf(mark).getResultIntent());
		assertEquals("老同学", text(info, R.id.tv_friend_nickname));
		// The remark also replaces the nickname in A's local friend table.
		assertEquals("老同学", dbHelper.getFriendInfoByFid(db, b, a).nickname);
		// The remark is saved into A's own vCard too, which happens later, so it is waited for.
		Waits.until("A's vCard keeps the remark", () -> "老同学".equals(remarkInOwnVCard(b)));

		FriendDetailActivity detail = Robolectric.buildActivity(FriendDetailActivity.class,
				new Intent().putExtra("friendId", b)).setup().get();
		assertEquals("老同学", text(detail, R.id.tv_frienddetailxml_nickname));
		// The description is read from A's vCard, so it shows after the nickname does.
		Waits.until("the description from A's vCard shows", () -> "大学室友".equals(text(detail, R.id.tv_frienddetailxml_desc)));
		assertEquals(7, width(((ImageView) detail.findViewById(R.id.frienddetailxml_photo)).getDrawable()));

		// deleting
		info.findViewById(R.id.ll_common_more).performClick();
		popup().getContentView().findViewById(R.id.tv_del).performClick();
		Waits.until("the friend screen closes", () -> {
			// it closes 200 ms after the roster answered
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return info.isFinishing();
		});
		// After deletion the app's roster has no entry for B.
		assertNull(XmppConnection.getConnection(true).getRoster().getEntry(XmppPeers.jid(b)));
		// On B's side the entry for A either drops to none or disappears.
		Waits.until("B's roster no longer follows A", () -> peerB.subscription(a) == RosterPacket.ItemType.none
				|| peerB.subscription(a) == null);
		// The deletion broadcast carries B's FriendInfo.
		Intent deleted = shadowOf(SoftApplication.softApplication).getBroadcastIntents().stream()
				.filter(i -> "com.action.deleteFriendSucc".equals(i.getAction())).findFirst().get();
		assertEquals(b, ((FriendInfo) deleted.getSerializableExtra("FriendInfo")).friendId);
		peerB.close();
	}

	private static PopupWindow popup() {
		return shadowOf(SoftApplication.softApplication).getLatestPopupWindow();
	}

	private static String remarkInOwnVCard(String friendId) {
		// Any failure while reading the vCard counts as no remark, so the wait keeps polling.
		try {
			return XmppService.getUserNickName(DoOpenfireUtil.getVcard(XmppConnection.getConnection(false)), friendId);
		} catch (Exception e) {
			return null;
		}
	}

	private static int width(Drawable drawable) {
		// Returns -1 for null or for any drawable that is not a bitmap.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
	}

	private static byte[] png(int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// One pixel is set so the image is not a single flat colour.
		image.setRGB(0, 0, 0xff0000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
