/*
 * Activity that lists the search results passed in by AddFamily and sends a friend request for a
 * row when its agree action is tapped. The results come from the intent extra "result" and back an
 * AddFriendListAdapter. On agree, a worker thread adds the user to the XMPP roster and saves a
 * verification record to the local database. Meanwhile the UI thread shows a toast and removes the
 * row right away.
 */
package com.brameria.smartaircondition.friend.activity;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.bean.VerificationMessage;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.friend.adapter.AddFriendListAdapter;
import com.brameria.smartaircondition.friend.adapter.NewFriendAdapter;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.brameria.smartaircondition.xmppmanager.XmppService;

import java.util.List;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;

public class AddFamilyList extends BaseActivity {

    private ListView mListView;
    private AddFriendListAdapter mAdapter;
    private List<VerificationMessage> searchResult;
    private SQLiteDatabase db;
    private AppDataBaseHelper dbHelper;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.layout_add_family_list);
    }

    @Override
    public void dealLogicBeforeInitView() {
        // Unchecked cast of the list sent by AddFamily; it is null if the activity is started
        // without that extra.
        searchResult = (List<VerificationMessage>) getIntent().getSerializableExtra("result");
        dbHelper = AppDataBaseHelper.getInstance(getApplicationContext());
        db = dbHelper.getWritableDatabase();
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_common_back).setOnClickListener(AddFamilyList.this);
        mListView = (ListView) findViewById(R.id.listview);

    }

    @Override
    public void dealLogicAfterInitView() {
        setTitle("添加家人");
        mAdapter = new AddFriendListAdapter(getApplicationContext(), searchResult);
        mListView.setAdapter(mAdapter);
        // The adapter reports agree taps through the listener type declared by NewFriendAdapter,
        // passing the row position.
        mAdapter.setOnAgreeListener(new NewFriendAdapter.OnAgreeListener() {

            @Override
            public void onAgree(final int position) {
                // Taken here, before the row is removed below (the worker would find another row or none)
                final VerificationMessage vm = (VerificationMessage) mAdapter.getItem(position);
                Executors.newCachedThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // getItem may return null for a position no longer in the list, so nothing
                        // is sent then.
                        if (null != vm) {
                            XMPPConnection connection = XmppConnection.getConnection(false);
                            Roster roster = connection.getRoster();
                            XmppService.addUser(roster, vm.jid, vm.friend_id);
                            // The record stores the current time in milliseconds as a string,
                            // status "1", and the signed-in user's id as owner.
                            dbHelper.saveVerificationMessage(db, vm.friend_id, vm.jid,
                                    System.currentTimeMillis() + "", "1", softApplication.getOpenFireUid());
                        }
                    }
                });

                // The toast and row removal happen before the worker finishes, so they appear
                // whatever the roster call and database write do.
                ToastUtil.showToast(getApplicationContext(), "添加好友发送成功");
                mAdapter.removeItem(position);
            }
        });
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
        case R.id.tv_common_back:
            finish();
            break;
        }
    }

}
