/*
 * Tests AboutUs and FunctionInfo against the HTTP server whose State the tests edit. Before each
 * test the app is pointed at that server. A release for VENDOR is published through
 * AppDownloadModule.publish when needed, and tearDown removes it under the State lock. A newer
 * release leads from the check to an offer dialog, a download into the app's cache and an
 * installer intent. No release, or one no newer than the app, only answers with a toast.
 */
package com.brameria.smartaircondition.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brameria.smartaircondition.setting.activity.AboutUs;
import com.brameria.smartaircondition.setting.activity.FunctionInfo;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.galdarix.uhome.ukong.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AppDownloadModule;
import standin.State;

/** About and help: the version, the version check with the download it offers, the help entries. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	/** the vendor of assets/AppConfig.json */
	private static final String VENDOR = "standard";

	@Before
	public void setUp() {
		StandIns.pointAppAtStandIns();
	}

	@After
	public void tearDown() {
		// other tests' version checks must find no release
		State state = StandIns.http().getState();
		// The release map belongs to the shared State object, so it is changed under its lock.
		synchronized (state) {
			state.releases.remove(VENDOR);
		}
	}

	@Test
	public void aboutShowsVersionChecksAndDownloadsTheNewApp() throws Exception {
		// External storage is marked mounted before the download is offered.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The APK body is a short known byte string, so the downloaded file can be compared with
		// it byte for byte.
		byte[] apk = "the app, version 2".getBytes(StandardCharsets.UTF_8);
		// Version 2 is above the app's "1.0" asserted next, so the check must offer it with its
		// notes.
		AppDownloadModule.publish(StandIns.http().getState(), StandIns.http().getBaseUrl(), VENDOR, 2, "修复了一些问题",
				"app-2.apk", apk);
		AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
		assertEquals("U控:1.0", ((TextView) about.findViewById(R.id.tv_version_current)).getText().toString());

		about.findViewById(R.id.ll_check_version).performClick();
		// The wait looks for a dialog that holds the confirm button, not just any dialog.
		Waits.until("the upgrade offer", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_upgrade_confirm) != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("修复了一些问题", ((TextView) offer.findViewById(R.id.tv_show_update)).getText().toString());
		offer.findViewById(R.id.btn_upgrade_confirm).performClick();

		// peek leaves the intent queued, so the get on the next line still returns it.
		Waits.until("the installer", () -> shadowOf(about).peekNextStartedActivity() != null);
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// the app's own cache holds it, and its provider hands it on
		File downloaded = new File(about.getCacheDir(), "chakonger/apk/temp.apk");
		assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
		// The data must be the FileProvider URI for this file under the app's authority.
		assertEquals(FileProvider.getUriForFile(about, "com.galdarix.uhome.ukong.fileprovider", downloaded),
				install.getData());
	}

	@Test
	public void noNewerReleaseIsTheNewestVersion() {
		AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
		// no release at all (A5B2), then one no newer than the app
		about.findViewById(R.id.ll_check_version).performClick();
		Waits.until("the answer", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// Resetting the toasts keeps the second wait from passing on the first answer.
		ShadowToast.reset();
		AppDownloadModule.publish(StandIns.http().getState(), StandIns.http().getBaseUrl(), VENDOR, 1, "", "app-1.apk",
				new byte[1]);
		about.findViewById(R.id.ll_check_version).performClick();
		Waits.until("the answer", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// Neither answer may start an activity.
		assertEquals(null, shadowOf(about).getNextStartedActivity());
	}

	@Test
	public void helpListsTheEntriesAndOpensOne() {
		AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
		about.findViewById(R.id.ll_function_info).performClick();
		Intent next = shadowOf(about).getNextStartedActivity();
		assertEquals(FunctionInfo.class.getName(), next.getComponent().getClassName());

		FunctionInfo help = Robolectric.buildActivity(FunctionInfo.class, next).setup().get();
		ExpandableListView list = help.findViewById(R.id.expanble_listview01);
		// The list has seven groups. With none expanded, row 3 is group 3, and once it expands,
		// its child takes row 4.
		assertEquals(7, list.getExpandableListAdapter().getGroupCount());
		View group = list.getChildAt(3);
		assertEquals("添加设备", ((TextView) group).getText().toString());
		list.performItemClick(group, 3, list.getItemIdAtPosition(3));
		assertTrue(list.isGroupExpanded(3));
		Waits.until("the entry's text", () -> list.getChildCount() > 4
				&& "点击“+”图标，可以添加U控设备。".equals(((TextView) list.getChildAt(4)).getText().toString()));
	}
}
