/*
 * Screen that searches the XMPP server's user directory for a typed keyword and opens
 * AddFamilyList with the matches. A tap on the search view checks the input and calls
 * searchFriend, which runs the Smack user search on a background thread. It drops rows that are
 * already local friends, that are the current account, or that fail the prefix rules, then posts
 * the list to mHandler as what 0, or what 1 on failure. The handler runs on the main thread,
 * closes the progress dialog and either starts the list screen or shows a toast. If the connection
 * is not authenticated, no search runs and a relogin is requested instead.
 */
package com.galdarix.uhome.ukong.friend.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.chat.bean.VerificationMessage;
import com.galdarix.uhome.ukong.contactlist.bean.FriendInfo;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.framework.db.AppDataBaseHelper;
import com.galdarix.uhome.ukong.service.ChatService;
import com.galdarix.uhome.ukong.service.util.ChatServiceHandler;
import com.galdarix.uhome.ukong.util.CommonUtil;
import com.galdarix.uhome.ukong.util.ProgressUtil;
import com.galdarix.uhome.ukong.util.StringUtil;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.xmppmanager.XmppConnection;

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

@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class AddFamily extends BaseActivity {
	
	private EditText et_num;
	private AppDataBaseHelper dbHelper;
	private SQLiteDatabase db;
	// Created during construction on the main thread, so handleMessage runs there; what 0 carries
	// the filtered List<VerificationMessage>, what 1 means the search failed, and both close the
	// dialog opened in searchFriend.
	private Handler mHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ProgressUtil.dismissProgressDialog();
				
				List<VerificationMessage> searchResult = (List<VerificationMessage>) msg.obj;
				// A null or empty result shows a toast instead of opening the list; otherwise the
				// list goes out as a Serializable extra under "result", which AddFamilyList reads
				// back.
				if(null!=searchResult && searchResult.size()!=0){
					Intent intent = new Intent(getApplicationContext(), AddFamilyList.class);
					intent.putExtra("result", (Serializable)searchResult);
					startActivity(intent);
				}else{
					ToastUtil.showToast(getApplicationContext(), "未找到好友");
				}
				break;
			case 1:
				ProgressUtil.dismissProgressDialog();
				break;
			default:
				break;
			}
		};
	};
	
	
	
	@Override
	public void setContentLayout() {
        setContentView(R.layout.layout_add_family);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// db comes from the same singleton helper; the search thread uses both to look up friends
		// already stored locally.
		dbHelper = AppDataBaseHelper.getInstance(getApplicationContext());
		db = AppDataBaseHelper.getInstance(AddFamily.this).getWritableDatabase();
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		findViewById(R.id.tv_search).setOnClickListener(this);
		et_num = (EditText)findViewById(R.id.et_num);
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
			CommonUtil.hideSoftKey(AddFamily.this);
			String searchStr = et_num.getText().toString();
			// Null or empty input stops here with a toast, so searchFriend never gets an empty
			// keyword.
			if(StringUtil.isNullOrEmpty(searchStr)){
				ToastUtil.showToast(getApplicationContext(), "请输入搜索内容");
				return;
			}
			searchFriend(searchStr);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 好友查找，根据关键字 扫描openfire中
	 */
	@SuppressLint("DefaultLocale") 
	private void searchFriend(final String keyword){

		final XMPPConnection connection = XmppConnection.getConnection(false);
		// Only an authenticated connection is searched; the progress dialog shown here stays open
		// until mHandler receives what 0 or what 1.
		if(connection.isAuthenticated()){
			ProgressUtil.showProgressDialog("搜索中", AddFamily.this);
			// Each search creates a new cached pool; results reach the UI only through mHandler,
			// because views must not be touched from this thread.
			Executors.newCachedThreadPool().execute(new Runnable() {
				
				@Override
				public void run() {
					UserSearchManager search = new UserSearchManager(connection);
					try {
						// The search service address is "search." plus the server's service name,
						// e.g. "search.example.org" for service "example.org"; the same address is
						// used again for the query.
						Form searchForm = search.getSearchForm("search."+ connection.getServiceName());
						Form answerForm = searchForm.createAnswerForm();
						
						// The query matches on the Username field with the keyword prefixed by
						// "ckrhu_", so typing "123" searches for "ckrhu_123".
						answerForm.setAnswer("Username", true);
						answerForm.setAnswer("search", "ckrhu_" + keyword);
						ReportedData data = search.getSearchResults(answerForm,
								"search." + connection.getServiceName());
						Iterator<ReportedData.Row> it = data.getRows();
						List<VerificationMessage> searchResult = new ArrayList<VerificationMessage>();
						ReportedData.Row row = null;
						VerificationMessage vm = null;
						while (it.hasNext()) {
							row = it.next();
							vm = new VerificationMessage();
							// The first jid and Username values of each row become the candidate's
							// jid and friend_id.
							vm.jid = row.getValues("jid").next().toString();
							vm.friend_id = row.getValues("Username").next().toString();
							// temp is non-null when this user is already stored as a friend of the
							// current account, and such a row is then excluded below.
							FriendInfo temp = dbHelper.getFriendInfoByFid(db,vm.friend_id,softApplication.getOpenFireUid());
							//搜索列表中去掉匿名，去掉自己，去掉好友库中已有的人
							if (!vm.friend_id.trim().startsWith("ckrlvau_")
									&& temp == null
									&& !vm.friend_id.equals(softApplication.getOpenFireUid().toLowerCase())) {
								// When the platform check passes, only ids that start with
								// "ckrhu_" and do not contain the current user_name are kept;
								// otherwise ids starting with "ckrhu_" are dropped. So "ckrhu_123"
								// can be kept only when the check passes.
								if (CommonUtil.isPlatformHaier(softApplication)) {
									// 海尔环境下去掉非ckrhu_开头的
									if (vm.friend_id.trim().startsWith("ckrhu_")) {
										if(!vm.friend_id.contains(softApplication.getUserInfo().user_name)){
											searchResult.add(vm);
										}
									}
								} else {
									// 非海尔环境下去掉ckrhu_开头的
									if (!vm.friend_id.trim().startsWith("ckrhu_")) {
										searchResult.add(vm);
									}
								}
							}
						}
						// The list is posted even when empty; the handler turns an empty list into
						// the not-found toast.
						Message msg  = Message.obtain();
						msg.what = 0;
						msg.obj = searchResult;
						mHandler.sendMessage(msg);
						
					} catch (XMPPException e) {
						e.printStackTrace();
						// A search failure posts what 1, which only closes the progress dialog and
						// shows the user no message.
						Message msg = Message.obtain();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				}
			});
			
		}else{//连接失败
			// With no authenticated connection, a relogin is requested through the chat service
			// binder when one exists, and the user is told the server connection failed; the
			// search itself is not retried.
			ChatService.ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
			if(chatBinder != null){
				chatBinder.relogin();
			}
			ToastUtil.showToast(softApplication, "服务器连接异常");
		}
		
	}

}
