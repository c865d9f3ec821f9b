/*
 * Edits a contact's remark and description, starting from the nickname, desc and friendInfo extras
 * sent by FriendInfoActivity. On the complete button it rejects an empty remark, stores the new
 * nickname in the local database under the current OpenFire uid, and returns remark and desc with
 * result code 1. The description is only returned here, and the caller uploads it to the server.
 */
package com.brameria.smartaircondition.friend.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.util.StringUtil;

public class FriendMark extends BaseActivity implements TextWatcher {

	private EditText et_remark, et_desc;
	private String nickname, desc;

	private TextView tv_count;
	private SQLiteDatabase db;
	private AppDataBaseHelper dbHelper;
	private FriendInfo friendInfo;
	private View common_comp;
	/**
	 * FriendInfoActivity only acts on results whose code is 1.
	 */
	private int resultCode = 1;

	private LinearLayout ll_desc;

	private String remark;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_friend_mark);
	}

	@Override
	public void dealLogicBeforeInitView() {
		friendInfo = (FriendInfo) getIntent().getSerializableExtra("friendInfo");
		dbHelper = AppDataBaseHelper.getInstance(this);
		// The database is opened once here and reused for the save in onClickEvent.
		db = AppDataBaseHelper.getInstance(this).getWritableDatabase();
		desc = getIntent().getStringExtra("desc");
		nickname = getIntent().getStringExtra("nickname");
	}

	@Override
	public void initView() {
		setTitle("备注信息");
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		et_desc = (EditText) findViewById(R.id.et_desc);
		et_remark = (EditText) findViewById(R.id.et_remark);
		ll_desc = (LinearLayout) findViewById(R.id.ll_desc);
		tv_count = (TextView) findViewById(R.id.tv_count);
		common_comp = findViewById(R.id.tv_common_comp);
	}

	@Override
	public void dealLogicAfterInitView() {
		common_comp.setVisibility(View.VISIBLE);
		common_comp.setOnClickListener(this);
		// The nickname extra must be non-null; the "ckrhu_" prefix is removed before editing.
		et_remark.setText(nickname.replace("ckrhu_", ""));
		et_desc.setText(desc);
		// The watcher is added after the initial setText, so the counter only changes on later
		// edits.
		et_desc.addTextChangedListener(this);
		et_desc.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ll_desc.setBackgroundResource(R.drawable.input_bar_bg_active);
				} else {
					ll_desc.setBackgroundResource(R.drawable.input_bar_bg_normal);

				}
			}
		});
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.tv_common_comp:
			remark = et_remark.getText().toString();
			desc = et_desc.getText().toString();
			if (StringUtil.isNullOrEmpty(remark)) {
				Toast.makeText(getApplicationContext(), "备注名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only type, nickname and friendId are set on the record passed to saveFriendInfo.
			FriendInfo temp = new FriendInfo();
			temp.type = 4353;
			temp.nickname = remark;
			temp.friendId = friendInfo.getFriendId();
			dbHelper.saveFriendInfo(db, temp, softApplication.openFireUid);
			Intent mIntent = new Intent();
			mIntent.putExtra("remark", remark);
			mIntent.putExtra("desc", desc);
			// 设置结果，并进行传送
			setResult(resultCode, mIntent);
			FriendMark.this.finish();

			break;
		default:

			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shows the characters left out of 200; for example, 30 typed characters display "170".
		tv_count.setText(200 - s.length() + "");
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
