/*
 * Shows a contact's detail page and decides which action button and which info rows appear.
 * dealLogicBeforeInitView reads intent extras and the local database and derives friendStatusType.
 * initView reads that state to choose buttons and rows, so it must run afterwards.
 * dealLogicAfterInitView then loads friend or non-friend details depending on isAddFriend. The
 * add-friend button reaches checkIsAllowAddFriend through addFriend. checkComplete sends the
 * roster request, records it, returns the list position with RESULT_CODE and closes the page.
 */
package com.galdarix.uhome.ukong.contactlist.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.application.SoftApplication;
import com.galdarix.uhome.ukong.contactlist.bean.UnFriendDetailResponse;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.framework.cacheimage.NetWorkImageView;
import com.galdarix.uhome.ukong.framework.db.AppDataBaseHelper;
import com.galdarix.uhome.ukong.login.bean.FriendRequest;
import com.galdarix.uhome.ukong.util.DebugUtils;
import com.galdarix.uhome.ukong.util.ProgressUtil;
import com.galdarix.uhome.ukong.util.StringUtil;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.util.Utils;
import com.galdarix.uhome.ukong.xmppmanager.XmppConnection;
import com.galdarix.uhome.ukong.xmppmanager.XmppService;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 说明：好友/非好友详细信息页面
 */
public class ContactDetailActivity extends BaseActivity {

	/** 返回码 */
	public static final int RESULT_CODE = 200;
	public static final int RESULT_CODE2 = 201;
	
	/** 头像地址集合 */
	private List<String> urlList;
	/** 昵称*/
	private String nickname;
	/** 相册 */
	private RelativeLayout rl_photo_album;
	/** 电话 */
	private RelativeLayout rl_phone_number;
	/** 邮箱 */
	private RelativeLayout rl_email;
	/** 公司 */
	private RelativeLayout rl_company;
	/**职位*/
	private RelativeLayout rl_position;
	/** 头像 */
	private NetWorkImageView netWorkImageView_head_icon;
	/** 姓名 */
	private TextView tv_name;
	/** 姓名名字 */
	private TextView tv_name_right;
	/** 树类 */
	private TextView tv_class;
	/** 电话右边 */
	private TextView tv_phone_right;
	/** 邮箱右边 */
	private TextView tv_email_right;
	/** 公司右边 */
	private TextView tv_company_right;
	private TextView tv_position_right;
	private Button btn_add_black_list;
	private Button btn_add_friend;
	/** 由Intent传入的friendId */
	private String friendId;//
	/**
	 * Looked up in the database by the current user's OpenFire uid and friendId.
	 */
	private String friendGroupName;//
	private int position;
	/** 非好友返回信息 */
	private UnFriendDetailResponse mUnFriendDetailResponse;
	/** 用户id*/
	private String user_id;

	/**
	 * The helper and its writable database are shared by the lookup during setup and by the writes
	 * in checkComplete.
	 */
	private AppDataBaseHelper appDataBaseHelper;
	private SQLiteDatabase db;
	private XMPPConnection connection;
	/**
	 * When true, the page offers removal from the blacklist instead of adding to it, unless
	 * isAddFriend overrides the choice.
	 */
	private boolean isRomoveFromList;
	private boolean bool;
	/**
	 * When true, it replaces the blacklist state with addfriend or agreefriend, and
	 * dealLogicAfterInitView loads non-friend details.
	 */
	private boolean isAddFriend;

	protected enum FriendStatusType{
		none		//没有状态

		,addfriend		//是否可以加为好友
		
		,agreefriend		//是否可以加为好友
		
		,addblock	//加入黑名单
		
