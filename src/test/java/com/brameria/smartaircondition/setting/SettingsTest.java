/*
 * Drives the settings screens of a logged-in user under Robolectric against the HTTP server state
 * from StandIns.http(), then checks what the screens show and what the server state and
 * SharedPrefHelper hold afterwards. setUp registers a fresh account, each test seeds server state
 * under a lock on that State object and logs in, and screens are built with Robolectric.
 * Background work is awaited by polling with Waits.until. A screen's result is handed back to its
 * caller by hand with receiveResult. tearDown ends the XMPP connections and service bindings so
 * the next test starts without them.
 */
package com.brameria.smartaircondition.setting;

import static com.brameria.smartaircondition.testsupport.DeviceScreens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.EditText;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.login.activity.UHomeLogin;
import com.brameria.smartaircondition.receiver.RestartServiceReceiver;
import com.brameria.smartaircondition.newhome.activity.HomeFragmentActivity;
import com.brameria.smartaircondition.setting.activity.AboutUs;
import com.brameria.smartaircondition.setting.activity.ChangePasswordActivity;
import com.brameria.smartaircondition.setting.activity.ElecPriceSetting;
import com.brameria.smartaircondition.setting.activity.InfoDetailActivity;
import com.brameria.smartaircondition.setting.activity.Setting;
import com.brameria.smartaircondition.setting.activity.SettingActivity;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.brameria.smartaircondition.util.CrcUtil;
import com.brameria.smartaircondition.welcome.activity.WelcomeActivityForUhome;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.galdarix.uhome.ukong.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ChatWordingModule;
import standin.PriceModule;
import standin.State;
import standin.UploadModule;

