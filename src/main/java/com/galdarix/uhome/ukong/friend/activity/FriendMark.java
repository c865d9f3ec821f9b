/*
 * Edits a friend's remark name and description, started for a result by FriendInfoActivity with
 * the current nickname, desc and FriendInfo as extras. ButterKnife binds the views right after the
 * layout is set, the extras fill both fields, and a counter shows 200 minus the description
 * length, kept current by the TextWatcher callbacks. The confirm button rejects an empty remark;
 * otherwise it saves the remark to the local database and returns remark and desc with result code
 * 1.
 */
package com.galdarix.uhome.ukong.friend.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.contactlist.bean.FriendInfo;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.util.CommonUtil;
import com.galdarix.uhome.ukong.util.StringUtil;

public class FriendMark extends BaseActivity implements TextWatcher {

    @InjectView(R.id.tv_count)
    TextView tv_count;
    @InjectView(R.id.ll_desc)
    LinearLayout ll_desc;
    @InjectView(R.id.tv_common_comp)
    View common_comp;
    @InjectView(R.id.et_remark)
    EditText et_remark;
    @InjectView(R.id.et_desc)
    EditText et_desc;

    private FriendInfo friendInfo;

    private String desc;
    private String nickname;

    /**
     * The caller applies a result only when it equals 1.
     */
    private int resultCode = 1;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.layout_friend_mark);
        // Injection must follow setContentView, since it looks views up in the inflated layout.
        ButterKnife.inject(this);
    }


    @Override
    public void dealLogicBeforeInitView() {
        friendInfo = (FriendInfo) getIntent().getSerializableExtra("friendInfo");
        desc = getIntent().getStringExtra("desc");
        nickname = getIntent().getStringExtra("nickname");
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_common_back).setOnClickListener(this);
    }

    @Override
    public void dealLogicAfterInitView() {
        common_comp.setVisibility(View.VISIBLE);
        common_comp.setOnClickListener(this);
        // nickname comes straight from the extra, and the "ckrhu_" prefix is removed for editing.
        et_remark.setText(nickname.replace("ckrhu_", ""));
        et_desc.setText(desc);
        // The counter is characters left out of 200, so a 35-character description shows 165; it
        // is not clamped, and text over 200 shows a negative number.
        tv_count.setText("" + (200 - et_desc.getText().toString().length()));
        et_desc.addTextChangedListener(this);
        // The input bar's background switches to the active drawable only while the description
        // has focus.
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
                // The keyboard is hidden before the remark check, so it closes even when the
                // empty-remark toast appears.
                CommonUtil.hideSoftKey(this);
                String remark = et_remark.getText().toString();
                desc = et_desc.getText().toString();
                if (StringUtil.isNullOrEmpty(remark)) {
                    Toast.makeText(getApplicationContext(), "备注名不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // A fresh FriendInfo carries only type, nickname and friendId, so the local
                    // save sees nothing else from the original record.
                    FriendInfo temp = new FriendInfo();
                    temp.type = 4353;
                    temp.nickname = remark;
                    temp.friendId = friendInfo.getFriendId();
                    appDataBaseHelper.saveFriendInfo(db, temp, softApplication.openFireUid);
                    Intent intent = new Intent();
                    intent.putExtra("remark", remark);
                    intent.putExtra("desc", desc);
                    setResult(resultCode, intent);
                    finish();
                }
                break;

        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the full text after the change, so its length is the current count.
        tv_count.setText("" + (200 - s.length()));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