		,removefromblock 	//移除黑名单
	}
	/**
	 * none is only the starting value; dealLogicBeforeInitView replaces it on every path.
	 */
	FriendStatusType friendStatusType=FriendStatusType.none;
	@Override
	public void setContentLayout() {
		setContentView(R.layout.contact_detail);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// Starts empty; a tap on the head icon passes this list to showLargePicDialog.
		urlList = new ArrayList<String>();
		appDataBaseHelper = AppDataBaseHelper.getInstance(this);
		db = appDataBaseHelper.getWritableDatabase();
		connection = XmppConnection.getConnection(true);// 获取连接实例（包含登录需要的信息功能）
		/** 得到传入的好友信息 */
		Intent intent = getIntent();
		friendId=intent.getStringExtra("friendId");
		
		friendGroupName=appDataBaseHelper.getFriendGroupName(db,
				softApplication.getOpenFireUid(), friendId);
		isRomoveFromList=intent.getBooleanExtra("isRomoveFromList", false);
		bool=intent.getBooleanExtra("bool", false);
		isAddFriend=intent.getBooleanExtra("isAddFriend", false);
		position=intent.getIntExtra("position", 0);
		DebugUtils.print(getClass(), "friendId = "+friendId);
		DebugUtils.print(getClass(), "isRomoveFromList = "+isRomoveFromList);
		DebugUtils.print(getClass(), "bool = "+bool);
		DebugUtils.print(getClass(), "isAddFriend = "+isAddFriend);
		DebugUtils.print(getClass(), "position = "+position);
		
		// The blacklist state is chosen first, and the isAddFriend branch below may overwrite it.
		if(isRomoveFromList)
			friendStatusType=FriendStatusType.removefromblock;
		else
			friendStatusType=FriendStatusType.addblock;

		if(isAddFriend){//查看是否可以 加为好友
			boolean isagree = false;
			// Looks for a pending request whose phone equals friendId and whose type is "0"; the
			// first match gives agreefriend. A null or empty list, or only non-matching entries
			// (for example the same phone with type "1"), gives addfriend.
			List<FriendRequest> _list = Utils.getFriendRequestList();
			if(_list!=null&&_list.size()>0){
				for(int i=0;i<_list.size();i++){
					FriendRequest fr=_list.get(i);
					DebugUtils.print(getClass(), fr.toString());
					if(fr.phone!=null&&fr.phone.equals(friendId)){
						if(fr.type!=null&&fr.type.equals("0")){
							DebugUtils.print(getClass(), friendId);
							isagree=true;
							break;
						}
					}
				}
			}
			if(isagree)
				friendStatusType=FriendStatusType.agreefriend;
			else
				friendStatusType=FriendStatusType.addfriend;
		}	
	}
	
	@Override
	public void initView() {
		/** 返回按钮 */
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		/** 相册 */
		rl_photo_album = (RelativeLayout) findViewById(R.id.rl_photo_album);
		rl_photo_album.setOnClickListener(this);
		/** 电话 */
		rl_phone_number = (RelativeLayout) findViewById(R.id.rl_phone_number);
		rl_phone_number.setOnClickListener(this);
		/** 邮箱 */
		rl_email = (RelativeLayout) findViewById(R.id.rl_email);
		rl_email.setOnClickListener(this);
		/** 职位 */
		rl_position = (RelativeLayout) findViewById(R.id.rl_position);
		rl_position.setOnClickListener(this);
		/** 公司 */
		rl_company = (RelativeLayout) findViewById(R.id.rl_company);
		rl_company.setOnClickListener(this);
		
		/** 头像 */
		netWorkImageView_head_icon = (NetWorkImageView) findViewById(R.id.netWorkImageView_head_icon);
		netWorkImageView_head_icon.setOnClickListener(this);
		/** 名字 */
		tv_name = (TextView) findViewById(R.id.tv_name);
		/**右边 姓名 */
		tv_name_right = (TextView) findViewById(R.id.tv_name_right);
		/**左边 班级*/
		tv_class = (TextView) findViewById(R.id.tv_class);
		/** 电话右边 */
		tv_phone_right = (TextView) findViewById(R.id.tv_phone_right);
		/** 邮箱右边 */
		tv_email_right = (TextView) findViewById(R.id.tv_email_right);
		/** 公司右边 */
		tv_company_right = (TextView) findViewById(R.id.tv_company_right);
		/**职位右边*/
		tv_position_right = (TextView) findViewById(R.id.tv_position_right);
	
		btn_add_black_list=(Button)findViewById(R.id.btn_add_black_list);
		btn_add_black_list.setOnClickListener(this);
		btn_add_friend=(Button)findViewById(R.id.btn_add_friend);
		btn_add_friend.setOnClickListener(this);
		
		// Both blacklist states show only the blacklist button with its label, and the info rows
		// keep their layout visibility. Both add-friend states show only the add-friend button and
		// hide the album, phone and email rows.
		if(friendStatusType==FriendStatusType.addblock){
			btn_add_black_list.setVisibility(View.VISIBLE);
			btn_add_friend.setVisibility(View.GONE);
			btn_add_black_list.setText("加入黑名单");
		}else
		if(friendStatusType==FriendStatusType.removefromblock){
			btn_add_black_list.setVisibility(View.VISIBLE);
			btn_add_friend.setVisibility(View.GONE);
			btn_add_black_list.setText("移除黑名单");
			
		}else
		if(friendStatusType==FriendStatusType.addfriend){
			btn_add_black_list.setVisibility(View.GONE);
			btn_add_friend.setVisibility(View.VISIBLE);
			showNotFriend();
		}else
		if(friendStatusType==FriendStatusType.agreefriend){
			btn_add_black_list.setVisibility(View.GONE);
			btn_add_friend.setVisibility(View.VISIBLE);
			showNotFriend();
		}else		
			showIsFriend();
	
		// On the user's own profile both buttons are hidden, and the rows still follow
		// isAddFriend.
		if(softApplication.getOpenFireUid().equals(friendId)){
			btn_add_black_list.setVisibility(View.GONE);
			btn_add_friend.setVisibility(View.GONE);
			if(isAddFriend)
				showNotFriend();
			else
				showIsFriend();
		}
	
	}

