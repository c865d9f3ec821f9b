/*
 * Screen for viewing, editing, saving and clearing the business server address and port and the IM
 * server address and port kept in sharedp. initShow builds the summary text from stored values,
 * falling back to the application's defaults for the business server. Tapping a preset keyword
 * fills all four inputs; save validates and stores them, clear wipes them, and both then call
 * initShow so the summary matches storage.
 */
package com.brameria.smartaircondition.other;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.widget.KeywordsFlow;

import java.util.Random;

public class SetServerIPActivity extends BaseActivity {

	private TextView tv_current_server;

	private EditText et_server;

	private EditText et_server_port;

	private EditText et_server_im;
	private EditText et_server_im_port;

	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_server_init);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		setTitle("服务器配置");
		tv_current_server = (TextView) findViewById(R.id.tv_current_server);

		et_server = (EditText) findViewById(R.id.et_server);
		et_server_port = (EditText) findViewById(R.id.et_server_port);
		
		et_server_im = (EditText) findViewById(R.id.et_server_im);
		et_server_im_port = (EditText) findViewById(R.id.et_server_im_port);

		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_clear).setOnClickListener(this);
		keywordsFlow = (KeywordsFlow) findViewById(R.id.keywordsflow);
		keywordsFlow.setDuration(800l);
		keywordsFlow.setOnItemClickListener(this);
		feedKeywordsFlow(keywordsFlow, keywords);
		keywordsFlow.go2Show(1);
	}

	@Override
	public void dealLogicAfterInitView() {
		initShow();
	}

	/**
	 * A null or empty stored business address or port is replaced by the value from
	 * softApplication.getAppInfo(), so after clear the summary shows those defaults; the IM pair
	 * has no fallback.
	 */
	private void initShow() {
		String server =null;
		if(StringUtil.isNullOrEmpty(sharedp.getServerAddress())){
			server =softApplication.getAppInfo().chakongserverAddress;
		}else{
			server =sharedp.getServerAddress();
		}
		
		String port = null;
				
		if(StringUtil.isNullOrEmpty(sharedp.getServerAddressPort())){
			port =softApplication.getAppInfo().server_port;
		}else{
			port =sharedp.getServerAddressPort();
		}

		
		String im_server = sharedp.getIMAddress();
		int im_port = sharedp.getIMAddressPort();
		String text = "当前服务器配置: " + "\r\n\t业务服务器地址和端口\r\n\t" + server + ":" + port
				+ "\r\n\tIM服务器地址和端口:\r\n\t" + im_server+":"+im_port;
		tv_current_server.setText("" + text);
	}

	@Override
	public void onClickEvent(View v) {
		// Every clicked view passes through here, buttons included since they are TextViews; only
		// text equal to a preset keyword fills the fields, and the switch below still runs
		// afterwards.
		if(v instanceof TextView){
			String text = ((TextView)v).getText().toString();
			if("99".equals(text)){
				et_server_port.setText("80");
				et_server_im_port.setText("5222");
				et_server.setText("203.0.113.10");
				et_server_im.setText("203.0.113.11");
			}else if("159".equals(text)){
				et_server_port.setText("80");
				et_server_im_port.setText("5222");
				et_server.setText("203.0.113.20");
				et_server_im.setText("203.0.113.21");
			}else if("haier".equals(text)){
				et_server_port.setText("7721");
				et_server_im_port.setText("7722");
				et_server.setText("203.0.113.30");
				et_server_im.setText("im-server.example");
			}
		}
		switch (v.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.btn_save: {
			
			String server = et_server.getText().toString().trim();
			String server_port = et_server_port.getText().toString().trim();
			String im_server = et_server_im.getText().toString().trim();
			String im_server_port = et_server_im_port.getText().toString().trim();

			// A blank field stops the save before anything is written, so stored values are never
			// partly updated.
			if (StringUtil.isNullOrEmpty(server)
					|| StringUtil.isNullOrEmpty(server_port)
					|| StringUtil.isNullOrEmpty(im_server)
					|| StringUtil.isNullOrEmpty(im_server_port)) {
				showToastHandle("请确认所有信息都都已经填写");
				break;
			}

			int im_port;
			try {
				// Only the IM port is parsed: "5222" yields 5222, while "52a2" throws, shows a
				// toast and leaves storage unchanged. The business port gets no numeric check.
				im_port = Integer.parseInt(im_server_port);
			} catch (NumberFormatException e) {
				showToastHandle("IM服务器端口格式不正确");
				break;
			}

			sharedp.setServerAddress(server);
			sharedp.setServerAddressPort(server_port);

			sharedp.setIMAddress(im_server);
			// The IM port is stored as an int, while the business port stays a string.
			sharedp.setIMAddressPort(im_port);

			showToastHandle("保存成功");
			initShow();
			
			// Called only after all four values are written to sharedp.
			CommonUtil.setServerAddr();
		}

			break;
		case R.id.btn_clear:
			sharedp.setServerAddress("");
			sharedp.setServerAddressPort("");
			
			sharedp.setIMAddress("");
			// The IM port, held as an int, is cleared with -1 rather than an empty string.
			sharedp.setIMAddressPort(-1);
			
			initShow();

			showToastHandle("清除成功");

			break;

		default:
			break;
		}
	}

	public String[] keywords = { "159", "99",
			"haier"};

	private KeywordsFlow keywordsFlow;

	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			String[] arr) {
		Random random = new Random();
		// The first arr.length steps use index i, so each keyword appears at least once in array
		// order and the rest are random; with three keywords that is indexes 0, 1, 2 then five
		// random picks. An empty array makes nextInt throw.
		for (int i = 0; i < 8; i++) {
			int ran = random.nextInt(arr.length);

			if (i < arr.length)
				ran = i;
			String tmp = arr[ran];
			keywordsFlow.feedKeyword(tmp);
		}

	}
}
