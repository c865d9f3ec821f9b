/*
 * Activates a newly registered account with a code the server sends to the stored account name.
 * getVerCode requests a code and saves the returned transactionId, and checkVerCode later sends
 * that id with the typed code. Both requests run on a shared static executor. A 60-second
 * countdown driven by timerHandler keeps the get-code button disabled between requests. When the
 * server accepts the code, the static handler sets RESULT_OK with the launching intent and
 * finishes, which UHomeRegist treats as completed registration.
 */
package com.brameria.smartaircondition.login.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.brameria.smartaircondition.util.StringUtil;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * U控注册激活
 * 
 */
public class UhomeActiveActivity extends BaseActivity {
	private TextView tv_sub_title;
	private EditText et_auth;
	private Button btn_get_auth;
	/**
	 * Seconds left on the countdown. It counts down from 60 and is reset to 60 when it reaches 0.
	 */
	private int time = 60;
	/**
	 * Marked volatile because getVerCode's worker writes it and checkVerCode's worker reads it on
	 * another thread. It stays null until a code request returns "00000".
	 */
	private volatile String transactionId;
	/**
	 * Static, so every instance of this screen shares one pool.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	public static final int CHECK_SUCCED = 8449;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_uhome_active);
	}

	@Override
	public void dealLogicBeforeInitView() {
		mInterfaceHandler = new SubInterfaceHandler(this);
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		tv_sub_title = (TextView) findViewById(R.id.tv_sub_title);
		et_auth = (EditText) findViewById(R.id.et_auth);
		btn_get_auth = (Button) findViewById(R.id.btn_get_auth);
		btn_get_auth.setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		String from = getIntent().getStringExtra("from");
		// When opened from UHomeLogin, a code is requested at once. From anywhere else only the
		// countdown starts, and no request is sent here.
		if (StringUtil.isNotNull(from)
				&& from.equals(UHomeLogin.class.getSimpleName())) {
			getVerCode();
		} else {
			btn_get_auth.setText("获取激活码(" + time + "秒)");
			btn_get_auth.setEnabled(false);
			timerHandler.sendEmptyMessageDelayed(0, 1000);
		}

		String text = getResources().getString(R.string.uhome_regist_sub_title);
		// The [phone] token in the subtitle string is replaced with the saved account name.
		tv_sub_title.setText(text.replace("[phone]", sharedp.getUHomeName()));
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.btn_submit:
			checkVerCode();
			break;
		case R.id.btn_get_auth:
			getVerCode();
			break;

		default:
			break;
		}
	}

	public void getVerCode() {
		// The button is disabled and the first tick is scheduled before the request, so a repeat
		// tap cannot send another request until the countdown ends.
		btn_get_auth.setText("获取激活码(" + time + "秒)");
		btn_get_auth.setEnabled(false);
		timerHandler.sendEmptyMessageDelayed(0, 1000);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("loginName", sharedp.getUHomeName());
				jsonObject.put("validateType", 1);
				jsonObject.put("validateScene", 1);
				jsonObject.put("sendTo", sharedp.getUHomeName());
				jsonObject.put("accType", "0");
				String clientId = CommonUtil.getClientId(softApplication);
				String appversion = AppInfoUtil.getAppVersionName(softApplication);
				HashMap<String,String> headers = new HashMap<String,String>();
				headers.put("appId", "YOUR_APP_ID");
				headers.put("appKey", "YOUR_APP_KEY");
				headers.put("appVersion", appversion);
				headers.put("clientId", clientId);
				headers.put("accessToken", "");
				String response = HttpRequestUtil.requestPostForUhome(
						jsonObject.toJSONString(), headers,
						ServerInterfaceDefinition.OPT_UHOME_CODE.getOpt());
				// A null reply or a code other than "00000" leaves transactionId as it was, so a
				// later check sends the old value or null.
				if (response != null) {
					JSONObject result = JSONObject.parseObject(response);
					String retCode = result.getString("retCode");
					if ("00000".equals(retCode))
						transactionId = result.getString("transactionId");
				}
			}
		});
	}

	public void checkVerCode() {
		// The code is not trimmed; only an empty field is rejected locally.
		String verCode = et_auth.getText().toString();
		if (StringUtil.isNullOrEmpty(verCode))
			showToastHandle("请输入激活码");
		else {
			showProgress("请等待");
			executor.execute(new Runnable() {
				@Override
				public void run() {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("loginName", sharedp.getUHomeName());
					jsonObject.put("validateScene", 1);
					jsonObject.put("validateType", 1);
					jsonObject.put("transactionId", transactionId);
					jsonObject.put("accType", "0");
					String clientId = CommonUtil.getClientId(softApplication);
					String appversion = AppInfoUtil.getAppVersionName(softApplication);
					HashMap<String,String> headers = new HashMap<String,String>();
					headers.put("appId", "YOUR_APP_ID");
					headers.put("appKey", "YOUR_APP_KEY");
					headers.put("appVersion", appversion);
					headers.put("clientId", clientId);
					headers.put("accessToken", "");
					String response = HttpRequestUtil
							.requestPostForUhome(
									jsonObject.toJSONString(),
									headers,
									ServerInterfaceDefinition.OPT_UHOME_CHECK
											.getOpt().replace("{uvcs}",
													verCode));
					// Dismissed before the reply is examined, so both the timeout and the result
					// paths close the dialog.
					dismissProgress();
					if (response == null)
						showToastHandle("请求超时");
					else {
						String retCode = JSONObject.parseObject(response)
								.getString("retCode");
						if ("00000".equals(retCode)) {
							showToastHandle("激活成功");
							mInterfaceHandler.sendEmptyMessage(CHECK_SUCCED);
						} else
							showToastHandle(R.string._active_code_error);
					}
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tick lowers time by one and reschedules itself a second later. Starting at 60,
			// the button shows 59 after the first second and is re-enabled on the 60th tick, when
			// time is reset.
			time--;
			if (time == 0) {
				btn_get_auth.setText("获取激活码");
				btn_get_auth.setEnabled(true);
				time = 60;
			} else {
				btn_get_auth.setText("获取激活码(" + time + "秒)");
				timerHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	/**
	 * Static, so it reaches the activity only through getActivity() once canGoNext() passes.
	 */
	private static class SubInterfaceHandler extends InterfaceHandler {
		public SubInterfaceHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			if (canGoNext()) {
				UhomeActiveActivity activity = (UhomeActiveActivity) getActivity();
				super.handleMessage(msg);
				switch (msg.what) {
				case CHECK_SUCCED:
					// The intent this screen was started with is returned with RESULT_OK, and
					// UHomeRegist's onActivityResult finishes on request 4356.
					Intent intent = activity.getIntent();
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
					break;
				default:
					break;
				}
			}
		}
	};
}
