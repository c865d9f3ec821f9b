/*
 * Shows the settings screen for one device, whose id comes from the "fid" intent extra. From this
 * screen the user controls the sharing switch, the geofence toggle, the power threshold choice,
 * the firmware check and upgrade, infrared quick identification, clearing the chat history and
 * unbinding the device. initView uses the ButterKnife fields bound in setContentLayout, so that
 * binding must happen first. dealLogicAfterInitView starts the share-status, threshold and version
 * requests, and their callbacks fill the views later. Every Volley request carries requestTag so
 * onDestroy can cancel the ones still pending. The firmware prompt and the quick-identify dialog
 * share the customDialog field.
 */
package com.brameria.smartaircondition.chat.activity2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mime.VolleyHelper;
import com.android.volley.toolbox.StringRequest;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.aircmd.DeviceTypeUtil;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity.ChatDeviceActivity;
import com.brameria.smartaircondition.chat.parser.HistoryPowerParser;
import com.brameria.smartaircondition.chat.response.HistoryPowerResponse;
import com.brameria.smartaircondition.framework.activity.SubDeviceStatuesActivity;
import com.brameria.smartaircondition.framework.bean.SubBaseResponse;
import com.brameria.smartaircondition.framework.cacheimage2.NetWorkImageView2;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.framework.parser.SubBaseParser;
import com.brameria.smartaircondition.groupchat.activity.FriendsListActivity;
import com.brameria.smartaircondition.login.bean.FamilyInfoDevice;
import com.brameria.smartaircondition.mainc_communicationlist.activity.SetDeviceActivity;
import com.brameria.smartaircondition.network.JsonObjectRequest;
import com.brameria.smartaircondition.newhome.activity.HomeFragmentActivity;
import com.brameria.smartaircondition.service.ChatService;
import com.brameria.smartaircondition.service.SmartConditionCoreService;
import com.brameria.smartaircondition.service.util.BinderListener;
import com.brameria.smartaircondition.service.util.ChatServiceHandler;
import com.brameria.smartaircondition.service.util.CoreServiceHanlder;
import com.brameria.smartaircondition.share.activity.QRcodeShareActivity;
import com.brameria.smartaircondition.thirdplatform.database.FenceDao;
import com.brameria.smartaircondition.thirdplatform.location.FenceBean;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.DateUtil;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.widget.CustomDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 点对点设备设置
 */
@SuppressLint("HandlerLeak")
public class SigleChatDeviceSettingActivity extends SubDeviceStatuesActivity {
	private NetWorkImageView2 singlechatsetting_photo;
	private ImageView singlechatsetting_add;
	private TextView singlechatsetting_nickname;
	private String fid;
	private String fname;
	/**
	 * Icon resource picked in dealLogicBeforeInitView from the device type extras and shown in
	 * dealLogicAfterInitView.
	 */
	private int imageResourceId;
	private String devtype;
	/**
	 * Request code passed when SetDeviceActivity is started; onActivityResult matches it.
	 */
	private static final int SETTING2 = 504;
	/**
	 * customDialog holds either the firmware prompt or the quick-identify dialog. The unbind and
	 * clear-history dialogs are set to null after each dismissal.
	 */
	private CustomDialog customDialog, customUnbindDialog, clearMsgDialog;
	@Bind(R.id.iv_share)
	ImageView ivShare;
	@Bind(R.id.tv_share)
	RelativeLayout tvShare;
	@Bind(R.id.tv_quickly_identify)
	View tvQuicklyIdentify;
	/**
	 * Shared tag on every request queued here, so onDestroy can cancel all of them in one call.
	 */
	private String requestTag = SigleChatDeviceSettingActivity.class.getSimpleName();
	/**
	 * Threshold number with the "瓦" suffix removed; setThreHoldText then replaces it with the
	 * matching item label from getShow.
	 */
	private String currentThreHold;
	/**
	 * currentItems holds the option labels from CommonUtil.getShowItems. tempStrs is the same list
	 * for display, with the heater code item swapped for its name. tempStrs is built only on the
	 * first dialog open.
	 */
	private String[] tempStrs, currentItems;
	@Bind(R.id.tv_thre_hold)
	TextView tvThreHold;
	@Bind(R.id.ll_thre_hold)
	View llThreHold;
	@Bind(R.id.iv_fence)
	ImageView ivFence;
	@Bind(R.id.ukong_serial)
	TextView tvSerial;
	@Bind(R.id.tv_rom_version)
	TextView tvRomVersion;
	/**
	 * Index of the checked item in the threshold dialog; getShow updates it.
	 */
	private int currentThreHoldIndex = 0;
	/**
	 * An option equal to this code is shown as HEATER_THRED_HOLD_NAME, both in the dialog list and
	 * in tvThreHold.
	 */
	private static final String HEATER_HTRED_HOLD_CODE = "3301瓦";
	private static final String HEATER_THRED_HOLD_NAME = "热水器高功率模式";

