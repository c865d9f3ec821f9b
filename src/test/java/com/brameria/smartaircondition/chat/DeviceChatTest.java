package com.brameria.smartaircondition.chat;

import static com.brameria.smartaircondition.testsupport.DeviceChats.clickAndHear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;

import com.brameria.smartaircondition.chat.activity.ChatDeviceActivity;
import com.brameria.smartaircondition.chat.bean.ChatMsgEntity;
import com.brameria.smartaircondition.testsupport.DeviceChats;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.galdarix.uhome.ukong.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DevicePlay;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class DeviceChatTest {

	@Before
	public void setUp() {
		StandIns.pointAppAtStandIns();
	}

	@After
	public void tearDown() {
		DeviceChats.endSession();
	}

	/** Typed words and a device face reach the air conditioner; its answers show in the chat. */
	@Test
	public void commandByChat() {
		State.Device air = DeviceChats.userWithDevices(new String[] { "客厅空调", "KGHW", "空调" }).get(0);
		ChatDeviceActivity screen = DeviceChats.open(air);
		say(screen, "制冷26度", "已开机：制冷 26℃");
		synchronized (StandIns.http().getState()) {
			assertEquals("110A00", air.lastInst.getString("inst"));
		}
		List<ChatMsgEntity> lines = DeviceChats.lines(screen);
		assertFalse(lines.get(lines.size() - 2).isComMsg());
		assertEquals("制冷26度", lines.get(lines.size() - 2).getText());

		screen.findViewById(R.id.ll_face).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView faces = (GridView) ((ViewPager) screen.findViewById(R.id.vp_contains)).getChildAt(0);
		// the second face is "[关]"
		int before = lines.size();
		faces.performItemClick(faces.getAdapter().getView(1, null, faces), 1, 1);
		DeviceChats.waitForLine(screen, before, "已关机");
		synchronized (StandIns.http().getState()) {
			assertEquals(DevicePlay.OFF, air.DevStatus);
		}
		say(screen, "你好", "抱歉，没听懂“你好”");
	}

	/** An order the device does not take, and any order to a device that lost its power. */
	@Test
	public void failedAndOfflineCommands() {
		State.Device air = DeviceChats.userWithDevices(new String[] { "客厅空调", "KGHW", "空调" }).get(0);
		ChatDeviceActivity screen = DeviceChats.open(air);
		say(screen, "&6-12345X", "发送失败：指令无效：12345X");
		DevicePlay.deviceSide(StandIns.http().getState(), air, DevicePlay.OFFLINE);
		clickAndHear(screen, screen.findViewById(R.id.chatdevice_onoff_linear), "发送失败：设备不在线");
		say(screen, "开", "发送失败：设备不在线");
		synchronized (StandIns.http().getState()) {
			// nothing ran
			assertNull(air.lastInst.getString("inst"));
			assertFalse(DevicePlay.isOn(air));
		}
	}

	/** "&G-n" runs the device's preset mode n; a number it has no preset for is refused. */
	@Test
	public void presetModes() {
		State.Device air = DeviceChats.userWithDevices(new String[] { "客厅空调", "KGHW", "空调" }).get(0);
		ChatDeviceActivity screen = DeviceChats.open(air);
		say(screen, "&G-2", "指令发送成功");
		synchronized (StandIns.http().getState()) {
			// heating 22℃
			assertEquals("120600", air.lastInst.getString("inst"));
		}
		say(screen, "&G-9", "发送失败：");
		List<ChatMsgEntity> lines = DeviceChats.lines(screen);
		assertTrue(lines.get(lines.size() - 1).getText().contains("没有预设模式9"));
		synchronized (StandIns.http().getState()) {
			assertEquals("120600", air.lastInst.getString("inst"));
		}
	}

	/** "&G" without a mode number sends nothing; the chat keeps the line and goes on. */
	@Test
	public void presetWithoutNumber() {
		State.Device air = DeviceChats.userWithDevices(new String[] { "客厅空调", "KGHW", "空调" }).get(0);
		ChatDeviceActivity screen = DeviceChats.open(air);
		((EditText) screen.findViewById(R.id.et_sendmessage)).setText("&G");
		screen.findViewById(R.id.btn_send).performClick();
		List<ChatMsgEntity> lines = DeviceChats.lines(screen);
		assertEquals("&G", lines.get(lines.size() - 1).getText());
		say(screen, "&G-2", "指令发送成功");
	}

	/** Types the words in the chat's box and sends them; waits for the device's answer. */
	private static void say(ChatDeviceActivity screen, String words, String answer) {
		((EditText) screen.findViewById(R.id.et_sendmessage)).setText(words);
		clickAndHear(screen, screen.findViewById(R.id.btn_send), answer);
	}
}
