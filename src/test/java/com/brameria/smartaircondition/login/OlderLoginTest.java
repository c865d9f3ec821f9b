/*
 * Robolectric tests cover the older login screens LoginActivity, LoginActivityTemp and
 * LoginTransActivity, and expose logInRemembered for the home tests. A login is detected by
 * waiting, with a longer limit, for the screen to start its next activity, which startedBy then
 * takes. assertLinks types a number and checks the registration, forgotten-password and optional
 * third-party links, including that ForgotPsw receives the number. The temp and transfer tests
 * depend on an earlier remembered login, with Accounts.endSession between screens.
 */
package com.brameria.smartaircondition.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.home.activity.HomeActivity;
import com.brameria.smartaircondition.login.activity.ForgotPsw;
import com.brameria.smartaircondition.login.activity.LoginActivity;
import com.brameria.smartaircondition.login.activity.LoginActivityTemp;
import com.brameria.smartaircondition.login.activity.LoginTransActivity;
import com.brameria.smartaircondition.login.activity.Regist;
import com.brameria.smartaircondition.login.activity.UHomeLogin;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.DeviceScreens;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.galdarix.uhome.ukong.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The older version's login screens. */
@RunWith(RobolectricTestRunner.class)
public class OlderLoginTest {

	@Before
	public void setUp() {
		StandIns.pointAppAtStandIns();
	}

	@After
	public void tearDown() {
		Accounts.endSession();
	}

	/** LoginActivity refuses an empty account, opens registration and the forgotten password, and logs a user with a device in to home. */
	@Test
	public void loginRefusesEmptyFieldsOpensItsLinksAndGoesHome() {
		String account = Accounts.newAccount();
		Accounts.addFamilyDevice(Accounts.register(account, "abc123"), "客厅空调", "KGHW", "空调");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Clicked before anything is typed, so the empty-account check is hit.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("帐号不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		// assertLinks also types the account that the login below goes on to use.
		assertLinks(login, account, false);

		// Only the password is filled here; the account field still holds what assertLinks typed.
		Intent next = logIn(login, "abc123");
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(account, SharedPrefHelper.getInstance().getCurrentAccount());
		assertEquals(Accounts.user(account).userId, SoftApplication.softApplication.getUserInfo().user_id);
	}

	/** A typed password with a capital A is logged in with, not taken for the remembered one. */
	@Test
	public void typedPasswordWithCapitalALogsIn() {
		String account = Accounts.newAccount();
		// The stored password starts with a capital A.
		Accounts.addFamilyDevice(Accounts.register(account, "Abc123"), "客厅空调", "KGHW", "空调");
		Intent next = logInRemembered(account, "Abc123");
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(account, SharedPrefHelper.getInstance().getCurrentAccount());
	}

	/** After a remembered login, LoginActivityTemp logs in with what it shows and LoginTransActivity by itself; both open their links. */
	@Test
	public void tempAndTransferScreensLogInWithTheRememberedLogin() {
		String account = Accounts.newAccount();
		Accounts.addFamilyDevice(Accounts.register(account, "abc123"), "卧室空调", "KGHW", "空调");
		logInRemembered(account, "abc123");
		// The session ends while the remembered login stays, and the screens below log in with it.
		Accounts.endSession();

		LoginActivityTemp temp = Robolectric.buildActivity(LoginActivityTemp.class).setup().get();
		temp.findViewById(R.id.btn_login).performClick();
		// The temp screen logs in with what it already shows, without anything being typed.
		assertEquals(HomeActivity.class.getName(), startedBy(temp).getComponent().getClassName());
		// The number is only typed to check that the forgot link carries it.
		assertLinks(temp, "13912345678", true);
		Accounts.endSession();

		LoginTransActivity transfer = Robolectric.buildActivity(LoginTransActivity.class).setup().get();
		// The transfer screen starts home during setup, with no click.
		assertEquals(HomeActivity.class.getName(), startedBy(transfer).getComponent().getClassName());
		assertLinks(transfer, "13912345678", true);
	}

	/** Logs the account in through LoginActivity with the password remembered; returns the screen it started. */
	public static Intent logInRemembered(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegisterTest.fill(login, R.id.et_phone, account);
		((CheckBox) login.findViewById(R.id.login_checkbox)).setChecked(true);
		return logIn(login, password);
	}

	private static Intent logIn(LoginActivity login, String password) {
		RegisterTest.fill(login, R.id.et_password, password);
		login.findViewById(R.id.btn_login).performClick();
		return startedBy(login);
	}

	/** The screen the login screen started once it logged in. */
	private static Intent startedBy(Activity screen) {
		// peek leaves the intent queued while waiting, and the next line takes it.
		Waits.until("the login", () -> shadowOf(screen).peekNextStartedActivity() != null, 40000);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Registration, the forgotten password (for the number typed) and, on the older screens that have it, the third-party login. */
	private static void assertLinks(Activity login, String phone, boolean thirdParty) {
		RegisterTest.fill(login, R.id.et_phone, phone);
		login.findViewById(R.id.tv_regist).performClick();
		assertEquals(Regist.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.tv_forgot_psw).performClick();
		Intent forgot = shadowOf(login).getNextStartedActivity();
		assertEquals(ForgotPsw.class.getName(), forgot.getComponent().getClassName());
		// Building ForgotPsw from the intent shows whether the typed number reaches its phone
		// field.
		assertEquals(phone, DeviceScreens.text(Robolectric.buildActivity(ForgotPsw.class, forgot).setup().get(), R.id.et_phone));
		if (thirdParty) {
			// Only the older screens given thirdParty have this link, and it opens UHomeLogin.
			login.findViewById(R.id.uhome_login).performClick();
			assertEquals(UHomeLogin.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