	@Override
	public void setContentLayout() {
		setContentView(R.layout.single_chat_device_setting);
		// Binding must follow setContentView, because the annotated fields are looked up in the
		// inflated layout.
		ButterKnife.bind(this);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// fid is the device id sent in every server request and used for the database lookups on
		// this screen.
		fid = getIntent().getStringExtra("fid");
		fname = getIntent().getStringExtra("fname");
		String bigtype = getIntent().getStringExtra("bigtype");
		devtype = getIntent().getStringExtra("devtype");
		imageResourceId = DeviceTypeUtil.getDeviceIcon(getApplicationContext(), "A003", devtype, bigtype);
	}

	@Override
	public void initView() {
		// Passing this routes these clicks to onClickEvent.
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		setTitle("更多");
		singlechatsetting_photo = (NetWorkImageView2) findViewById(R.id.singlechatsetting_photo);
		singlechatsetting_add = (ImageView) findViewById(R.id.singlechatsetting_add);
		singlechatsetting_nickname = (TextView) findViewById(R.id.singlechatsetting_nickname);
		singlechatsetting_add.setOnClickListener(this);
		singlechatsetting_photo.setOnClickListener(this);
		findViewById(R.id.singlechatsetting_relat4).setOnClickListener(this);
		ivShare.setOnClickListener(this);
		tvShare.setOnClickListener(this);
		tvQuicklyIdentify.setOnClickListener(this);
		llThreHold.setOnClickListener(this);
		ivFence.setOnClickListener(this);
		// A long press copies the serial text to the clipboard. It returns true only when there
		// was text to copy, so a long press on an empty serial is not consumed.
		tvSerial.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String devSn = tvSerial.getText().toString();
				boolean success;
				if (StringUtil.isNotNull(devSn)) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					ClipData data = ClipData.newPlainText("MIMETYPE_TEXT_PLAIN", devSn);
					clipboard.setPrimaryClip(data);
					showToastHandle("复制成功");
					success = true;
				} else
					success = false;
				return success;
			}
		});
	}

	@Override
	public void dealLogicAfterInitView() {
		singlechatsetting_nickname.setText(fname);
		singlechatsetting_photo.setImageResource(imageResourceId);
		requestShareStatus();
		requestThreadHold();
		// The fence switch state comes from the local database for the current account, not from
		// the server.
		boolean fenceOpened = FenceDao.isFenceOpened(db, fid, sharedp.getCurrentAccount());
		ivFence.setSelected(fenceOpened);
		requestVersionInfo();
	}

	/**
	 * This method is also wired to the view by the generated ViewBinder.
	 */
	@OnClick(R.id.rl_unbind_device)
	public void unbindDevice() {
		showUnbindDialog();
	}

	@OnClick(R.id.ll_rom_check)
	public void checkDeviceRom() {
		checkRom();
	}


	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
			case R.id.tv_common_back:
				finish();
				break;
			// tv_yes and tv_false reach this switch only from the firmware prompt, which registers
			// this activity as their listener. The unbind and clear-history dialogs attach their
			// own listeners instead.
			case R.id.tv_yes:
				if (customDialog != null) {
					customDialog.dismiss();
					customDialog = null;
				}
				updateRom();
				break;
			case R.id.tv_false:
				if (customDialog != null) {
					customDialog.dismiss();
					customDialog = null;
				}
				break;
			// ll_back belongs to the quick-identify dialog. Dismissing keeps the dialog object, so
			// the next showQuicklyDialog shows the same instance again.
			case R.id.ll_back:
				dismissQuicklyDialog();
				break;
			case R.id.singlechatsetting_photo: {
				// The device id goes to SetDeviceActivity through the application object, not
				// through intent extras.
				softApplication.setModelactivity_devID(fid);
				Intent intent2 = new Intent(SigleChatDeviceSettingActivity.this, SetDeviceActivity.class);
				startActivityForResult(intent2, SETTING2);
			}
			break;
			case R.id.singlechatsetting_add: {
				// Marks this device as already selected in the friend list, then closes this
				// screen.
				List<String> list = new ArrayList<String>();
				list.add(fid);
				softApplication.setGroupChatSelectPerson(list);
				softApplication.setJumptofriendlist("1");
				Intent intent = new Intent(SigleChatDeviceSettingActivity.this, FriendsListActivity.class);
				intent.putExtra("fid", fid);
				startActivity(intent);
				finish();
			}
			break;
			case R.id.iv_share:
				// The switch is flipped before the request is sent; lockSwitch flips it back if
				// the network is down or the request fails.
				ivShare.setSelected(!ivShare.isSelected());
				lockSwitch(fid, ivShare.isSelected());
				break;
			case R.id.tv_share: {
				Intent intent = new Intent(getApplicationContext(), QRcodeShareActivity.class);
				intent.putExtra("fid", fid);
				intent.putExtra("devName", fname);
				startActivity(intent);
			}
			break;
			case R.id.iv_fence:
				handleFence();
				break;
			case R.id.tv_quickly_identify: {
				if (!NetUtil.isNetDeviceAvailable(softApplication)) {
					ToastUtil.showToast(softApplication, R.string.network_is_not_available);
					break;
				}
				final ChatServiceHandler mChatServiceHandler = ChatServiceHandler.getInstance();
				// One-shot listener: once the chat binder is available, it starts the service's
				// background fetch and then unregisters itself, so the fetch is started only once
				// for this click.
				BinderListener binderListener = new BinderListener() {
					@Override
					public void bindSucced(IBinder service, String param) {
						((ChatService.ChatBinder) service).initBackGetThread(true);
						mChatServiceHandler.unregistCallBack(this);
					}
				};
				mChatServiceHandler.registCallBack(binderListener);
				mChatServiceHandler.getBinder();
				refreshDeviceData();
				showQuicklyDialog();
			}
			break;
			case R.id.ll_thre_hold:
				showThreholdDialog();
				break;
			case R.id.singlechatsetting_relat4:
				showClearMsgDialog();
				break;
		}
	}


	private void showUnbindDialog() {
		// The dialog is 6/7 of the screen width; for example, 1080 * 6 / 7 = 925 pixels after
		// integer division.
		int width = DensityUtil.getWidth(softApplication) * 6 / 7;
		customUnbindDialog = new CustomDialog(this, R.layout.dialog_logout, width, R.style.dialog);
		customUnbindDialog.setCanceledOnTouchOutside(false);
		((TextView) customUnbindDialog.findViewById(R.id.tv_content)).setText("您确定要删除当前U控?");
		customUnbindDialog.findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The progress indicator shown here is dismissed by postUnbind's success or error
				// callback.
				showProgress("解除绑定中...");
				customUnbindDialog.dismiss();
				customUnbindDialog = null;
				postUnbind();
			}
		});
		customUnbindDialog.findViewById(R.id.tv_false).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customUnbindDialog.dismiss();
				customUnbindDialog = null;
			}
		});
		customUnbindDialog.show();
	}

	private void handleFence() {
		// When the fence is off, this saves a 500-radius fence at the device's stored position and
		// asks the core service to start fencing, if that service is bound. When the fence is on,
		// the saved fence is removed.
		if (!ivFence.isSelected()) {
			FenceBean fenceBean = new FenceBean();
			fenceBean.setDevId(fid);
			fenceBean.setFenceRadius(500L);
			FamilyInfoDevice familyInfoDevice = appDataBaseHelper.getOneFamilyInfoDevices(db, null, softApplication.getUserInfo().user_id, fid);
			// A position latitude that is empty or exactly "0.0" counts as no known location. The
			// early return leaves the switch unchanged.
			if (StringUtil.isNullOrEmpty(familyInfoDevice.position.lat) || "0.0".equals(familyInfoDevice.position.lat)) {
				showToastHandle("未找到设备位置");
				return;
			}
			fenceBean.setLatitude(familyInfoDevice.position.lat);
			fenceBean.setLontitude(familyInfoDevice.position.lng);
			FenceDao.saveFence(db, fenceBean, sharedp.getCurrentAccount());
			SmartConditionCoreService.CoreBind coreBind = CoreServiceHanlder.getInstance().getCoreBind();
			if (coreBind != null) {
				coreBind.startFence();
			}
		} else {
			FenceDao.removeFence(db, fid, sharedp.getCurrentAccount());
		}
		// The switch toggles only after the database change has succeeded, so it keeps matching
		// FenceDao.
		ivFence.setSelected(!ivFence.isSelected());
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling by tag stops pending callbacks from updating views after the activity is
		// gone.
		VolleyHelper.cancelAllRequests(softApplication, requestTag);
	}

	private void checkRom() {
		String url = CommonUtil.getServerAddr();
		JSONObject commonRequest = CommonUtil.getCommonRequest("AWA0", sharedp.getUserId(), fid, softApplication.getWifimac());
		String body = commonRequest.toJSONString();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dismissProgress();
				String rtn = response.getString("RTN");
				// The reply code AWB0 opens the upgrade prompt; any other code is reported as
				// already up to date.
				if ("AWB0".equals(rtn)) {
					showRomCheckDialog();
				} else {
					showToastHandle("当前U控已经是最新版本！");
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				showToastHandle(R.string._request_time_out);
			}
		};
		JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener);
		VolleyHelper.addRequest(softApplication, request, requestTag);
	}

	private void updateRom() {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			showToastHandle(R.string.network_is_not_available);
			return;
		}
		// The AXA0 post runs on a pool thread instead of the UI thread. A null response from
		// HttpRequestUtil.requestPost is reported as a timeout.
		Executors.newCachedThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				JSONObject jb = new JSONObject();
				jb.put("CMD", "AXA0");
				jb.put("wifiMAC", softApplication.getWifimac());
				jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
				jb.put("IMGroup", "");
				jb.put("devID", fid);
				String response = HttpRequestUtil.requestPost(jb.toJSONString());
				if (response == null) {
					showToastHandle(R.string._request_time_out);
				} else {
					JSONObject jsonObject = JSONObject.parseObject(response);
					String rtn = jsonObject.getString("RTN");
					if ("AXB0".equals(rtn)) {
					}
				}
			}
		});
	}

	private void showRomCheckDialog() {
		int width = DensityUtil.getWidth(softApplication) * 6 / 7;
		customDialog = new CustomDialog(this, R.layout.dialog_logout, width, R.style.dialog);
		customDialog.setCanceledOnTouchOutside(false);
		((TextView) customDialog.findViewById(R.id.tv_content)).setText("有新的固件可以升级啦");
		customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Comparing identity means cancelling this prompt does not clear a newer dialog
				// that has since been stored in customDialog.
				if (dialog == customDialog) {
					customDialog = null;
				}
			}
		});
		TextView tv_yes = (TextView) customDialog.findViewById(R.id.tv_yes);
		tv_yes.setOnClickListener(this);
		tv_yes.setText("升级");
		TextView tv_false = (TextView) customDialog.findViewById(R.id.tv_false);
		tv_false.setOnClickListener(this);
		tv_false.setText("取消");
		customDialog.show();
	}

	private void showClearMsgDialog() {
		int width = DensityUtil.getWidth(softApplication) * 6 / 7;
		clearMsgDialog = new CustomDialog(this, R.layout.dialog_logout, width, R.style.dialog);
		clearMsgDialog.setCanceledOnTouchOutside(false);
		((TextView) clearMsgDialog.findViewById(R.id.tv_content)).setText("确定清空聊天记录吗？");
		TextView tv_yes = (TextView) clearMsgDialog.findViewById(R.id.tv_yes);
		tv_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the local chat records between the current chat user and this device,
				// and stores the result in the application so other screens can read it.
				Boolean deletes = appDataBaseHelper.deleteSomeoneAllChatRecord(db, softApplication.getOpenFireUid(), fid);
				softApplication.setDeleteSomeOneAllChatRecord(deletes);
				if (deletes) {
					ToastUtil.showToast(softApplication, "删除记录成功！");
					softApplication.setDeleteSomeOneAllChatRecord(true);
				} else {
					ToastUtil.showToast(softApplication, "删除记录失败！");
				}
				dismissClearMsgDialog();
			}
		});
		TextView tv_false = (TextView) clearMsgDialog.findViewById(R.id.tv_false);
		tv_false.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissClearMsgDialog();
			}
		});
		clearMsgDialog.show();
	}

	private void dismissClearMsgDialog() {
		if (clearMsgDialog != null) {
			clearMsgDialog.dismiss();
			clearMsgDialog = null;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case SETTING2:
				// A non-null result from SetDeviceActivity closes both the open ChatDeviceActivity
				// (if any) and this screen.
				if (data != null) {
					if (ChatDeviceActivity.getchatdeviceactivity() != null) {
						ChatDeviceActivity.getchatdeviceactivity().finish();
					}
					finish();
				}
				break;

			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void refreshDeviceInfo(int type, String... argus) {
		switch (type) {
			// For update type 4355, argus[3] carries a device id. When fid contains that id, the
			// quick-identify dialog is closed and this screen finishes.
			case 4355:
				String devID = argus[3];
				LogUtil.log("红外变更 setting : " + fid + " - " + devID);
				if (fid.contains(devID)) {
					deletQuicklyDialog();
				}
				break;
			default:
				break;
		}
	}

	private void showQuicklyDialog() {
		if (customDialog == null) {
			// Built only once, at full screen size. Later calls show the existing instance and
			// skip this setup, including restarting the animation.
			customDialog = new CustomDialog(this, DensityUtil.getWidth(softApplication), DensityUtil.getHeight(softApplication), R.layout.layout_infra_indentify_quickly, R.style.dialog, false);
			((TextView) customDialog.findViewById(R.id.tv_auto)).setLines(2);
			ImageView image = (ImageView) customDialog.findViewById(R.id.image);
			int screenWidth = DensityUtil.getWidth(softApplication);
			// The image height is 20/27 of the screen width; for example, 1080 * 20 / 27 = 800
			// pixels.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth * 20 / 27);
			image.setLayoutParams(params);
			customDialog.findViewById(R.id.ll_back).setOnClickListener(this);
			ImageView progress = (ImageView) customDialog.findViewById(R.id.progress);
			// The spinner is the frame animation set as the progress view's background; it must be
			// started explicitly.
			AnimationDrawable ad = (AnimationDrawable) progress.getBackground();
			ad.start();
		}
		customDialog.show();

	}

	private void dismissQuicklyDialog() {
		if (customDialog != null && customDialog.isShowing()) {
			customDialog.dismiss();
		}
	}

	private void deletQuicklyDialog() {
		// finish() runs only when a dialog was held. If customDialog is null, the screen stays
		// open.
		if (customDialog != null) {
			customDialog.dismiss();
			customDialog = null;
			finish();
		}
	}

	/**
	 * 请求分享控制状态
	 */
	private void requestShareStatus() {
		// Sends D8A0 with return=sharing. On reply code D8B0, a sharing value of "1" turns the
		// switch on, and any other value, including a missing one, turns it off. tvShare is
		// visible only while sharing is on. Errors are ignored, so the switch keeps its layout
		// default.
		String urlString = CommonUtil.getServerAddr();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.log("result : " + response);
				String rtn = response.getString("RTN");
				if ("D8B0".equals(rtn)) {
					String str = response.getJSONObject("devCurrInfo").getString("sharing");
					boolean b;
					if (StringUtil.isNullOrEmpty(str)) {
						b = false;
					} else {
						b = "1".equals(str);
					}
					ivShare.setSelected(b);
					if (b) {
						tvShare.setVisibility(View.VISIBLE);
					} else {
						tvShare.setVisibility(View.GONE);
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		JSONObject jb = CommonUtil.getCommonRequest("D8A0", sharedp.getUserId(), fid);
		jb.put("return", "sharing");
		JsonObjectRequest request = new JsonObjectRequest(urlString, jb.toString(), listener, errorListener);
		VolleyHelper.addRequest(softApplication, request, requestTag);
	}

	/**
	 * 开关
	 */
	private void lockSwitch(final String devID, final boolean lock) {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			// Here lock is the state the switch was just flipped to, so setting !lock restores the
			// previous state.
			ivShare.setSelected(!lock);
			showToastHandle(R.string.network_is_not_available);
			return;
		}
		String urlString = CommonUtil.getServerAddr();
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				LogUtil.log("result : " + response);
				// Any reply counts as success, and the body is not checked; tvShare visibility
				// simply follows the current switch state.
				if (ivShare.isSelected()) {
					tvShare.setVisibility(View.VISIBLE);
				} else {
					tvShare.setVisibility(View.GONE);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// selected means the failed request tried to turn sharing on
				if (ivShare.isSelected()) {
					showToastHandle("打开共享失败");
				} else {
					showToastHandle("关闭共享失败");
				}
				ivShare.setSelected(!ivShare.isSelected());
			}
		};
		StringRequest request = new StringRequest(Request.Method.POST, urlString, listener, errorListener) {

			@Override
			public byte[] getBody() throws AuthFailureError {
				JSONObject jb = CommonUtil.getCommonRequest("AMA0", sharedp.getUserId(), fid);
				// The body is built in getBody, when Volley sends the request. It carries the
				// requested state as "1" (on) or "0" (off).
				jb.put("sharing", lock ? "1" : "0");
				LogUtil.log("request : " + jb.toJSONString());
				return jb.toString().getBytes();
			}
		};
		VolleyHelper.addRequest(softApplication, request, requestTag);
	}

	private void refreshDeviceData() {
		String urlString = CommonUtil.getServerAddr();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			// A successful reply needs no handling here; the identify result arrives through
			// refreshDeviceInfo.
			@Override
			public void onResponse(JSONObject response) {

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissQuicklyDialog();
				showToastHandle(R.string.network_is_not_available);
			}
		};
		JSONObject commonRequest = CommonUtil.getCommonRequest("F0A0", sharedp.getUserId(), fid);
		// Stamps the request with the current local time in yyyyMMddHHmmss form.
		commonRequest.put("regIrDaRequest", DateUtil.yyyyMMddHHmmss.format(new Date(System.currentTimeMillis())));
		JsonObjectRequest request = new JsonObjectRequest(urlString, commonRequest.toJSONString(), listener, errorListener);
		VolleyHelper.addRequest(softApplication, request, requestTag);
	}

	private void requestThreadHold() {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			showToastHandle(R.string.network_is_not_available);
			return;
		}
		String url = CommonUtil.getServerAddr();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A missing threshold defaults to "2500", and a missing maxThreshold also becomes
				// "2500" before Integer.parseInt. A non-numeric maxThreshold would throw inside
				// this callback.
				HistoryPowerParser historyPowerParser = new HistoryPowerParser();
				HistoryPowerResponse mHistoryPowerResponse = historyPowerParser.parse(response.toJSONString());
				currentThreHold = StringUtil.isNullOrEmpty(mHistoryPowerResponse.threhold) ? "2500" : mHistoryPowerResponse.threhold;
				if (StringUtil.isNullOrEmpty(mHistoryPowerResponse.maxThreshold)) {
					mHistoryPowerResponse.maxThreshold = "2500";
				}
				int maxThreshold = Integer.parseInt(mHistoryPowerResponse.maxThreshold);
				// These option labels must be set before setThreHoldText, because getShow searches
				// them.
				currentItems = CommonUtil.getShowItems(maxThreshold);
				setThreHoldText(currentThreHold);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		JSONObject commonRequest = CommonUtil.getCommonRequest("D8A0", sharedp.getUserId(), fid);
		commonRequest.put("return", "historyPower");
		commonRequest.put("devID", fid);
		// start and end are both today's date, so the history covers one day.
		String date = DateUtil.yyyyMMdd.format(new Date(System.currentTimeMillis()));
		commonRequest.put("start", date);
		commonRequest.put("end", date);
		String body = commonRequest.toJSONString();
		JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener);
		VolleyHelper.addRequest(softApplication, request, requestTag);
	}

	private void setThrehold(final String value) {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			ToastUtil.showToast(softApplication, R.string.network_is_not_available);
			return;
		}
		showProgress();
		String url = CommonUtil.getServerAddr();
		JSONObject commonRequest = CommonUtil.getCommonRequest("AIA0", sharedp.getUserId(), fid);
		// The value is an item label such as "2000瓦", and the server receives "2000". The display
		// updates only when the reply code is AIB0.
		commonRequest.put("threshold", value.replace("瓦", ""));
		String body = commonRequest.toJSONString();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dismissProgress();
				SubBaseParser subBaseParser = new SubBaseParser();
				SubBaseResponse baseResponse = (SubBaseResponse) subBaseParser.parse(response.toJSONString());
				if ("AIB0".equals(baseResponse.RTN)) {
					setThreHoldText(value);
				} else {
					showToastHandle("修改失败");
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				showToastHandle(R.string._request_time_out);
			}
		};
		JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener);
		VolleyHelper.addRequest(getApplicationContext(), request, requestTag);
	}

	private void requestVersionInfo() {
		String url = CommonUtil.getServerAddr();
		JSONObject commonRequest = CommonUtil.getCommonRequest("D8A0", sharedp.getUserId(), fid);
		commonRequest.put("return", "version");
		String body = commonRequest.toJSONString();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JSONObject mJsonObject = response.getJSONObject("devCurrInfo");
				String devId = mJsonObject.getString("devID");
				// The serial shows the first 15 characters of devID; for example, a 20-character
				// id loses its last 5. An id shorter than 15 characters leaves the serial view
				// unchanged.
				if (StringUtil.isNotNull(devId) && devId.length() >= 15) {
					tvSerial.setText(devId.substring(0, 15));
				}
				JSONObject version = mJsonObject.getJSONObject("version");
				String romVersion = version.getString("ROMVersion");
				tvRomVersion.setText(romVersion);
			}
		};
		// No error listener is given, so a failure leaves the serial and version views as they
		// were.
		JsonObjectRequest request = new JsonObjectRequest(url, body, listener, null);
		// The reply may be served from Volley's cache, with cache time set to 600.
		request.setCacheTime(60 * 10);
		request.setShouldCache(true);
		VolleyHelper.addRequest(softApplication, request, requestTag);
	}

	private void postUnbind() {
		String url = CommonUtil.getServerAddr();
		JSONObject commonRequest = CommonUtil.getCommonRequest("AVA0", sharedp.getUserId(), fid, softApplication.getWifimac());
		commonRequest.put("userID", sharedp.getUserId());
		String body = commonRequest.toJSONString();

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dismissProgress();
				// Any reply code other than AVB0 keeps the user on this screen with a failure
				// toast.
				if (!"AVB0".equals(response.getString("RTN"))) {
					showToastHandle("解除失败,请稍后重试...");
					return;
				}
				// After unbinding, the local chat history with the device is deleted. The home
				// screen is then brought to the top with action_remove and the device id, and this
				// screen finishes.
				appDataBaseHelper.deleteSomeoneAllChatRecord(db, softApplication.getOpenFireUid(), fid);
				Intent intent = new Intent(softApplication, HomeFragmentActivity.class);
				intent.setAction("action_remove");
				intent.putExtra("devId", fid);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToastHandle("解除失败,请稍后重试...");
				dismissProgress();
			}
		};
		JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener);
		VolleyHelper.addRequest(softApplication, request, requestTag);
	}


	private void showThreholdDialog() {
		// The dialog does not open before requestThreadHold has filled currentItems, or when there
		// is only one option to choose.
		if (currentItems == null || currentItems.length == 1) {
			return;
		}
		if (tempStrs == null) {
			tempStrs = new String[currentItems.length];
			for (int i = 0; i < currentItems.length; i++) {
				String str = currentItems[i];
				if (HEATER_HTRED_HOLD_CODE.equals(str)) {
					str = HEATER_THRED_HOLD_NAME;
				}
				tempStrs[i] = str;
			}
		}

		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择阀值").setSingleChoiceItems(tempStrs, currentThreHoldIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The server gets the original item label from currentItems, not the display name
				// from tempStrs. For the heater option, that means the code value is sent.
				setThrehold(currentItems[which]);
				dialog.dismiss();
			}
		}).setNegativeButton("关闭", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create();
		dialog.show();
	}


	public String getShow(String input) {
		// Returns the item label matching input, where labels are compared with "瓦" removed, and
		// records its index in currentThreHoldIndex. Empty input is treated as "2500", and if
		// nothing matches, the last item is chosen. For example, with items ["1000瓦", "2500瓦"],
		// input "2500" gives index 1 and "2500瓦", while "3000" also falls back to index 1.
		if (StringUtil.isNullOrEmpty(input)) {
			input = "2500";
		}
		// currentItems must already be set, because this line reads its length.
		currentThreHoldIndex = currentItems.length - 1;
		for (int j = 0; j < currentItems.length; j++) {
			if (input.equals(currentItems[j].replace("瓦", ""))) {
				currentThreHoldIndex = j;
				return currentItems[j];
			}
		}
		return currentItems[currentThreHoldIndex];
	}

	private void setThreHoldText(String value) {
		// Removing the suffix first lets both raw numbers from the server and labels picked in the
		// dialog go through the same getShow lookup.
		currentThreHold = value.replace("瓦", "");
		currentThreHold = getShow(currentThreHold);
		if (HEATER_HTRED_HOLD_CODE.equals(currentThreHold)) {
			tvThreHold.setText("热水器高功率模式");
		} else {
			tvThreHold.setText(currentThreHold);
		}
	}
}
