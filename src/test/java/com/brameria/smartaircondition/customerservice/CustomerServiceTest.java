/*
 * Drives the customer-service screens under Robolectric for a fresh account that owns two family
 * devices, of which only 客厅空调 is given a brand. Each test builds a screen, taps a row or button,
 * takes the intent that screen started and builds the next activity from it, and uses Waits.until
 * for answers that arrive on other threads. The service desk's conversations live in the state
 * object returned by StandIns.http(), and the tests hold that object's monitor whenever they read
 * or change it. The app's local chat table is counted as well, to check that a polled notice is
 * stored once and survives a restart. setUp starts the desk's XMPP client after the app logs in,
 * and endSession closes the session after every test.
 */
package com.brameria.smartaircondition.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity.ChatForServiceActivity;
import com.brameria.smartaircondition.facservice.activity.FactoryService;
import com.brameria.smartaircondition.facservice.activity.FeedBack;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.mainc_communicationlist.activity.ChatToChaKongEActivity;
import com.brameria.smartaircondition.mainc_communicationlist.activity.ContactUsActivity;
import com.brameria.smartaircondition.mainc_communicationlist.activity.SetDeviceActivity;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.ListRows;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.CustomerServiceModule;
import standin.ServiceDeskXmpp;
import standin.State;

