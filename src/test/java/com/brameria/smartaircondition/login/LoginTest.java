package com.brameria.smartaircondition.login;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.newhome.activity.HomeFragmentActivity;
import com.brameria.smartaircondition.testsupport.Accounts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@After
	public void tearDown() {
		Accounts.endSession();
	}

	@Test
	public void registeredUserLogsInAndGoesHome() {
		String account = Accounts.newAccount();
		String userId = Accounts.register(account, "abc123");
		Accounts.addFamilyDevice(userId, "客厅空调", "KGHW", "空调");
		Intent next = Accounts.logIn(account, "abc123");
		assertEquals(HomeFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(userId, SharedPrefHelper.getInstance().getUserId());
	}
}
