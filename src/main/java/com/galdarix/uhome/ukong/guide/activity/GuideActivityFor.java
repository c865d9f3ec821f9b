/*
 * Last guide screen: it asks the user to pick a speaking style from a list. On the button it
 * clears the guide flag, sends the chosen style to the server in the background, opens
 * HomeActivity and closes the tracked activities. The adapter holds the selection: item clicks
 * store the position in it, and the button reads it back and maps it through TYPE_INT to the code
 * sent as wordSeq.
 */
package com.galdarix.uhome.ukong.guide.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.application.SoftApplication;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.framework.network.HttpRequestUtil;
import com.galdarix.uhome.ukong.guide.adapter.GuideForListViewAdapter;
import com.galdarix.uhome.ukong.home.activity.HomeActivity;
import com.galdarix.uhome.ukong.util.DensityUtil;
import com.galdarix.uhome.ukong.util.LogUtil;
import com.galdarix.uhome.ukong.util.NetUtil;
import com.galdarix.uhome.ukong.util.StringUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 指导页面 -- 第四个
 * 
 */
public class GuideActivityFor extends BaseActivity{

	private int screenWidth;
	private GuideForListViewAdapter mAdapter;
	private ListView mListView;
	/**
	 * Indexed by the adapter's selected position, so that position must be 0 to 2; e.g. position 1
	 * sends "7".
	 */
	private static final String[] TYPE_INT ={"1" ,"7","0"};

	private TextView tv_top;

	@Override
	public void setContentLayout(){
		setContentView(R.layout.layout_guide_fragment_4);
	}

	@Override
	public void dealLogicBeforeInitView(){
	}

	@Override
	public void initView(){
		findViewById(R.id.guide_button_4).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.guide_listview);
		tv_top = (TextView) findViewById(R.id.tv_top);
	}

	@Override
	public void dealLogicAfterInitView(){
		tv_top.setText("U控需要知道您说话的风格~");
		screenWidth = DensityUtil.getWidth(getApplicationContext());
		// Uses the same 25/27-of-width height as the other guide screens, e.g. a 1080 px wide
		// screen gives a 1000 px list.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (screenWidth * 25 / 27));
		mListView.setLayoutParams(params);

		mAdapter = new GuideForListViewAdapter(getApplicationContext());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				LogUtil.log("item click");
				// Only records the choice; nothing is sent until the button is pressed.
				mAdapter.setCurrentSelectedItem(position);
			}
		});
	}

	@Override
	public void onClickEvent(View v){
		switch (v.getId()){
			case R.id.guide_button_4:
				sharedp.setShowGuide(false);
				// The request runs on another thread, so HomeActivity starts without waiting for
				// it.
				changeChatStyle(TYPE_INT[mAdapter.getCurrentSelectedItem()]);// 改变说话风格
				Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
				startActivity(intent);
				softApplication.clearAllActivity();// 结束所有的Activity
				break;
		}
	}

	/**
	 * 改变说话风格
	 */
	private void changeChatStyle(final String wordSeq){
		boolean isNetAvailable = NetUtil.isNetDeviceAvailable(softApplication);
		// Without a network the style is not sent, and the user still goes on to the home screen.
		if (isNetAvailable){
			ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
			cachedThreadPool.execute(new Runnable(){
				@Override
				public void run(){
					// The body carries the command, this phone's Wi-Fi MAC, the user id as sender
					// and an empty IMGroup, with the family id and the style code nested under
					// "set".
					JSONObject jb = new JSONObject();
					jb.put("CMD", "F8A0");
					jb.put("wifiMAC", softApplication.getWifimac());
					jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
					jb.put("IMGroup", "");

					JSONObject setJb = new JSONObject();
					setJb.put("mainFamilyID", softApplication.getUserInfo().familyId);
					setJb.put("wordSeq", wordSeq);// 1或者7或者0
					jb.put("set", setJb);

					// This blocks only the pool thread, and the response is not used.
					String response = HttpRequestUtil.requestPost(jb.toJSONString());
					if (StringUtil.isNullOrEmpty(response)){
					}
				}
			});
		}
	}
}
