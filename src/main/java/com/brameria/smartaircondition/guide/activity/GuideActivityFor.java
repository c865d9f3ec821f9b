/*
 * Last guide screen, where the user picks a speaking style from a list before reaching the home
 * screen. Leaving by the confirm button or the back key clears the show-guide flag, opens
 * HomeFragmentActivity and closes all activities; only the button also sends the chosen style to
 * the server in the background. On setup it asks the chat service to start its background fetch
 * once bound. A device update with code 4355 for the device named in the intent posts a message to
 * the handler, which closes the progress dialog and queries the family data again.
 */
package com.brameria.smartaircondition.guide.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.activity.SubDeviceStatuesActivity;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.guide.adapter.GuideForListViewAdapter;
import com.brameria.smartaircondition.newhome.activity.HomeFragmentActivity;
import com.brameria.smartaircondition.service.ChatService;
import com.brameria.smartaircondition.service.util.BinderListener;
import com.brameria.smartaircondition.service.util.ChatServiceHandler;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.widget.CustomDialog;

import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
public class GuideActivityFor extends SubDeviceStatuesActivity {

	private ListView mListView;
	private GuideForListViewAdapter mAdapter;
	private int screenWidth;
	private TextView tv_top;

	private static final int DISSMISS_QUICK_DIALOG = 4097;
	private static final int SHOW_QUICK_DIALOG = 4098;
	
	/**
	 * Style codes sent to the server, indexed by the adapter's selected position: 0 gives "1", 1
	 * gives "7", 2 gives "0"; a position outside 0 to 2 throws.
	 */
	private static final String[] TYPE_INT = {"1","7","0"};
	private String devId;

	private CustomDialog customDialog;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_guide_fragment_4);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// mInterfaceHandler must exist before refreshDeviceInfo posts to it.
		mInterfaceHandler = new SubInterfaceHandler(this);
		
		devId=getIntent().getStringExtra("devId");
		CommonUtil.queryFamily();
	}

	@Override
	public void initView() {
		findViewById(R.id.guide_button_4).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.guide_listview);
		tv_top=(TextView) findViewById(R.id.tv_top);
	}

	@Override
	public void dealLogicAfterInitView() {
		tv_top.setText("U控需要知道您说话的风格~");
		
		screenWidth = DensityUtil.getWidth(getApplicationContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, screenWidth * 25 / 27);
		mListView.setLayoutParams(params);
		mAdapter = new GuideForListViewAdapter(getApplicationContext());
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.log("item click");
				mAdapter.setCurrentSelectedItem(position);
			}
		});

		// 给聊天服务注册一个回调函数
		final ChatServiceHandler mChatServiceHandler = ChatServiceHandler
				.getInstance();
		// Runs once: after starting the background fetch it removes itself, and it is registered
		// before getBinder so it is in place when the binder arrives.
		final BinderListener binderListener = new BinderListener() {
			@Override
			public void bindSucced(IBinder binder, String name) {
				((ChatService.ChatBinder) binder).initBackGetThread(true);
				mChatServiceHandler.unregistCallBack(this);
			}
		};
		mChatServiceHandler.registCallBack(binderListener);
		mChatServiceHandler.getBinder();
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.guide_button_4:

			sharedp.setShowGuide(false);
			// The style request runs on another thread, so the navigation below does not wait for
			// it and its outcome does not change what happens next.
			changeChatStyle(TYPE_INT[mAdapter.getCurrentSelectedItem()]);

			Intent intent = new Intent(getApplicationContext(),
					HomeFragmentActivity.class);
			startActivity(intent);
			softApplication.clearAllActivity();
			finish();
			break;
		case R.id.ll_back:
			dismissQuicklyDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends command F8A0 with the Wi-Fi MAC, the user id and a set object holding the main family
	 * id and the style code; nothing is sent when no network is available.
	 */
	private void changeChatStyle(final String wordSeq) {
		if (NetUtil.isNetDeviceAvailable(softApplication)) {
			Executors.newCachedThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					JSONObject jb = new JSONObject();
					jb.put("CMD", "F8A0");
					jb.put("wifiMAC", softApplication.getWifimac());
					jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
					jb.put("IMGroup", "");

					JSONObject setJb = new JSONObject();
					setJb.put("mainFamilyID", softApplication.getUserInfo().familyId);
					setJb.put("wordSeq", wordSeq);

					jb.put("set", setJb);

					String response = HttpRequestUtil.requestPost(jb
							.toJSONString());
					if (StringUtil.isNullOrEmpty(response)) {
					}
				}
				
			});
		}
	}

	private void showQuicklyDialog() {
		// The dialog is built once and reused; dismissQuicklyDialog sets it to null, so the next
		// show builds it again. Its image is 20/27 of the screen width tall, e.g. 800 px on a 1080
		// px screen.
		if (customDialog == null) {
			customDialog = new CustomDialog(this,
					DensityUtil.getWidth(softApplication),
					DensityUtil.getHeight(softApplication),
					R.layout.layout_infra_indentify_quickly, R.style.dialog,
					false);
			TextView tv_auto = (TextView) customDialog
					.findViewById(R.id.tv_auto);
			tv_auto.setLines(2);
			ImageView image = (ImageView) customDialog.findViewById(R.id.image);

			int screenWidth = DensityUtil.getWidth(softApplication);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth * 20 / 27);
			image.setLayoutParams(params);

			// Clicks on the dialog's back row arrive in onClickEvent, which dismisses the dialog.
			customDialog.findViewById(R.id.ll_back).setOnClickListener(this);

			ImageView progress = (ImageView) customDialog
					.findViewById(R.id.progress);
			AnimationDrawable ad = (AnimationDrawable) progress
					.getBackground();
			ad.start();
		}
		customDialog.show();
	}

	private void dismissQuicklyDialog() {
		if (customDialog != null && customDialog.isShowing()) {
			customDialog.dismiss();
			customDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class SubInterfaceHandler extends BaseActivity.InterfaceHandler {

		public SubInterfaceHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages are acted on only when canGoNext() allows, and the base handler processes
			// each one before the cases here.
			if (canGoNext()) {
				super.handleMessage(msg);
				switch (msg.what) {
				case DISSMISS_QUICK_DIALOG:
					dismissQuicklyDialog();
					showToastHandle("识别成功");
					CommonUtil.queryFamily();
					break;
				case SHOW_QUICK_DIALOG:
					showQuicklyDialog();
					break;

				}
			}
		}
	}

	@Override
	public void refreshDeviceInfo(int type, String... argus) {
		switch (type) {
		case 4355:
			// The fourth argument is the device id; only an update for the device named in the
			// intent closes the dialog, and a null devId never matches.
			String devID=argus[3];
			if(devID.equals(devId)){
				mInterfaceHandler.obtainMessage(DISSMISS_QUICK_DIALOG).sendToTarget();
			}
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the guide like the confirm button but sends no style; returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sharedp.setShowGuide(false);
			Intent intent = new Intent(getApplicationContext(),
					HomeFragmentActivity.class);
			startActivity(intent);
			softApplication.clearAllActivity();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
