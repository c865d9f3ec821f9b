package com.brameria.smartaircondition.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity.ChatDeviceActivity;
import com.brameria.smartaircondition.chat.bean.ChatMsgEntity;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.login.bean.FamilyInfoDevice;
import com.brameria.smartaircondition.service.util.ChatServiceHandler;
import com.galdarix.uhome.ukong.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import standin.State;

/**
 * The device screens for tests: a user logged in through the login screen whose family holds
 * devices, and the device chat opened with the intent the home list sends for a tapped device.
 */
public final class DeviceChats {

	private DeviceChats() {
	}

	/**
	 * Registers a user, gives the user's family the devices ({name, big type, type} each) and logs
	 * in through the login screen; returns the devices on the HTTP stand-in.
	 */
	public static List<State.Device> userWithDevices(String[]... devices) {
		String account = Accounts.newAccount();
		String userId = Accounts.register(account, "abc123");
		List<State.Device> added = new ArrayList<State.Device>();
		for (String[] device : devices) {
			added.add(Accounts.addFamilyDevice(userId, device[0], device[1], device[2]));
		}
		AppServices.run();
		Accounts.logIn(account, "abc123");
		// the home screen the login opens stores the login (HomeFragmentActivity.onCreate), which the
		// chat service's poll for pushes requires; home's screens are another issue's
		SharedPrefHelper.getInstance().setLogin(true);
		// the Application bound the chat service before its binder was handed over: the app binds
		// again where it finds none
		ChatServiceHandler.getInstance().getBinder();
		shadowOf(Looper.getMainLooper()).idle();
		return added;
	}

	/**
	 * Opens the device's chat as the home list does for a tapped device: the device as the app
	 * stored it from the family query, the panel kind ("2" air conditioner, "1" the others) and
	 * the device kept on the application.
	 */
	public static ChatDeviceActivity open(State.Device device) {
		SoftApplication app = SoftApplication.softApplication;
		AppDataBaseHelper tables = AppDataBaseHelper.getInstance(app);
		FamilyInfoDevice stored = tables.getOneFamilyInfoDevices(tables.getWritableDatabase(), null,
				app.getUserInfo().user_id, device.devID);
		FriendInfo friend = new FriendInfo();
		friend.type = FriendInfo.FRIEND_TYPE_DEVICE;
		friend.name = stored.devName;
		friend.nickname = stored.devName;
		friend.friendId = stored.devID;
		friend.brand = stored.brand;
		friend.mood = "1101";
		friend.devStatusID = stored.DevStatus;
		friend.bigType = stored.bigType;
		friend.devType = stored.devType;
		friend.lastInst = stored.lastInst.inst;
		app.setDevicetype_jump("KGHW".equals(friend.bigType) ? "2" : "1");
		app.setDeviceBeen(friend);
		Intent intent = new Intent(app, ChatDeviceActivity.class);
		intent.putExtra("FriendInfo", friend);
		return Robolectric.buildActivity(ChatDeviceActivity.class, intent).setup().get();
	}

	/** Clicks a view and waits until the chat shows a device line starting with answer. */
	public static void clickAndHear(ChatDeviceActivity screen, View view, String answer) {
		int before = lines(screen).size();
		view.performClick();
		waitForLine(screen, before, answer);
	}

	/** Waits until a device line after the first `after` lines starts with answer. */
	public static void waitForLine(final ChatDeviceActivity screen, final int after, final String answer) {
		Waits.until("the device's answer " + answer, () -> {
			List<ChatMsgEntity> lines = lines(screen);
			for (int i = after; i < lines.size(); i++) {
				if (lines.get(i).isComMsg() && lines.get(i).getText().startsWith(answer)) {
					return true;
				}
			}
			return false;
		}, 30000);
	}

	/** The lines the device chat lists. */
	public static List<ChatMsgEntity> lines(ChatDeviceActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		List<ChatMsgEntity> lines = new ArrayList<ChatMsgEntity>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			lines.add((ChatMsgEntity) list.getAdapter().getItem(i));
		}
		return lines;
	}
}
