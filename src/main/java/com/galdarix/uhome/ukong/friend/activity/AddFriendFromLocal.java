/*
 * Loads the device's phone contacts that have a mobile number into FriendModel beans.
 * doHandleContants runs getPhoneContacts in the background of an AsyncTask, shows a progress
 * dialog while it runs and stores the result in mContacts, with a toast when the query gives no
 * cursor. The screen itself only sets its title and handles the back button.
 */
package com.galdarix.uhome.ukong.friend.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.friend.bean.FriendModel;
import com.galdarix.uhome.ukong.util.ProgressUtil;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.util.VerifyCheck;

import java.util.ArrayList;

/**
 * 从本地通讯录添加好友
 *
 */
@SuppressWarnings("deprecation")
public class AddFriendFromLocal extends BaseActivity {

	/**
	 * Columns requested from the phone data table; their order fixes the *_INDEX constants below,
	 * so both must change together.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
		ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
		ContactsContract.CommonDataKinds.Phone.NUMBER,
		ContactsContract.CommonDataKinds.Photo.PHOTO_ID,
		ContactsContract.CommonDataKinds.Phone.CONTACT_ID };

	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	private static final int PHONES_CONTACT_ID_INDEX = 3;

	private TextView tv_common_title;
	
	private ArrayList<FriendModel> mContacts = new ArrayList<FriendModel>();
	
	@Override
	public void setContentLayout() {
        setContentView(R.layout.layout_add_friend_from_local);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		
		tv_common_title = (TextView)findViewById(R.id.tv_common_title);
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
		default:
			break;
		}
		
	}
	
	
	
	private void doHandleContants(){
		// onPreExecute and onPostExecute run on the main thread around the background query, so
		// the dialog opens before the query and closes after it returns.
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
				ProgressUtil.dismissProgressDialog();
				// getPhoneContacts fills and returns mContacts itself, so on success this keeps
				// the same list, and it sets null when the query returned no cursor.
				mContacts = result;
				if (result == null) {
					ToastUtil.showToast(getApplicationContext(), "获取联系人失败");
				}
			}
			
		}.execute();
	}
    
    /**
     * Walks every phone row of the contacts provider, so a contact with several numbers yields one
     * bean per valid number. Rows with an empty number, or a number that fails
     * VerifyCheck.isMobilePhoneVerify, are skipped. Beans are appended to mContacts, so repeated
     * calls add to the same list. Returns null only when the query returns no cursor.
     */
    private ArrayList<FriendModel> getPhoneContacts() {
		// 得到ContentResolver对象
		ContentResolver cr = getApplicationContext().getContentResolver();
		// 查询电话本中的号码
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				// 取得电话号码(可能存在多个号码)
				String phoneNumber = cursor.getString(PHONES_NUMBER_INDEX);
				if (TextUtils.isEmpty(phoneNumber)) {
					continue;
				}
				if (!VerifyCheck.isMobilePhoneVerify(phoneNumber)) {
					continue;
				}
				// 取得联系人名字
				String contactName = cursor.getString(PHONES_DISPLAY_NAME_INDEX);
				
				//取得联系人ID
				Long contactid = cursor.getLong(PHONES_CONTACT_ID_INDEX);
				//取得联系人头像ID
				Long photoid = cursor.getLong(PHONES_PHOTO_ID_INDEX);
				//取得联系人头像
                Uri uri = null;
                
                // A photo id above zero means the contact has a photo, so uri becomes the
                // contact's URI built from the contact id, e.g. id 42 gives the Contacts content
                // URI ending in /42; otherwise uri stays null.
                if(photoid > 0 ) 
                { 
                    uri =ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,contactid);
                } 
				
				FriendModel bean = new FriendModel();
				bean.name = contactName;
				
				bean.phone = phoneNumber;
				bean.path = uri;//为空使用默认图片
				
				mContacts.add(bean);
			}
			// The cursor is closed once the loop has read every row, before the filled list is
			// returned.
			cursor.close();
			return mContacts;
		}
		return null;
	}

}
