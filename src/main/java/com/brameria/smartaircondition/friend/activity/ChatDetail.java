/*
 * Shows a "chat details" grid backed by `FriendAddAdapter`. Tapping any cell opens `ChatAddFriend`
 * in its plain mode.
 */
package com.brameria.smartaircondition.friend.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.friend.adapter.FriendAddAdapter;

public class ChatDetail extends BaseActivity implements AdapterView.OnItemClickListener {

	private GridView mGridView;
	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_chat_detail);
	}

	@Override
	public void dealLogicBeforeInitView() {
		
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.gridview);
	}

	@Override
	public void dealLogicAfterInitView() {
		setTitle("聊天详情");
		FriendAddAdapter mAdapter = new FriendAddAdapter(getApplicationContext());
		mGridView.setAdapter(mAdapter);
		
		mGridView.setOnItemClickListener(this);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// No "isFromHome" extra is sent, so `ChatAddFriend` adds no group header and ignores row
		// taps.
		Intent intent = new Intent(getApplicationContext(), ChatAddFriend.class);
		startActivity(intent);
	}

}
