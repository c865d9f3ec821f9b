/*
 * Shows a contact's details and chooses which action button and which detail rows appear, based on
 * intent extras. dealLogicBeforeInitView reads friendId and the flags and derives
 * friendStatusType. initView reads that type, so it depends on that call coming first; it toggles
 * button and row visibility and hides both buttons when friendId is the user's own id.
 * dealLogicAfterInitView picks the detail-loading path by isAddFriend, and onClickEvent routes
 * taps. The handler shows toasts for blacklist request results.
 */
package com.brameria.smartaircondition.contactlist.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.cacheimage.NetWorkImageView;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.login.bean.FriendRequest;
import com.brameria.smartaircondition.util.DebugUtils;
import com.brameria.smartaircondition.util.ProgressUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录联系人详情
 * 
 */
public class ContactDetailActivity extends BaseActivity {
	public static final int RESULT_CODE=200;
	public static final int RESULT_CODE2=201;
	/**
	 * The database is opened writable in dealLogicBeforeInitView and stored in the inherited db
	 * field.
	 */
	private AppDataBaseHelper appDataBaseHelper;
	private RelativeLayout rl_photo_album, rl_phone_number, rl_email, rl_position, rl_company;
	private TextView tv_phone_right;
	private Button btn_add_black_list, btn_add_friend;
	private String friendId;
	private boolean isRomoveFromList,bool;
	private boolean isAddFriend;
	/**
	 * Image URLs passed to the large-picture view; this starts empty when dealLogicBeforeInitView
	 * runs.
	 */
	private List<String> urlList;
	private NetWorkImageView netWorkImageView_head_icon;
	private int position;
	/**
	 * addFriend only proceeds when this and friendId are both non-empty.
	 */
	private String nickname;

	protected enum FriendStatusType {
		none, addfriend, agreefriend, addblock, removefromblock;
	}

