/*
 * Shows one contact's details, lets the user open a chat with them, edit their remark and
 * description in FriendMark, or remove them from the roster. BaseActivity's hooks run in order:
 * dealLogicBeforeInitView reads the FriendInfo extra, initView binds views and fills the id and
 * nickname, and dealLogicAfterInitView loads the vCard and avatar on a background executor.
 * Background work reports back by posting messages to mHandler, which then updates the views or
 * finishes the screen. The popup pw is created on demand and released after each popup action, on
 * an outside touch and on destroy.
 */
package com.brameria.smartaircondition.friend.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.activity.ChatActivity;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.network.ExecutorHelper;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.DoOpenfireUtil;
import com.brameria.smartaircondition.util.FormatTools;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.brameria.smartaircondition.xmppmanager.XmppService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;

@SuppressLint("HandlerLeak")
public class FriendInfoActivity extends BaseActivity implements View.OnTouchListener {

	private FriendInfo friendInfo;
	private VCard vCard;

	private TextView tv_kongkong, tv_friend_nickname, tv_friend_desc;

	private XMPPConnection connection;

	private View iv_more, ll_more;

	private PopupWindow pw;
	private ImageView friendinfo_photo;
	private Drawable fimage;

	protected static final int GETFIMAGE2 = 300;

	private int requestCode = 1;

