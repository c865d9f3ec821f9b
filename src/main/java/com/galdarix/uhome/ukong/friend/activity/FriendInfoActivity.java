/*
 * Shows one friend's profile, received as a serialized FriendInfo extra, and offers chat, remark
 * editing and deletion. BaseActivity's hooks run in order: the extra is read and a missing
 * nickname falls back to name, views are bound and filled, then the description is read from a
 * VCard and the avatar is fetched on a background thread. That thread posts GETFIMAGE2 to mHandler
 * so the ImageView changes on the UI thread. The more button toggles a popup whose items open
 * FriendMark for a result or a confirm dialog leading to deletFriend, and onActivityResult saves
 * the edits to the VCard and broadcasts a list refresh.
 */
package com.galdarix.uhome.ukong.friend.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.chat.activity.ChatActivity;
import com.galdarix.uhome.ukong.contactlist.bean.FriendInfo;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.friend.adapter.FriendAlbumAdapter;
import com.galdarix.uhome.ukong.util.DensityUtil;
import com.galdarix.uhome.ukong.util.FormatTools;
import com.galdarix.uhome.ukong.util.ProgressUtil;
import com.galdarix.uhome.ukong.util.StringUtil;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.widget.CustomDialog;
import com.galdarix.uhome.ukong.xmppmanager.XmppConnection;
import com.galdarix.uhome.ukong.xmppmanager.XmppService;

import java.util.concurrent.Executors;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;

@SuppressLint("HandlerLeak") 
public class FriendInfoActivity extends BaseActivity implements View.OnTouchListener {
	/**
	 * Message code the avatar worker sends to mHandler; it stays apart from 0 and 1, which report
	 * the delete result.
	 */
	protected static final int GETFIMAGE2 = 300;

	private View iv_more;
	/**
	 * Null whenever the popup is not showing; every path that dismisses it also nulls it, so
	 * showMorePopuwindow can use null as its toggle state.
	 */
	private PopupWindow pw;

	private FriendInfo friendInfo;

	/**
	 * Built on first showDialog and reused until dismissDialog nulls it.
	 */
	private CustomDialog customDialog;

	private GridView mGridView;

	private TextView tv_kongkong;
	private TextView tv_friend_nickname;
	private TextView tv_friend_desc;

	private ImageView friendinfo_photo;

	/**
	 * Shared by the avatar worker thread and onActivityResult's VCard save.
	 */
	private XMPPConnection connection;

