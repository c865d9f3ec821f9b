/*
 * Shows the search results handed over by AddFamily and sends a friend request for a row the user
 * accepts. The list comes from the "result" intent extra in dealLogicBeforeInitView, so it is read
 * before dealLogicAfterInitView builds the adapter from it. Accepting a row adds the user to the
 * XMPP roster, records a verification message in the local database and removes the row from the
 * adapter.
 */
package com.galdarix.uhome.ukong.friend.activity;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.chat.bean.VerificationMessage;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.framework.db.AppDataBaseHelper;
import com.galdarix.uhome.ukong.friend.adapter.AddFriendListAdapter;
import com.galdarix.uhome.ukong.friend.adapter.NewFriendAdapter;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.xmppmanager.XmppConnection;
import com.galdarix.uhome.ukong.xmppmanager.XmppService;

import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;

public class AddFamilyList extends BaseActivity {
	
	private ListView mListView;
	private List<VerificationMessage> searchResult;
	private AddFriendListAdapter mAdapter;
	private AppDataBaseHelper dbHelper;
	private SQLiteDatabase db;
	
	
	@Override
	public void setContentLayout() {
        setContentView(R.layout.layout_add_family_list);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void dealLogicBeforeInitView() {
		// Unchecked cast of the list AddFamily put under "result"; getSerializableExtra returns
		// null when the extra is absent.
		searchResult = (List<VerificationMessage>) getIntent().getSerializableExtra("result");
		dbHelper = AppDataBaseHelper.getInstance(getApplicationContext());
		db = dbHelper.getWritableDatabase();
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	public void dealLogicAfterInitView() {
        setTitle("添加家人");
        mAdapter = new AddFriendListAdapter(getApplicationContext(), searchResult);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnAgreeListener(new NewFriendAdapter.OnAgreeListener() {
			@Override
			public void onAgree(int position) {
				
				// Nothing happens when the adapter returns null for this position.
				VerificationMessage vm = (VerificationMessage) mAdapter.getItem(position);
				if(null!=vm){
					XMPPConnection connection = XmppConnection.getConnection(false);
					Roster roster = connection.getRoster();
					XmppService.addUser(roster, vm.jid, vm.friend_id);
					// Stores the request with the current time in milliseconds as a string, the
					// literal "1" and the logged-in account's id, after the roster add has been
					// sent.
					dbHelper.saveVerificationMessage(db, vm.friend_id, vm.jid,
							System.currentTimeMillis() + "",
							"1",
							softApplication.getOpenFireUid());
					ToastUtil.showToast(getApplicationContext(), "添加好友发送成功");
					
					// Removing the row afterwards means the same user cannot be requested twice
					// from this list.
					mAdapter.removeItem(position);
				}
			}
		}); 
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
}