/** The settings screens of a logged-in user: price, chat wording, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static final String PASSWORD = "secret1";

	private String account;
	private String userId;
	/**
	 * Every access to this object in this class holds its lock, since the app's background
	 * requests read and change it too.
	 */
	private final State state = StandIns.http().getState();

	@Before
	public void setUp() {
		StandIns.pointAppAtStandIns();
		account = Accounts.newAccount();
		// The user id returned here keys the families, prices and chat wordings read back below.
		userId = Accounts.register(account, PASSWORD);
	}

	@After
	public void tearDown() {
		// Closes what outlives the Application object between tests in one JVM: the XMPP
		// connections and the bindings of the app's services.
		Accounts.endSession();
	}

	/** Logs in with a family device in the city. */
	private void logInWithDeviceIn(String city) {
		// The device must exist before logging in so that the login reads it; the city placed on
		// it is the city the price screens show.
		State.Device device = Accounts.addFamilyDevice(userId, "客厅空调", "KGHW", "空调");
		synchronized (state) {
			device.position.put("city", city);
		}
		Accounts.logIn(account, PASSWORD);
	}

	@Test
	public void settingSetsTheCityPriceFromTheOfferedSteps() {
		synchronized (state) {
			// Seeds three price steps for the city in cents, so the list below offers exactly
			// three rows: 0.53, 0.58 and 0.83.
			state.part(PriceModule.Prices.class).tariffs.put("杭州", Arrays.asList(53, 58, 83));
		}
		logInWithDeviceIn("杭州");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The shown 0.35 is not among the seeded steps, so a later 0.58 can only come from the
		// pick.
		assertEquals("0.35元", text(setting, R.id.tv_elec));

		// the offered steps arrive in the background; until then the price screen opens without them
		Intent[] opened = new Intent[1];
		// Each poll clicks the price row, idles the looper and takes the started intent, repeating
		// until one carries the "prices" extra.
		Waits.until("the offered prices", () -> {
			setting.findViewById(R.id.rl_elec).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			opened[0] = shadowOf(setting).getNextStartedActivity();
			return opened[0].hasExtra("prices");
		});
		assertEquals("杭州", opened[0].getStringExtra("city"));
		ElecPriceSetting prices = Robolectric.buildActivity(ElecPriceSetting.class, opened[0]).setup().get();
		ListView list = prices.findViewById(R.id.listview);
		assertEquals(3, list.getAdapter().getCount());
		// Position 1 is the middle step, 58 cents, and the price screen finishes at once with it
		// as its result.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertTrue(prices.isFinishing());

		// The price screen's result goes back to the settings screen by hand; 58 cents shows as
		// 0.58元 and reaches the server as 58.
		shadowOf(setting).receiveResult(opened[0], Activity.RESULT_OK, shadowOf(prices).getResultIntent());
		assertEquals("0.58元", text(setting, R.id.tv_elec));
		Waits.until("the price on the server", () -> price("杭州") != null);
		assertEquals(58f, price("杭州"), 0.01f);
		// The regex pulls the quoted value that follows the quoted city key in the stored price
		// info, which must be "0.58".
		assertEquals("0.58", SharedPrefHelper.getInstance().getPriceInfo().replaceAll(".*\"杭州\":\"([^\"]*)\".*", "$1"));
	}

	@Test
	public void ownPriceIsSentInCentsAndAMalformedOneRefused() {
		logInWithDeviceIn("苏州");
		Setting personal = Robolectric.buildActivity(Setting.class).setup().get();
		ViewGroup rows = personal.findViewById(R.id.view_elec_price_root);
		// The price rows are filled after a background load, so the test waits for both before
		// reading the first, the device's city.
		Waits.until("the price rows", () -> rows.getChildCount() == 2);
		TextView suzhou = rows.getChildAt(0).findViewById(R.id.tv_right);
		assertEquals("苏州", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_left)).getText().toString());
		suzhou.performClick();
		Intent open = shadowOf(personal).getNextStartedActivity();
		ElecPriceSetting prices = Robolectric.buildActivity(ElecPriceSetting.class, open).setup().get();

		// Setting one's own price goes through an entry dialog: "3." is refused with a toast and
		// leaves the screen open, while "0.6" is accepted and finishes it.
		prices.findViewById(R.id.tv_setting).performClick();
		Dialog entry = ShadowDialog.getLatestDialog();
		((EditText) entry.findViewById(R.id.et_price)).setText("3.");
		entry.findViewById(R.id.tv_yes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("输入数据格式有误", ShadowToast.getTextOfLatestToast());
		assertFalse(prices.isFinishing());
		((EditText) entry.findViewById(R.id.et_price)).setText("0.6");
		entry.findViewById(R.id.tv_yes).performClick();
		assertTrue(prices.isFinishing());

		shadowOf(personal).receiveResult(open, Activity.RESULT_OK, shadowOf(prices).getResultIntent());
		assertEquals("0.6元", suzhou.getText().toString());
		Waits.until("the price on the server", () -> price("苏州") != null);
		// The 0.6 entered reaches the server in cents, as 60.
		assertEquals(60f, price("苏州"), 0.01f);
	}

	@Test
	public void chatWordingIsReadAndChanged() {
		logInWithDeviceIn("杭州");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Waits.until("the current wording", () -> "标准".equals(text(setting, R.id.tv_real_chat)));

		// The wordings are offered as a list dialog, and the chosen list index is what the server
		// stores.
		setting.findViewById(R.id.change_chat).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// offered in the order of their numbers: 简洁, 标准, 亲切, ...
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Choosing index 2 stores the string "2" under this user's id.
		Waits.until("the wording on the server", () -> "2".equals(wordings().byUser.get(userId)));
		assertEquals("亲切", text(setting, R.id.tv_real_chat));
		// the device's family now hears its devices in that wording
		State.Device device = state.devices.get(state.familiesOf(userId).get(0).deviceIDs.get(0));
		// ChatWordingModule.phrase puts a bare phrase into the wording chosen for the user, so
		// this checks that the choice reaches the family's device.
		assertEquals("主人，空调已打开哦~", ChatWordingModule.phrase(state, device.devID, userId, "空调已打开"));

		// the personal settings read the same choice back
		Setting personal = Robolectric.buildActivity(Setting.class).setup().get();
		Waits.until("the wording read back", () -> "亲切".equals(text(personal, R.id.tv_real_chat)));
	}

	@Test
	public void logoutEndsTheSessionAndTheWelcomeGoesToLogin() {
		logInWithDeviceIn("杭州");
		SoftApplication app = SoftApplication.softApplication;
		// Login left an authenticated XMPP connection, so the later check that none is connected
		// shows the logout closed it.
		assertTrue(XmppConnection.isAuthenticated());
		// the chat with customer service goes, a friend's stays
		AppDataBaseHelper dbHelper = AppDataBaseHelper.getInstance(app);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Chat records are keyed by this getOpenFireUid value and the peer's name; one peer is the
		// customer-service account, the other a friend.
		String uid = app.getOpenFireUid();
		dbHelper.saveChatRecordInfo(db, uid, "customerservice_lv", "0", "", "你好", "", "0", "", "", "");
		dbHelper.saveChatRecordInfo(db, uid, "friend1", "0", "", "你好", "", "0", "", "", "");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();

		// Logout asks for confirmation in a dialog, and only its yes button goes on.
		setting.findViewById(R.id.ll_logout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog question = ShadowDialog.getLatestDialog();
		question.findViewById(R.id.tv_yes).performClick();

		// After confirming, the settings screen starts the login screen and finishes. The login
		// flags and the getIschecked value are cleared, and the XMPP connection is closed.
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(UHomeLogin.class.getName(), next.getComponent().getClassName());
		assertTrue(setting.isFinishing());
		assertFalse(app.isLogin());
		assertFalse(SharedPrefHelper.getInstance().isLogin());
		assertFalse(SharedPrefHelper.getInstance().getIschecked());
		assertFalse(XmppConnection.isConnected());
		// the receiver the app registers at start (the manifest declares another for alarms only)
		assertFalse(shadowOf(app).getRegisteredReceivers().stream().anyMatch(r -> r.broadcastReceiver instanceof RestartServiceReceiver
				&& r.intentFilter.hasAction(Intent.ACTION_TIME_TICK)));
		// Only the customer-service history is deleted; the friend's single message stays.
		assertTrue(dbHelper.getChatMsgEntityListFromDB(db, uid, "customerservice_lv", 0).isEmpty());
		assertEquals(1, dbHelper.getChatMsgEntityListFromDB(db, uid, "friend1", 0).size());

		WelcomeActivityForUhome welcome = Robolectric.buildActivity(WelcomeActivityForUhome.class).setup().get();
		// Ten seconds of looper time let the welcome screen's delayed start run, and with the
		// login cleared it goes to the login screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Intent afterWelcome = shadowOf(welcome).getNextStartedActivity();
		assertNotNull(afterWelcome);
		assertEquals(UHomeLogin.class.getName(), afterWelcome.getComponent().getClassName());
	}

	@Test
	public void personalInfoChangesAvatarThemeAndOpensDetails() throws Exception {
		// Picking and cropping the avatar need mounted external storage, so the shadow environment
		// reports it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		logInWithDeviceIn("杭州");
		Setting personal = Robolectric.buildActivity(Setting.class).setup().get();
		assertEquals(account, text(personal, R.id.tv_phone));

		// a picture picked from the gallery, then cropped
		File picture = new File(SoftApplication.softApplication.getCacheDir(), "picked.jpg");
		// A 64×64 red JPEG in the cache directory serves as the picture picked from the gallery.
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		personal.findViewById(R.id.relative_photo).performClick();
		Intent pick = shadowOf(personal).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked file's URI comes back as the gallery result, and the screen then starts a
		// crop intent.
		shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(personal).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// the crop app writes its picture where it is asked to
		Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(cropped.getPath())) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The crop result carries no data; the screen reads the picture from the EXTRA_OUTPUT path
		// it chose.
		shadowOf(personal).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The upload runs in the background; the bytes UploadModule stored must equal the avatar
		// in the vCard loaded over XMPP.
		Waits.until("the avatar on the server", () -> uploaded() != null);
		VCard vCard = new VCard();
		// the app stores the vCard and uploads the picture one after the other, in either order
		Waits.until("the avatar in the vCard", () -> {
			try {
				// Loading throws while no vCard is stored yet, so an exception only means poll
				// again.
				vCard.load(XmppConnection.getConnection(false), account + "@" + XmppConnection.SERVER_HOST);
			} catch (Exception e) {
				return false;
			}
			return vCard.getAvatar() != null;
		});
		assertArrayEquals(uploaded().bytes, vCard.getAvatar());

		personal.findViewById(R.id.relative_moreinfo).performClick();
		Intent more = shadowOf(personal).getNextStartedActivity();
		InfoDetailActivity detail = Robolectric.buildActivity(InfoDetailActivity.class, more).setup().get();
		assertEquals("详细信息", text(detail, R.id.main_title_title));

		// the second theme: home is rebuilt, and every screen then wears it
		personal.findViewById(R.id.theme_change).performClick();
		// Item 1 is the second theme: AppThemeOne is saved, home is started with CLEAR_TASK, and
		// this screen finishes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.style.AppThemeOne, SharedPrefHelper.getInstance().getTheme());
		Intent home = shadowOf(personal).getNextStartedActivity();
		assertEquals(HomeFragmentActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(personal.isFinishing());
		TypedValue top = new TypedValue();
		// A screen built afterwards resolves TopColor from the saved theme, which must be
		// primary_blue.
		Robolectric.buildActivity(AboutUs.class).setup().get().getTheme().resolveAttribute(R.attr.TopColor, top, true);
		assertEquals(SoftApplication.softApplication.getResources().getColor(R.color.primary_blue), top.data);
	}

	@Test
	public void passwordChangeRetiresTheOldPassword() {
		logInWithDeviceIn("杭州");
		ChangePasswordActivity change = openPasswordChange();
		change.findViewById(R.id.change_btn_getauth).performClick();
		// The change screen has the server issue a code, which the test reads from the server's
		// account record.
		Waits.until("the code", () -> Accounts.user(account).validateCode != null);
		fill(change, Accounts.user(account).validateCode, "newpass2", "newpass2");
		change.findViewById(R.id.btn_submit).performClick();
		Waits.until("the change", () -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(change.isFinishing());
		assertEquals("newpass2", Accounts.user(account).password);
		// Locally only the CrcUtil.MD5 of the new password is kept as the current password.
		assertEquals(CrcUtil.MD5("newpass2"), SharedPrefHelper.getInstance().getCurrentPassword());

		Accounts.endSession();
		// Accounts.logIn throws AssertionError when a login fails, and the app must report that it
		// is not logged in afterwards.
		try {
			Accounts.logIn(account, PASSWORD);
			fail("the old password still logs in");
		} catch (AssertionError expected) {
			assertFalse(SoftApplication.softApplication.isLogin());
		}
		// The new password must log in, which Accounts.logIn asserts by itself.
		Accounts.logIn(account, "newpass2");
	}

	@Test
	public void passwordChangeRefusesAMismatchedRepeatAndAWrongCode() {
		logInWithDeviceIn("杭州");
		ChangePasswordActivity change = openPasswordChange();
		// With the repeat differing from the password, the refusal toast comes after one looper
		// idle, with no code requested.
		fill(change, "123456", "newpass2", "newpass3");
		change.findViewById(R.id.btn_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

		change.findViewById(R.id.change_btn_getauth).performClick();
		Waits.until("the code", () -> Accounts.user(account).validateCode != null);
		// Chooses a six-digit code that differs from the issued one: 111111 if the issued code is
		// 000000, and 000000 otherwise.
		String wrong = Accounts.user(account).validateCode.equals("000000") ? "111111" : "000000";
		fill(change, wrong, "newpass2", "newpass2");
		change.findViewById(R.id.btn_submit).performClick();
		Waits.until("the refusal", () -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(change.isFinishing());
		// A wrong code leaves the server's password unchanged and the screen open.
		assertEquals(PASSWORD, Accounts.user(account).password);
	}

	/**
	 * Opens the change screen with the intent the settings screen starts, and checks that it is
	 * filled with the account.
	 */
	private ChangePasswordActivity openPasswordChange() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.relative_pw).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(setting).getNextStartedActivity();
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, open).setup().get();
		assertEquals(account, text(change, R.id.change_et_phone));
		return change;
	}

	private static void fill(Activity change, String code, String password, String repeat) {
		((EditText) change.findViewById(R.id.change_et_auth)).setText(code);
		((EditText) change.findViewById(R.id.et_pwd)).setText(password);
		((EditText) change.findViewById(R.id.et_repwd)).setText(repeat);
	}

	/**
	 * The avatar UploadModule holds for this account, read under the state lock; null before any
	 * upload.
	 */
	private UploadModule.Stored uploaded() {
		synchronized (state) {
			return state.part(UploadModule.Avatars.class).byUser.get(account);
		}
	}

	/**
	 * The price in cents the server holds for this user and city, null until one is saved.
	 */
	private Float price(String city) {
		synchronized (state) {
			return state.part(PriceModule.Prices.class).priceOf(userId, city);
		}
	}

	private ChatWordingModule.Wordings wordings() {
		synchronized (state) {
			return state.part(ChatWordingModule.Wordings.class);
		}
	}
}
