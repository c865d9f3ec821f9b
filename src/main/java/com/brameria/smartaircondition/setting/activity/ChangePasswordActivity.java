/*
 * Lets a user reset the account password with a code sent to the phone. A click on the code button
 * goes to getauth, which sends a code request and starts a 60-second countdown on the button. A
 * click on submit goes to changePWD, which checks the form and posts the new password from a
 * worker thread. Both report back through mInterfaceHandler: TIME_INTERVAL messages lower the
 * shared time field and schedule the next tick, and a TOAST_MSG message closes the progress dialog
 * and ends the screen on success.
 */
package com.brameria.smartaircondition.setting.activity;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.framework.network.ServerInterfaceDefinition;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.util.AppInfoUtil;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.CrcUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.ProgressUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.util.VerifyCheck;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity
{

	/**
	 * Form fields; et_phone is overwritten and locked in dealLogicAfterInitView, and of the other
	 * three only the code is trimmed before it is sent.
	 */
	private EditText et_phone;
	private EditText et_auth;
	private EditText et_pwd;
	private EditText et_repwd;
	private Button btn_get_auth;
	/**
	 * Phone number from the "phone" intent extra; it stays in et_phone only until
	 * dealLogicAfterInitView puts the stored number there.
	 */
	private String phoneNub;

	/**
	 * The two message codes the handler tells apart: a request result to show, or one countdown
	 * tick.
	 */
	private static final int TOAST_MSG = 0x1101;
	private static final int TIME_INTERVAL = 0x1102; // 获取验证码间隔

	/**
	 * Seconds left before the code button is enabled again. getauth shows it, and the handler
	 * lowers it each tick and sets it back to 60 at zero.
	 */
	private int time = 60;

	@Override
	public void setContentLayout()
	{
		setContentView(R.layout.activity_change_password);
	}

	@Override
	public void dealLogicBeforeInitView()
	{
		phoneNub = getIntent().getStringExtra("phone");
	}

	@Override
	public void initView()
	{
		setTitle("修改密码");
		findViewById(R.id.tv_common_back).setOnClickListener(this);

		btn_get_auth = (Button) findViewById(R.id.change_btn_getauth);
		et_phone = (EditText) findViewById(R.id.change_et_phone);
		et_phone.setText(phoneNub);
		et_auth = (EditText) findViewById(R.id.change_et_auth);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_repwd = (EditText) findViewById(R.id.et_repwd);

		btn_get_auth.setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView()
	{
		// Replaces the text set from the intent in initView with the stored phone number (the one
		// the login screen keeps). The field then cannot take focus by touch.
		et_phone.setText(SharedPrefHelper.getInstance().getUHomeName());
		et_phone.setFocusableInTouchMode(false);
		// Both request paths post to this handler, so it has to exist before the code or submit
		// button is used.
		mInterfaceHandler = new SubInterfaceHandler(this);
	}

	@Override
	public void onClickEvent(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_common_back: // 返回
			finish();
			break;
		case R.id.change_btn_getauth:// 获取验证码
			getauth();
			break;
		case R.id.btn_submit: // 提交
			changePWD();
			break;

		}
	}

	/**
	 * Needs a network and an 11-character phone number after trimming. It then shows 60 seconds on
	 * the button, disables it, starts the countdown and asks the account server to send a code.
	 */
	private void getauth()
	{
		CommonUtil.hideSoftKey(ChangePasswordActivity.this);
		if (!NetUtil.isNetDeviceAvailable(getApplicationContext())) {
			ToastUtil.showToast(getApplicationContext(), R.string.network_is_not_available);
		} else {
			String mobile = et_phone.getText().toString().trim();
			if (StringUtil.isNullOrEmpty(mobile)) {
				ToastUtil.showToast(getApplicationContext(), "请输入手机号码");
			} else if (mobile.length() != 11) {
				ToastUtil.showToast(getApplicationContext(), "输入手机号码有误");
			} else {
				btn_get_auth.setText("获取验证码(" + time + "秒)");
				btn_get_auth.setEnabled(false);
				// The first tick comes after one second and shows 59; each tick schedules the next
				// until time reaches 0, so there are 60 ticks in all.
				mInterfaceHandler.sendEmptyMessageDelayed(TIME_INTERVAL, 1000);
				CommonUtil.hideSoftKey(ChangePasswordActivity.this);
				// 请求验证码
				final JSONObject jsonObject = new JSONObject();
				jsonObject.put("loginType", 1);
				jsonObject.put("attrValue", mobile);
				// The request runs off the UI thread and its response is not read, so the
				// countdown runs on whatever the server answers.
				Executors.newCachedThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						HttpRequestUtil.requestPostForUhome(jsonObject.toJSONString(), uhomeHeaders(),
								ServerInterfaceDefinition.OPT_UHOME_RESET_PWD_REQUEST.getOpt());
					}
				});
			}
		}
	}

	/**
	 * Checks the fields in order and shows only the first failure, then has the account server
	 * set the new password with the code. The phone is not trimmed here, so spaces count toward its
	 * 11 characters.
	 */
	private void changePWD()
	{
		if (!NetUtil.isNetDeviceAvailable(getApplicationContext())) {
			ToastUtil.showToast(getApplicationContext(), R.string.network_is_not_available);
		} else {
			CommonUtil.hideSoftKey(ChangePasswordActivity.this);
			String phone = et_phone.getText().toString();
			String auth = et_auth.getText().toString();
			String pwd = et_pwd.getText().toString();
			String repwd = et_repwd.getText().toString();
			if (StringUtil.isNullOrEmpty(phone)) {
				showToastHandle("请输入手机号码");
			} else if (phone.length() != 11) {
				showToastHandle("输入手机号码有误");
			} else if (StringUtil.isNullOrEmpty(auth)) {
				showToastHandle("请输入验证码");
			} else if (StringUtil.isNullOrEmpty(pwd)) {
				showToastHandle("请输入密码");
			} else if (StringUtil.isNullOrEmpty(repwd)) {
				showToastHandle("请再次输入密码");
			} else if (!VerifyCheck.isPwdEqualsConfirmPwd(pwd, repwd)) {
				showToastHandle("两次密码不一致");
			}else {
				// Not cancellable; only the TOAST_MSG message that the worker sends below
				// dismisses it.
				showProgress("请等待...", false);
				final JSONObject jsonObject = new JSONObject();
				jsonObject.put("loginType", 1);
				jsonObject.put("attrValue", phone);
				jsonObject.put("activationCode", auth.trim());
				jsonObject.put("newPassword", pwd);
				jsonObject.put("ensurePassword", repwd);
				// The untrimmed phone text fills the {loginName} slot of the path template.
				final String opt = ServerInterfaceDefinition.OPT_UHOME_RESET_PWD.getOpt().replace("{loginName}", phone);
				// A final copy, so the worker thread can store the password once the reset
				// succeeds.
				final String password = pwd;
				Executors.newCachedThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						String response = HttpRequestUtil.requestPostForUhome(jsonObject.toJSONString(), uhomeHeaders(), opt);
						Message msg = mInterfaceHandler.obtainMessage(TOAST_MSG);
						// A null response is shown as a timeout, and only retCode "00000" counts
						// as success; arg1 = 5 marks that case for the handler.
						if (response == null) {
							msg.obj = "请求超时";
						} else if ("00000".equals(JSONObject.parseObject(response).getString("retCode"))) {
							// the login screen and the next automatic login use the new password
							sharedp.setUHomePsw(password);
							// setCurrentPassword gets the MD5 digest from CrcUtil, not the text
							// itself.
							sharedp.setCurrentPassword(CrcUtil.MD5(password));
							msg.obj = "密码修改成功";
							msg.arg1 = 5;
						} else {
							msg.obj = "密码修改失败";
						}
						// Passes the result to the handler, which then changes the views.
						msg.sendToTarget();
					}
				});
			}
		}
	}

	/** The headers of the account interfaces (OPT_UHOME_*). */
	private Map<String, String> uhomeHeaders()
	{
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("appId", "YOUR_APP_ID");
		headMap.put("appKey", "YOUR_APP_KEY");
		headMap.put("appVersion", AppInfoUtil.getAppVersionName(softApplication));
		headMap.put("clientId", CommonUtil.getClientId(softApplication));
		headMap.put("accessToken", "");
		return headMap;
	}

	public static class SubInterfaceHandler extends InterfaceHandler
	{

		public SubInterfaceHandler(Activity activity)
		{
			super(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Acts only when canGoNext() of InterfaceHandler returns true; getActivity() then
			// gives the screen whose fields it changes.
			if (canGoNext()) {
				ChangePasswordActivity mActivity = (ChangePasswordActivity) getActivity();
				switch (msg.what) {
				case TOAST_MSG:
					ProgressUtil.dismissProgressDialog();
					ToastUtil.showToast(mActivity, (String) msg.obj);
					// arg1 is 5 only on success, so after a failure the form stays open for
					// another try.
					if (msg.arg1 == 5) {
						mActivity.finish();
					}
					break;
				case TIME_INTERVAL:
					mActivity.time--;
					// At zero the button is restored and time goes back to 60 for the next
					// request, and no further tick is scheduled.
					if (mActivity.time == 0) {
						mActivity.btn_get_auth.setText("获取验证码");
						mActivity.btn_get_auth.setEnabled(true);
						mActivity.time = 60;
					} else {
						mActivity.btn_get_auth.setText("获取验证码(" + mActivity.time + "秒)");
						sendEmptyMessageDelayed(TIME_INTERVAL, 1000);
					}
					break;

				default:
					break;
				}
			}
		}
	}

}
