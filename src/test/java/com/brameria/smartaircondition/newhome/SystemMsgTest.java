/*
 * Drives the system-message flow on Robolectric, from a push into the SystemMessageModule inbox on
 * the HTTP server's shared State to what the app shows. Pushed messages are saved per account in
 * the app database and light the unread dot on home. They then list in SystemMsgActivity, and a
 * row opens WebActivity with its link. Other tests drive WebActivity by firing its WebView
 * callbacks by hand, check which screen the system notice opens once a health report follows, and
 * follow TopWindowService's floating log window through home's lifecycle. The last test checks
 * that device pushes and health reports never reach the message store.
 */
package com.brameria.smartaircondition.newhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.chat.bean.BoxinItem;
import com.brameria.smartaircondition.newhome.activity.HomeFragmentActivity;
import com.brameria.smartaircondition.newhome.activity.SystemMsgActivity;
import com.brameria.smartaircondition.newhome.activity.WebActivity;
import com.brameria.smartaircondition.newhome.database.SystemMsgBean;
import com.brameria.smartaircondition.newhome.database.SystemMsgDao;
import com.brameria.smartaircondition.newhome.fragment.HomeTalkFragment;
import com.brameria.smartaircondition.service.ChatService;
import com.brameria.smartaircondition.service.TopWindowService;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.AppServices;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.brameria.smartaircondition.util.LogUtil;
import com.galdarix.uhome.ukong.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.State;
import standin.SystemMessageModule;
import standin.WebPageModule;

@RunWith(RobolectricTestRunner.class)
public class SystemMsgTest {

	/**
	 * Runs after each test, and the order matters: the main looper is drained first, so queued
	 * work runs while app services and the account session still exist. AppServices.stop and
	 * Accounts.endSession come only after that.
	 */
	@After
	public void tearDown() {
		// runs what the screens left queued, such as re-enabling the click debouncer all screens share
		shadowOf(Looper.getMainLooper()).idle();
		AppServices.stop();
		Accounts.endSession();
	}

	/**
	 * Reads all stored system messages of the account straight from the app database, passing "0"
	 * as the last argument to SystemMsgDao.getAll. Tests poll it to see when pushes have been
	 * saved and when their status has turned "1".
	 */
	private static List<SystemMsgBean> stored(String account) {
		return SystemMsgDao.getAll(AppDataBaseHelper.getInstance(SoftApplication.softApplication).getWritableDatabase(), account, "0");
	}

	/**
	 * Publishes a page with the given name and title and a fixed body on the server's
	 * WebPageModule.Pages part, and returns the URL it is served at. Callers make the name unique
	 * with the account or System.nanoTime().
	 */
	private static String publish(String name, String title) {
		return StandIns.http().getState().part(WebPageModule.Pages.class).publish(StandIns.http(), name, title, "今晚八点起停电两小时");
	}