	/**
	 * Written by the worker thread and read by mHandler; it starts as the default avatar drawable.
	 */
	private Drawable fimage;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_friend_info);
	}

	@Override
	public void dealLogicBeforeInitView() {
		friendInfo = (FriendInfo) getIntent().getSerializableExtra("FriendInfo");
		// Gives later display and chat code a nickname when the sender left it unset.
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

		mGridView = (GridView) findViewById(R.id.gridview);

		iv_more = findViewById(R.id.iv_common_more);

		// Shown IDs drop the "ckrhu_" prefix, so "ckrhu_12345" displays as "12345".
		tv_kongkong.setText(friendInfo.getFriendId().replace("ckrhu_", ""));
		tv_friend_nickname.setText(friendInfo.nickname == null ? "" : friendInfo.nickname.replace("ckrhu_", ""));

		friendinfo_photo = (ImageView) findViewById(R.id.friendinfo_photo);
	}

	@Override
	public void dealLogicAfterInitView() {
		setTitle("详细资料");

		iv_more.setVisibility(View.VISIBLE);
		iv_more.setOnClickListener(this);

		FriendAlbumAdapter mAdapter = new FriendAlbumAdapter(getApplicationContext());
		mGridView.setAdapter(mAdapter);

		connection = XmppConnection.getConnection(false);
		// A failed VCard lookup is only logged, and the description stays empty.
		try {
			VCard vCard = XmppService.getVcard(connection);
			tv_friend_desc.setText(vCard.getUserDesc(friendInfo.getFriendId()));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// fimage holds the default avatar until the fetch below replaces it; the ImageView itself
		// is only set when GETFIMAGE2 arrives.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.default_avatar);
		fimage = FormatTools.getInstance().bitmap2Drawable(bitmap);
		// load the friend's avatar in the background, the default one stays until then
		Executors.newCachedThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					fimage = XmppService.getUserImage(connection, friendInfo.getFriendId());
					// The handler is told only when the fetch returns a drawable; on an exception
					// no message is sent.
					if (!"".equals(fimage) && fimage != null) {
						mHandler.obtainMessage(GETFIMAGE2).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClickEvent(View view) {
		// Activity views, popup items and dialog buttons all register this activity as their
		// listener, so every click lands here.
		switch (view.getId()) {
			case R.id.tv_common_back:
				finish();
				break;
			case R.id.iv_common_more:
				showMorePopuwindow();
				break;
			// The confirm dialog closes first so deletFriend's progress dialog takes its place.
			case R.id.tv_yes:
				dismissDialog();
				deletFriend();
				break;
			case R.id.tv_false:
				dismissDialog();
				break;
			case R.id.tv_send:
				Intent intent = new Intent(softApplication, ChatActivity.class);
				// The chat target is the device type when one is set, else the JID built from
				// sharedp; deletFriend makes the same choice for the roster entry.
				intent.putExtra("FRIENDID", StringUtil.isNullOrEmpty(friendInfo.getDevType()) ? friendInfo.getJid(sharedp) : friendInfo.getDevType());
				intent.putExtra("user", friendInfo.getJid(sharedp));
				intent.putExtra("username", friendInfo.nickname);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so leaving the chat does not
				// return here.
				finish();
				break;
			case R.id.tv_mark:
				if (pw != null) {
					pw.dismiss();
					pw = null;
				}
				Intent friendMark = new Intent(getApplicationContext(), FriendMark.class);
				// The currently displayed texts are passed, so a second edit starts from the first
				// edit's result.
				friendMark.putExtra("nickname", tv_friend_nickname.getText().toString());
				friendMark.putExtra("desc", tv_friend_desc.getText().toString());
				friendMark.putExtra("user", friendInfo.friendId);
				friendMark.putExtra("friendInfo", friendInfo);
				// requestCode is 1, but onActivityResult ignores it and checks only resultCode.
				startActivityForResult(friendMark, requestCode);
				break;
			case R.id.tv_del:
				if (pw != null) {
					pw.dismiss();
					pw = null;
				}
				showDialog();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissDialog();
		if (pw != null) {
			pw.dismiss();
			pw = null;
		}
	}

	private void dismissDialog() {
		if (customDialog != null) {
			customDialog.dismiss();
			customDialog = null;
		}
	}

	private void showDialog() {
		if (customDialog == null) {
			// Integer math truncates: a width of 1080 gives 1080 * 6 / 7 = 925.
			int width = DensityUtil.getWidth(softApplication) * 6 / 7;
			customDialog = new CustomDialog(this, R.layout.dialog_logout, width, R.style.dialog);
			customDialog.setCanceledOnTouchOutside(false);
			((TextView) customDialog.findViewById(R.id.tv_content)).setText("确定要删除该好友!");
			TextView tv_yes = ((TextView) customDialog.findViewById(R.id.tv_yes));
			tv_yes.setOnClickListener(this);
			tv_yes.setText("确认");
			TextView tv_false = ((TextView) customDialog.findViewById(R.id.tv_false));
			tv_false.setOnClickListener(this);
			tv_false.setText("取消");
		}
		customDialog.show();

	}

	/**
	 * Created with the activity, so it handles messages on the UI thread; 0 means delete succeeded
	 * and closes the screen, 1 means it failed and keeps the screen open.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case GETFIMAGE2:

					friendinfo_photo.setImageDrawable(fimage);
					break;
				case 0:
					ToastUtil.showToast(getApplicationContext(), "删除成功");
					ProgressUtil.dismissProgressDialog();
					finish();
					break;
				case 1:
					ToastUtil.showToast(getApplicationContext(), "删除失败");
					ProgressUtil.dismissProgressDialog();
					break;
			}
		};
	};

	/**
	 * Runs on the caller's thread. On a successful roster removal it blanks the friend's VCard
	 * remark and desc, deletes local chat records, broadcasts the removed FriendInfo, then posts
	 * success 200 ms later. A false result posts message 1, while an exception dismisses the
	 * progress and toasts directly.
	 */
	private void deletFriend() {
		ProgressUtil.showProgressDialog("删除中", this);
		try {
			XMPPConnection connection = XmppConnection.getConnection(false);
			Roster roster = connection.getRoster();
			String userName = StringUtil.isNullOrEmpty(friendInfo.getDevType()) ? friendInfo.getJid(sharedp) : friendInfo.getDevType();
			boolean isSucc = XmppService.removeUser(roster, userName);
			if (isSucc) {
				XmppService.saveFriendVcard(connection, friendInfo.getFriendId(), "", "");
				appDataBaseHelper.deleteSomeoneAllChatRecord(db, softApplication.getOpenFireUid(), friendInfo.friendId);
				Intent intent = new Intent("com.action.deleteFriendSucc");
				intent.putExtra("FriendInfo", friendInfo);
				sendBroadcast(intent);
				mHandler.sendEmptyMessageDelayed(0, 200);
			} else {
				mHandler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ProgressUtil.dismissProgressDialog();
			showToastHandle("删除失败");
		}
	}

	/**
	 * Tapping the more button while the popup is open closes it instead of opening another.
	 */
	private void showMorePopuwindow() {
		if (pw != null) {
			pw.dismiss();
			pw = null;
		} else {
			View view = View.inflate(getApplicationContext(), R.layout.pw_more_friend, null);
			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pw.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
			pw.setOutsideTouchable(true);
			// The popup is offset 10 dp right and 50 dp up from the anchor's lower left, with
			// dip2px converting to pixels.
			pw.showAsDropDown(iv_more, DensityUtil.dip2px(getApplicationContext(), 10), -DensityUtil.dip2px(softApplication, 50));
			view.findViewById(R.id.tv_mark).setOnClickListener(this);
			view.findViewById(R.id.tv_del).setOnClickListener(this);
			// Touching these two views closes the popup through onTouch.
			view.findViewById(R.id.ll_temp).setOnTouchListener(this);
			view.findViewById(R.id.tv_temp).setOnTouchListener(this);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (pw != null) {
			pw.dismiss();
			pw = null;
		}
		// Returning true consumes the touch so it goes no further.
		return true;
	}

	private int requestCode = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Back from FriendMark finishes without setResult, so data is null and nothing changes;
		// only result code 1 from its confirm button is applied.
		if (data != null) {
			switch (resultCode) {
				case 1:
					String remark = data.getStringExtra("remark");
					String desc = data.getStringExtra("desc");
					tv_friend_nickname.setText(remark);
					tv_friend_desc.setText(desc);

					// The remark is saved to the server VCard, and friendInfo.nickname is updated
					// before the broadcast so listeners receive the new name.
					XmppService.saveFriendVcard(connection, friendInfo.getFriendId(), remark, desc);

					Intent intent = new Intent("com.action.needFlushFriendList");
					friendInfo.nickname = remark;
					intent.putExtra("friendInfo", friendInfo);
					sendBroadcast(intent);
					break;
			}
		}
	}

}