/** Contact us, the factory service's chat, the factory service page and feedback. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

	/**
	 * 客厅空调, the device whose factory chat the tests open; its devID appears in the desk's expected
	 * answers.
	 */
	private State.Device device;
	/**
	 * 卧室插座 is left without a brand, which FactoryService refuses in the last test.
	 */
	private State.Device unbranded;

	@Before
	public void logIn() throws Exception {
		String account = Accounts.newAccount();
		String userId = Accounts.register(account, "pass1234");
		device = Accounts.addFamilyDevice(userId, "客厅空调", "KG", "KG");
		unbranded = Accounts.addFamilyDevice(userId, "卧室插座", "KG", "KG");
		// The brand is written while holding the state's monitor, the same lock the tests hold
		// when they read desk conversations.
		synchronized (StandIns.http().getState()) {
			device.brand = "格力";
		}
		Accounts.logIn(account, "pass1234");
		// The desk's XMPP client starts after the app's login, on the same local host and XMPP
		// port as the rest of the session.
		ServiceDeskXmpp.start(StandIns.http(), "127.0.0.1", StandIns.xmppPort());
	}

	@After
	public void endSession() {
		Accounts.endSession();
	}

	/**
	 * Puts text in the shared et_sendmessage field and taps btn_send; both chat screens tested
	 * here use these ids, and an empty text is used to trigger the refusal toast.
	 */
	private static void send(ListView list, android.app.Activity screen, String text) {
		((EditText) screen.findViewById(R.id.et_sendmessage)).setText(text);
		screen.findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void contactUsChatReachesTheServiceAccountAndShowsItsAnswer() {
		// setup() takes the activity through create, start and resume, so its list already has
		// rows when one is looked up by name.
		ContactUsActivity contactUs = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
		ListRows.row((ListView) contactUs.findViewById(R.id.contactus_lv), "客厅空调").findViewById(R.id.contactus_item_iv)
				.performClick();
		// getNextStartedActivity takes the intent the tap started; Robolectric does not launch it,
		// so the test builds ChatForServiceActivity from it.
		Intent opened = shadowOf(contactUs).getNextStartedActivity();
		assertEquals(ChatForServiceActivity.class.getName(), opened.getComponent().getClassName());

		// The chat is built only after the app's IM connection is authenticated, so the screen
		// starts with a logged-in session.
		Waits.until("the IM login", XmppConnection::isAuthenticated);
		ChatForServiceActivity chat = Robolectric.buildActivity(ChatForServiceActivity.class, opened).setup().get();
		ListView list = chat.findViewById(R.id.listview);
		// The desk first answers the device number, quoting the name and devID, e.g.
		// 已关联设备「客厅空调」（<devID>）.
		Waits.until("the desk's answer to the device number", () -> ListRows.shows(list, "已关联设备「客厅空调」（" + device.devID + "）"));
		send(list, chat, "遥控器没反应");
		// The second answer adds the device's online state and repeats the question text.
		Waits.until("the desk's answer to the question", () -> ListRows.shows(list, "已收到关于「客厅空调」（" + device.devID + "，在线）的问题：遥控器没反应"));

		// The conversation is looked up by the app's OpenFire uid plus @localhost while holding
		// the state's lock.
		State state = StandIns.http().getState();
		synchronized (state) {
			CustomerServiceModule.Conversation c = state.part(CustomerServiceModule.Desk.class)
					.conversation(SoftApplication.softApplication.getOpenFireUid() + "@localhost");
			assertEquals(device.devID, c.devID);
			// The question is the second-to-last entry, because the desk's answer is appended
			// after it.
			assertEquals("遥控器没反应", c.entries.get(c.entries.size() - 2).text);
		}
	}

	/** Opens 客厅空调's factory chat from the service page, once it has answered the device number. */
	private ActivityController<ChatToChaKongEActivity> openFactoryChat() {
		// Both the settings test and every factory-chat test start from this service page.
		FactoryService page = Robolectric.buildActivity(FactoryService.class).setup().get();
		ListRows.row((ListView) page.findViewById(R.id.listview), "客厅空调").findViewById(R.id.iv_msg).performClick();
		Intent opened = shadowOf(page).getNextStartedActivity();
		// The intent marks where the chat was opened from with fromPage FACTORY.
		assertEquals("FACTORY", opened.getStringExtra("fromPage"));
		ActivityController<ChatToChaKongEActivity> controller = Robolectric.buildActivity(ChatToChaKongEActivity.class,
				opened).setup();
		ListView list = controller.get().findViewById(R.id.chattochakonge_lv);
		// Returning only after the first answer arrives means callers never send before the
		// device-number exchange is done.
		Waits.until("the answer to the device number", () -> ListRows.shows(list, "已关联设备「客厅空调」"));
		// The controller is returned rather than the activity, so callers can drive pause, stop,
		// restart, resume and destroy themselves.
		return controller;
	}

	@Test
	public void factoryChatShowsTheAnswerAndKeepsThePolledNoticeAcrossARestart() {
		ActivityController<ChatToChaKongEActivity> controller = openFactoryChat();
		ChatToChaKongEActivity chat = controller.get();
		ListView list = chat.findViewById(R.id.chattochakonge_lv);
		send(list, chat, "空调不制冷");
		// The desk's answer repeats the question and says it was registered as a ticket; only this
		// fragment is matched.
		Waits.until("the answer to the question", () -> ListRows.shows(list, "的问题：空调不制冷；已登记为问题单"));

		// This is the notice text the poll later brings in for the pending question.
		String notice = "待处理：设备「客厅空调」，问题：空调不制冷";
		AppDataBaseHelper db = AppDataBaseHelper.getInstance(chat);
		// The poll runs in the background, so the notice is checked in the chat table under the
		// device's devID and not on screen.
		Waits.until("the polled notice in the database", () -> countIn(db, device.devID, notice) == 1);
		// Destroying this screen and building a new one from the same intent shows whether the
		// list is reloaded from the database.
		controller.pause().stop().destroy();

		ChatToChaKongEActivity again = Robolectric.buildActivity(ChatToChaKongEActivity.class, chat.getIntent()).setup().get();
		ListView list2 = again.findViewById(R.id.chattochakonge_lv);
		Waits.until("the notice after the restart", () -> ListRows.shows(list2, notice));
		// each polled message is stored once, however many polls came since
		assertEquals(1, countIn(db, device.devID, notice));
	}

	@Test
	public void factoryChatPollsAgainWhenItComesBack() {
		ActivityController<ChatToChaKongEActivity> controller = openFactoryChat();
		ChatToChaKongEActivity chat = controller.get();
		ListView list = chat.findViewById(R.id.chattochakonge_lv);
		// The screen is stopped before the desk gets a question, so only a poll made after the
		// screen comes back can bring the notice in.
		controller.pause().stop();
		// a poll already under way comes back first
		long settled = System.currentTimeMillis() + 1000;
		// The wait has no condition on the app; it only lets a full second pass so an in-flight
		// poll can finish before the desk changes.
		Waits.until("the polls under way", () -> System.currentTimeMillis() > settled);

		// the desk registers a question while the screen is away
		State state = StandIns.http().getState();
		synchronized (state) {
			// Desk.take registers 空调不制冷 for the logged-in user's id directly on the desk, as if it
			// had been asked while the screen was away.
			state.part(CustomerServiceModule.Desk.class).take(state, SoftApplication.softApplication.getUserInfo().user_id,
					"空调不制冷", new String[1], true);
		}
		// restart then resume brings the stopped screen back; the notice can only appear if
		// polling starts again.
		controller.restart().resume();
		AppDataBaseHelper db = AppDataBaseHelper.getInstance(chat);
		Waits.until("the notice polled after coming back",
				() -> countIn(db, device.devID, "待处理：设备「客厅空调」，问题：空调不制冷") == 1);
		controller.pause().stop().destroy();
	}

	/**
	 * Counts the messages stored for devID whose text contains text, using the same kundianqi key
	 * the saves in this class use; a count of 2 would mean a notice was stored twice.
	 */
	private static int countIn(AppDataBaseHelper helper, String devID, String text) {
		int n = 0;
		for (com.brameria.smartaircondition.chat.bean.ChatMsgEntity e : helper.getChatMsgEntityListFromDB(
				helper.getWritableDatabase(), devID, "kundianqi", 0)) {
			// Messages without text are skipped so contains is never called on null.
			if (e.getText() != null && e.getText().contains(text)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void factoryChatComingBackShowsTheNewestPageAndRefusesAnEmptyMessage() {
		AppDataBaseHelper helper = AppDataBaseHelper.getInstance(SoftApplication.softApplication);
		// 25 old messages are saved before the screen opens, more than the 20 rows the reloaded
		// list holds, so seeing "old 24" proves the newest page was loaded.
		for (int i = 0; i < 25; i++) {
			helper.saveChatRecordInfo(helper.getWritableDatabase(), device.devID, "kundianqi", "0", "2020-01-01 10:00:00",
					"", "old " + i, "1", "", String.valueOf(i), "");
		}
		ActivityController<ChatToChaKongEActivity> controller = openFactoryChat();
		ChatToChaKongEActivity chat = controller.get();
		ListView list = chat.findViewById(R.id.chattochakonge_lv);
		// An empty message is refused with the 发送信息不能为空 toast, and no empty row may appear in the
		// list.
		send(list, chat, "");
		assertEquals("发送信息不能为空", ShadowToast.getTextOfLatestToast());
		// pause then resume makes the screen come back and reload its page from the database.
		controller.pause().resume();

		// The reloaded list holds exactly 20 messages and still shows the desk's device-number
		// answer.
		Waits.until("the reloaded page", () -> ListRows.messages(list).size() == 20 && ListRows.shows(list, "已关联设备"));
		assertTrue(ListRows.messages(list).contains("old 24"));
		assertTrue(!ListRows.messages(list).contains(""));
		// its poll timer stops with the screen, not with the test
		controller.pause().stop().destroy();
	}

	@Test
	public void factoryServiceOpensDeviceSettingsAndFeedbackAndRefusesAnUnsetDevice() {
		FactoryService page = Robolectric.buildActivity(FactoryService.class).setup().get();
		ListView list = page.findViewById(R.id.listview);
		// 卧室插座 has no brand, so tapping its message icon starts nothing and shows 此品牌暂时未开通服务.
		ListRows.row(list, "卧室插座").findViewById(R.id.iv_msg).performClick();
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals("此品牌暂时未开通服务", ShadowToast.getTextOfLatestToast());

		ListRows.row(list, "客厅空调").findViewById(R.id.tv_setting).performClick();
		// The settings tap opens SetDeviceActivity and also records the device in the
		// application's getDeviceBeen, whose friendId must equal the devID.
		assertEquals(SetDeviceActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertEquals(device.devID, SoftApplication.softApplication.getDeviceBeen().friendId);

		page.findViewById(R.id.tv_common_comp).performClick();
		Intent feedback = shadowOf(page).getNextStartedActivity();
		assertEquals(FeedBack.class.getName(), feedback.getComponent().getClassName());
		// The feedback screen is built from the intent the page started, and its title must read
		// 在线反馈.
		FeedBack screen = Robolectric.buildActivity(FeedBack.class, feedback).setup().get();
		assertEquals("在线反馈", ((TextView) screen.findViewById(R.id.tv_common_title)).getText().toString());
	}
}
