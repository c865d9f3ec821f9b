package com.brameria.smartaircondition.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brameria.smartaircondition.chat.activity.ChatDeviceActivity;
import com.brameria.smartaircondition.chat.bean.ChatMsgEntity;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.newhome.activity.HomeFragmentActivity;
import com.brameria.smartaircondition.newhome.fragment.HomeListFragment;
import com.galdarix.uhome.ukong.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import standin.State;

/**
 * The device chat for tests: a user logged in through the login screen, whose family holds
 * devices, on the home screen the login opens; a device's chat opened by tapping it in home's
 * list.
 */
public final class DeviceChats {

	private static HomeFragmentActivity home;

	private DeviceChats() {
	}

	/**
	 * Registers a user, gives the user's family the devices ({name, big type, type} each), logs in
	 * through the login screen and opens home; returns the devices on the HTTP stand-in.
	 */
	public static List<State.Device> userWithDevices(String[]... devices) {
		String account = Accounts.newAccount();
		String userId = Accounts.register(account, "abc123");
		List<State.Device> added = new ArrayList<State.Device>();
		for (String[] device : devices) {
			added.add(Accounts.addFamilyDevice(userId, device[0], device[1], device[2]));
		}
		Intent next = Accounts.logIn(account, "abc123");
		AppServices.run();
		home = Robolectric.buildActivity(HomeFragmentActivity.class, next).setup().get();
		return added;
	}

	/** Ends the app's services, then the session (Accounts.endSession). */
	public static void endSession() {
		AppServices.stop();
		Accounts.endSession();
	}

	/** Taps the device in home's list and opens the device chat that the tap starts. */
	public static ChatDeviceActivity open(State.Device device) {
		HomeListFragment tab = (HomeListFragment) home.getSupportFragmentManager().findFragmentByTag("HomeListFragment");
		ListView list = (ListView) tab.getView().findViewById(R.id.home_talk_listview);
		Waits.until("the device on home's list", () -> row(tab, device) >= 0);
		int position = row(tab, device) + list.getHeaderViewsCount();
		// taps closer together than the app takes are dropped: tap until one starts the chat
		Intent[] started = new Intent[1];
		Waits.until("the device chat started", () -> {
			list.performItemClick(null, position, position);
			started[0] = shadowOf(home).getNextStartedActivity();
			return started[0] != null;
		});
		return Robolectric.buildActivity(ChatDeviceActivity.class, started[0]).setup().get();
	}

	private static int row(HomeListFragment tab, State.Device device) {
		for (int i = 0; tab.getAdapter() != null && i < tab.getAdapter().getCount(); i++) {
			if (device.devID.equals(((FriendInfo) tab.getAdapter().getItem(i)).friendId)) {
				return i;
			}
		}
		return -1;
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
