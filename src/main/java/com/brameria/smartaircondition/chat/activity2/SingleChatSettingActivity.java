/*
 * Chat settings screen for one contact, fid, which is either a person (jumppage "1") or a device
 * (jumppage "2"). The pin (zhiding) and do-not-disturb (miandarao) flags come from the local
 * database row keyed by fid and uid and are drawn as green or white switches. Taps on a switch
 * post a message to mHandler, which re-reads the row, flips one flag and writes the whole row
 * back. The screen can also clear the chat history after a confirmation and open QR sharing. For a
 * device it opens the device settings, and when those return data this screen closes together with
 * any open ChatDeviceActivity.
 */
package com.brameria.smartaircondition.chat.activity2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.aircmd.DeviceTypeUtil;
import com.brameria.smartaircondition.chat.activity.ChatDeviceActivity;
import com.brameria.smartaircondition.chat.bean.SingleChatSettingBean;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.cacheimage2.NetWorkImageView2;
import com.brameria.smartaircondition.groupchat.activity.FriendsListActivity;
import com.brameria.smartaircondition.mainc_communicationlist.activity.SetDeviceActivity;
import com.brameria.smartaircondition.share.activity.QRcodeShareActivity;
import com.brameria.smartaircondition.util.FormatTools;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;

public class SingleChatSettingActivity extends BaseActivity {
    /**
     * ZHIDING, MIANDARAO and GETFIMAGE are message codes handled by mHandler. SETTING2 is the
     * request code matched in onActivityResult.
     */
    private static final int ZHIDING = 501;
    private static final int MIANDARAO = 502;
    private static final int GETFIMAGE = 503;
    private static final int SETTING2 = 504;
    private String fid;
    private String uid;
    private String fname;
    private ImageView singlechatsetting_add;
    private NetWorkImageView2 singlechatsetting_photo;
    private TextView singlechatsetting_nickname;
    private ImageView singlechatsetting_image;
    private ImageView singlechatsetting_image2;

    /**
     * Both flags are true only when the stored string is exactly "1"; any other stored value, null
     * included, leaves them false.
     */
    private Boolean zhiding = false;//默认为0，置顶；
    private Boolean miandarao = false;//默认为0，免打扰；

