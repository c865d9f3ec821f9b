package com.brameria.smartaircondition.guide;

import static org.junit.Assert.assertNotNull;

import android.database.Cursor;

import com.brameria.smartaircondition.action.database.ActionDatabaseHelper;
import com.brameria.smartaircondition.action.database.TableAction;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.galdarix.uhome.ukong.R;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older first guide page: the guide's Wi-Fi step, its start recorded for the action upload. */
@RunWith(RobolectricTestRunner.class)
public class TestGuide1Test {

	@Before
	public void setUp() {
		StandIns.pointAppAtStandIns();
	}

	@Test
	public void guidePageShowsAndIsRecorded() {
		TestGuide1 guide = Robolectric.buildActivity(TestGuide1.class).setup().get();
		assertNotNull(guide.findViewById(R.id.guide_button_2));
		// The query runs inside the wait's check, and try-with-resources closes each cursor before
		// the next check. Any row whose page action is "TestGuide1" and whose status is "onStart"
		// counts.
		Waits.until("the page start recorded", () -> {
			try (Cursor c = ActionDatabaseHelper.getInstance(SoftApplication.softApplication).getReadableDatabase()
					.query(TableAction.ACTION_TABLE_NAME, null, TableAction.PAGE_ACTION + "=? and "
							+ TableAction.PAGE_STATUES + "=?", new String[] { "TestGuide1", "onStart" }, null, null, null)) {
				return c.getCount() > 0;
			}
		});
	}
}
