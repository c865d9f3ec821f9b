/*
 * Activity that searches the XMPP server's user directory for the typed text and opens the result
 * list. A tap on search checks the input, then searchFriend runs the search on a worker thread
 * over the shared connection. Each returned row is dropped if it is already in the local friend
 * table, is the current user, or fails the platform prefix rule. The worker posts either the
 * filtered list or a failure code to mHandler, which closes the progress dialog on the main thread
 * and then shows a toast or starts AddFamilyList. With no authenticated connection it asks the
 * chat service to log in again instead.
 */
package com.brameria.smartaircondition.friend.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.bean.VerificationMessage;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.service.ChatService;
import com.brameria.smartaircondition.service.util.ChatServiceHandler;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.ProgressUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.ReportedData;
import org.jivesoftware.smackx.search.UserSearchManager;

/**
 * 查找家人
 * 
 * 
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class AddFamily extends BaseActivity {
	private EditText et_num;

	private AppDataBaseHelper dbHelper;
	private SQLiteDatabase db;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_add_family);
	}

	@Override
	public void dealLogicBeforeInitView() {
		dbHelper = AppDataBaseHelper.getInstance(getApplicationContext());
		// The writable database is opened once here and reused by the search worker for each
		// result row's friend lookup.
		db = AppDataBaseHelper.getInstance(this).getWritableDatabase();
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		findViewById(R.id.tv_search).setOnClickListener(this);
		et_num = (EditText) findViewById(R.id.et_num);
	}

	@Override
	public void dealLogicAfterInitView() {
		setTitle("添加家人");
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.tv_search:
			CommonUtil.hideSoftKey(this);
			String searchStr = et_num.getText().toString();
			// An empty query stops here, before any progress dialog or network request.
			if (StringUtil.isNullOrEmpty(searchStr)) {
				ToastUtil.showToast(getApplicationContext(), "请输入搜索内容");
				return;
			}
			searchFriend(searchStr);
			break;
		default:
			break;
		}
	}

	@SuppressLint("DefaultLocale")
	private void searchFriend(final String searchStr) {
		final XMPPConnection connection = XmppConnection.getConnection(false);
		if (connection.isAuthenticated()) {
			ProgressUtil.showProgressDialog("搜索中", this);
			// The search form request and results query block on the network, so they run off the
			// main thread; results come back only through mHandler.
			Executors.newCachedThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					UserSearchManager search = new UserSearchManager(connection);
					try {
						// The search service address is "search." plus the connection's service
						// name, so service "example.org" gives "search.example.org".
						Form searchForm = search.getSearchForm("search." + connection.getServiceName());
						Form answerForm = searchForm.createAnswerForm();
						// The answer form asks the server to match the query text against the
						// Username field.
						answerForm.setAnswer("Username", true);
						answerForm.setAnswer("search", searchStr);
						ReportedData data = search.getSearchResults(answerForm, "search." + connection.getServiceName());
						Iterator<ReportedData.Row> it = data.getRows();
						List<VerificationMessage> searchResult = new ArrayList<VerificationMessage>();
						while (it.hasNext()) {
							ReportedData.Row row = it.next();
							VerificationMessage vm = new VerificationMessage();
							// Only the first value of the jid and Username columns is taken from
							// each row.
							vm.jid = row.getValues("jid").next().toString();
							vm.friend_id = row.getValues("Username").next().toString();
							FriendInfo temp = dbHelper.getFriendInfoByFid(db, vm.friend_id, softApplication.getOpenFireUid());
							// A row is kept only when the local database has no friend with this
							// id for the current user and the id differs from the user's own
							// lowercased id.
							if (null == temp && !vm.friend_id.equals(softApplication.getOpenFireUid().toLowerCase())) {
								// When the platform check is true only ids starting with "ckrhu_"
								// pass, and otherwise only ids without that prefix, so "ckrhu_123"
								// is shown on one platform and "abc" on the other.
								if (CommonUtil.isPlatformHaier(softApplication) && vm.friend_id.trim().startsWith("ckrhu_")) {
									// 跳过包含当前用户名的账号
									if (!vm.friend_id.contains(softApplication.getUserInfo().user_name)) {
										searchResult.add(vm);
									}
								} else if (!CommonUtil.isPlatformHaier(softApplication) && !vm.friend_id.trim().startsWith("ckrhu_")) {
									searchResult.add(vm);
								}
							}
						}
						// Code 0 carries the list even when empty; the handler turns an empty list
						// into a "not found" toast.
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = searchResult;
						mHandler.sendMessage(msg);
					} catch (XMPPException e) {
						e.printStackTrace();
						// Code 1 carries no data; the handler only closes the dialog, with no
						// message to the user.
						Message msg = Message.obtain();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				}
			});
		} else {
			// The binder is null until the chat service is bound, so a relogin is tried only when
			// it exists; the toast shows either way.
			ChatService.ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
			if (chatBinder != null) {
				chatBinder.relogin();
			}
			ToastUtil.showToast(softApplication, "服务器连接异常");
		}
	}

	// Created on the main thread with no looper argument, so every message from the worker is
	// handled on the UI thread, where dialogs and startActivity are allowed.
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ProgressUtil.dismissProgressDialog();
				@SuppressWarnings("unchecked")
				List<VerificationMessage> searchResult = (List<VerificationMessage>) msg.obj;
				if (null == searchResult || searchResult.size() == 0) {
					ToastUtil.showToast(getApplicationContext(), "未找到好友");
				} else {
					Intent intent = new Intent(getApplicationContext(), AddFamilyList.class);
					// ArrayList is Serializable, so the list travels as one extra that
					// AddFamilyList reads back under the key "result".
					intent.putExtra("result", (Serializable) searchResult);
					startActivity(intent);
				}
				break;
			case 1:
				ProgressUtil.dismissProgressDialog();
				break;
			}
		};
	};

}