    private String jumppage;
    private XMPPConnection connection;
    private String devtype;
    /**
     * Chosen in dealLogicBeforeInitView from jumppage. It stays null when jumppage is neither "1"
     * nor "2", and the photo is then given a null drawable.
     */
    private Drawable fimage;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.singlechatsetting);
    }

    @Override
    public void dealLogicBeforeInitView() {
        // Kept for dealLogicAfterInitView, where its authentication state decides whether a
        // person's avatar is loaded over XMPP.
        connection = XmppConnection.getConnection(false);//获取连接

        uid = softApplication.getUserInfo().user_id;
        fid = getIntent().getStringExtra("fid");
        fname = getIntent().getStringExtra("fname");

        jumppage = getIntent().getStringExtra("jumppage");
        // The stored row is read before the views exist so that initView can colour both switches
        // from the flags set here.
        SingleChatSettingBean singlechatsettingbean = appDataBaseHelper.getSingleChatSetting(db, fid, uid);//获取对方设置
        String zhiding = singlechatsettingbean.getIszhiding();
        String miandarao = singlechatsettingbean.getIsmiandarao();
        if ("1".equals(zhiding)) {
            this.zhiding = true;
        }
        if ("1".equals(miandarao)) {
            this.miandarao = true;
        }
        if ("1".equals(jumppage)) {
            Bitmap fbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar);
            fimage = FormatTools.getInstance().bitmap2Drawable(fbitmap);
        } else if ("2".equals(jumppage)) {
            // devtype is only read from the intent for devices; it picks the icon resource that
            // becomes the avatar.
            devtype = getIntent().getStringExtra("devtype");
            int resId = DeviceTypeUtil.getDeviceIcon(getApplicationContext(), "A003", devtype, null);//需要设备大类和品类

            Bitmap fbitmap = BitmapFactory.decodeResource(getResources(), resId);
            fimage = FormatTools.getInstance().bitmap2Drawable(fbitmap);
        }
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_common_back).setOnClickListener(this);
        setTitle("聊天信息");

        singlechatsetting_photo = (NetWorkImageView2) findViewById(R.id.singlechatsetting_photo);
        singlechatsetting_add = (ImageView) findViewById(R.id.singlechatsetting_add);
        singlechatsetting_nickname = (TextView) findViewById(R.id.singlechatsetting_nickname);
        singlechatsetting_add.setOnClickListener(this);
        singlechatsetting_photo.setOnClickListener(this);

        singlechatsetting_image = (ImageView) findViewById(R.id.singlechatsetting_image);
        singlechatsetting_image2 = (ImageView) findViewById(R.id.singlechatsetting_image2);
        findViewById(R.id.singlechatsetting_relat1).setOnClickListener(this);
        findViewById(R.id.singlechatsetting_relat2).setOnClickListener(this);
        findViewById(R.id.singlechatsetting_relat4).setOnClickListener(this);//清空聊天记录
        findViewById(R.id.rl_share).setOnClickListener(this);//分享好友二维码
        singlechatsetting_image.setOnClickListener(this);
        singlechatsetting_image2.setOnClickListener(this);
        // Only the "on" state is drawn here; when a flag is off the switch keeps the image set in
        // the layout.
        if (zhiding) {
            singlechatsetting_image.setImageResource(R.drawable.liaotianshezhi_lv);//绿色
        }
        if (miandarao) {
            singlechatsetting_image2.setImageResource(R.drawable.liaotianshezhi_lv);//绿色
        }
    }

    @Override
    public void dealLogicAfterInitView() {
        singlechatsetting_add.setVisibility(View.GONE);
        // fname must come in the intent, because replace is called on it. Every "ckrhu_" substring
        // is removed before the name is shown.
        singlechatsetting_nickname.setText(fname.replace("ckrhu_", ""));
        singlechatsetting_photo.setImageDrawable(fimage);
        // The "1" test runs first, so the connection is only consulted for a person. Until the
        // network load finishes, and for devices, the photo shows fimage.
        if ("1".equals(jumppage) && connection.isAuthenticated()) {
            singlechatsetting_photo.loadBitmap(connection, fid, R.drawable.default_avatar, true);
        }
    }

    @Override
    public void onClickEvent(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_common_back:
                this.finish();
                break;
            case R.id.singlechatsetting_image:
                // The toggle is queued to mHandler rather than run inline, so the database read
                // and write happen after this click handler returns.
                mHandler.obtainMessage(ZHIDING).sendToTarget();
                break;
            case R.id.singlechatsetting_photo:
                // Tapping a person's photo does nothing; only a device photo leads anywhere.
                if ("1".equals(jumppage)) {//跳转个人信息(暂无)

                } else if ("2".equals(jumppage)) {//跳转设备信息
                    // fid is stored as the device id in the application object before
                    // SetDeviceActivity starts. The request code SETTING2 routes its result to
                    // onActivityResult.
                    softApplication.setModelactivity_devID(fid);
                    intent = new Intent(this, SetDeviceActivity.class);
                    startActivityForResult(intent, SETTING2);//点击设备头像进入设置界面
                }
                break;
            case R.id.singlechatsetting_add:
                // fid is preselected as the only chosen member and the jump flag is set to "1"
                // before the friend list opens. This screen then finishes.
                List<String> list = new ArrayList<String>();
                list.add(fid);
                softApplication.setGroupChatSelectPerson(list);
                softApplication.setJumptofriendlist("1");
                intent = new Intent(this, FriendsListActivity.class);
                intent.putExtra("fid", fid);
                startActivity(intent);
                finish();
                break;
            case R.id.singlechatsetting_image2:
                mHandler.obtainMessage(MIANDARAO).sendToTarget();
                break;
            case R.id.singlechatsetting_relat4:
                showMyDialog();
                break;
            case R.id.rl_share:
                intent = new Intent(getApplicationContext(), QRcodeShareActivity.class);
                intent.putExtra("fid", fid);//二维码中包含有好友id,便于生成二维码
                startActivity(intent);
                break;
        }
    }

    private void showMyDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")//设置对话框标题
                .setMessage("确定清空聊天记录吗？")//设置显示的内容
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Every chat record between the user's openfire id and fid is removed. The
                        // boolean result is stored in the application object whether or not the
                        // delete worked.
                        Boolean deletes = appDataBaseHelper.deleteSomeoneAllChatRecord(db, softApplication.getOpenFireUid(), fid);//调用删除方法
                        softApplication.setDeleteSomeOneAllChatRecord(deletes);
                        if (deletes) {
                            ToastUtil.showToast(softApplication, "删除记录成功！");
                            softApplication.setDeleteSomeOneAllChatRecord(true);
                        } else {
                            ToastUtil.showToast(softApplication, "删除记录失败！");
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();//创建对话框
        dialog.show();
    }

    /**
     * Created with no Looper argument while the activity is constructed, so it handles messages on
     * the main thread and can touch the views directly.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ZHIDING:
                    // The toggle is based on the stored value, not the field, and the other
                    // columns are copied back unchanged. Example: stored zhiding "1" and miandarao
                    // "0" turn the field false, save "0" and "0", and draw the white image.
                    SingleChatSettingBean singlechatsettingbean = appDataBaseHelper.getSingleChatSetting(db, fid, uid);//获取对方设置
                    String zhiding = singlechatsettingbean.getIszhiding();
                    String miandarao = singlechatsettingbean.getIsmiandarao();
                    String chatimages = singlechatsettingbean.getChatimages();
                    String backgroundimage = singlechatsettingbean.getBackgroundimage();
                    if ("1".equals(zhiding)) {
                        SingleChatSettingActivity.this.zhiding = false;
                    } else {
                        SingleChatSettingActivity.this.zhiding = true;
                    }
                    if (SingleChatSettingActivity.this.zhiding) {
                        appDataBaseHelper.saveSingleChatSetting(db, fid, uid, fname, "1", miandarao, chatimages, backgroundimage);
                        singlechatsetting_image.setImageResource(R.drawable.liaotianshezhi_lv);//绿色
                    } else {
                        appDataBaseHelper.saveSingleChatSetting(db, fid, uid, fname, "0", miandarao, chatimages, backgroundimage);
                        singlechatsetting_image.setImageResource(R.drawable.liaotianshezhi_bai);//白色
                    }
                    break;
                case MIANDARAO:
                    // Same pattern for do-not-disturb, with pin, images and background copied from
                    // the row. Example: stored miandarao "0" becomes true, the row is saved with
                    // "1" and the switch turns green.
                    SingleChatSettingBean singlechatsettingbean2 = appDataBaseHelper.getSingleChatSetting(db, fid, uid);//获取对方设置
                    String zhiding2 = singlechatsettingbean2.getIszhiding();
                    String miandarao2 = singlechatsettingbean2.getIsmiandarao();
                    String chatimages2 = singlechatsettingbean2.getChatimages();
                    String backgroundimage2 = singlechatsettingbean2.getBackgroundimage();
                    if ("1".equals(miandarao2)) {
                        SingleChatSettingActivity.this.miandarao = false;
                    } else {
                        SingleChatSettingActivity.this.miandarao = true;
                    }
                    if (SingleChatSettingActivity.this.miandarao) {
                        appDataBaseHelper.saveSingleChatSetting(db, fid, uid, fname, zhiding2, "1", chatimages2, backgroundimage2);
                        singlechatsetting_image2.setImageResource(R.drawable.liaotianshezhi_lv);//绿色
                    } else {
                        appDataBaseHelper.saveSingleChatSetting(db, fid, uid, fname, zhiding2, "0", chatimages2, backgroundimage2);
                        singlechatsetting_image2.setImageResource(R.drawable.liaotianshezhi_bai);//白色
                    }
                    break;
                case GETFIMAGE:
                    // Re-applies whatever fimage currently holds to the photo view.
                    singlechatsetting_photo.setImageDrawable(fimage);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 监听setting页面完成
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a SETTING2 result that carries data closes anything. Cancelling the settings screen
        // usually returns null data and leaves this screen open.
        switch (requestCode) {
            case SETTING2:
                if (data != null) {
                    // The chat screen is closed through its static accessor when one exists, so
                    // the user does not land back in a chat with the device.
                    if (ChatDeviceActivity.getchatdeviceactivity() != null) {
                        ChatDeviceActivity.getchatdeviceactivity().finish();
                    }
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
