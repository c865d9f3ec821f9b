/*
 * Resets a forgotten password in two steps. First the user requests a verification code for an
 * 11-character phone number. Then the user submits that code with a new password typed twice. Both
 * requests run on a new thread from Executors.newCachedThreadPool and post JSON with the same
 * header map through HttpRequestUtil.requestPostForUhome. A Handler counts the code button down
 * from 60 once per second, sharing the time field with getauth. On retCode "00000" the activity
 * returns RESULT_OK with the new password in its result intent and finishes.
 */
package com.brameria.smartaircondition.login.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.framework.network.ServerInterfaceDefinition;
import com.brameria.smartaircondition.util.AppInfoUtil;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.util.VerifyCheck;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class ForgotPsw extends BaseActivity {
	private EditText et_phone;
	private EditText et_auth;
	private EditText et_pwd;
	private EditText et_repwd;
	private TextView tv_title;
	private Button btn_get_auth;
	/**
	 * Seconds left before the code button is usable again. getauth shows this value and
	 * timerHandler decrements it, resetting it to 60 when it reaches 0.
	 */
	private int time = 60;
	/**
	 * Read from the "phone" intent extra in setContentLayout and copied into et_phone by
	 * dealLogicAfterInitView; it is null when the caller passed no such extra.
	 */
	private String phone;//传过来的手机号码

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_forgot_psw);
		phone = getIntent().getStringExtra("phone");
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_auth = (EditText) findViewById(R.id.et_auth);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_repwd = (EditText) findViewById(R.id.et_repwd);

		btn_get_auth = (Button) findViewById(R.id.btn_get_auth);
		btn_get_auth.setOnClickListener(this);
		Button btn_submit = (Button) findViewById(R.id.btn_submit);
		// The submit button from the layout is relabelled "change password" for this screen.
		btn_submit.setText("修改密码");
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		tv_title.setText("忘记密码");
		et_phone.setText(phone);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.btn_submit:
			changePWD();
			break;
		case R.id.btn_get_auth:
			getauth();
			break;
		default:
			break;
		}
	}

	/**
	 * Each message decrements time by one; until it reaches 0 the label is updated and the next
	 * message is scheduled 1000 ms later, so a countdown started at 60 lasts about 60 seconds. At
	 * 0 the button is re-enabled and time goes back to 60 for the next request.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			time--;
			if (time == 0) {
				btn_get_auth.setText("获取验证码");
				btn_get_auth.setEnabled(true);
				time = 60;
			} else {
				btn_get_auth.setText("获取验证码(" + time + "秒)");
				timerHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	/**
	 * Checks network first, then that the trimmed phone is non-empty and exactly 11 characters
	 * long. A 10-character entry, for example, only shows an error toast and starts no countdown.
	 * Only a valid number starts the timer and the request.
	 */
	private void getauth() {
		if (!NetUtil.isNetDeviceAvailable(getApplicationContext())) {
			ToastUtil.showToast(getApplicationContext(), R.string.network_is_not_available);
		} else {
			final String mobile = et_phone.getText().toString().trim();
			if (StringUtil.isNullOrEmpty(mobile)) {
				ToastUtil.showToast(getApplicationContext(), "请输入手机号码");
			} else if (mobile.length() != 11) {
				ToastUtil.showToast(getApplicationContext(), R.string._notice_error_phone);
			} else {
				// The button is disabled before the first tick is queued, so another tap cannot
				// start a second countdown chain while this one runs.
				btn_get_auth.setText("获取验证码(" + time + "秒)");
				btn_get_auth.setEnabled(false);
				timerHandler.sendEmptyMessageDelayed(0, 1000);
				CommonUtil.hideSoftKey(ForgotPsw.this);
				// The request runs off the UI thread, and its return value is not read, so the
				// user gets no result message for the code request itself.
				Executors.newCachedThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						JSONObject jsonObject = new JSONObject();
						// loginType 1 with the phone as attrValue; changePWD sends the same pair
						// so both requests refer to the same account.
						jsonObject.put("loginType", 1);
						jsonObject.put("attrValue", mobile);
						Map<String, String> headMap = new HashMap<String, String>();
						String clientId = CommonUtil.getClientId(softApplication);
						String appversion = AppInfoUtil.getAppVersionName(softApplication);
						headMap.put("appId", "YOUR_APP_ID");// APPID申请
						headMap.put("appKey", "YOUR_APP_KEY");// APPID申请
						headMap.put("appVersion", appversion);
						headMap.put("clientId", clientId);
						headMap.put("accessToken", "");
						HttpRequestUtil.requestPostForUhome(jsonObject.toJSONString(), headMap, ServerInterfaceDefinition.OPT_UHOME_RESET_PWD_REQUEST
								.getOpt());
					}
				});
			}
		}
	}

	/**
	 * Checks network, then the fields in order, showing one toast for the first problem found. The
	 * request starts only when every field is filled and VerifyCheck.isPwdEqualsConfirmPwd(pwd,
	 * repwd) returns true.
	 */
	private void changePWD() {
		if (!NetUtil.isNetDeviceAvailable(getApplicationContext())) {
			ToastUtil.showToast(getApplicationContext(), R.string.network_is_not_available);
		} else {
			CommonUtil.hideSoftKey(ForgotPsw.this);
			final String phone = et_phone.getText().toString();
			final String auth = et_auth.getText().toString().trim();
			final String pwd = et_pwd.getText().toString();
			final String repwd = et_repwd.getText().toString();
			if (StringUtil.isNullOrEmpty(phone)) {
				ToastUtil.showToast(getApplicationContext(), "请输入手机号码");
			} else if (phone.length() != 11) {
				ToastUtil.showToast(getApplicationContext(), "请输入正确的手机号码");
			} else if (StringUtil.isNullOrEmpty(auth)) {
				ToastUtil.showToast(getApplicationContext(), "请输入验证码");
			} else if (StringUtil.isNullOrEmpty(pwd)) {
				ToastUtil.showToast(getApplicationContext(), "请输入密码");
			} else if (StringUtil.isNullOrEmpty(repwd)) {
				ToastUtil.showToast(getApplicationContext(), "请再次输入密码");
			} else {
				if (!VerifyCheck.isPwdEqualsConfirmPwd(pwd, repwd)) {
					ToastUtil.showToast(getApplicationContext(), "两次密码不一致");
				} else {
					Executors.newCachedThreadPool().execute(new Runnable() {
						public void run() {
							showProgress("数据提交");
							String clientId = CommonUtil.getClientId(softApplication);
							String appversion = AppInfoUtil.getAppVersionName(softApplication);
							Map<String, String> headMap = new HashMap<String, String>();
							headMap.put("appId", "YOUR_APP_ID");// APPID申请
							headMap.put("appKey", "YOUR_APP_KEY");// APPID申请
							headMap.put("appVersion", appversion);
							headMap.put("clientId", clientId);
							headMap.put("accessToken", "");
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("loginType", 1);
							jsonObject.put("attrValue", phone);
							jsonObject.put("activationCode", auth);
							// Both password fields carry repwd; this line is only reached after
							// the equality check against pwd passed.
							jsonObject.put("newPassword", repwd);
							jsonObject.put("ensurePassword", repwd);
							// The {loginName} placeholder in the endpoint path is replaced with
							// the phone. A null response is reported to the user as a timeout.
							String responseVal = HttpRequestUtil.requestPostForUhome(jsonObject.toJSONString(), headMap, ServerInterfaceDefinition.OPT_UHOME_RESET_PWD
									.getOpt().replace("{loginName}", phone));
							if (responseVal == null) {
								dismissProgress();
								showToastHandle("请求超时");
							} else {
								dismissProgress();
								JSONObject jsonObject1 = JSONObject.parseObject(responseVal);
								String retCode = jsonObject1.getString("retCode");
								// "00000" is the only success value; any other code, or a missing
								// retCode (getString then returns null), shows the failure toast.
								if ("00000".equals(retCode)) {
									showToastHandle("密码修改成功");
									// The launching intent is reused as the result, so the caller
									// gets its own extras back plus the new password under "pwd".
									Intent intent = getIntent();
									intent.putExtra("pwd", repwd);
									ForgotPsw.this.setResult(RESULT_OK, intent);
									finish();
								} else {
									showToastHandle("密码修改失败");
								}
							}
						}
					});
				}
			}
		}
	}
}
