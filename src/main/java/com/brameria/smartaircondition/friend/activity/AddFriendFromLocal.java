/*
 * Activity titled as the phone's address book that can read contacts with mobile numbers.
 * doHandleContants runs getPhoneContacts on an AsyncTask, with a progress dialog shown before it
 * and closed after it. getPhoneContacts queries the phone number table, skips rows without a valid
 * mobile number, and turns each remaining row into a FriendModel with name, number and contact
 * URI. The built list ends up in mContacts, or a failure toast is shown when the query returns no
 * cursor.
 */
package com.brameria.smartaircondition.friend.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.friend.bean.FriendModel;
import com.brameria.smartaircondition.util.ProgressUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.util.VerifyCheck;

import java.util.ArrayList;

/**
 * 从通讯录添加好友
 * 
 * 
 */
public class AddFriendFromLocal extends BaseActivity {

    private TextView tv_common_title;
    /**
     * getPhoneContacts appends to this same list and returns it, so after a load the field and
     * result are one object; a failed query sets it to null in onPostExecute.
     */
    private ArrayList<FriendModel> mContacts = new ArrayList<FriendModel>();

    // 联系人的ID索引值
    private static final int PHONES_CONTACT_ID_INDEX = 3;

    // 联系人名称
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    // 查询的列
    private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,
            Phone.CONTACT_ID };

    // 电话号码
    private static final int PHONES_NUMBER_INDEX = 1;

    // 头像ID
    private static final int PHONES_PHOTO_ID_INDEX = 2;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.layout_add_friend_from_local);
    }

    @Override
    public void dealLogicBeforeInitView() {
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_common_back).setOnClickListener(AddFriendFromLocal.this);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
    }

    @Override
    public void dealLogicAfterInitView() {
        tv_common_title.setText("我的通讯录");
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
        case R.id.tv_common_back:
            finish();
            break;
        }
    }

    /**
     * 处理获取电话号码的逻辑
     */
    private void doHandleContants() {
        // onPreExecute and onPostExecute run on the UI thread, and only the content resolver query
        // runs in the background.
        new AsyncTask<Void, Void, ArrayList<FriendModel>>() {

            @Override
            protected void onPreExecute() {
                ProgressUtil.showProgressDialog(AddFriendFromLocal.this);
            }

            @Override
            protected ArrayList<FriendModel> doInBackground(Void... params) {
                return getPhoneContacts();
            }

            @Override
            protected void onPostExecute(ArrayList<FriendModel> result) {
                // The dialog is closed before the result is checked, so it goes away on success
                // and failure alike.
                ProgressUtil.dismissProgressDialog();
                mContacts = result;
                if (null == result) {
                    ToastUtil.showToast(getApplicationContext(), "获取联系人失败");
                }
            }
        }.execute();

    }

    /**
     * 获取手机通讯录联系人信息
     **/
    private ArrayList<FriendModel> getPhoneContacts() {

        // The application context's resolver is used, so the query does not depend on this
        // activity's own context.
        ContentResolver resolver = getApplicationContext().getContentResolver();

        // 获取手机联系人
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);

        // A null cursor makes the method return null, which onPostExecute reports as a failed
        // load.
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {

                // 得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                // 号码为空或不是手机号时跳过当前循环
                if (TextUtils.isEmpty(phoneNumber) || !VerifyCheck.isMobilePhoneVerify(phoneNumber))
                    continue;

                // 得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

                // 得到联系人ID
                Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

                // 得到联系人头像ID
                Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);

                // 联系人头像Uri
                Uri uri = null;

                // photoid 大于0 表示联系人有头像
                if (photoid > 0) {
                    // The stored URI points at the contact entry by contact id, not at the photo
                    // row; a photo id of 0 leaves path null.
                    uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);

                }

                FriendModel bean = new FriendModel();
                bean.name = contactName;
                bean.phone = phoneNumber;
                bean.path = uri;
                // One model is added per phone row, so a contact with two mobile numbers appears
                // twice, once per number.
                mContacts.add(bean);

            }

            // The cursor is closed only after every row has been read.
            phoneCursor.close();
        } else {
            return null;
        }
        return mContacts;
    }
}
