/*
 * Shows a fixed set of sample contacts, sorted by `SortByFirstChart`, with a letter side bar that
 * jumps the list to the first contact under a touched letter. A large letter overlay appears while
 * the bar is touched. `dealLogicBeforeInitView` must read the `isFromHome` flag first, because
 * `initView`, `fillData`, `cacuChart` and `onItemClick` all branch on it. In home mode the list
 * gets an extra header row, every section position moves down one, an "↑" entry points at the top,
 * and tapping position 1 opens `ChatAddGroup`. The overlay is attached straight to the
 * `WindowManager` and has to be detached in `onDestroy`.
 */
package com.brameria.smartaircondition.friend.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.friend.adapter.ChatAddFriendAdapter;
import com.brameria.smartaircondition.friend.adapter.FriendAlbumAdapter;
import com.brameria.smartaircondition.home.bean.ContactModel;
import com.brameria.smartaircondition.home.sort.MyLetterListView;
import com.brameria.smartaircondition.home.sort.SortByFirstChart;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.widget.HorizontalListView;
import com.brameria.smartaircondition.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatAddFriend extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private XListView conListView;

	private List<ContactModel> friList;
	private HorizontalListView mHorizontalListView;
	/**
	 * `alphaIndexer` maps each `sortChar` to the list position of its first contact. `sections`
	 * holds that same `sortChar` at the same position and is null everywhere else.
	 */
	private HashMap<String, Integer> alphaIndexer;private String[]sections;
	private Handler handler;
	
	/**
	 * Defaults to false when the intent has no extra, which is how `ChatDetail` starts this
	 * screen.
	 */
	private boolean isFromHome;
	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_chat_add);
	}

	@Override
	public void dealLogicBeforeInitView() {
		isFromHome = getIntent().getBooleanExtra("isFromHome", false);
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);

		mHorizontalListView = (HorizontalListView) findViewById(R.id.horizontallistview);
		
		letterListView = (MyLetterListView) findViewById(R.id.letter_listview);
		
		conListView = (XListView) findViewById(R.id.home_sec3_listview);
		// The header row comes before the contacts, so every contact position is one larger in
		// this mode, and `cacuChart` allows for that.
		if (isFromHome) {
			View header = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_home_contact_header, null);
			header.findViewById(R.id.iv_header).setVisibility(View.GONE);
			((TextView)header.findViewById(R.id.tv_name)).setText("选择一个群");
			conListView.addHeaderView(header);
		}
		conListView.setOnItemClickListener(this);
		
	}

	@Override
	public void dealLogicAfterInitView() {

		FriendAlbumAdapter mAdapter = new FriendAlbumAdapter(
				getApplicationContext());
		mHorizontalListView.setAdapter(mAdapter);
		
		// Must run before the adapter is built, since `friList` stays null until `fillData`
		// creates it.
		fillData();
		
		conListView.setPullLoadEnable(false);
		conListView.setPullRefreshEnable(false);

		ChatAddFriendAdapter<ContactModel> conAdapter = new ChatAddFriendAdapter<ContactModel>(
				getApplicationContext());
		conAdapter.setDataList(friList);
		conListView.setAdapter(conAdapter);
		
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		
		handler = new Handler();
		// `OverlayThread` is only a `Runnable` posted to `handler` on the main thread, so it may
		// touch the overlay view.
		overlayThread = new OverlayThread();
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		
		// `initOverlay` inflates a fresh overlay and replaces the field, so the view attached to
		// the window is the one inflated there.
		initOverlay();
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void fillData() {
		friList = new ArrayList<ContactModel>();
		
		ContactModel temp = new ContactModel();
		temp.name = "、Echo";
		friList.add(temp);

		ContactModel temp1 = new ContactModel();
		temp1.name = "张三*";
		friList.add(temp1);

		ContactModel temp2 = new ContactModel();
		temp2.name = "李四";
		friList.add(temp2);

		ContactModel temp3 = new ContactModel();
		temp3.name = "王五";
		friList.add(temp3);

		ContactModel temp4 = new ContactModel();
		temp4.name = "赵六";
		friList.add(temp4);

		ContactModel temp5 = new ContactModel();
		temp5.name = "孙七";
		friList.add(temp5);

		ContactModel temp6 = new ContactModel();
		temp6.name = "周八";
		friList.add(temp6);

		ContactModel temp7 = new ContactModel();
		temp7.name = "吴九";
		friList.add(temp7);

		ContactModel temp8 = new ContactModel();
		temp8.name = "郑十";
		friList.add(temp8);

		SortByFirstChart sort = new SortByFirstChart();
		// The sorted list replaces the original. `cacuChart` depends on equal `sortChar` values
		// being next to each other.
		friList = sort.sort(friList);

		// The array is one slot longer than the list, or two in home mode, so the largest index
		// `cacuChart` writes (`size` or `size + 1`) still fits.
		if (isFromHome) {
			sections = new String[friList.size() + 2];
		} else {
			sections = new String[friList.size() + 1];
		}
		alphaIndexer = new HashMap<String, Integer>();
		cacuChart();
	}

	private void cacuChart() {
		LogUtil.log("aaaaaaaaaaaa");
		if (isFromHome) {
			// Position 0 is the top of the list, so touching "↑" scrolls all the way up.
			alphaIndexer.put("↑", 0);
			sections[0]="↑";
		}
		
		// A section starts wherever `sortChar` differs from the previous item's. The first item is
		// compared with " ", so it always starts one. For example, `sortChar` values A, A, B give
		// A→1 and B→3 normally, or ↑→0, A→2 and B→4 in home mode.
		for (int i = 0; i < friList.size(); i++) {// 按首字母建立联系人列表的索引
			String currentStr = friList.get(i).sortChar;
			String previewStr;
			
				if(i - 1 >= 0) {
					previewStr = friList.get(i-1).sortChar;
				} else {
					previewStr = " ";
				}
			if (!previewStr.equals(currentStr)) {
				if (isFromHome) {
					String name = friList.get(i).sortChar;
					alphaIndexer.put(name, i+2);
					sections[i+2] = name;
				} else {
					String name = friList.get(i).sortChar;
					alphaIndexer.put(name, i+1);
					sections[i+1] = name;
				}
			}
		}
		
	}
	
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// The overlay is a 100dp square window that is neither focusable nor touchable, so touches
		// still reach the list and the letter bar beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				DensityUtil.dip2px(getApplicationContext(), 100), DensityUtil.dip2px(getApplicationContext(), 100),
				WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	protected void onDestroy() {
		// The view is removed only if it is still attached, so it does not leak past the
		// activity's window.
		if (overlay != null && overlay.getParent() != null) {
			((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlay);
		}
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isFromHome) {
			// Only position 1 in home mode does anything; taps on contact rows are ignored.
			if (position == 1) {
				Intent intent = new Intent(getApplicationContext(), ChatAddGroup.class);
				startActivity(intent);
			}
		}
		
	}
	
	private TextView overlay;
	private MyLetterListView letterListView;
	private OverlayThread overlayThread;
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no contacts have no entry and are ignored. Any position found here
			// always has a non-null `sections` entry.
			if(alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				conListView.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide restarts the 1.5-second timer on each letter change,
				// so the overlay stays visible until 1.5 seconds after the last change.
				handler.removeCallbacks(overlayThread);
				//延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
			
		}
		
	}
	
	//设置overlay不可见
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
		
	}
	
}
