/*
 * Lists the current account's system messages and marks them as read. dealLogicAfterInitView adds
 * an empty-state view, loads messages from SystemMsgDao into systemMsgList and shows them through
 * SystemMsgAdapter. It then writes status "1" for every message whose status is "2" on a
 * background executor, and asks the chat service binder to cancel the system-message notification.
 * Tapping a row sets that message's status to "1" in memory, opens its url in WebActivity when one
 * is present, and refreshes the list.
 */
package com.brameria.smartaircondition.newhome.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.network.ExecutorHelper;
import com.brameria.smartaircondition.newhome.adapter.SystemMsgAdapter;
import com.brameria.smartaircondition.newhome.database.SystemMsgBean;
import com.brameria.smartaircondition.newhome.database.SystemMsgDao;
import com.brameria.smartaircondition.service.ChatService;
import com.brameria.smartaircondition.service.util.ChatServiceHandler;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgActivity extends BaseActivity {

	@Bind(R.id.listview)
	ListView mListView;

	private List<SystemMsgBean> systemMsgList;

	@Override
	public void setContentLayout() {
		LogUtil.log("------------- Enter SystemMsgActivity -------------");
		setContentView(R.layout.activity_system_msg);
		ButterKnife.bind(this);
	}

	@Override
	public void dealLogicBeforeInitView() {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.log("SystemMsgActivity onNewIntent ------- ");
	}

	@Override
	public void initView() {
		setTitle(getString(R.string._system_msg));
	}

	@Override
	public void dealLogicAfterInitView() {
		// The empty view is added to the list's parent so setEmptyView can toggle it. This
		// requires the parent to be a ViewGroup, and the match-parent params make the empty view
		// fill that parent.
		View emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_empty, null);
		emptyView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		((ViewGroup) mListView.getParent()).addView(emptyView);
		mListView.setEmptyView(emptyView);

		this.systemMsgList = SystemMsgDao.getAll(db, sharedp.getCurrentAccount(), "0");
		SystemMsgAdapter systemMsgAdapter = new SystemMsgAdapter(this, systemMsgList);
		mListView.setAdapter(systemMsgAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The status is set only on the in-memory bean, with no database call.
				// notifyDataSetChanged below redraws the rows so the new status shows.
				SystemMsgBean mSystemMsgBean = (SystemMsgBean) mListView.getAdapter().getItem(position);
				mSystemMsgBean.setStatus("1");

				String url = mSystemMsgBean.getUrl();
				if (StringUtil.isNotNull(url)) {
					Intent intent = new Intent(SystemMsgActivity.this, WebActivity.class);
					// Uses the same key that WebActivity reads through EXTRA_URL.
					intent.putExtra("web_url", mSystemMsgBean.getUrl());
					startActivity(intent);
				}

				((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
			}
		});

		// Must run after systemMsgList is assigned, because it iterates that list.
		changeAllSystemMsgStatus();
		cancleSystemNotify();
	}

	private void cancleSystemNotify() {
		ChatServiceHandler mChatServiceHandler = ChatServiceHandler.getInstance();
		// When getBinder returns null, no notification is cancelled.
		ChatService.ChatBinder mChatBinder = mChatServiceHandler.getBinder();
		if (mChatBinder != null) {
			// notification id of system messages
			mChatBinder.cancleSystemNotify(2004);
		}
	}

	@OnClick(R.id.tv_common_back)
	public void turnBack() {
		finish();
	}

	@Override
	public void onClickEvent(View view) {
	}

	private void changeAllSystemMsgStatus() {
		// Beans with status "2" are collected on the calling thread, so the background task works
		// on its own list rather than on systemMsgList. Each collected message is then written as
		// "1" by its msg id. The in-memory beans keep "2" until a row is tapped.
		final List<SystemMsgBean> unreadList = new ArrayList<SystemMsgBean>();
		for (SystemMsgBean bean : systemMsgList) {
			if ("2".equals(bean.getStatus())) {
				unreadList.add(bean);
			}
		}
		ExecutorHelper.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				for (SystemMsgBean bean : unreadList) {
					SystemMsgDao.modefySystemMsgState(db, "1", bean.getMsgId());
				}
			}
		});
	}
}
