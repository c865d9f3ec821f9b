/*
 * Shows a letter-indexed contact list, built here from nine fixed sample contacts, above a
 * horizontal album strip. fillData builds and sorts the contacts. cacuChart then fills
 * alphaIndexer and sections, which link each group's label to the list position of the group's
 * first row. Touching a letter scrolls to that position and flashes the label in a 100dp overlay
 * window, which a delayed Runnable hides again. When the screen is launched with isFromHome, an
 * extra header row shifts every position by one, and tapping that row opens ChatAddGroup.
 */
package com.galdarix.uhome.ukong.friend.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.friend.adapter.ChatAddFriendAdapter;
import com.galdarix.uhome.ukong.friend.adapter.FriendAlbumAdapter;
import com.galdarix.uhome.ukong.home.bean.ContactModel;
import com.galdarix.uhome.ukong.home.sort.MyLetterListView;
import com.galdarix.uhome.ukong.home.sort.SortByFirstChart;
import com.galdarix.uhome.ukong.util.DensityUtil;
import com.galdarix.uhome.ukong.util.LogUtil;
import com.galdarix.uhome.ukong.widget.HorizontalListView;
import com.galdarix.uhome.ukong.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatAddFriend extends BaseActivity implements AdapterView.OnItemClickListener {
	// friend_album
	private HorizontalListView mHorizontalListView;
	// home_contac_#list
	private MyLetterListView letterListView;
	private XListView conListView;
	/**
	 * Maps a sortChar label, plus "↑" when isFromHome, to the list position of the first row
	 * carrying it; letters with no contacts get no entry, so touching them does nothing.
	 */
	private HashMap<String, Integer> alphaIndexer;

	private Handler handler;
	private OverlayThread overlayThread;
	private TextView overlay;
	/**
	 * Indexed by list position; it holds a label only where a group starts, and the other slots
	 * stay null.
	 */
	private String[] sections;
	private boolean isFromHome;

	private List<ContactModel> friList;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_chat_add);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// Must be set before initView runs, because initView reads isFromHome to decide whether to
		// add the header row; a missing extra counts as false.
		isFromHome = getIntent().getBooleanExtra("isFromHome", false);
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);

		mHorizontalListView = (HorizontalListView) findViewById(R.id.horizontallistview);
		letterListView = (MyLetterListView) findViewById(R.id.letter_listview);
		conListView = (XListView) findViewById(R.id.home_sec3_listview);

		if (isFromHome) {
			// The header reuses the contact row layout with its image hidden and a fixed label,
			// and becomes the row at position 1 that onItemClick checks.
			View header = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_home_contact_header, null);
			header.findViewById(R.id.iv_header).setVisibility(View.GONE);
			((TextView) header.findViewById(R.id.tv_name)).setText("选择一个群");
			conListView.addHeaderView(header);
		}

		conListView.setOnItemClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		FriendAlbumAdapter mAdapter = new FriendAlbumAdapter(getApplicationContext());
		mHorizontalListView.setAdapter(mAdapter);

		// 联系人
		fillData();

		conListView.setPullLoadEnable(false);
		conListView.setPullRefreshEnable(false);

		// set contact_sectionList
		ChatAddFriendAdapter<ContactModel> conAdapter = new ChatAddFriendAdapter<ContactModel>(getApplicationContext());
		conAdapter.setDataList(friList);
		conListView.setAdapter(conAdapter);

		// deal alphabet
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		handler = new Handler();
		overlayThread = new OverlayThread();

		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);

		initOverlay();
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			return;
		}
	}

	private void fillData() {
		friList = new ArrayList<ContactModel>();

		ContactModel temp = new ContactModel();
		temp.name = "、Echo";
		friList.add(temp);

		ContactModel temp1 = new ContactModel();
		temp1.name = "晴空*";
		friList.add(temp1);

		ContactModel temp2 = new ContactModel();
		temp2.name = "张伟";
		friList.add(temp2);

		ContactModel temp3 = new ContactModel();
		temp3.name = "王芳";
		friList.add(temp3);

		ContactModel temp4 = new ContactModel();
		temp4.name = "李强";
		friList.add(temp4);

		ContactModel temp5 = new ContactModel();
		temp5.name = "老赵";
		friList.add(temp5);

		ContactModel temp6 = new ContactModel();
		temp6.name = "刘静";
		friList.add(temp6);

		ContactModel temp7 = new ContactModel();
		temp7.name = "孙小明";
		friList.add(temp7);

		ContactModel temp8 = new ContactModel();
		temp8.name = "丁丁";
		friList.add(temp8);

		SortByFirstChart sort = new SortByFirstChart();
		// cacuChart reads sortChar from each model in the returned list and starts a group only
		// where that value changes between neighbours, so equal values must sit next to each
		// other.
		friList = sort.sort_2(friList);

		// One slot per contact plus the leading rows, one without the header and two with it, so
		// the last contact's index (size - 1 + 1 or + 2) still fits.
		sections = isFromHome ? new String[friList.size() + 2] : new String[friList.size() + 1];
		alphaIndexer = new HashMap<String, Integer>();
		cacuChart();
	}

	/**
	 * Marks each row whose sortChar differs from the previous row's. Example without the header:
	 * sortChars A, A, B give A → 1 and B → 3, sections[1] = "A" and sections[3] = "B", while slots
	 * 0 and 2 stay null.
	 */
	private void cacuChart() {
		LogUtil.log("aaaaaaaaaaaa");

		if (isFromHome) {
			alphaIndexer.put("↑", 0);
			sections[0] = "↑";
		}

		for (int i = 0; i < friList.size(); i++) {
			String currentStr = friList.get(i).sortChar;

			String previewStr;
			if (((i - 1) >= 0)) {
				previewStr = friList.get(i - 1).sortChar;
			} else {
				// A single space as the predecessor makes row 0 always start a group, as long as
				// no sortChar is itself a space.
				previewStr = " ";
			}

			if (!previewStr.equals(currentStr)) {
				if (isFromHome) {
					String name = friList.get(i).sortChar;
					// With the header, "↑" sits at 0 and the header at 1, so contact row i is at
					// list position i + 2.
					alphaIndexer.put(name, i + 2);
					sections[i + 2] = name;
				} else {
					String name = friList.get(i).sortChar;
					alphaIndexer.put(name, i + 1);
					sections[i + 1] = name;
				}

			}
		}
	}

	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// A 100dp square application window that is neither focusable nor touchable, so touches
		// pass through to the index and the list beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(DensityUtil.dip2px(getApplicationContext(), 100),
				DensityUtil.dip2px(getApplicationContext(), 100), WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	protected void onDestroy() {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Removes the window added in initOverlay, so the added view does not outlive the
		// activity.
		windowManager.removeView(overlay);
		super.onDestroy();
	}

	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				conListView.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide before posting a new one restarts the 1500 ms timer,
				// so the overlay stays up while the finger keeps moving across letters.
				handler.removeCallbacks(overlayThread);
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isFromHome) {
			// Only the header row at position 1 reacts, by opening ChatAddGroup; contact rows, and
			// every row when not launched from home, do nothing.
			if (position == 1) {
				Intent intent = new Intent(getApplicationContext(), ChatAddGroup.class);
				startActivity(intent);
			}
		}

	}
}
