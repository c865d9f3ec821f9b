/*
 * Shows the details of a chat contact, which may be a person or a device, and later refreshes its
 * picture and description from the XMPP server. Before the views exist, the id from the intent
 * decides whether this is a device page. The local friend record then picks either the default
 * avatar or a device icon. initView fills in the name, the number and, for devices, the type. A
 * background task fetches an image and a vCard into shared fields and posts GETFIMAGE to mHandler,
 * which applies them to the views.
 */
package com.brameria.smartaircondition.chat.activity2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.contant.Constants;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.network.ExecutorHelper;
import com.brameria.smartaircondition.util.DoOpenfireUtil;
import com.brameria.smartaircondition.util.FormatTools;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.brameria.smartaircondition.xmppmanager.XmppService;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;

public class FriendDetailActivity extends BaseActivity {

	private LinearLayout main_title_back_linear;
	private TextView main_title_title;
	private ImageView frienddetailxml_photo;
	private TextView tv_frienddetailxml_nickname;
	private TextView tv_frienddetailxml_desc;
	private TextView frienddetailxml_add;
	private TextView tv_frienddetailxml_kongkonghao,frienddetailxml_add2,tv_frienddetailxml_kongkonghao2;
	/**
	 * pagetype "2" marks a device page. grouptype is the device type used when no stored type
	 * exists, and it also lands on the 插座 icon branch.
	 */
	private String friendId,pagetype = "1",grouptype="插座";
	private XMPPConnection connection;
	private org.jivesoftware.smackx.packet.VCard vCard;
	/**
	 * Message code the background task posts once a user image has arrived.
	 */
	protected static final int GETFIMAGE = 1000;
	private Drawable fimage;
	private FriendInfo friendInfo;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.frienddetailxml);

	}

	@Override
	public void dealLogicBeforeInitView() {
		friendId = getIntent().getStringExtra("friendId");
		// An id counts as a device when it contains Constants.CKRLVAU or is exactly 15 characters
		// long. Only the literal "ckrlvau_" text is removed, so a 15-character id without it is
		// kept as it is.
		if(friendId.contains(Constants.CKRLVAU) || friendId.length()==15){
			friendId = friendId.replace("ckrlvau_", "");
			pagetype = "2";
		}
		// May be null when there is no record for this id and user; each use below checks for
		// that.
		friendInfo = appDataBaseHelper.getFriendInfoByFid(db, friendId,softApplication.getOpenFireUid());
		
		String devtype;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.default_avatar);
		try {
			// Device icons apply when the stored record has mood "1101", or when there is no
			// record but the id marked a device page; otherwise the default avatar stays.
			if((friendInfo!=null && "1101".equals(friendInfo.getMood()))||(friendInfo==null && "2".equals(pagetype))){
				if(friendInfo!=null && friendInfo.getDevType()!=null && !"".equals(friendInfo.getDevType())){
					devtype = friendInfo.getDevType();
				}else{
					devtype = grouptype;
				}
				// The first matching branch wins, and an unknown type keeps the 插座 icon. Order
				// matters: a type of 电视机顶盒 also contains 电视, so the 电视 branch excludes it
				// explicitly and it reaches the later 电视机顶盒 branch.
				int imagedefault = R.drawable.mydevice_chazuo_n;
				if ("空调".equals(devtype)) {
					imagedefault = R.drawable.mydevice_kongtiao_n;
				} else if ("台灯".equals(devtype)) {
					imagedefault = R.drawable.mydevice_dengpao_n;
				} else if (devtype.contains("手机充电器")) {
					imagedefault = R.drawable.mydevice_chongdianqi_n;
				} else if (devtype.contains("普通电风扇")) {
					imagedefault = R.drawable.mydevice_dianfengshan_n;
				} else if (devtype.contains("电视") && !devtype.contains("电视机顶盒")) {
					imagedefault = R.drawable.mydevice_dianshiji_n;
				} else if (devtype.contains("普通洗衣机")) {
					imagedefault = R.drawable.mydevice_xiyiji_n;
				} else if (devtype.contains("遥控电风扇")) {
					imagedefault = R.drawable.mydevice_yaokongfengshan_n;
				} else if (devtype.contains("电视机顶盒")) {
					imagedefault = R.drawable.mydevice_dianshihezi_n;
				} else if (devtype.contains("遥控音箱")) {
					imagedefault = R.drawable.mydevice_yaokongyinxiang_n;
				} else if (devtype.contains("DVD播放器")) {
					imagedefault = R.drawable.mydevice_bofangqi_n;
				} else if (devtype.contains("空气净化器")) {
					imagedefault = R.drawable.mydevice_kongqijinghua_n;
				} else if (devtype.contains("玩具")) {
					imagedefault = R.drawable.mydevice_wanju_n;
				} else if (devtype.contains("热水器")) {
					imagedefault = R.drawable.mydevice_reshuiqi_n;
				} else if (devtype.contains("饮水机")) {
					imagedefault = R.drawable.mydevice_yinshuiji_n;
				} else if (devtype.contains("冰箱")) {
					imagedefault = R.drawable.mydevice_dianbingxiang_n;
				} else  if (devtype.contains("插座")) {
					imagedefault = R.drawable.mydevice_chazuo_n;
				}
				bitmap = BitmapFactory.decodeResource(getResources(),imagedefault);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Kept in a field because initView shows it and the background task may replace it later.
		fimage = FormatTools.getInstance().bitmap2Drawable(bitmap);

	}

	@Override
	public void initView() {
		main_title_back_linear = (LinearLayout) findViewById(R.id.main_title_back_linear);
		main_title_title = (TextView) findViewById(R.id.main_title_title);
		main_title_title.setText("详细资料");
		main_title_back_linear.setOnClickListener(this);
		frienddetailxml_photo = (ImageView) findViewById(R.id.frienddetailxml_photo);
		tv_frienddetailxml_nickname = (TextView) findViewById(R.id.tv_frienddetailxml_nickname);
		tv_frienddetailxml_desc = (TextView) findViewById(R.id.tv_frienddetailxml_desc);
		frienddetailxml_add = (TextView) findViewById(R.id.frienddetailxml_add);
		tv_frienddetailxml_kongkonghao = (TextView)findViewById(R.id.tv_frienddetailxml_kongkonghao);
		tv_frienddetailxml_kongkonghao2 = (TextView)findViewById(R.id.tv_frienddetailxml_kongkonghao2);
		frienddetailxml_add2 = (TextView)findViewById(R.id.frienddetailxml_add2);
		frienddetailxml_photo.setImageDrawable(fimage);
		
		// Shows the id with "ckrhu_" removed, then prefers the stored nickname, with the same
		// prefix removed, when one exists.
		tv_frienddetailxml_nickname.setText(friendId.replace("ckrhu_", ""));
		if(friendInfo!=null && StringUtil.isNotNull(friendInfo.nickname)){
			tv_frienddetailxml_nickname.setText(friendInfo.nickname.replace("ckrhu_", ""));
		}
		
		tv_frienddetailxml_kongkonghao.setText(friendId.replace("ckrhu_", ""));
		// On a device page the number row is labelled 序列号 and the other row shows the device type
		// under 类型. The type falls back to grouptype in the same way as the icon choice.
		if("2".equals(pagetype)){
			String type;
			if(friendInfo!=null && friendInfo.getDevType()!= null && !"".equals(friendInfo.getDevType())){
				type = friendInfo.getDevType();
			}else{
				type = grouptype;
			}
			tv_frienddetailxml_kongkonghao2.setText("序列号");
			frienddetailxml_add2.setText("类型");
			frienddetailxml_add.setText(type);
		}
		
		
	}

	@Override
	public void dealLogicAfterInitView() {
		//获取用户信息
		ExecutorHelper.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				connection = XmppConnection.getConnection(false);
				try {
					vCard = DoOpenfireUtil.getVcard(connection);
					XMPPConnection connection1 = XmppConnection.getConnection(false);
					// Overwrites fimage even when the call returns null; in that case no message
					// is sent and the photo keeps the drawable already shown.
					fimage = DoOpenfireUtil.getUserImage(connection1, FriendDetailActivity.this.friendId);
					if(!"".equals(fimage) && fimage != null){
						mHandler.obtainMessage(GETFIMAGE).sendToTarget();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
		});
		
	}
	
	/**
	 * Built while the activity is constructed, so its messages run on the main thread, where the
	 * views may be changed.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GETFIMAGE:
					frienddetailxml_photo.setImageDrawable(fimage);
					// The description is set only together with the image, so when no image comes
					// back the description is never filled in.
					tv_frienddetailxml_desc.setText(XmppService.getUserDesc(vCard, friendId));
				break;
			
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Only the title bar's back area is handled; clicking it closes the page.
	 */
	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.main_title_back_linear:
			finish();
			break;
		}
	}

	
}
