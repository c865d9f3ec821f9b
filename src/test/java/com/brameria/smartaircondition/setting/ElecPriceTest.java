/*
 * Tests ElecPriceSetting, which open() starts with a city and an optional list of tariff steps. A
 * listed step is picked, or a price is typed in a dialog. On success the screen finishes with
 * RESULT_OK, returns "price" and "city", and stores the price under the city in the map that
 * CommonUtil.getPrice reads. Invalid typed text only brings a toast. A further test opens
 * SettingElecActivity from the home menu. tearDown drains the main looper after each test.
 */
package com.brameria.smartaircondition.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.newhome.activity.SettingElecActivity;
import com.brameria.smartaircondition.setting.activity.ElecPriceSetting;
import com.brameria.smartaircondition.setting.bean.ElecPrice;
import com.brameria.smartaircondition.testsupport.DeviceScreens;
import com.brameria.smartaircondition.util.CommonUtil;
import com.galdarix.uhome.ukong.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ElecPriceTest {

	@After
	public void tearDown() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The city's tariff steps in order, in yuan; the chosen one is stored and returned. */
	@Test
	public void chosenPriceOfTheCityIsStored() {
		// A default entry is seeded first, so the test can show that picking a city's price adds
		// to the stored map instead of replacing it.
		SharedPrefHelper.getInstance().savePriceInfo("{\"默认电价\":\"0.6\"}");
		// The steps are passed out of order, 2 before 1, yet the list shows order 1 first. Each
		// price string is read as cents: "52" shows as 0.52 and "62" as 0.62.
		ElecPriceSetting prices = open("杭州", step(2, "62"), step(1, "52"));
		ListView list = prices.findViewById(R.id.listview);
		// The screen is laid out so the ListView has child rows to read.
		DeviceScreens.layout(prices);
		assertEquals("0.52", ((TextView) list.getChildAt(0).findViewById(R.id.tv_left)).getText().toString());
		assertEquals("0.62", ((TextView) list.getChildAt(1).findViewById(R.id.tv_left)).getText().toString());
		// Picking row 1, order 2, returns and stores "0.62" for 杭州 and leaves the default entry at
		// "0.6".
		shadowOf(list).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(prices).getResultCode());
		assertEquals("0.62", shadowOf(prices).getResultIntent().getStringExtra("price"));
		assertEquals("杭州", shadowOf(prices).getResultIntent().getStringExtra("city"));
		HashMap<String, String> stored = CommonUtil.getPrice(SoftApplication.softApplication);
		assertEquals("0.62", stored.get("杭州"));
		assertEquals("0.6", stored.get("默认电价"));
		assertTrue(prices.isFinishing());
	}

	/** A typed price is stored as typed; text that is no number, or ends in a point, is refused. */
	@Test
	public void typedPriceIsStoredAndNoNumberRefused() {
		ElecPriceSetting prices = open("默认电价");
		prices.findViewById(R.id.tv_setting).performClick();
		Dialog typing = ShadowDialog.getLatestDialog();
		EditText price = typing.findViewById(R.id.et_price);
		// The texts "abc" (no number), "0.5.1" (two points) and "3." (ending in a point) must each
		// bring the format toast and leave the screen open. The idle lets the toast show.
		for (String wrong : new String[] { "abc", "0.5.1", "3." }) {
			price.setText(wrong);
			typing.findViewById(R.id.tv_yes).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("输入数据格式有误", ShadowToast.getTextOfLatestToast());
			assertFalse(prices.isFinishing());
		}
		// After the refusals the stored price map is still empty.
		assertTrue(CommonUtil.getPrice(SoftApplication.softApplication).isEmpty());
		// "0.485" is returned and stored exactly as typed, with three decimals and no rounding.
		price.setText("0.485");
		typing.findViewById(R.id.tv_yes).performClick();
		assertTrue(prices.isFinishing());
		assertEquals("0.485", shadowOf(prices).getResultIntent().getStringExtra("price"));
		assertEquals("0.485", CommonUtil.getPrice(SoftApplication.softApplication).get("默认电价"));
	}

	/** The price screen of the home menu opens under its title. */
	@Test
	public void priceScreenOpens() {
		SettingElecActivity screen = Robolectric.buildActivity(SettingElecActivity.class).setup().get();
		assertEquals("设置电价", ((TextView) screen.findViewById(R.id.tv_common_title)).getText().toString());
		screen.findViewById(R.id.tv_common_back).performClick();
		assertTrue(screen.isFinishing());
	}

	/** Opens the price screen as the settings open it, with the city and its tariff steps. */
	private static ElecPriceSetting open(String city, ElecPrice.SubElecPrice... steps) {
		Intent intent = new Intent(SoftApplication.softApplication, ElecPriceSetting.class).putExtra("city", city);
		if (steps.length > 0) {
			intent.putExtra("prices", new ArrayList<ElecPrice.SubElecPrice>(Arrays.asList(steps)));
		}
		return Robolectric.buildActivity(ElecPriceSetting.class, intent).setup().get();
	}

	/**
	 * Builds one tariff step with its order and its price string in cents.
	 */
	private static ElecPrice.SubElecPrice step(int order, String cents) {
		ElecPrice.SubElecPrice step = new ElecPrice.SubElecPrice();
		step.order = order;
		step.price = cents;
		return step;
	}
}