	/**
	 * Makes all five info rows visible.
	 */
	private void showIsFriend(){
		rl_photo_album.setVisibility(View.VISIBLE);
		rl_phone_number.setVisibility(View.VISIBLE);
		rl_email.setVisibility(View.VISIBLE);
		rl_company.setVisibility(View.VISIBLE);
		rl_position.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the album, phone and email rows and keeps company and position visible.
	 */
	private void showNotFriend(){
		rl_photo_album.setVisibility(View.GONE);
		rl_phone_number.setVisibility(View.GONE);
		rl_email.setVisibility(View.GONE);
		rl_company.setVisibility(View.VISIBLE);
		rl_position.setVisibility(View.VISIBLE);
	}
	@Override
	public void dealLogicAfterInitView() {
		if(isAddFriend){
			getUnFriendDetail();
		}else{
			getFriendDetail();
		}
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		case R.id.netWorkImageView_head_icon:
			// Opens the avatar URL list at index 0.
			showLargePicDialog(urlList, 0);
			break;
		case R.id.rl_photo_album:
			turnToContactPhotoAlbum();
			break;
		case R.id.rl_phone_number:
			// The number is read back from the displayed text and trimmed. An empty value shows a
			// toast, otherwise a confirmation dialog opens.
			String phoneNumber = tv_phone_right.getText().toString().trim();
			if (StringUtil.isNullOrEmpty(phoneNumber)) {
				ToastUtil.showToast(softApplication, "无效电话号码");
				
			} else {
				showCallPhoneDialog(phoneNumber);
			}
			break;
		case R.id.btn_add_friend:
				addFriend() ;
				break;
		}
	}
	
	
	/**
	 * 打电话
	 */
	private void showCallPhoneDialog( final String tel) {
		AlertDialog alertDialog = new AlertDialog.Builder(ContactDetailActivity.this)
				.setMessage("是否要进行拨号？")
				.setTitle("拨号")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// ACTION_CALL places the call directly rather than opening the dialer, and
						// Android requires the CALL_PHONE permission for it.
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + tel));
						startActivity(intent);
					}
				}).create();
		alertDialog.show();
	}

	private void addFriend() {
		// Proceeds only when both friendId and nickname pass StringUtil.isNotNull; otherwise the
		// click does nothing.
		if (StringUtil.isNotNull(friendId) && StringUtil.isNotNull(nickname)) {
			checkIsAllowAddFriend(
					softApplication.getOpenFireUid(), friendId,nickname);
		}
	}

	/** 获取用户帐号 */
	private String getAccountId(String from) {
		// Returns the text before the first '@', or null when the input is empty or has no '@'.
		// For example, "user1@server/res" gives "user1", while "@server" gives an empty string.
		String user = null;
		if (!StringUtil.isNullOrEmpty(from) && from.contains("@")) {
			String[] result = from.split("\\@");
			user = result[0];
		}
		return user;
	}

	/** 进入联系人相册 */
	private void turnToContactPhotoAlbum() {
	}

	/** 获取好友详细信息 */
	private void getFriendDetail() {
	}

	/** 获取非好友详细信息 */
	private void getUnFriendDetail() {
	}

	/** 显示大图 */
	private void showLargePicDialog(List<String> imageList, int position) {
	}

	// 检查是否允许加好友
	private void checkIsAllowAddFriend(String user_phone, final String f_user_phone, final String nickName) {
	}
	
	private void checkComplete(String f_user_phone,final String nickName,Roster roster,String userName){
		// The roster request is sent first, and then the database records a verification message
		// stamped with the current milliseconds as a string and the value "1".
		XmppService.addUser(roster, userName, nickName);
		appDataBaseHelper.saveVerificationMessage(db, f_user_phone, userName, "" + System.currentTimeMillis(),
				"1", SoftApplication.softApplication.getOpenFireUid());
		ToastUtil.showToast(softApplication, "添加好友发送成功");
		
		// Without braces, this if guards only the search-info save. The result and finish below
		// always run.
		if(mUnFriendDetailResponse!=null)
		//保存到搜索好友列表中
		appDataBaseHelper.saveSearchFriendInfo(db, softApplication.getUserInfo().user_id, 
				mUnFriendDetailResponse.user_id,mUnFriendDetailResponse.user_name, 
				mUnFriendDetailResponse.user_image, 
				"", "", mUnFriendDetailResponse.organization, mUnFriendDetailResponse.duty, "");
		// Hands the position received in the intent back to the caller with RESULT_CODE.
		Intent intent=new Intent();
		intent.putExtra("position", position);
		setResult(RESULT_CODE, intent);
		// getActivity returns this activity, so this simply finishes this page.
		getActivity().finish();
	}
	/**
	 * Every message first dismisses the progress dialog. Codes 2 and 3 then show a blacklist
	 * toast, and any other code only dismisses. The no-argument Handler binds to the looper of the
	 * thread that constructs the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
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
	
	public Activity getActivity() {
		return this;
	}

}
