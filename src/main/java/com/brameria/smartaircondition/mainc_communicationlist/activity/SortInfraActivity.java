/*
 * Lets the user pick one infrared type from a list passed in through the starting intent, grouped
 * under sort-character headers, with a letter bar at the side for jumping between groups. The list
 * is read before the views exist, then sorted by SortByFirstChart, indexed by cacuChart into
 * alphaIndexer and sections, and bound to an InfraAdapter. Touching a letter scrolls to the first
 * row of that group and shows the letter in a floating overlay, which OverlayThread hides 1.5
 * seconds later. Tapping a row returns the item to the caller with RESULT_OK.
 */
package com.brameria.smartaircondition.mainc_communicationlist.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.home.sort.MyLetterListView;
import com.brameria.smartaircondition.home.sort.SortByFirstChart;
import com.brameria.smartaircondition.mainc_communicationlist.adapter.InfraAdapter;
import com.brameria.smartaircondition.mainc_communicationlist.been.AddDeviceinfraTypeBeen;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.widget.xlistview.XListView;

import java.util.HashMap;
import java.util.List;

public class SortInfraActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private List<AddDeviceinfraTypeBeen> allInfra;
	private XListView conListView;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private String[] sections;// 存放存在的汉语拼音首字母
	private MyLetterListView letterListView;

	private OverlayThread overlayThread;
	private TextView overlay;
	private InfraAdapter mInfraAdapter;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_infra_sort);

	}

	@Override
	public void dealLogicBeforeInitView() {
		// Unchecked cast: dealLogicAfterInitView calls allInfra.size(), so the caller must put a
		// list under this key.
		allInfra = (List<AddDeviceinfraTypeBeen>) getIntent().getSerializableExtra("adddeviceinfratypelist");
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		letterListView = (MyLetterListView) findViewById(R.id.letter_listview);
		conListView = (XListView) findViewById(R.id.home_sec3_listview);
	}

	@Override
	public void dealLogicAfterInitView() {
		setTitle("红外类型");
		SortByFirstChart sortByFirstChart = new SortByFirstChart();
		// Sorting must come before cacuChart and the adapter, because both assume that rows with
		// the same sort character sit next to each other.
		allInfra = sortByFirstChart.sort(allInfra, false);
		// Sized to the row count but filled only at the first index of each group; the other slots
		// stay null. The overlay reads only filled slots, because alphaIndexer points at them.
		sections = new String[allInfra.size()];
		alphaIndexer = new HashMap<String, Integer>();
		cacuChart();
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

		overlayThread = new OverlayThread();
		initOverlay();
		conListView.setPullLoadEnable(false);
		conListView.setPullRefreshEnable(false);

		mInfraAdapter = new InfraAdapter(getApplicationContext());
		mInfraAdapter.setDataList(allInfra);
		conListView.setAdapter(mInfraAdapter);
		conListView.setOnItemClickListener(this);
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		}
	}

	/**
	 * Records the index of the first row of each run of equal sort characters. Example: sort chars
	 * A, A, B give alphaIndexer {A=0, B=2} and sections [A, null, B]. The first row is compared
	 * with a single space, so it starts a group unless its own sort char is a space.
	 */
	private void cacuChart() {
		for (int i = 0; i < allInfra.size(); i++) {
			String currentStr = allInfra.get(i).getSortChar();
			String previewStr = (i - 1) >= 0 ? allInfra.get(i - 1).getSortChar() : " ";
			if (!previewStr.equals(currentStr)) {
				String name = allInfra.get(i).getSortChar();
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
		}
	}

	private void initOverlay() {
		// The overlay is inflated without a parent and added straight to the window at 100dp
		// square. It is not touchable or focusable, so touches reach the list beneath, and it
		// stays invisible until a letter is touched.
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		overlay.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				DensityUtil.dip2px(getApplicationContext(), 100), DensityUtil.dip2px(getApplicationContext(), 100),
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	private void removeOverlay() {
		// The null check and reset mean the view is detached from the window at most once.
		if (overlay != null) {
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(overlay);
			overlay = null;
		}
	}

	// 定位的overlay消失的线程
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			if (overlay != null) {
				overlay.setVisibility(View.GONE);
			}
		}
	}

	// 字母索引listview的监听器
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				conListView.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide first makes repeated touches restart the 1.5 second
				// timer instead of hiding the overlay early.
				mInterfaceHandler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				mInterfaceHandler.postDelayed(overlayThread, 1500);
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AddDeviceinfraTypeBeen temp = (AddDeviceinfraTypeBeen) mInfraAdapter.getItem(position-1);
		// Replies through the same intent that started this activity, adding the chosen item under
		// "infra".
		Intent intent = getIntent();
		intent.putExtra("infra", temp);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the overlay that initOverlay added to the window manager outside the activity's
		// layout.
		removeOverlay();
	}
}