	@Test
	public void systemMessagesAreStoredListedAndOpenTheirLink() throws Exception {
		String account = Accounts.newAccount();
		HomeTest.userWithDevice(account, "客厅空调");
		HomeFragmentActivity home = HomeTest.logInHome(account);
		State state = StandIns.http().getState();
		SystemMessageModule.Inbox inbox = state.part(SystemMessageModule.Inbox.class);
		String url = publish("notice-" + account, "停电通知");
		// The first message has no link and the second carries the published URL. The list later
		// shows the second at position 0, so the newest sits on top.
		inbox.push(state, account, SystemMessageModule.TYPE_SYSTEM, "欢迎使用", null, null, null);
		inbox.push(state, account, SystemMessageModule.TYPE_SYSTEM, "停电通知", url, null, null);
		// Pushes reach the app asynchronously, so the test polls the database until both are saved
		// and then polls for the unread dot on home.
		Waits.until("the messages stored", () -> stored(account).size() == 2);
		Waits.until("the unread dot", () -> home.findViewById(R.id.iv_mime_dot).getVisibility() == View.VISIBLE);

		// rl_mime switches home to the part holding ll_item, whose click asks for the messages
		// screen. The shadow only records the started intent, so the test builds SystemMsgActivity
		// from it itself, with the extras home sent.
		home.findViewById(R.id.rl_mime).performClick();
		Thread.sleep(900); // a list row opens a screen once per 0.8 s
		home.findViewById(R.id.ll_item).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		SystemMsgActivity messages = Robolectric.buildActivity(SystemMsgActivity.class, open).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.listview);
		assertEquals(2, list.getCount());
		assertEquals("停电通知", ((SystemMsgBean) list.getItemAtPosition(0)).getContent());
		// Clicking the row with the link must start WebActivity with that URL in EXTRA_URL. The
		// last wait polls until every stored message of the account has status "1".
		shadowOf(list).performItemClick(0);
		Intent web = shadowOf(messages).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(url, web.getStringExtra(WebActivity.EXTRA_URL));
		Waits.until("the messages read", () -> stored(account).stream().allMatch(m -> "1".equals(m.getStatus())));
	}

	@Test
	public void webActivityShowsThePageServedHere() throws Exception {
		// nanoTime keeps the page name unique when there is no account to add.
		String url = publish("page-" + System.nanoTime(), "用电小常识");
		Intent intent = new Intent(SoftApplication.softApplication, WebActivity.class).putExtra(WebActivity.EXTRA_URL, url);
		WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		WebView view = (WebView) activity.findViewById(R.id.webview);
		// setup makes the activity load the URL, which the WebView shadow records as the last
		// loaded URL.
		assertEquals(url, shadowOf(view).getLastLoadedUrl());

		// Robolectric's WebView loads nothing: the test fetches the page and reports it as the engine would
		String page;
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The title is cut out between the tags. For "<title>用电小常识</title>", indexOf("<title>") +
		// 7 skips the seven characters of the opening tag, and the substring ends where "</title>"
		// begins. If either tag were missing, indexOf would return -1 and substring would throw.
		String title = page.substring(page.indexOf("<title>") + 7, page.indexOf("</title>"));
		assertTrue(page.contains("今晚八点起停电两小时"));
		// The callbacks are fired in the engine's order: started, title, finished. The screen is
		// checked after each one: progress bar visible, title copied into tv_common_title,
		// progress bar gone.
		shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progressbar).getVisibility());
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
		assertEquals("用电小常识", HomeTest.text(activity.getWindow().getDecorView(), R.id.tv_common_title));
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
		// The back view of the common title bar must finish the screen.
		activity.findViewById(R.id.tv_common_back).performClick();
		assertTrue(activity.isFinishing());
	}

	/** A health report coming after a system message leaves the system message's notice opening the messages. */
	@Test
	public void systemNoticeStillOpensTheMessagesAfterAHealthReport() throws Exception {
		String account = Accounts.newAccount();
		HomeTest.userWithDevice(account, "客厅空调");
		HomeTest.logInHome(account);
		SoftApplication app = SoftApplication.softApplication;
		// The ActivityManager shadow is given a single running task with HomeFragmentActivity on
		// top, so the app sees home in front when it asks for running tasks.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, HomeFragmentActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		State state = StandIns.http().getState();
		SystemMessageModule.Inbox inbox = state.part(SystemMessageModule.Inbox.class);
		inbox.push(state, account, SystemMessageModule.TYPE_SYSTEM, "欢迎使用", null, null, null);
		// The test waits for each notice in turn, so the health report is surely the later of the
		// two. The two use separate ids, SYSTEM_NOTIFY_ID and SYSTEM_HEALTH_ID.
		Waits.until("the system notice", () -> shadowOf(notifications).getNotification(ChatService.SYSTEM_NOTIFY_ID) != null);
		inbox.push(state, account, SystemMessageModule.TYPE_HEALTH_REPORT, "本周家电运行良好", publish("report-" + account, "体检报告"), null, null);
		Waits.until("the report notice", () -> shadowOf(notifications).getNotification(ChatService.SYSTEM_HEALTH_ID) != null);

		// Clearing the recorded starts first makes the next recorded start the one the system
		// notice's PendingIntent triggers. The idle lets that start run on the main looper.
		shadowOf(app).clearNextStartedActivities();
		shadowOf(notifications).getNotification(ChatService.SYSTEM_NOTIFY_ID).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SystemMsgActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** The window of the floating log among those the window manager shows, or null. */
	private static View logWindow() {
		WindowManager windows = (WindowManager) SoftApplication.softApplication.getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
			if (view.findViewById(R.id.tv_show_update) != null) {
				return view;
			}
		}
		return null;
	}

	@Test
	public void floatingWindowShowsTheLogUntilHomeCloses() {
		String account = Accounts.newAccount();
		HomeTest.userWithDevice(account, "客厅空调");
		// openHome returns the controller, not just the activity, so the test can later take home
		// through pause, stop and destroy.
		ActivityController<HomeFragmentActivity> controller = HomeTest.openHome(account);
		HomeFragmentActivity home = controller.get();
		// the intent the device chat sends on "**log"
		home.startService(new Intent(home.getApplicationContext(), TopWindowService.class));
		// The shadow only records started services. The test therefore takes the last recorded
		// intent, checks it names TopWindowService, and builds the service from it itself, with
		// flags 0 and start id 1.
		List<Intent> services = shadowOf(SoftApplication.softApplication).getAllStartedServices();
		Intent started = services.get(services.size() - 1);
		assertEquals(TopWindowService.class.getName(), started.getComponent().getClassName());
		ServiceController<TopWindowService> service = Robolectric.buildService(TopWindowService.class, started).create().startCommand(0, 1);

		View window = logWindow();
		TextView log = (TextView) window.findViewById(R.id.tv_show_update);
		// The window's text starts with its opening line. A line given to LogUtil.log is then
		// polled for in the same TextView.
		assertTrue(log.getText().toString().startsWith("开启日志显示模式"));
		LogUtil.log("家庭查询完成");
		Waits.until("the log line", () -> log.getText().toString().contains("家庭查询完成"));
		// The cancel button must remove the window, so logWindow finds nothing afterwards.
		window.findViewById(R.id.btn_upgrade_cancel).performClick();
		assertNull(logWindow());

		// Destroying home must clear isNeedLogShow and stop TopWindowService. Other services may
		// be stopped too, so the loop skips stopped intents until one names TopWindowService or
		// the queue runs out, which leaves null and fails the assertion.
		controller.pause().stop().destroy();
		assertFalse(SharedPrefHelper.getInstance().isNeedLogShow());
		Intent stopped = shadowOf(SoftApplication.softApplication).getNextStoppedService();
		while (stopped != null && !TopWindowService.class.getName().equals(stopped.getComponent().getClassName())) {
			stopped = shadowOf(SoftApplication.softApplication).getNextStoppedService();
		}
		assertNotNull("home stops the floating window", stopped);
		service.destroy();
	}

	@Test
	public void devicePushesAndHealthReportsGoWhereTheyBelongNotToSystemMessages() {
		String account = Accounts.newAccount();
		State.Device device = HomeTest.userWithDevice(account, "客厅空调");
		HomeFragmentActivity home = HomeTest.logInHome(account);
		// rl_list opens the device list. Waiting for "A003" confirms the list shows the device's
		// first status before the push changes it.
		home.findViewById(R.id.rl_list).performClick();
		Waits.until("the device listed", () -> "A003".equals(HomeTest.listTab(home).getAdapter().getDeviceStatues(device.devID)));
		State state = StandIns.http().getState();
		SystemMessageModule.Inbox inbox = state.part(SystemMessageModule.Inbox.class);
		// The device's status is changed under the lock of the shared State object before the
		// status push is sent.
		synchronized (state) {
			device.DevStatus = "A002";
		}
		// Three pushes follow: the device status, a system message tied to device.devID, and a
		// health report with a page link.
		inbox.pushDeviceStatus(state, account, device.devID);
		inbox.push(state, account, SystemMessageModule.TYPE_SYSTEM, "空调滤网该清洗了", null, device.devID, null);
		inbox.push(state, account, SystemMessageModule.TYPE_HEALTH_REPORT, "本周家电运行良好", publish("report-" + account, "体检报告"), null, null);

		// Each push must land in its own place: the status in the list adapter, the report as the
		// iv_power_dot, the device message as the single conversation in HomeTalkFragment. Nothing
		// may be stored as a system message, and iv_mime_dot stays INVISIBLE.
		Waits.until("the status shown", () -> "A002".equals(HomeTest.listTab(home).getAdapter().getDeviceStatues(device.devID)));
		Waits.until("the report's dot", () -> home.findViewById(R.id.iv_power_dot).getVisibility() == View.VISIBLE);
		HomeTalkFragment talk = (HomeTalkFragment) home.getSupportFragmentManager().findFragmentByTag("HomeTalkFragment");
		Waits.until("the device's message", () -> talk.getAdapter() != null && talk.getAdapter().getCount() == 1
				&& "空调滤网该清洗了".equals(((BoxinItem) talk.getAdapter().getItem(0)).lastMsg));
		assertTrue(stored(account).isEmpty());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.iv_mime_dot).getVisibility());
	}
}
