/*
 * Robolectric tests exercise ForgotPsw, reached from UHomeLogin or opened directly with a "phone"
 * extra. The code and the password are checked against the user record that Accounts keeps, not
 * against the screen. The reset test hands the activity's result back to the login screen, then
 * logs in with the new password to prove the server took it. The refusal test runs mismatched
 * passwords, a wrong code and an unreachable server in turn against one screen. Both rely on
 * RegisterTest's fill and waitToast.
 */
package com.brameria.smartaircondition.login;

import static com.brameria.smartaircondition.login.RegisterTest.fill;
import static com.brameria.smartaircondition.login.RegisterTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.login.activity.ForgotPsw;
import com.brameria.smartaircondition.login.activity.UHomeLogin;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.galdarix.uhome.ukong.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.State;

@RunWith(RobolectricTestRunner.class)
public class ForgotPswTest {

	@Before
	public void setUp() {
		StandIns.pointAppAtStandIns();
	}

	@After
	public void tearDown() {
		Accounts.endSession();
	}

	/** login → forgot password: a code is sent, the new password set; the login screen takes it and logging in with it works. */
	@Test
	public void resetPasswordThenLogIn() {
		String phone = Accounts.newAccount();
		Accounts.register(phone, "abc123");
		SharedPrefHelper.getInstance().setUhomeChecked(true);
		UHomeLogin login = Robolectric.buildActivity(UHomeLogin.class).setup().get();
		// The number is typed before the link is clicked so the forgot intent carries it; the
		// check follows once ForgotPsw is built.
		fill(login, R.id.et_phone, phone);
		login.findViewById(R.id.tv_forgot).performClick();
		// The screen is started for a result, and its intent is kept to hand the result back.
		ShadowActivity.IntentForResult toForgot = shadowOf(login).getNextStartedActivityForResult();
		ForgotPsw forgot = Robolectric.buildActivity(ForgotPsw.class, toForgot.intent).setup().get();
		assertEquals(phone, ((EditText) forgot.findViewById(R.id.et_phone)).getText().toString());

		forgot.findViewById(R.id.btn_get_auth).performClick();
		State.User user = Accounts.user(phone);
		// The code is read from the user record once the request has reached the server, and is
		// then typed in.
		Waits.until("the code", () -> user.validateCode != null);
		// The code button is disabled once a code has been sent.
		assertFalse(forgot.findViewById(R.id.btn_get_auth).isEnabled());
		fill(forgot, R.id.et_auth, user.validateCode);
		fill(forgot, R.id.et_pwd, "xyz789");
		fill(forgot, R.id.et_repwd, "xyz789");
		forgot.findViewById(R.id.btn_submit).performClick();
		// The screen finishes only when the reset is accepted.
		Waits.until("the reset", forgot::isFinishing);
		assertEquals("xyz789", user.password);
		// This plays back what Android does on return: ForgotPsw's result code and intent go to
		// the login screen, which fills in the new password.
		shadowOf(login).receiveResult(toForgot.intent, shadowOf(forgot).getResultCode(), shadowOf(forgot).getResultIntent());
		assertEquals("xyz789", ((EditText) login.findViewById(R.id.et_password)).getText().toString());

		Accounts.logIn(phone, "xyz789");
	}

	/** A wrong code changes nothing; a business server that does not answer is reported as a timeout. */
	@Test
	public void resetRefusals() {
		String phone = Accounts.newAccount();
		Accounts.register(phone, "abc123");
		// Opened directly with the same "phone" extra the login passes, and no code is ever
		// requested, so "12345" cannot match.
		ForgotPsw forgot = Robolectric.buildActivity(ForgotPsw.class, new Intent().putExtra("phone", phone)).setup().get();
		fill(forgot, R.id.et_auth, "12345");
		fill(forgot, R.id.et_pwd, "xyz789");
		fill(forgot, R.id.et_repwd, "xyz788");
		forgot.findViewById(R.id.btn_submit).performClick();
		// Mismatched passwords are refused by the screen with their own toast.
		waitToast("两次密码不一致");
		fill(forgot, R.id.et_repwd, "xyz789");
		forgot.findViewById(R.id.btn_submit).performClick();
		// With matching passwords, the wrong code is refused by the server.
		waitToast("密码修改失败");
		assertEquals("abc123", Accounts.user(phone).password);
		// After the refusal the screen stays open for another try.
		assertFalse(forgot.isFinishing());

		// The same inputs are then sent to a server that does not answer, and the timeout toast is
		// expected.
		StandIns.pointAppAtClosedServer();
		forgot.findViewById(R.id.btn_submit).performClick();
		waitToast("请求超时");
	}
}
