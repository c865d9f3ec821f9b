/*
 * Shows contacts to pick from, with a horizontal strip above and a letter bar beside; touching a
 * letter jumps the list to that letter's first contact and flashes the letter in a floating
 * window. dealLogicBeforeInitView must run before initView, since the isFromHome extra decides
 * whether a group header row is added, shifting every list position by one. dealLogicAfterInitView
 * builds and sorts the list, derives the letter-to-position map, binds the adapter, then attaches
 * the overlay window that onDestroy detaches.
 */
package com.galdarix.uhome.ukong.friend.activity;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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

public class SharePicToFriend extends BaseActivity {
	
	private HorizontalListView mHorizontalListView;
	private MyLetterListView letterListView;
	private XListView conListView;
	private List<ContactModel> friList;
	private boolean isFromHome;// 用来标识是否来自home 添加好友第一行为群组
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private String[] sections;// 存放存在的汉语拼音首字母
	/**
	 * Posts the delayed hide; reusing one OverlayThread instance lets a pending hide be cancelled.
	 */
	private Handler handler;
	private OverlayThread overlayThread;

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
		mHorizontalListView = (HorizontalListView)findViewById(R.id.horizontallistview);
		letterListView = (MyLetterListView)findViewById(R.id.letter_listview);
		conListView = (XListView)findViewById(R.id.home_sec3_listview);
		if (isFromHome){
			View header = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_home_contact_header, null);
			header.findViewById(R.id.iv_header).setVisibility(View.GONE);
			((TextView)header.findViewById(R.id.tv_name)).setText("选择一个群");
			conListView.addHeaderView(header);
		}
	}

	@Override
	public void dealLogicAfterInitView() {
		FriendAlbumAdapter mAdapter = new FriendAlbumAdapter(getApplicationContext());
		mHorizontalListView.setAdapter(mAdapter);
		// fillData must come before setDataList below, because it replaces friList with the sorted
		// list.
		fillData();
		conListView.setPullLoadEnable(false);
		conListView.setPullRefreshEnable(false);
		ChatAddFriendAdapter<ContactModel> conAdapter = new ChatAddFriendAdapter<ContactModel>(getApplicationContext());
		conAdapter.setDataList(friList);
		conListView.setAdapter(conAdapter);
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
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The overlay sits in its own window added through the window manager, so it has to be
		// removed explicitly here.
		if (overlay != null) {
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(overlay);
		}
		super.onDestroy();
	}
	
	private void fillData(){
		friList = new ArrayList<ContactModel>();
		ContactModel temp = new ContactModel();
		temp.name = "、Sample";
		friList.add(temp);
		ContactModel temp1 = new ContactModel();
		temp1.name = "晴川*";
		friList.add(temp1);
		ContactModel temp2 = new ContactModel();
		temp2.name = "张三";
		friList.add(temp2);
		ContactModel temp3 = new ContactModel();
		temp3.name = "李四";
		friList.add(temp3);
		ContactModel temp4 = new ContactModel();
		temp4.name = "王五";
		friList.add(temp4);
		ContactModel temp5 = new ContactModel();
		temp5.name = "赵六";
		friList.add(temp5);
		ContactModel temp6 = new ContactModel();
		temp6.name = "孙七";
		friList.add(temp6);
		ContactModel temp7 = new ContactModel();
		temp7.name = "周八";
		friList.add(temp7);
		ContactModel temp8 = new ContactModel();
		temp8.name = "吴九";
		friList.add(temp8);
		
		SortByFirstChart sort = new SortByFirstChart();
		// Only the sorted list is kept; the positions computed below assume equal sortChar values
		// sit next to each other.
		friList = sort.sort_2(friList);
		// sections is indexed by list position, not by letter: one slot per contact plus one
		// leading slot, and one more for the group header; slots not starting a new letter stay
		// null.
		if (isFromHome){
			sections = new String[friList.size() + 2];
		} else {
			sections = new String[friList.size() + 1];
		}
		alphaIndexer = new HashMap<String, Integer>();
		cacuChart();
	}
	
	/**
	 * 生成本地联系人的首字母排序和列表联动的动画
	 */
	private void cacuChart(){
		LogUtil.log("aaaaaaaaaaaa");
		 // With the group header, the arrow maps to position 0 so the top of the list is reachable
		 // from the letter bar.
		 if (isFromHome){
			 alphaIndexer.put("↑",0);
			 sections[0] = "↑";
		 }
		for (int i = 0; i < friList.size(); i++) {
			String currentStr = friList.get(i).sortChar;
			String previewStr;
			if (i - 1 >= 0) {
				previewStr = friList.get(i - 1).sortChar;
			} else {
				previewStr = " ";
			}
			// A letter is recorded only where it starts a run. Example without the header,
			// sortChar values A, L, L, W: A maps to 1, L to 2, W to 4, and sections holds them at
			// those slots; with the header they map to 2, 3, 5. Non-adjacent equal letters would
			// let the later run overwrite the earlier position.
			if(!previewStr.equals(currentStr)){
				 if (isFromHome){
					 String name = friList.get(i).sortChar;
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
	
	// 设置移动到某个字母上显示的字母
	private TextView overlay;
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
				// Letters with no contacts are absent from the map, so the list stays put.
				if (alphaIndexer.get(s) != null) {
					int position = alphaIndexer.get(s);
					conListView.setSelection(position);
					overlay.setText(sections[position]);
					overlay.setVisibility(View.VISIBLE);
					// Cancelling the pending hide first restarts the timer, keeping the letter
					// visible while the finger keeps moving.
					handler.removeCallbacks(overlayThread);
					// 延迟1.5秒后执行，让overlay为不可见
					handler.postDelayed(overlayThread, 1500);
				}
		}
	}
	
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// A 90dp square window taking no focus and no touches, so drags on the letter bar and list
		// keep working while it shows.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				DensityUtil.dip2px(getApplicationContext(), 90), 
				DensityUtil.dip2px(getApplicationContext(), 90), 
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}
	
	/**
	 * Runs on the handler's thread and only hides the overlay.
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

}