	/**
	 * Message codes: 0 means the delete succeeded and the screen closes, 1 means it failed, and
	 * GETFIMAGE2 means the vCard and avatar have been loaded.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(getApplicationContext(), "删除成功");
				FriendInfoActivity.this.finish();
				break;
			case 1:
				ToastUtil.showToast(getApplicationContext(), "删除失败");

				break;
			case GETFIMAGE2:
				// A null result from getUserImage leaves the image view as it is.
				if (!"".equals(fimage) && fimage != null) {
					friendinfo_photo.setImageDrawable(fimage);

				}
				// The description comes from the vCard loaded in the background, looked up by this
				// friend's id.
				tv_friend_desc.setText(XmppService.getUserDesc(vCard, friendInfo.getFriendId()));

				break;

			default:
				break;
			}

		}
	};

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_friend_info);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// The caller must supply this extra, or the next line throws. A missing nickname falls
		// back to name so the views below have text to show.
		friendInfo = (FriendInfo) getIntent().getSerializableExtra("FriendInfo");
		if (friendInfo.nickname == null) {
			friendInfo.nickname = friendInfo.name;
		}
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		findViewById(R.id.tv_send).setOnClickListener(this);
		tv_kongkong = (TextView) findViewById(R.id.tv_kongkonghao);
		tv_friend_nickname = (TextView) findViewById(R.id.tv_friend_nickname);
		tv_friend_desc = (TextView) findViewById(R.id.tv_friend_desc);
		iv_more = findViewById(R.id.iv_common_more);
		ll_more = findViewById(R.id.ll_common_more);
		// The "ckrhu_" prefix is removed for display only; friendInfo keeps the prefixed id for
		// later server calls.
		tv_kongkong.setText(friendInfo.getFriendId().replace("ckrhu_", ""));
		tv_friend_nickname.setText(friendInfo.nickname == null ? "" : friendInfo.nickname.replace("ckrhu_", ""));
		friendinfo_photo = (ImageView) findViewById(R.id.friendinfo_photo);
	}

	@Override
	public void dealLogicAfterInitView() {
		setTitle("详细资料");
		iv_more.setVisibility(View.VISIBLE);
		ll_more.setOnClickListener(this);

		// The same connection is used by the background load and by the vCard save in
		// onActivityResult.
		connection = XmppConnection.getConnection(false);

		// 设置默认头像
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.default_avatar);
		// fimage starts as the default avatar and is replaced by the background load below.
		fimage = FormatTools.getInstance().bitmap2Drawable(bitmap);

		// An exception is only printed, so no GETFIMAGE2 message is sent and the avatar and
		// description views keep their layout defaults.
		ExecutorHelper.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					vCard = DoOpenfireUtil.getVcard(connection);
					fimage = DoOpenfireUtil.getUserImage(connection, friendInfo.getFriendId());
					mHandler.obtainMessage(GETFIMAGE2).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.ll_common_more:
			showMorePopuwindow();
			break;
		case R.id.tv_send: {
			// Both FRIENDID and user carry the full jid. This screen finishes, so going back from
			// the chat skips it.
			Intent mIntent = new Intent(softApplication, ChatActivity.class);
			mIntent.putExtra("FRIENDID", friendInfo.getJid(sharedp));
			mIntent.putExtra("user", friendInfo.getJid(sharedp));
			mIntent.putExtra("username", friendInfo.nickname);
			startActivity(mIntent);
			finish();
		}
			break;
		case R.id.tv_mark: {
			// The popup is closed first so it isn't left showing over FriendMark.
			if (pw != null) {
				pw.dismiss();
				pw = null;
			}
			Intent intent = new Intent(getApplicationContext(), FriendMark.class);
			// The texts currently shown are passed on, so the editor starts from the loaded
			// description rather than an empty field.
			intent.putExtra("nickname", tv_friend_nickname.getText().toString());
			intent.putExtra("desc", tv_friend_desc.getText().toString());
			intent.putExtra("user", friendInfo.friendId);
			intent.putExtra("friendInfo", friendInfo);
			startActivityForResult(intent, requestCode);
		}
			break;
		case R.id.tv_del:
			deletFriend();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on a worker thread. If the stored local record has a devType, that value is removed
	 * from the roster; otherwise the jid is. removeUser returning 1 broadcasts the deletion and
	 * closes the screen after 200 ms, while 0, -1 or an exception show the failure toast. Any
	 * other return value posts no message. The progress indicator is dismissed in every case.
	 */
	private void deletFriend() {
		if (pw != null) {
			pw.dismiss();
			pw = null;
		}
		ExecutorService executor = Executors.newCachedThreadPool();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				showProgress("删除中");
				int isSucc;
				try {
					FriendInfo friendInfoTemp = appDataBaseHelper.getFriendInfoByIdForPerson(db,
							sharedp.getCurrentAccount(), friendInfo.friendId);
					XMPPConnection xmppConnection = XmppConnection.getConnection(false);
					Roster roster = xmppConnection.getRoster();
					if (friendInfoTemp != null && StringUtil.isNotNull(friendInfoTemp.devType)) {
						isSucc = XmppService.removeUser(roster, friendInfoTemp.devType);
					} else {
						isSucc = XmppService.removeUser(roster, friendInfo.getJid(sharedp));
					}
					if (isSucc == 1) {
						Intent intent = new Intent("com.action.deleteFriendSucc");
						intent.putExtra("FriendInfo", friendInfo);
						sendBroadcast(intent);
						// The 200 ms delay comes after the broadcast is sent and before the screen
						// finishes.
						mHandler.sendEmptyMessageDelayed(0, 200);
					} else if (isSucc == 0) {
						mHandler.sendEmptyMessage(1);
					} else if (isSucc == -1) {
						mHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				} finally {
					dismissProgress();
				}
			}
		});
	}

	private void showMorePopuwindow() {

		// The popup view is inflated once and reused until pw is set back to null.
		if (pw == null) {
			View view = View.inflate(this, R.layout.pw_more_friend, null);

			pw = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			pw.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
			pw.setOutsideTouchable(true);
			view.findViewById(R.id.tv_mark).setOnClickListener(this);
			view.findViewById(R.id.tv_del).setOnClickListener(this);
			// Touches on these two views go to onTouch, which closes the popup.
			view.findViewById(R.id.ll_temp).setOnTouchListener(this);
			view.findViewById(R.id.tv_temp).setOnTouchListener(this);
		}

		if (!pw.isShowing()) {
			// The popup sits 10 dp right of and 50 dp above the anchor's bottom edge; at density
			// 2.0 that is 20 px right and 100 px up.
			pw.showAsDropDown(ll_more, DensityUtil.dip2px(getApplicationContext(), 10),
					-DensityUtil.dip2px(softApplication, 50));
		}
	}

	// 修改备注时的回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 1 is the value FriendMark returns on save; requestCode is not checked.
		if (data != null) {
			String remark = "";
			String desc = "";
			switch (resultCode) {
			case 1:
				remark = data.getStringExtra("remark");
				desc = data.getStringExtra("desc");
				tv_friend_nickname.setText(remark);
				tv_friend_desc.setText(desc);
				// 改了就要往服务器上传呀啊
				DoOpenfireUtil.saveFriendVcard(connection, friendInfo.getFriendId(), remark, desc);

				Intent needFlushIntent = new Intent("com.action.needFlushFriendList");
				// The nickname is updated before the broadcast so receivers get the new remark.
				friendInfo.nickname = remark;
				needFlushIntent.putExtra("friendInfo", friendInfo);
				sendBroadcast(needFlushIntent);
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the popup's background views closes it, and the event is consumed.
		if (pw != null) {
			pw.dismiss();
			pw = null;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// The popup is dismissed before the activity is torn down so its window is not left
		// attached.
		if (pw != null) {
			pw.dismiss();
			pw = null;
		}
		super.onDestroy();
	}

}
