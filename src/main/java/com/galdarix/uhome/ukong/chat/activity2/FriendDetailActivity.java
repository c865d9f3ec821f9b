/*
 * Shows a contact's detail page for either a person or a device. dealLogicBeforeInitView
 * normalises the id from the intent, loads the FriendInfo record and picks a starting picture: the
 * default avatar, or a device icon chosen from the device-type text. initView fills the name and
 * number rows and, for devices, relabels them as serial number and type. dealLogicAfterInitView
 * reads the signature from the XMPP vCard on the calling thread. It then fetches the real avatar
 * on a worker thread, which stores it in fimage and posts GETFIMAGE so mHandler shows it.
 */
package com.galdarix.uhome.ukong.chat.activity2;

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
import com.galdarix.uhome.ukong.contactlist.bean.FriendInfo;
import com.galdarix.uhome.ukong.contant.Constants;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.util.FormatTools;
import com.galdarix.uhome.ukong.util.StringUtil;
import com.galdarix.uhome.ukong.xmppmanager.XmppConnection;
import com.galdarix.uhome.ukong.xmppmanager.XmppService;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;

/**
 * 好友详细资料界面
 */
public class FriendDetailActivity extends BaseActivity {

    private LinearLayout main_title_back_linear;
    private TextView main_title_title;
    private ImageView frienddetailxml_photo;
    private TextView tv_frienddetailxml_nickname, tv_frienddetailxml_desc;
    private TextView tv_frienddetailxml_kongkonghao, tv_frienddetailxml_kongkonghao2, frienddetailxml_add, frienddetailxml_add2;
    private String friendId;
    private XMPPConnection connection;
    /**
     * Written first in dealLogicBeforeInitView and again by the avatar worker thread; mHandler
     * reads it after GETFIMAGE arrives.
     */
    private Drawable fimage;
    private FriendInfo friendInfo;
    /**
     * Message code the worker thread sends to mHandler once a downloaded avatar is in fimage.
     */
    protected static final int GETFIMAGE = 1000;
    /**
     * "1" means a person and "2" means a device. It is set in dealLogicBeforeInitView and read
     * again in initView to relabel rows.
     */
    private String pagetype = "1";
    /**
     * Fallback device type when the record has none. It also selects the socket icon in the icon
     * chain.
     */
    private String grouptype = "插座";

    @Override
    public void setContentLayout() {
        setContentView(R.layout.frienddetailxml);
    }

    @Override
    public void dealLogicBeforeInitView() {
        friendId = getIntent().getStringExtra("friendId");
        // An id counts as a device when it contains Constants.CKRLVAU or is exactly 15 characters
        // long. For example, a 15-character id with no prefix passes through replace unchanged but
        // still sets pagetype to "2".
        if (friendId.contains(Constants.CKRLVAU) || friendId.length() == 15) {
            friendId = friendId.replace("ckrlvau_", "");
            pagetype = "2";
        }
        // The lookup uses the stripped id and the current OpenFire user, and may give null; the
        // code below checks for that.
        friendInfo = appDataBaseHelper.getFriendInfoByFid(db, friendId, softApplication.getOpenFireUid());
        // The default avatar stays unless the device branch replaces it.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar);
        try {
            // A device icon is used when the stored record has mood "1101", or when there is no
            // record but the id looked like a device. For example, with no record and pagetype
            // "2", devtype falls back to "插座" and the socket icon is chosen.
            if ((friendInfo != null && "1101".equals(friendInfo.getMood())) || ((friendInfo == null) && "2".equals(pagetype)))//设备图标
            {
                String devtype = null;
                if (friendInfo != null && friendInfo.getDevType() != null && !"".equals(friendInfo.getDevType())) {
                    devtype = friendInfo.getDevType();
                } else {
                    devtype = grouptype;
                }

                int imagedefault;
                // 根据类型显示不同的设备图标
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
                } else if (devtype.contains("插座")) {
                    imagedefault = R.drawable.mydevice_chazuo_n;
                } else {
                    imagedefault = R.drawable.mydevice_chazuo_n;
                }
                bitmap = BitmapFactory.decodeResource(getResources(), imagedefault);
            }
        } catch (Exception e) {
            // Any failure here leaves bitmap as the default avatar decoded above.
            e.printStackTrace();
        }
        // This converted picture is shown by initView until the worker thread may replace it with
        // the downloaded avatar.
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
        tv_frienddetailxml_kongkonghao = (TextView) findViewById(R.id.tv_frienddetailxml_kongkonghao);
        tv_frienddetailxml_kongkonghao2 = (TextView) findViewById(R.id.tv_frienddetailxml_kongkonghao2);
        frienddetailxml_add2 = (TextView) findViewById(R.id.frienddetailxml_add2);

        frienddetailxml_photo.setImageDrawable(fimage);
        // The "ckrhu_" prefix is stripped for display. A non-empty nickname from the record then
        // overrides the id shown here.
        tv_frienddetailxml_nickname.setText(friendId.replace("ckrhu_", ""));
        if (friendInfo != null && StringUtil.isNotNull(friendInfo.nickname)) {
            tv_frienddetailxml_nickname.setText(friendInfo.nickname.replace("ckrhu_", ""));
        }
        tv_frienddetailxml_kongkonghao.setText(friendId.replace("ckrhu_", ""));
        // For devices, the number row is relabelled as the serial number, and the second row shows
        // the type with the same grouptype fallback as the icon choice.
        if ("2".equals(pagetype)) {
            String type = null;
            if (friendInfo != null && friendInfo.getDevType() != null && !"".equals(friendInfo.getDevType())) {
                type = friendInfo.getDevType();
            } else {
                type = grouptype;
            }
            tv_frienddetailxml_kongkonghao2.setText("序列号");
            frienddetailxml_add2.setText("类型");
            frienddetailxml_add.setText(type);
        }
    }

    @Override
    public void dealLogicAfterInitView() {
        //获取个人签名内容
        connection = XmppConnection.getConnection(false);
        VCard vCard = null;
        // This runs on the calling thread. Any failure, such as a missing record or connection, is
        // caught and printed, leaving the signature text unset.
        try {
            vCard = XmppService.getVcard(connection);
            tv_frienddetailxml_desc.setText(vCard.getUserDesc(friendInfo.getFriendId()));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        //获取用户头像
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker fetches its own connection reference instead of using the field set
                // above.
                XMPPConnection connection = XmppConnection.getConnection(false);
                fimage = XmppService.getUserImage(connection, friendId);
                // It posts only when an image came back; otherwise the icon chosen earlier stays
                // on screen.
                if (!"".equals(fimage) && null != fimage) {
                    mHandler.obtainMessage(GETFIMAGE).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * The Handler is created with the activity and bound to that thread's looper, so the avatar
     * update runs there rather than on the worker.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GETFIMAGE:
                    // Reads fimage as the worker left it before posting.
                    frienddetailxml_photo.setImageDrawable(fimage);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            // Only the title-bar back area is registered, and it closes the screen.
            case R.id.main_title_back_linear:
                finish();
                break;

            default:
                break;
        }
    }

}
