/*
 * Robolectric test of the album screens. It first inserts pictures into the media store through
 * the application's ContentResolver. It then opens MimeAlbum, finds the folder rows by their text,
 * and checks the picture count on the Camera row. Clicking that row records a start of
 * MimeAlbumDetail. The test builds that screen from the recorded intent, pages its ViewPager, and
 * toggles the popup that the more button opens.
 */
package com.brameria.smartaircondition.mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.mime.activity.MimeAlbum;
import com.brameria.smartaircondition.mime.activity.MimeAlbumDetail;
import com.brameria.smartaircondition.testsupport.ListRows;
import com.galdarix.uhome.ukong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	/** The phone's picture folders are the albums; one opens the photos, which page with the title and open the more popup. */
	@Test
	public void albumsListAndOpenThePagedPhotos() {
		// two folders of the phone's media store (a folder is a picture's first path segment here)
		picture("Camera/a.jpg");
		picture("Screenshots/s.png");
		// Three pictures are inserted, two of them in Camera, so the Camera row must show a count
		// of 2 and Screenshots must still appear as its own row.
		picture("Camera/b.jpg");
		MimeAlbum album = Robolectric.buildActivity(MimeAlbum.class).setup().get();
		assertEquals("我的相册", ((TextView) album.findViewById(R.id.tv_common_title)).getText().toString());
		ListView list = (ListView) album.findViewById(R.id.listview);
		View camera = ListRows.row(list, "Camera");
		assertEquals("2", ((TextView) camera.findViewById(R.id.count)).getText().toString());
		assertNotNull(ListRows.row(list, "Screenshots"));
		// The item click is given the row view and its real list position, so the screen's
		// listener receives the folder that was clicked.
		list.performItemClick(camera, list.getPositionForView(camera), 0);
		Intent opened = shadowOf(album).getNextStartedActivity();
		assertEquals(MimeAlbumDetail.class.getName(), opened.getComponent().getClassName());

		MimeAlbumDetail detail = Robolectric.buildActivity(MimeAlbumDetail.class, opened).setup().get();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		assertEquals("10月7日 12:55", ((TextView) detail.findViewById(R.id.tv_common_title)).getText().toString());
		View more = detail.findViewById(R.id.iv_common_more);
		more.performClick();
		// The popup is read from the application's shadow, which records the most recent popup
		// window shown.
		PopupWindow popup = shadowOf(SoftApplication.softApplication).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertNotNull(popup.getContentView().findViewById(R.id.tv_mime_album));
		// A second click on the same button must hide the popup, which shows that the button
		// toggles it.
		more.performClick();
		assertFalse(popup.isShowing());
	}

	/** A picture in the phone's media store. */
	private static void picture(String path) {
		ContentValues values = new ContentValues();
		// The file name is taken after the last slash, so "Camera/a.jpg" gives "a.jpg" and a
		// relative path of "Camera/". A path with no slash gives lastIndexOf -1, so the whole
		// string becomes the name and the relative path is empty.
		values.put(MediaStore.Images.Media.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
		values.put(MediaStore.Images.Media.RELATIVE_PATH, path.substring(0, path.lastIndexOf('/') + 1));
		SoftApplication.softApplication.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
}
