/*
 * Runs the settings screen: geofence toggle, do-not-disturb flag, chat-type choice, electricity
 * price and logout. On start, dealLogicAfterInitView sets the icons from stored state and builds
 * the city list. It also starts a background request whose reply comes back as a SET_TEXT message
 * to SubInterfaceHandler, which fills keys, values and showIndex. It then asks the server for
 * price details, which are kept in distribute. A chat type picked in the dialog returns as
 * CHAT_CHANGE and is sent to the server, while a price edited in ElecPriceSetting comes back
 * through onActivityResult and is shown and uploaded.
 */
package com.brameria.smartaircondition.setting.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mime.VolleyHelper;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.login.activity.UHomeLogin;
import com.brameria.smartaircondition.login.bean.FamilyInfoDevice;
import com.brameria.smartaircondition.login.bean.FamilyPosition;
import com.brameria.smartaircondition.network.JsonObjectRequest;
import com.brameria.smartaircondition.service.SmartConditionCoreService;
import com.brameria.smartaircondition.service.util.ChatServiceHandler;
import com.brameria.smartaircondition.service.util.CoreServiceHanlder;
import com.brameria.smartaircondition.setting.bean.ElecPrice;
import com.brameria.smartaircondition.setting.parser.ElecPriceParser;
import com.brameria.smartaircondition.setting.response.ElecPriceResponse;
import com.brameria.smartaircondition.thirdplatform.database.FenceDao;
import com.brameria.smartaircondition.thirdplatform.location.FenceBean;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.DialogUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.PollingUtils;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.widget.CustomDialog;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity
{
	/**
	 * Request code for ElecPriceSetting; onActivityResult matches it to pick up the chosen price.
	 */
	public static final int RESULT_PRICE = 0x2103;
	@Bind(R.id.tv_real_chat)
	TextView tv_real_chat;
	@Bind(R.id.tv_elec)
	TextView tvElec;
	/**
	 * Message codes handled by SubInterfaceHandler: CHAT_CHANGE carries the dialog choice,
	 * SET_TEXT carries the raw chat-type reply.
	 */
	private static final int CHAT_CHANGE = 0x2011;
	private static final int SET_TEXT = 0x2012;
	/**
	 * Index into keys and values of the current chat type, also used as the dialog's preselected
	 * item.
	 */
	private int showIndex = 0;
	/**
	 * Parallel arrays filled in sorted key order by SET_TEXT; keys stays null until the first good
	 * reply, and changeChat(View) uses that to decide between showing the dialog and requesting
	 * again.
	 */
	private String[] keys;
	private String[] values;
	@Bind(R.id.iv_disturb_setting)
	ImageView ivDisturb;
	@Bind(R.id.singlechatsetting_image)
	ImageView ivFence;
	private HashMap<String, String> priceMap;
	/**
	 * Holds Objects so it can be wrapped directly in a JSONArray; initLocalElec leaves exactly one
	 * entry in it.
	 */
	private List<Object> cities;
	private String requestTag = SettingActivity.class.getSimpleName();
	/**
	 * Set only by a successful getElecPrice reply, so it may still be null when changeElec runs.
	 */
	private List<ElecPrice.SubElecPrice> distribute;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for RESULT_PRICE updates the label and uploads the price; other
		// results are ignored.
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
				case RESULT_PRICE:
					String price = data.getStringExtra("price");
					String city = data.getStringExtra("city");
					showElecPrice(city, price);
					break;
			}
		}

	}

	@Override
	public void setContentLayout()
	{
		setContentView(R.layout.activity_setting);
		ButterKnife.bind(this);
	}

	@OnClick(R.id.rl_elec)
	public void changeElec(View v)
	{
		Intent intent = new Intent(softApplication, ElecPriceSetting.class);
		if(distribute != null)
		{
			intent.putExtra("prices", (Serializable) distribute);
		}
		// cities is filled by initLocalElec during startup, and its first entry names the city the
		// price belongs to.
		intent.putExtra("city", (String) cities.get(0));

		startActivityForResult(intent, RESULT_PRICE);
	}

	@OnClick(R.id.ll_logout)
	public void logou(View v)
	{
		showLogoutDialog();
	}

	@OnClick(R.id.tv_common_back)
	public void gobBack()
	{
		finish();
	}

	@OnClick(R.id.iv_disturb_setting)
	public void isOnDisturb(View v)
	{
		// Toggles the stored flag and then reads it back, so the icon always mirrors what was
		// stored.
		sharedp.setDisturbStatues(!sharedp.isDisturb());
		ivDisturb.setSelected(sharedp.isDisturb());
	}

	@OnClick(R.id.singlechatsetting_image)
	public void checkFence(View v)
	{
		int unsetIcon = R.drawable.liaotianshezhi_bai;
		// Acts as a toggle: with no stored fences it creates them from the family devices,
		// otherwise it removes every fence for the account.
		long fenceCount = FenceDao.getFenceCount(db, sharedp.getCurrentAccount());
		if(fenceCount <= 0)
		{
			//设置围栏
			ArrayList<FamilyInfoDevice> familyInfoDevices = appDataBaseHelper
					.getFamilyInfoDevices(db, null, sharedp.getUserId());
			if(!familyInfoDevices.isEmpty())
			{
				for(int i = 0; i < familyInfoDevices.size(); i++)
				{
					FamilyInfoDevice familyInfoDevice = familyInfoDevices.get(i);
					// Skips a device with no position, an empty latitude or a latitude of "0.0".
					if(familyInfoDevice.position != null
							&& !StringUtil.isNullOrEmpty(familyInfoDevice.position.lat)
							&& !"0.0".equals(familyInfoDevice.position.lat))
					{
						FenceBean fenceBean = new FenceBean();
						fenceBean.setDevId(familyInfoDevice.devID);
						// Every fence gets the same fixed radius of 500.
						fenceBean.setFenceRadius(500);
						fenceBean.setLatitude(familyInfoDevice.position.lat);
						fenceBean.setLontitude(familyInfoDevice.position.lng);
						FenceDao.saveFence(db, fenceBean, sharedp.getCurrentAccount());
					}
				}
				//开启围栏服务
				SmartConditionCoreService.CoreBind coreBind = CoreServiceHanlder.getInstance().getCoreBind();
				// The core service binding may be absent; fences are still saved, only the fence
				// service is not started.
				if(coreBind != null)
				{
					coreBind.startFence();
				}

			}
			// Counts again instead of assuming success, because no device may have a usable
			// position. Example: two devices both at latitude "0.0" save nothing, the count stays
			// 0 and the white icon is shown.
			fenceCount = FenceDao.getFenceCount(db, sharedp.getCurrentAccount());
			ivFence.setImageResource(fenceCount > 0 ? R.drawable.liaotianshezhi_lv : unsetIcon);
		}
		else
		{
			FenceDao.removeFence(db, sharedp.getCurrentAccount());
			ivFence.setImageResource(R.drawable.liaotianshezhi_bai);
		}
	}

	@OnClick(R.id.relative_pw)
	public void changePsw(View v)
	{
		Intent intent = new Intent(this, ChangePasswordActivity.class);
		intent.putExtra("phone", softApplication.getUserInfo().phone);
		startActivity(intent);
	}

	@OnClick(R.id.change_chat)
	public void changeChat(View v)
	{
		if(keys != null)
		{
			DialogUtil.showAlertDialog(this, values, "请选择对话类型", showIndex, mInterfaceHandler, CHAT_CHANGE);
		}
		else
		{
			requestChatType();
		}
	}

	public void showElecPrice(String city, String price)
	{
		// Appends the yuan sign, so "0.5" shows as "0.5元".
		tvElec.setText(price + "元");
		setElecPrice(city, price);
	}

	@Override
	public void initView()
	{
	}

	@Override
	public void dealLogicBeforeInitView()
	{
		// The handler has to exist before dealLogicAfterInitView calls requestChatType, whose
		// worker posts to it.
		mInterfaceHandler = new SubInterfaceHandler(this);
	}

	@Override
	public void dealLogicAfterInitView()
	{
		setTitle(getString(R.string._setting));
		long count = FenceDao.getFenceCount(db, sharedp.getCurrentAccount());
		ivFence.setImageResource(count > 0 ? R.drawable.liaotianshezhi_lv : R.drawable.liaotianshezhi_bai);
		ivDisturb.setSelected(sharedp.isDisturb());
		requestChatType();
		// initLocalElec must come first because getElecPrice sends the cities it builds.
		initLocalElec();
		getElecPrice();
	}

	private void getElecPrice()
	{
		if(NetUtil.isNetDeviceAvailable(softApplication))
		{
			String url = CommonUtil.getServerAddr();
			final JSONObject commonRequest = CommonUtil
					.getCommonRequest("A9A0", sharedp.getUserId(), null, softApplication.getWifimac());
			commonRequest.put("get", "powerPrice");
			commonRequest.put("city", new JSONArray(cities));
			String toJSONString = commonRequest.toJSONString();
			Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>()
			{
				//得到服务器的建议电价
				@Override
				public void onResponse(JSONObject response)
				{
					ElecPriceResponse mElecPriceResponse = new ElecPriceParser().parse(response.toJSONString());
					// distribute is only set on the A9B0 reply code and comes from the first
					// powerPrice entry. Failures go to the empty error listener, which leaves
					// distribute null.
					if("A9B0".equals(mElecPriceResponse.RTN))
					{
						distribute = mElecPriceResponse.powerPrice.get(0).distribute;
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
				}
			};
			JsonObjectRequest request = new JsonObjectRequest(url, toJSONString, responseListener, errorListener);
			VolleyHelper.addRequest(getApplicationContext(), request, requestTag);
		}
	}

	private void initLocalElec()
	{
		priceMap = CommonUtil.getPrice(softApplication);
		cities = new ArrayList<Object>();
		ArrayList<FamilyInfoDevice> familyInfoDevices = appDataBaseHelper
				.getFamilyInfoDevices(db, null, sharedp.getUserId());
		for(int i = 0; i < familyInfoDevices.size(); i++)
		{
			FamilyInfoDevice familyInfoDevice = familyInfoDevices.get(i);
			FamilyPosition position = familyInfoDevice.position;
			if(position != null && StringUtil.isNotNull(position.city))
			{
				String city = position.city;
				if(!cities.contains(city))
				{
					cities.add(city);
					// The loop stops at the first device that has a city, so cities never holds
					// more than one entry.
					break;
				}
			}
		}
		if(cities.isEmpty())
		{
			// This fallback label is also used as the lookup key in priceMap.
			cities.add("默认电价");
		}
		String price = priceMap.get(cities.get(0));
		if(StringUtil.isNotNull(price))
		{
			tvElec.setText(price + "元");
		}
		else
		{
			// When there is no stored price for the city, a fixed 0.35 is shown.
			tvElec.setText("0.35元");
		}
	}

	/**
	 * 设置电费
	 *
	 * @param city  家庭所在城市
	 * @param price 家庭用电价格
	 */
	private void setElecPrice(final String city, final String price)
	{
		if(NetUtil.isNetDeviceAvailable(softApplication))
		{
			// Runs on a worker thread; the reply is not checked.
			ExecutorService cached = Executors.newCachedThreadPool();
			cached.execute(new Runnable()
			{
				@Override
				public void run()
				{
					JSONObject jb = new JSONObject();
					jb.put("CMD", "AZA0");
					jb.put("wifiMAC", softApplication.getWifimac());
					jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
					jb.put("IMGroup", "");
					jb.put("city", city);
					// Sends the price as a float scaled by 100; for example "0.5" becomes 50.0.
					// The price string must parse as a number.
					jb.put("price", Float.parseFloat(price) * 100);

					HttpRequestUtil.requestPost(jb.toJSONString());
				}
			});
		}
	}

	/**
	 * 获取话术类型，结果交给 mInterfaceHandler 处理
	 */
	public void requestChatType()
	{
		if(NetUtil.isNetDeviceAvailable(softApplication))
		{
			ExecutorService cached = Executors.newCachedThreadPool();
			cached.execute(new Runnable()
			{
				@Override
				public void run()
				{
					String response = null;

					JSONObject jb = new JSONObject();
					jb.put("CMD", "A9A0");
					jb.put("wifiMAC", softApplication.getWifimac());
					jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
					jb.put("IMGroup", "");
					jb.put("get", "sayWords");
					response = HttpRequestUtil.requestPost(jb.toJSONString());

					// Only non-empty replies are passed on; parsing happens later on the handler's
					// thread, where views can be touched.
					if(!StringUtil.isNullOrEmpty(response))
					{
						mInterfaceHandler.obtainMessage(SET_TEXT, response).sendToTarget();
					}
				}
			});
		}
	}

	/**
	 * 发起更改话术
	 *
	 * @param wordSeq 选中的话术编号
	 */
	public void changeChat(final String wordSeq)
	{
		if(NetUtil.isNetDeviceAvailable(softApplication))
		{
			ExecutorService cached = Executors.newCachedThreadPool();
			cached.execute(new Runnable()
			{
				@Override
				public void run()
				{
					String response = null;
					JSONObject jb = new JSONObject();
					jb.put("CMD", "F8A0");
					jb.put("wifiMAC", softApplication.getWifimac());
					jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
					jb.put("IMGroup", "");
					JSONObject setJb = new JSONObject();
					setJb.put("mainFamilyID", softApplication.getUserInfo().familyId);
					setJb.put("wordSeq", wordSeq);
					jb.put("set", setJb);
					response = HttpRequestUtil.requestPost(jb.toJSONString());
					if(StringUtil.isNullOrEmpty(response))
					{
						// Only an empty reply is reported. The toast goes through showToastHandle
						// because this code runs off the main thread.
						showToastHandle("修改话术失败");
					}
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	public class SubInterfaceHandler extends InterfaceHandler
	{
		public SubInterfaceHandler(Activity activity)
		{
			super(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Messages are dropped without any handling when canGoNext returns false.
			if(canGoNext())
			{
				super.handleMessage(msg);
				switch(msg.what)
				{
					case CHAT_CHANGE:
						// Expects the dialog result as "label_index". For example "Cool_2" sets
						// showIndex to 2, sends keys[2] and shows "Cool".
						String[] sp = ((String) msg.obj).split("_");
						showIndex = Integer.parseInt(sp[1]);
						changeChat(keys[showIndex]);
						tv_real_chat.setText(sp[0]);
						break;
					case SET_TEXT:
						String response = (String) msg.obj;
						JSONObject jsonObject = JSONObject.parseObject(response);
						String rtn = jsonObject.getString("RTN");
						if("A9B0".equals(rtn))
						{
							String currentKey = jsonObject.getString("wordSeq");
							JSONObject sayWordsJson = jsonObject.getJSONObject("sayWords");
							Set<String> keySet = sayWordsJson.keySet();
							ArrayList<String> arrayList = new ArrayList<String>();
							keys = new String[keySet.size()];
							values = new String[keySet.size()];
							for(Iterator<String> iterator = keySet.iterator(); iterator.hasNext(); )
							{
								String key = iterator.next();
								arrayList.add(key);
							}
							if(StringUtil.isNullOrEmpty(currentKey))
							{
								currentKey = "1";
							}
							// Keys are sorted as strings, so "10" sorts before "2". When the reply
							// has no wordSeq, key "1" is treated as current. If no key matches,
							// showIndex and the label keep their old values.
							Collections.sort(arrayList);
							for(int i = 0; i < arrayList.size(); i++)
							{
								String key = arrayList.get(i);
								values[i] = sayWordsJson.getString(key);
								keys[i] = key;
								if(key.equals(currentKey))
								{
									tv_real_chat.setText(values[i]);
									showIndex = i;
								}
							}
						}
						break;
				}

			}
		}
	}

	@Override
	public void onClickEvent(View v)
	{
		switch(v.getId())
		{
			case R.id.tv_yes:
				// Both buttons dismiss the dialog and drop the reference, so the next
				// showLogoutDialog builds a new one.
				if(customDialog != null && customDialog.isShowing())
				{
					customDialog.dismiss();
					customDialog = null;
				}
				logout();
				break;
			case R.id.tv_false:
				if(customDialog != null && customDialog.isShowing())
				{
					customDialog.dismiss();
					customDialog = null;
				}
				break;
		}
	}

	private CustomDialog customDialog;

	/**
	 * 打开注销界面
	 */
	private void showLogoutDialog()
	{
		// The dialog is built on first use and reused while the reference is not null.
		if(customDialog == null)
		{
			// Integer math gives six sevenths of the screen width; for example 1080 * 6 / 7 = 925.
			int width = DensityUtil.getWidth(softApplication) * 6 / 7;
			customDialog = new CustomDialog(this, R.layout.dialog_logout, width, R.style.dialog);
			customDialog.setCanceledOnTouchOutside(false);
			customDialog.findViewById(R.id.tv_yes).setOnClickListener(this);
			customDialog.findViewById(R.id.tv_false).setOnClickListener(this);
		}
		customDialog.show();
	}

	/**
	 * 退出到登陆界面
	 */
	private void logout()
	{
		// Clears the stored login flags and the chat records with "customerservice_lv". It then
		// closes the XMPP connection, drops both service bindings and stops the polling receiver,
		// before opening the login screen and finishing this one.
		sharedp.setLogin(false);
		softApplication.unRegistReceiver();
		appDataBaseHelper.deleteSomeoneAllChatRecord(db, softApplication.getOpenFireUid(), "customerservice_lv");

		softApplication.setLoginStatus(false);
		sharedp.setIsLoginFirest(true);
		sharedp.setIschecked(false);
		softApplication.quit();
		XmppConnection.closeConnection();
		ChatServiceHandler.getInstance().removeBind();
		CoreServiceHanlder.getInstance().removeBind();
		PollingUtils.stopPollingReceiver(getApplicationContext(), null, "com.action.repeate");
		Intent intent = new Intent(softApplication, UHomeLogin.class);
		startActivity(intent);
		finish();
	}

}
