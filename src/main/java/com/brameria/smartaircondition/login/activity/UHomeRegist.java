/*
 * Collects a phone number and password for a new U控 account, checks them locally, and posts a
 * registration request on a worker thread. startRegist runs the checks in order and stops at the
 * first one that fails, showing a toast. Only when every check passes does registUHome build the
 * JSON body and call the server. A success code saves the credentials in SharedPrefHelper and
 * sends WHAT_LOGIN to the handler, which opens UhomeActiveActivity with request code 4356.
 * onActivityResult finishes this screen with RESULT_OK once activation succeeds, and ticks the
 * agreement box when the notice screen returns RESULT_OK.
 */
package com.brameria.smartaircondition.login.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.framework.network.ServerInterfaceDefinition;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.util.AppInfoUtil;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.ProgressUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.TextViewUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.util.VerifyCheck;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;

import java.util.HashMap;
import java.util.concurrent.Executors;

/**
 * u控注册
 * 
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class UHomeRegist extends BaseActivity {
	private EditText et_phone, et_auth, et_pwd, et_repwd;
	private TextView tv_content;
	private ImageView cb_notice;
	// Set by startRegist just before a submit, so phone and pwd hold the values from the last
	// submit attempt.
	private String phone;
	private String pwd;

	protected static final int REGISTERR = 2000;
	protected static final int GETAUTHNUMBER = 2001;
	private static final int WHAT_LOGIN_FAIL = 8449;
	private static final int WHAT_LOGIN = 8450;
	// Request code for the user agreement screen; an OK result from it ticks the agreement box in
	// onActivityResult.
	private static final int REQUEST_NOTICE = 8451;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_regist);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// The worker in registUHome posts WHAT_LOGIN to mInterfaceHandler, so the handler has to
		// exist before any submit.
		mInterfaceHandler = new SubInterfaceHandler(this);
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.btn_get_auth).setOnClickListener(this);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_auth = (EditText) findViewById(R.id.et_auth);
		et_pwd = (EditText) findViewById(R.id.et_pw);
		et_repwd = (EditText) findViewById(R.id.et_pw2);
		tv_content = (TextView) findViewById(R.id.tv_content);
		cb_notice = (ImageView) findViewById(R.id.cb_notice);
	}

	@Override
	public void dealLogicAfterInitView() {
		setTitle("注册");
		String[] contents = new String[] { "同意 ", "U控用户协议" };
		int color_red = getResources().getColor(R.color.text_color_black);
		int color_gray = getResources().getColor(R.color.text_color_blue);
		int[] colors = new int[] { color_red, color_gray };
		TextViewUtil.textColorSpan(contents, tv_content, colors);
		tv_content.setOnClickListener(this);
		cb_notice.setOnClickListener(this);
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.btn_submit:
			startRegist();
			break;
		case R.id.tv_content:
			Intent intent = new Intent(softApplication,
					UhomeNoticeActivity.class);
			startActivityForResult(intent, REQUEST_NOTICE);
			break;
		case R.id.cb_notice:
			// startRegist reads the selected flag, not the drawable, to decide whether the
			// agreement was accepted.
			cb_notice.setSelected(!cb_notice.isSelected());
			cb_notice
					.setImageResource(cb_notice.isSelected() ? R.drawable.checkbox_login_unchecked
							: R.drawable.checkbox_login_checked);
			break;

		default:
			break;
		}
	}

	private void startRegist() {
		CommonUtil.hideSoftKey(this);
		// Only the phone is trimmed. Passwords are compared as typed, so leading or trailing
		// spaces count.
		phone = et_phone.getText().toString().trim();
		pwd = et_pwd.getText().toString();
		String repwd = et_repwd.getText().toString();
		// Checks run from top to bottom and only the first failure is reported. For example, an
		// 11-digit number with mismatched passwords stops at the confirm check and never reaches
		// the network check. Upper-casing first makes the CKRLV match case-insensitive.
		if (phone.toUpperCase().contains("CKRLV"))
			ToastUtil.showToast(getApplicationContext(), "此账号已注册");
		else if (StringUtil.isNullOrEmpty(phone))
			ToastUtil.showToast(getApplicationContext(), "请输入手机号码");
		else if (phone.length() != 11)
			ToastUtil.showToast(getApplicationContext(), "请输入正确的手机号码");
		else if (StringUtil.isNullOrEmpty(pwd))
			ToastUtil.showToast(getApplicationContext(), "请输入密码");
		else if (!VerifyCheck.isPasswordVerify(pwd))
			ToastUtil.showToast(getApplicationContext(), "密码请输入6-12位数字或字母");
		else if (StringUtil.isNullOrEmpty(repwd))
			ToastUtil.showToast(getApplicationContext(), "请再次输入密码");
		else if (!VerifyCheck.isPwdEqualsConfirmPwd(pwd, repwd))
			ToastUtil.showToast(getApplicationContext(), "两次密码不一致");
		else if (!NetUtil.isNetDeviceAvailable(softApplication))
			ToastUtil.showToast(softApplication,
					R.string.network_is_not_available);
		else if (!cb_notice.isSelected()) {
			ToastUtil.showToast(softApplication, "请确认您已经阅读了《U控用户协议》");
		} else {
			// The progress dialog opened here is closed by registUHome's worker once the request
			// returns, whatever the outcome.
			showProgress("提交注册");
			// userName and email are sent empty, and the phone number fills the mobile field.
			registUHome("", pwd, "", phone);
		}
	}

	public void registUHome(final String userName, final String psw,
			final String email, final String mobile) {
		// Each call creates a new cached thread pool, so the blocking POST never runs on the
		// calling thread.
		Executors.newCachedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				JSONObject juserBase = new JSONObject();
				juserBase.put("loginName", userName);
				juserBase.put("email", email);
				juserBase.put("mobile", mobile);
				juserBase.put("accType", "0");
				JSONObject juserProfile = new JSONObject();
				juserProfile.put("nickName", "");
				juserProfile.put("userName", "");
				juserProfile.put("points", "0");
				juserProfile.put("focusCount", "0");
				juserProfile.put("followCount", "0");

				JSONObject juser = new JSONObject();
				juser.put("userBase", juserBase);
				juser.put("userProfile", juserProfile);

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("password", psw);
				jsonObject.put("user", juser);
				// The body has the shape {password, user:{userBase, userProfile}}, with the
				// profile counters sent as the string "0".
				String user = jsonObject.toJSONString();
				String clientId = CommonUtil.getClientId(softApplication);
				String appversion = AppInfoUtil
						.getAppVersionName(softApplication);
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("appId", "YOUR_APP_ID");
				headers.put("appKey", "YOUR_APP_KEY");
				headers.put("appVersion", appversion);
				headers.put("clientId", clientId);
				headers.put("accessToken", "");
				String resultStr = HttpRequestUtil.requestPostForUhome(user,
						headers,
						ServerInterfaceDefinition.OPT_UHOME_REGIST.getOpt());
				// Dismissed before the reply is examined, so the timeout, parse-error and result
				// paths all close the dialog.
				dismissProgress();
				if (StringUtil.isNullOrEmpty(resultStr))
					showToastHandle("请求超时");
				else {
					String retCode;
					try {
						retCode = JSONObject.parseObject(resultStr)
								.getString("retCode");
					} catch (RuntimeException e) {
						showToastHandle("请求超时");
						return;
					}
					// On "00000" the mobile number and password are saved first. WHAT_LOGIN is
					// then sent so that mInterfaceHandler, not this worker, opens the activation
					// screen.
					if ("00000".equals(retCode)) {
						SharedPrefHelper.getInstance().setUHomeName(mobile);
						SharedPrefHelper.getInstance().setUHomePsw(psw);
						SharedPrefHelper.getInstance().setUhomeChecked(true);
						mInterfaceHandler.obtainMessage(WHAT_LOGIN)
								.sendToTarget();
					} else if ("22100".equals(retCode)) {
						showToastHandle("请输入正确的手机号码");
					} else
						showToastHandle("该账号已经注册");
				}
			}
		});
	}

	// An inner class, so it can call finish() and startActivityForResult on this activity
	// directly.
	private class SubInterfaceHandler extends InterfaceHandler {

		public SubInterfaceHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// Messages are acted on only when canGoNext() returns true; otherwise they are
			// dropped.
			if (canGoNext()) {
				super.handleMessage(msg);

				switch (msg.what) {
				case WHAT_LOGIN_FAIL:
					softApplication.setLoginStatus(false);
					XmppConnection.closeConnection();
					ToastUtil.showToast(getApplicationContext(), "登录失败，请重新登录！");
					ProgressUtil.dismissProgressDialog();
					finish();
					break;
				// Request code 4356 must match the case in onActivityResult that finishes this
				// screen after activation.
				case WHAT_LOGIN:
					Intent intent = new Intent(softApplication,
							UhomeActiveActivity.class);
					// request code of the activation screen
					startActivityForResult(intent, 4356);
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results act. A cancelled activation or notice screen leaves this screen and the
		// checkbox unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 4356:
				// The launching intent is passed back with RESULT_OK, so whoever started
				// registration learns that it completed.
				Intent intent = getIntent();
				setResult(RESULT_OK, intent);
				finish();
				break;
			case REQUEST_NOTICE:
				// An OK from the agreement sets the box to selected instead of toggling it, so
				// agreeing twice keeps it ticked.
				cb_notice.setSelected(true);
				cb_notice
						.setImageResource(cb_notice.isSelected() ? R.drawable.checkbox_login_unchecked
								: R.drawable.checkbox_login_checked);
				break;
			}

		}
	};
}
