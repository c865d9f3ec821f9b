package com.brameria.smartaircondition.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity2.ModelActivity;
import com.brameria.smartaircondition.chat.activity2.SetTimeActivity;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.login.bean.FamilyInfoDevice;
import com.galdarix.uhome.ukong.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.PowerUse;
import standin.State;

/** A logged-in user's devices, opened as home and the device screen open them. */
public final class DeviceScreens {

	private DeviceScreens() {
	}

	/** A new user whose family holds the devices ({name, bigType, devType}), logged in; the devices. */
	public static List<State.Device> logInWith(String[]... devices) {
		String account = Accounts.newAccount();
		String userId = Accounts.register(account, "abc123");
		List<State.Device> result = new ArrayList<State.Device>();
		for (String[] device : devices) {
			result.add(Accounts.addFamilyDevice(userId, device[0], device[1], device[2]));
		}
		Accounts.logIn(account, "abc123");
		return result;
	}

	/**
	 * What the app holds once home (HomeListFragment) opened the device's screen
	 * (ChatDeviceActivity): the device stored as a contact, its kind, the device timings act on.
	 */
	public static FriendInfo open(State.Device device) {
		SoftApplication app = SoftApplication.softApplication;
		AppDataBaseHelper helper = AppDataBaseHelper.getInstance(app);
		SQLiteDatabase db = helper.getWritableDatabase();
		FamilyInfoDevice stored = helper.getOneFamilyInfoDevices(db, null, SharedPrefHelper.getInstance().getUserId(),
				device.devID);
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
		helper.saveFriendInfo(db, friend, app.getOpenFireUid());
		app.setDevicetype_jump("KGHW".equals(friend.bigType) ? "2" : "1");
		app.setDeviceBeen(friend);
		app.setModelactivity_devID(friend.friendId);
		return friend;
	}

	/** The device was on for hours from 1 a.m. of the day offset days from today (-1 yesterday). */
	public static void recordUse(State.Device device, int offset, int hours) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		c.set(Calendar.HOUR_OF_DAY, 1);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		State state = StandIns.http().getState();
		synchronized (state) {
			state.part(PowerUse.class).addUse(device.devID, c.getTimeInMillis(), c.getTimeInMillis() + hours * 3600000L);
		}
	}

	/** Lays the activity's window out on a phone-sized screen, so that its lists make their rows. */
	public static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
	}

	/** The text that the screen's view id shows. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of the view id in the row of a laid-out list. */
	public static String rowText(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** Adds a timing from the timings tab through the timing screen that fill fills. */
	public static void addTiming(ModelActivity model, Consumer<SetTimeActivity> fill) {
		// the add button takes no second tap within 0.8 s
		try {
			Thread.sleep(850);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		model.findViewById(R.id.modelxml_add).performClick();
		Intent intent = shadowOf(model).getNextStartedActivity();
		ActivityController<SetTimeActivity> controller = Robolectric.buildActivity(SetTimeActivity.class, intent).setup();
		SetTimeActivity setTime = controller.get();
		fill.accept(setTime);
		setTime.findViewById(R.id.main_title_back_linear3).performClick();
		shadowOf(model).receiveResult(intent, shadowOf(setTime).getResultCode(), shadowOf(setTime).getResultIntent());
		// the finished screen goes away, as it does on the phone
		controller.pause().stop().destroy();
		layout(model);
	}
}
