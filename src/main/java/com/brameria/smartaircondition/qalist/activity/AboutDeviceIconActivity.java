/*
 * Shows a fixed question-and-answer list. Tapping an answerable row animates its hidden footer
 * open, and tapping the final row hands a web address to whatever app handles ACTION_VIEW. The
 * BaseActivity hooks set the layout first, then look up the views, then wire the adapter.
 */
package com.brameria.smartaircondition.qalist.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.anim.ViewExpandAnimation;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.qalist.adapter.AboutDeviceIconAdapter;

/**
 * 关于插控icon详情
 * 
 */
public class AboutDeviceIconActivity extends BaseActivity {
	private ListView mListView;
	private AboutDeviceIconAdapter aboutDeviceIconAdapter;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_about_device_icon);
	}

	@Override
	public void dealLogicBeforeInitView() {

	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.about_device_icon);

	}

	@Override
	public void dealLogicAfterInitView() {
		// The adapter gets the application context, so the rows it inflates are not tied to this
		// activity's context.
		aboutDeviceIconAdapter = new AboutDeviceIconAdapter(getApplicationContext());
		mListView.setAdapter(aboutDeviceIconAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {

				// The last row carries empty answer text, so it opens the link instead of
				// expanding.
				if (position == aboutDeviceIconAdapter.getCount() - 1) {
					Uri uri = Uri.parse("http://tieba.baidu.com/f?kw=%E6%8F%92%E6%8E%A7%E5%84%BF&fr=index&fp=0&ie=utf-8");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				} else {
					View footer = view.findViewById(R.id.item_footer);
					// The footer arrives from the adapter collapsed, GONE with a negative bottom
					// margin, and that view is what ViewExpandAnimation is given.
					footer.startAnimation(new ViewExpandAnimation(footer));
				}
			}
		});
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
			case R.id.tv_common_back:
				finish();
				break;
		}

	}
}
