/*
 * Robolectric tests of account registration, which drive the login, register, notice and
 * activation screens by building each activity, filling its fields and clicking its buttons.
 * Because a started activity is only recorded, never run, the tests build the next screen from the
 * recorded intent and hand its result back with receiveResult. Accounts creates fresh phone
 * numbers and reads the server's user records, which tell the tests the issued activation code and
 * whether the user is activated. Before each test StandIns.pointAppAtStandIns points the app at
 * its servers, and after each test Accounts.endSession ends the session.
 */
package com.brameria.smartaircondition.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.guide.activity.GuideActivityFir;
import com.brameria.smartaircondition.login.activity.Regist;
import com.brameria.smartaircondition.login.activity.UHomeLogin;
import com.brameria.smartaircondition.login.activity.UHomeRegist;
import com.brameria.smartaircondition.login.activity.UhomeActiveActivity;
import com.brameria.smartaircondition.login.activity.UhomeNoticeActivity;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.galdarix.uhome.ukong.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.State;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void setUp() {
		// This runs before every test, so each test starts with the app pointed at the same
		// servers.
		StandIns.pointAppAtStandIns();
	}

	@After
	public void tearDown() {
		// As an @After method, this runs even when a test fails.
		Accounts.endSession();
	}

	/** login → register (notice agreed) → activation with the issued code → back to login, which logs the new user in. */
	@Test
	public void registerActivateAndLogIn() {
		String phone = Accounts.newAccount();
		UHomeLogin login = Robolectric.buildActivity(UHomeLogin.class).setup().get();
		login.findViewById(R.id.tv_regist).performClick();
		// Taking the recorded start removes it, so a later peek on the login shadow sees only
		// screens started after this point.
		ShadowActivity.IntentForResult toRegist = shadowOf(login).getNextStartedActivityForResult();
		UHomeRegist regist = Robolectric.buildActivity(UHomeRegist.class, toRegist.intent).setup().get();
		fill(regist, R.id.et_phone, phone);
		fill(regist, R.id.et_pw, "abc123");
		fill(regist, R.id.et_pw2, "abc123");

		regist.findViewById(R.id.tv_content).performClick();
		ShadowActivity.IntentForResult toNotice = shadowOf(regist).getNextStartedActivityForResult();
		UhomeNoticeActivity notice = Robolectric.buildActivity(UhomeNoticeActivity.class, toNotice.intent).setup().get();
		notice.findViewById(R.id.btn_agree).performClick();
		// The notice screen's result code and intent go back to the register screen as if the
		// notice screen had finished.
		shadowOf(regist).receiveResult(toNotice.intent, shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());
		assertTrue(regist.findViewById(R.id.cb_notice).isSelected());

		regist.findViewById(R.id.btn_submit).performClick();
		// Submitting goes out asynchronously, so the test waits until the activation screen has
		// been started instead of reading it at once.
		Waits.until("the activation screen", () -> shadowOf(regist).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult toActive = shadowOf(regist).getNextStartedActivityForResult();
		State.User user = Accounts.user(phone);
		// The same record object is read again after activation, so the later assertion depends on
		// it reflecting the server's change.
		assertFalse(user.activated);

		UhomeActiveActivity active = Robolectric.buildActivity(UhomeActiveActivity.class, toActive.intent).setup().get();
		// The code typed is the one the server issued for this user.
		fill(active, R.id.et_auth, user.validateCode);
		active.findViewById(R.id.btn_submit).performClick();
		Waits.until("the activation", active::isFinishing);
		assertTrue(user.activated);
		shadowOf(regist).receiveResult(toActive.intent, shadowOf(active).getResultCode(), shadowOf(active).getResultIntent());
		// The register screen must have finished with RESULT_OK once activation has succeeded.
		assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
		// Every recorded start is drained here, so the wait below only matches an activity started
		// after the login screen gets its result.
		while (shadowOf(login).getNextStartedActivity() != null) {
			// the started screens are listed for the whole application
		}
		shadowOf(login).receiveResult(toRegist.intent, Activity.RESULT_OK, shadowOf(regist).getResultIntent());

		Waits.until("the login", () -> shadowOf(login).peekNextStartedActivity() != null, 40000);
		assertEquals(GuideActivityFir.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(user.userId, SharedPrefHelper.getInstance().getUserId());
		assertEquals(phone, SharedPrefHelper.getInstance().getCurrentAccount());
	}

	/** The uHome return codes of registering: 22100 (number refused), 22101 (registered), and a wrong activation code. */
	@Test
	public void registerRefusalsAndWrongCode() {
		String phone = Accounts.newAccount();
		Accounts.register(phone, "abc123");
		// A number that is already registered is refused with this toast.
		assertEquals("该账号已经注册", submitRegistration(phone));
		// Changing the first digit to 2 keeps the length but gives a number that is refused as
		// invalid.
		assertEquals("请输入正确的手机号码", submitRegistration("2" + phone.substring(1)));

		// registered through the screen, not activated yet
		String other = Accounts.newAccount();
		// The returned toast is ignored; the call only leaves this number registered and not
		// activated.
		submitRegistration(other);
		State.User user = Accounts.user(other);
		UhomeActiveActivity active = Robolectric.buildActivity(UhomeActiveActivity.class).setup().get();
		// The code chosen always differs from the issued one: if the issued code is "000000",
		// "000001" is typed, otherwise "000000".
		fill(active, R.id.et_auth, user.validateCode.equals("000000") ? "000001" : "000000");
		active.findViewById(R.id.btn_submit).performClick();
		waitToast("激活码错误，请重新输入");
		assertFalse(active.isFinishing());
		assertFalse(user.activated);
	}

	/** The form's own rules: password of 6-12 letters or digits, both entries equal, notice agreed. */
	@Test
	public void registerFormRules() {
		UHomeRegist regist = Robolectric.buildActivity(UHomeRegist.class).setup().get();
		fill(regist, R.id.et_phone, Accounts.newAccount());
		// The cases are as follows: "abc" is shorter than 6, "abc_123" contains an underscore, the
		// third pair differs, and the last is valid but the notice checkbox was never selected.
		String[][] cases = { { "abc", "abc", "密码请输入6-12位数字或字母" }, { "abc_123", "abc_123", "密码请输入6-12位数字或字母" },
				{ "abc123", "abc124", "两次密码不一致" }, { "abc123", "abc123", "请确认您已经阅读了《U控用户协议》" } };
		// One screen is reused with the phone filled only once, and each toast is read
		// immediately, so these rules are checked locally without a wait.
		for (String[] c : cases) {
			fill(regist, R.id.et_pw, c[0]);
			fill(regist, R.id.et_pw2, c[1]);
			regist.findViewById(R.id.btn_submit).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
	}

	/** Regist: in-band registration, login and user id over XMPP alone; a taken name is refused. */
	@Test
	public void registerOverXmpp() {
		String phone = Accounts.newAccount();
		Regist regist = Robolectric.buildActivity(Regist.class).setup().get();
		fill(regist, R.id.et_phone, phone);
		fill(regist, R.id.et_pw, "abc123");
		fill(regist, R.id.et_pw2, "abc123");
		regist.findViewById(R.id.btn_submit).performClick();
		Waits.until("the guide", () -> shadowOf(regist).peekNextStartedActivity() != null);
		assertEquals(GuideActivityFir.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
		// The Regist screen needs no HTTP login, since the session is already authenticated over
		// XMPP.
		assertTrue(XmppConnection.isAuthenticated());
		assertTrue(SharedPrefHelper.getInstance().getUserId().matches("\\d+"));
		assertEquals(phone, SharedPrefHelper.getInstance().getCurrentAccount());

		// The connection is closed so that the second attempt starts without the first session.
		XmppConnection.closeConnection();
		Regist again = Robolectric.buildActivity(Regist.class).setup().get();
		fill(again, R.id.et_phone, phone);
		fill(again, R.id.et_pw, "abc123");
		fill(again, R.id.et_pw2, "abc123");
		again.findViewById(R.id.btn_submit).performClick();
		waitToast("该账号已经注册");
	}

	/** Submits the registration form (notice agreed) and returns the toast it ends with. */
	private static String submitRegistration(String phone) {
		UHomeRegist regist = Robolectric.buildActivity(UHomeRegist.class).setup().get();
		fill(regist, R.id.et_phone, phone);
		fill(regist, R.id.et_pw, "abc123");
		fill(regist, R.id.et_pw2, "abc123");
		// A single click selects the notice checkbox, which agrees to the terms before submitting.
		regist.findViewById(R.id.cb_notice).performClick();
		// The toast count is taken before submitting, so an older toast is never mistaken for this
		// answer.
		int toasts = ShadowToast.shownToastCount();
		regist.findViewById(R.id.btn_submit).performClick();
		Waits.until("the answer", () -> shadowOf(regist).peekNextStartedActivityForResult() != null
				|| ShadowToast.shownToastCount() > toasts);
		// The result is null when the activation screen started without any new toast, which is
		// the success path.
		return ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : null;
	}

	static void waitToast(String text) {
		// The answer arrives asynchronously, so the test waits until the latest toast carries this
		// exact text.
		Waits.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The view found under id must be an EditText, or the cast throws.
	 */
	static void fill(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