	/**
	 * The default none is always replaced in dealLogicBeforeInitView: it becomes addblock or
	 * removefromblock, and then addfriend or agreefriend when isAddFriend is set.
	 */
	FriendStatusType friendStatusType = FriendStatusType.none;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.contact_detail);
	}

	@Override
	public void dealLogicBeforeInitView() {
		urlList = new ArrayList<String>();
		appDataBaseHelper = AppDataBaseHelper.getInstance(this);
		db = appDataBaseHelper.getWritableDatabase();
		Intent intent = getIntent();
		friendId = intent.getStringExtra("friendId");
		isRomoveFromList = intent.getBooleanExtra("isRomoveFromList", false);
		bool=intent.getBooleanExtra("bool", false);
		isAddFriend = intent.getBooleanExtra("isAddFriend", false);
		position=intent.getIntExtra("position", 0);
		DebugUtils.print(getClass(), "friendId = "+friendId);
		DebugUtils.print(getClass(), "isRomoveFromList = "+isRomoveFromList);
		DebugUtils.print(getClass(), "bool = "+bool);
		DebugUtils.print(getClass(), "isAddFriend = "+isAddFriend);
		DebugUtils.print(getClass(), "position = "+position);


		// Blacklist state is decided first, then isAddFriend overrides it, so a stranger's profile
		// shows the friend button instead of the blacklist one.
		if (isRomoveFromList == true) {
			friendStatusType = FriendStatusType.removefromblock;
		} else {
			friendStatusType = FriendStatusType.addblock;
		}

		if (isAddFriend==true) {
			boolean isagree = false;
			List<FriendRequest> _list = Utils.getFriendRequestList();
			// 如果该好友已经在好友申请列表中的同意列表,显示"同意好友"
			if (_list != null && _list.size() > 0) {
				for (int i = 0; i < _list.size(); i++) {
					FriendRequest fr = _list.get(i);
					DebugUtils.print(getClass(), fr.toString());
					// A request matches when its phone equals friendId and its type is "0"; the
					// null checks skip entries missing either field. A match selects agreefriend,
					// otherwise addfriend.
					if (fr.phone!=null&&fr.phone.equals(friendId) && fr.type!=null&&fr.type.equals("0")) {
						DebugUtils.print(getClass(), friendId);
						isagree = true;
						break;
					}
				}
			}

			if (isagree == true) {
				friendStatusType = FriendStatusType.agreefriend;
			} else {
				friendStatusType = FriendStatusType.addfriend;
			}
		}
	}

	@Override
	public void initView() {
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		rl_photo_album = (RelativeLayout) findViewById(R.id.rl_photo_album);
		rl_photo_album.setOnClickListener(this);
		rl_phone_number = (RelativeLayout) findViewById(R.id.rl_phone_number);
		rl_phone_number.setOnClickListener(this);
		rl_email = (RelativeLayout) findViewById(R.id.rl_email);
		rl_email.setOnClickListener(this);
		rl_position = (RelativeLayout) findViewById(R.id.rl_position);
		rl_position.setOnClickListener(this);
		rl_company = (RelativeLayout) findViewById(R.id.rl_company);
		rl_company.setOnClickListener(this);
		netWorkImageView_head_icon = (NetWorkImageView) findViewById(R.id.netWorkImageView_head_icon);
		netWorkImageView_head_icon.setOnClickListener(this);
		tv_phone_right = (TextView) findViewById(R.id.tv_phone_right);

		btn_add_black_list = (Button) findViewById(R.id.btn_add_black_list);
		btn_add_black_list.setOnClickListener(this);
		btn_add_friend = (Button) findViewById(R.id.btn_add_friend);
		btn_add_friend.setOnClickListener(this);

		// The two blacklist states show only the blacklist button and relabel it. Both
		// friend-request states show only the add button and hide private rows through
		// showNotFriend.
		if (friendStatusType == FriendStatusType.addblock) {
			btn_add_black_list.setVisibility(View.VISIBLE);
			btn_add_friend.setVisibility(View.GONE);
			btn_add_black_list.setText("加入黑名单");
		} else if (friendStatusType == FriendStatusType.removefromblock) {
			btn_add_black_list.setVisibility(View.VISIBLE);
			btn_add_friend.setVisibility(View.GONE);
			btn_add_black_list.setText("移除黑名单");
		} else if (friendStatusType == FriendStatusType.addfriend) {
			btn_add_black_list.setVisibility(View.GONE);
			btn_add_friend.setVisibility(View.VISIBLE);
			showNotFriend();
		} else if (friendStatusType == FriendStatusType.agreefriend) {
			btn_add_black_list.setVisibility(View.GONE);
			btn_add_friend.setVisibility(View.VISIBLE);
			showNotFriend();
		} else {
			showIsFriend();
		}
		// Runs after the status branch and overrides it for the user's own profile. Both buttons
		// are hidden, and rows are chosen again from isAddFriend alone.
		if (softApplication.getOpenFireUid().equals(friendId)) {//本人资料没有这些按钮
			btn_add_black_list.setVisibility(View.GONE);
			btn_add_friend.setVisibility(View.GONE);
			
			if (isAddFriend==true) {
				showNotFriend();
				
			}else{
				showIsFriend();
			}
		}
	}

	private void showIsFriend() {
		rl_photo_album.setVisibility(View.VISIBLE);
		rl_phone_number.setVisibility(View.VISIBLE);
		rl_email.setVisibility(View.VISIBLE);
		rl_company.setVisibility(View.VISIBLE);
		rl_position.setVisibility(View.VISIBLE);
	}

	/**
	 * Non-friends still see company and position, while album, phone and email stay hidden.
	 */
	private void showNotFriend() {
		rl_photo_album.setVisibility(View.GONE);
		rl_phone_number.setVisibility(View.GONE);
		rl_email.setVisibility(View.GONE);
		rl_company.setVisibility(View.VISIBLE);
		rl_position.setVisibility(View.VISIBLE);
	}

	@Override
	public void dealLogicAfterInitView() {
		// The same isAddFriend flag that chose the status also chooses which detail loader runs.
		if (isAddFriend==true) {
			getUnFriendDetail();
		} else {
			getFriendDetail();
		}
	}

	private void getFriendDetail() {
	 
	}

	/**
	 * 未加入通讯录的好友详情
	 */
	private void getUnFriendDetail() {
		 

	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		case R.id.netWorkImageView_head_icon:
			// Opens the avatar viewer at the first URL of urlList.
			showLargePicDialog(urlList, 0);
			break;
		case R.id.rl_photo_album:
			turnToContactPhotoAlbum();
			break;
		case R.id.rl_phone_number:
			// The number is read back from the displayed text and trimmed. A blank result shows a
			// toast instead of the call dialog.
			String phoneNumber = tv_phone_right.getText().toString().trim();
			if (StringUtil.isNullOrEmpty(phoneNumber)) {
				ToastUtil.showToast(softApplication, "无效电话号码");
			} else {
				showCallPhoneDialog(phoneNumber);
			}
			break;
		case R.id.btn_add_friend:
			addFriend();
			break;
		default:
			break;
		}
	}

	/**
	 *	获取activity
	 */
	public Activity getActivity(){
		return this;
	}

	private void turnToContactPhotoAlbum() {

	}

	/**
	 * 电话号码显示对话框
	 */
	private void showCallPhoneDialog(final String tel) {
		// Confirming starts an ACTION_CALL intent with a "tel:" URI, which dials directly and
		// needs the CALL_PHONE permission. Cancel only dismisses the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage("是否要进行拨号？").setTitle("拨号").setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + tel));
				startActivity(intent);
			}
		}).create();
		alertDialog.show();
	}

	/**
	 * 添加好友
	 */
	private void addFriend() {
		// Passes the current user's own uid as the requester and friendId as the target.
		if(StringUtil.isNotNull(friendId)&&StringUtil.isNotNull(nickname)){
			checkIsAllowAddFriend(softApplication.getOpenFireUid(), friendId,nickname);
		}
	}


	/**
	 * 查看头像大图
	 * @param imageList
	 * @param position
	 */
	private void showLargePicDialog(List<String> imageList,int position) {
		 
	}
 

	/***
	 * 判断是否可添加好友
	 * @param user_phone
	 * @param f_user_phone
	 * @param nickName
	 */
	private void checkIsAllowAddFriend(String user_phone,String f_user_phone,String nickName) {
		 
	}

	/**
	 * Created as a field during activity construction, so it is bound to the main thread's looper.
	 * Every message dismisses the progress dialog first. what 2 confirms a blacklist-add request
	 * and what 3 a blacklist-remove request; other codes only dismiss the dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressUtil.dismissProgressDialog();
			switch (msg.what) {
			case 2:
				ToastUtil.showToast(softApplication, "添加黑名单请求已发出，请等待服务器处理");
				break;
			case 3:
				ToastUtil.showToast(softApplication, "移除黑名单请求已发出，请等待服务器处理");
				break;
			}
		}
	};

}
