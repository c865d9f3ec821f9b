/*
 * Hosts four fragments (talk, list, power and mime) in a ViewPager and keeps the bottom
 * navigation, the top bar and the current page in step. During start-up it registers broadcast and
 * message listeners, builds the pages, binds the chat service and loads the friend and message
 * lists on a background executor. Results come back to the UI as SubInterfaceHandler messages. The
 * shared friendInfoList is locked by the refresh runnable, getMsgList, the handler and
 * NewFriendReceiver. Every fragment is reached by a fixed index into pages, so pages must exist
 * before any of those paths run.
 */
package com.brameria.smartaircondition.newhome.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mime.VolleyHelper;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.bluetooth.BluetoothUtil;
import com.brameria.smartaircondition.chat.bean.BoxinItem;
import com.brameria.smartaircondition.chat.deviceface.FaceConversionUtilForDevice;
import com.brameria.smartaircondition.chat.parser.HistoryPowerParser;
import com.brameria.smartaircondition.chat.response.HistoryPowerResponse;
import com.brameria.smartaircondition.chat.uploadvoice.ImageLoader;
import com.brameria.smartaircondition.chat.util.FaceConversionUtil;
import com.brameria.smartaircondition.chat.util.LineChartSetting;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.activity.BaseFragmentActivity;
import com.brameria.smartaircondition.framework.cacheimage2.BitmapLoader2;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.friend.activity.AddFamily;
import com.brameria.smartaircondition.friend.activity.NewFriend;
import com.brameria.smartaircondition.groupchat.bean.CKRgroups;
import com.brameria.smartaircondition.home.adapter.ContactAdapter;
import com.brameria.smartaircondition.home.adapter.MessageAdapter;
import com.brameria.smartaircondition.home.been.CheckAppVersionResponse;
import com.brameria.smartaircondition.home.chart.LineChartItem;
import com.brameria.smartaircondition.home.parser.CheckAppVersionParser;
import com.brameria.smartaircondition.login.bean.FamilyInfoDevice;
import com.brameria.smartaircondition.network.ExecutorHelper;
import com.brameria.smartaircondition.network.JsonObjectRequest;
import com.brameria.smartaircondition.newhome.adapter.FragmentViewPagerAdapter;
import com.brameria.smartaircondition.newhome.database.SystemMsgDao;
import com.brameria.smartaircondition.newhome.fragment.HomeListFragment;
import com.brameria.smartaircondition.newhome.fragment.HomeMimeFragment;
import com.brameria.smartaircondition.newhome.fragment.HomePowerFragment;
import com.brameria.smartaircondition.newhome.fragment.HomeTalkFragment;
import com.brameria.smartaircondition.newhome.parser.GetSystemMsgParser;
import com.brameria.smartaircondition.newhome.response.GetSystemMsgResponse;
import com.brameria.smartaircondition.newhome.view.HomeNavigationView;
import com.brameria.smartaircondition.newhome.view.HomeTopBarView;
import com.brameria.smartaircondition.receiver.BoxinReceiver;
import com.brameria.smartaircondition.receiver.RestartServiceReceiver;
import com.brameria.smartaircondition.service.ChatService;
import com.brameria.smartaircondition.service.SmartConditionCoreService;
import com.brameria.smartaircondition.service.TopWindowService;
import com.brameria.smartaircondition.service.util.BinderListener;
import com.brameria.smartaircondition.service.util.ChatServiceHandler;
import com.brameria.smartaircondition.service.util.CoreServiceHanlder;
import com.brameria.smartaircondition.util.AppInfoUtil;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.CrcUtil;
import com.brameria.smartaircondition.util.DateUtil;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.DoOpenfireUtil;
import com.brameria.smartaircondition.util.ImageUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.PollingUtils;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.widget.CustomDialog;
import com.brameria.smartaircondition.wifi.activity.WifiSetting;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;

/**
 * ---------------------------------------------------------------------------
 * 
 * @ClassName: HomeFragmentActivity
 * @Description: 首页所有的Fragment由此Activity管理运行
 * 
 *           ---------------------------------------------------------------------------
 */
public class HomeFragmentActivity extends BaseFragmentActivity implements HomePowerFragment.PageChangedListener {
	/**
	 * Filled by ButterKnife.bind in setContentLayout and nulled again by the binder's unbind. Each
	 * of these three fields is null outside that window.
	 */
	@Bind(R.id.viewpager)
	ViewPager mViewPager;
	@Bind(R.id.home_navigation_root)
	HomeNavigationView mHomeNavigationView;
	@Bind(R.id.home_top_bar)
	HomeTopBarView mHomeTopBarView;
	/**
	 * Holds the gallery path when a picture is picked. cropImageUri then replaces it with the crop
	 * output file before the crop result reads it.
	 */
	private String imgPath;
	/**
	 * Request codes for the gallery pick and the crop step. Neither matches CHAT_TO_DEVICE or
	 * BLUETOOTH_CODE, so both results fall through to dealWithUploadImageOnActivityResult.
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 8452;
	public static final int CROP_BIG_PICTURE = 8453;

	private static final int BLUETOOTH_CODE = 8200;

	private static final int CHECK_VERSION = 8201;
	public static final int CHAT_TO_DEVICE = 8199;
	public static final String ACTION_REMOVE = "action_remove";
	private BroadcastReceiver mScreenReceiver;
	/**
	 * HANDLE_SUCC_RESULT, CHECK_VERSION, REFRESH_MESSAGE and REFRESH_FRIEND are msg.what values
	 * for SubInterfaceHandler, so they must stay distinct from each other.
	 */
	private static final int HANDLE_SUCC_RESULT = 8449;
	/**
	 * Fixed order: 0 talk, 1 list, 2 power, 3 mime. The field is null until initViewPager runs.
	 * Code throughout casts pages.get(index) to the matching fragment type, so reordering breaks
	 * every cast.
	 */
	private List<Fragment> pages;
	private BroadcastReceiver systemMsgReceiver;
	/**
	 * 添加按钮弹出窗口
	 */
	private PopupWindow pw;

	/**
	 * Set before the friend refresh runnable is queued and cleared at its end. While it is set,
	 * onResume and the new-message listener skip their own getMsgList call, because the runnable
	 * calls it itself.
	 */
	private boolean isFriendListRefreshing = false;
	/**
	 * Guards getMsgList. It is reset in that method's finally block, so a failed load does not
	 * block later ones.
	 */
	private boolean isFriendMsgListRefreshing = false;
	private NewFriendReceiver receiver;
	/** The home whose listener BoxinReceiver holds; a newer home may have replaced it. */
	private static HomeFragmentActivity boxinListenerOwner;
	protected static final int REFRESH_MESSAGE = 8196;
	protected static final int REFRESH_FRIEND = 8197;
	/**
	 * Holds device entries first, then person friends. The refresh runnable rebuilds it on an
	 * executor thread, and the handler reads it on the UI thread.
	 */
	public List<FriendInfo> friendInfoList;
	/**
	 * When true, a version reply that finds no newer build shows a toast. It is reset to false
	 * after every such reply.
	 */
	public boolean needShow = false;
	/**
	 * Seven-day x-axis labels from CommonUtil.initXSevenDay. They are passed to the power fragment
	 * and to each LineChartItem.
	 */
	public ArrayList<String> xValues;

	@Override
	protected void setContentLayout() {
		
		
		setContentView(R.layout.activity_home_);
		// Binding must follow setContentView, because the lookups search the views that call has
		// just inflated.
		ButterKnife.bind(this);
	}

	@Override
	protected void dealLogicBeforeInitView() {
		// Only logged here; onNewIntent acts on actionId for later intents.
		int actionId = getIntent().getIntExtra("actionId", -1);
		LogUtil.log("HomeFragment ------ " + actionId);
		sharedp.setLogin(true);
		// 保存初始时刻，蓝牙的使用情况。
		BluetoothUtil.saveBluetoothState();
		// Created before the receivers below are registered, because their callbacks post messages
		// to it.
		mInterfaceHandler = new SubInterfaceHandler(this);
		friendInfoList = new ArrayList<FriendInfo>();

		// 新消息广播
		registBoxinRefreshBroadcast();
		// 手机锁屏广播，用户判断用户的状态用
		registScreenLockedBroadcast();
		// 新好友广播监听
		registNewFriendReceiver();
		// Registered before initViewPager has built pages, which is why checkMimeDot null-checks
		// pages.
		registSystemMsgBroadcast();

	}

	private void registSystemMsgBroadcast() {
		// Any broadcast on this action re-evaluates the unread dots; the intent's contents are not
		// read.
		systemMsgReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				checkMimeDot();
			}
		};
		IntentFilter filter = new IntentFilter("com.sellery.systemmsg");
		registerReceiver(systemMsgReceiver, filter);
	}

	/**
	 * Nulling the field turns a second call into a no-op instead of a second unregister.
	 */
	private void unregisterSystemMsgBroadcast() {
		if (systemMsgReceiver != null) {
			unregisterReceiver(systemMsgReceiver);
			systemMsgReceiver = null;
		}
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void dealLogicAfterInitView() {
		softApplication.initReceiver();
		PollingUtils.stopPollingReceiver(this, RestartServiceReceiver.class, "com.action.repeate");
		PollingUtils.startPollingReceiver(this, 60, null, "com.action.repeate");

		// Must run before the listeners and refreshFriendList below, since all of them index
		// pages.
		initViewPager();
		//选中第一个按钮
		mHomeNavigationView.init(0);
		mHomeTopBarView.show(0);
		// A tap on a bottom tab switches pages without animation and moves the top bar to the same
		// index. Swipes reach the navigation through the adapter's page listener instead.
		mHomeNavigationView.setOnBottomNavigationClickListener(new HomeNavigationView.OnBottomNavigationClickListener() {
			@Override
			public void onBottomNavigationClicked(int which) {
				mViewPager.setCurrentItem(which, false);
				mHomeTopBarView.show(which);
			}
		});
		// Top bar codes work as follows. Code 5 opens the add popup. Code 6 clears both friend
		// dots and opens NewFriend. Every other code is passed to HomePowerFragment.show on page
		// 2.
		mHomeTopBarView.setOnTopBarClickListener(new HomeTopBarView.OnTopBarClickListener() {
			@Override
			public void onTopBarClicked(View v, int which) {
				if (5 == which) {
					showAddDialog(v);
				} else if (6 == which) {
					if (mHomeTopBarView != null) {
						mHomeTopBarView.setFriendDotEnable(false);
					}
					HomeNavigationView mHomeNavigationView = getHomeNavigationView();
					if (mHomeNavigationView != null) {
						mHomeNavigationView.hideListDot();
					}
					Intent intent = new Intent(HomeFragmentActivity.this, NewFriend.class);
					startActivity(intent);
				} else {
					HomePowerFragment mHomePowerFragment = (HomePowerFragment) pages.get(2);
					mHomePowerFragment.show(which);
				}
			}
		});

		// The callbacks of bindChatService and refreshFriendList cast pages.get(1), so both calls
		// must come after initViewPager.
		bindChatService();
		refreshFriendList();
		// 预加载表情
		loadFace();
		// 检查app更新
		String vendor = softApplication.getAppInfo().vendor;
		// The version check runs only when isNeedFreshFriend is set. The same flag gates the
		// roster reload in onResume.
		if (sharedp.isNeedFreshFriend()) {
			checkappvesion(vendor);
		}
		// Reports the start scene. Nothing is sent if the core service binder does not exist yet
		// (see sendScene).
		sendScene("start");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.log(HomeFragmentActivity.class, String.format("免打扰 : %b", CommonUtil.isDisturb()));
		//每次onResume的时候都设置最新的X轴的计算
		xValues = CommonUtil.initXSevenDay();
		sendScene("run");
		checkMimeDot();
		// Skipped while a friend refresh is running, since that runnable loads messages itself
		// when it finishes.
		if (!isFriendListRefreshing) {
			ExecutorHelper.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					getMsgList(friendInfoList);
				}
			});
		}
		// Requests the roster only when the chat binder already exists; no binding is started
		// here.
		if (sharedp.isNeedFreshFriend()) {
			ChatService.ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
			if (chatBinder != null) {
				chatBinder.roster();
			}
		}
	}

	public void clearPowerDot() {
		// Hides both power and health dots without touching the stored unread messages. The next
		// checkMimeDot shows them again while type "3" messages remain unread.
		mHomeTopBarView.hideHealthDot();
		mHomeNavigationView.hidePowerDot();
	}

	// 查看是否显示系统消息的小红点
	private void checkMimeDot() {
		// Counts unread system messages of type "0" for the current account. A count above zero
		// lights the navigation dot and, once all four pages exist, the mime fragment's dot.
		long unreadCount = SystemMsgDao.getUnreadCount(db, sharedp.getCurrentAccount(), "0");
		
		if (unreadCount > 0) {
			mHomeNavigationView.showMimeDot();
			if(pages != null && pages.size() == 4){
				HomeMimeFragment mimeFragment = (HomeMimeFragment) pages.get(3);
				mimeFragment.showSystemMsgDot();
			}
			
		} else {
			mHomeNavigationView.hideMimeDot();
			if(pages != null && pages.size() == 4){
				HomeMimeFragment mimeFragment = (HomeMimeFragment) pages.get(3);
				mimeFragment.hideSystemMsgDot();
			}
		}
		
		//首页未读消息查看
		if (SystemMsgDao.getUnreadCount(db, sharedp.getCurrentAccount(), "3") > 0) {
			mHomeNavigationView.showPowerDot();
			mHomeTopBarView.showHealthDot();
		} else {
			mHomeNavigationView.hidePowerDot();
			mHomeTopBarView.hideHealthDot();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Is -1 when the intent carries no actionId, which matches neither branch below.
		int actionId = intent.getIntExtra("actionId", -1);
		String action = intent.getAction();

		LogUtil.log(String.format("HomeFragment OnNewIntent ---- %s  %s", actionId + "", action));
		if (ACTION_REMOVE.equals(action)) {
			// Drops the device from the talk and list pages, then reloads family data through
			// CommonUtil.queryFamily.
			String devId = intent.getStringExtra("devId");
			HomeTalkFragment mHomeTalkFragment = (HomeTalkFragment) pages.get(0);
			if (mHomeTalkFragment != null) {
				mHomeTalkFragment.removeItemById(devId);
			}
			HomeListFragment mHomeListFragment = (HomeListFragment) pages.get(1);
			if (mHomeListFragment != null) {
				mHomeListFragment.removeFriendById(devId);
			}
			CommonUtil.queryFamily(softApplication);
		} else if(2015 == actionId) {
			// Jumps straight to the power page and sets its sub-page to 1, keeping the pager, top
			// bar and fragment consistent.
			final int which = 2;
			mViewPager.setCurrentItem(which, false);
			mHomeTopBarView.show(which);
			HomePowerFragment powerFragment = (HomePowerFragment) pages.get(which);
			powerFragment.show(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 跳转到家电设置页面
		case R.id.tv_adddevice:
			// The popup is dismissed and dropped, so showAddDialog inflates a new one on the next
			// tap.
			if (pw != null) {
				pw.dismiss();
				pw = null;
			}
			// 表示是从页面正常的跳转而来
			softApplication.setWifijump("2");
			Intent intent = new Intent(getApplicationContext(), WifiSetting.class);
			startActivityForResult(intent, BLUETOOTH_CODE);
			break;
		// 跳转到添加家庭页面
		case R.id.tv_add_family:
			if (pw != null) {
				pw.dismiss();
				pw = null;
			}
			Intent intent2 = new Intent(getApplicationContext(), AddFamily.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not finish the activity. It resets Bluetooth, brings the launcher to the front
		// and reports the stop scene, so this screen stays alive behind it. If starting the
		// launcher throws, moveTaskToBack hides the task instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BluetoothUtil.resetBluetooth();
			try{
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
				moveTaskToBack(true);
			}
			sendScene("stop");
			// Returning true consumes the key, so the default back handling, which would finish
			// the activity, never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each unregister helper checks and nulls its field, so receivers that were never
		// registered are skipped.
		unregistScreenLocedBroadcast();
		sharedp.setNeedLogShow(false);
		Intent intent = new Intent(getApplicationContext(), TopWindowService.class);
		stopService(intent);
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		// 离开程序时重置蓝牙
		BluetoothUtil.resetBluetooth();
		unregisterSystemMsgBroadcast();
		// Only the instance that last set the BoxinReceiver listener clears it. A newer home that
		// registered its own listener keeps it when an older one is destroyed.
		if (boxinListenerOwner == this) {
			BoxinReceiver.setListener(null);
			boxinListenerOwner = null;
		}
	}

	public HomeNavigationView getHomeNavigationView(){
		return mHomeNavigationView;
	}

	/**
	 * 注销手机锁屏广播
	 */
	private void unregistScreenLocedBroadcast() {
		if (mScreenReceiver != null) {
			unregisterReceiver(mScreenReceiver);
			mScreenReceiver = null;
		}
	}

	/**
	 * 从父控件顶部弹窗，添加家人添加设备
	 */
	public void showAddDialog(View v) {
		// The popup is built once and reused. Each call toggles it: it is dismissed if showing,
		// otherwise it drops down under v, shifted 10dp left and 50dp up.
		if (pw == null) {
			View pwView = View.inflate(this, R.layout.pw_add, null);
			pw = new PopupWindow(pwView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pw.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
			pw.setOutsideTouchable(true);
			pwView.findViewById(R.id.tv_add_family).setOnClickListener(this);
			pwView.findViewById(R.id.tv_adddevice).setOnClickListener(this);
			// Touching either background area closes the popup. Returning false lets the touch
			// continue to other handlers.
			View.OnTouchListener onTouchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (pw != null && pw.isShowing())
						pw.dismiss();
					return false;
				}
			};
			pwView.findViewById(R.id.ll_temp).setOnTouchListener(onTouchListener);
			pwView.findViewById(R.id.tv_temp).setOnTouchListener(onTouchListener);
		}
		if (pw.isShowing())
			pw.dismiss();
		else
			pw.showAsDropDown(v, -DensityUtil.dip2px(getApplicationContext(), 10),
					-DensityUtil.dip2px(getApplicationContext(), 50));
	}

	private void initViewPager() {
		// The page order here defines every pages.get index in this class. The power fragment
		// reports its sub-page changes back through onPageChanged.
		pages = new ArrayList<Fragment>();
		pages.add(new HomeTalkFragment());
		pages.add(new HomeListFragment());
		HomePowerFragment homePowerFragment = new HomePowerFragment();
		homePowerFragment.setPageChangedListener(this);
		pages.add(homePowerFragment);
		pages.add(new HomeMimeFragment());
		FragmentViewPagerAdapter fragmentViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), mViewPager, pages);
		// Swipes and programmatic changes both arrive here. The navigation highlight follows the
		// page, and entering page 2 reloads electricity data for the current xValues.
		fragmentViewPagerAdapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int i) {
				super.onExtraPageSelected(i);
				mHomeNavigationView.show(i);
				if (i == 2) {
					HomePowerFragment mHomePowerFragment = (HomePowerFragment) pages.get(i);
					mHomePowerFragment.getElecValue(xValues);
				}
			}
		});
	}

	public void checkappvesion(final String vendor) {
		// The request runs on the executor, so the blocking requestPost stays off the UI thread.
		// An empty reply only dismisses progress; otherwise the parsed response goes to the
		// handler as CHECK_VERSION.
		ExecutorHelper.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				/** 检测版本号 */
				JSONObject jb = new JSONObject();
				jb.put("CMD", "A5A0");
				jb.put("wifiMAC", softApplication.getWifimac());
				jb.put("sender", "910107");
				jb.put("IMGroup", "");
				jb.put("version", "" + AppInfoUtil.getAppVersionCode(softApplication));
				jb.put("vendor", vendor);
				jb.put("osVersion", AppInfoUtil.getOSVersion());
				jb.put("appVersion", AppInfoUtil.getAppVersionName(softApplication));
				// 检查更新
				String requestPost = HttpRequestUtil.requestPost(jb.toJSONString());
				if (StringUtil.isNullOrEmpty(requestPost)) {
					// 请检查是否网络有异常
					dismissProgress();
				} else {
					CheckAppVersionParser checkAppVersionParser = new CheckAppVersionParser();
					CheckAppVersionResponse response = checkAppVersionParser.parse(requestPost);
					mInterfaceHandler.obtainMessage(CHECK_VERSION, response).sendToTarget();
				}
			}
		});
	}

	/**
	 * 提醒用户升级更新app
	 * 
	 * @param forcedUpgrade
	 * @param upgradeUrl
	 * @param content
	 */
	private void appUpgradDialog(final boolean forcedUpgrade, final String upgradeUrl, String content) {
		// The dialog always offers confirm and cancel; forcedUpgrade only changes what cancel
		// does.
		final CustomDialog upgradeDialog = new CustomDialog(this, R.layout.app_upgrade_dialog, R.style.Theme_dialog);
		Button btn_upgrade_confirm = (Button) upgradeDialog.findViewById(R.id.btn_upgrade_confirm);
		Button btn_upgrade_cancel = (Button) upgradeDialog.findViewById(R.id.btn_upgrade_cancel);
		TextView tv_show_update = (TextView) upgradeDialog.findViewById(R.id.tv_show_update);
		tv_show_update.setText(content);
		btn_upgrade_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 检查当前app是否已经正在升级中
				if (SoftApplication.softApplication.isAppUpgrading) {
					ToastUtil.showToast(softApplication, "当前正在升级，您不需要重新下载！");
				} else {
					SoftApplication.softApplication.isAppUpgrading = true;
					if (upgradeUrl != null) {
						downLoadNewApp(upgradeUrl);
					}
				}
				upgradeDialog.dismiss();
			}
		});

		btn_upgrade_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upgradeDialog.dismiss();
				// 如果是强制升级
				if (forcedUpgrade) {
					// Declining an upgrade marked as forced quits the whole application rather
					// than just closing the dialog.
					SoftApplication.softApplication.quit();
				}
			}
		});
		upgradeDialog.show();
	}

	/**
	 * 下载新版本的app
	 * 
	 * @param upgradeUrl
	 */
	private void downLoadNewApp(final String upgradeUrl) {
		final CoreServiceHanlder mCoreServiceHanlder = CoreServiceHanlder.getInstance();
		// A one-shot callback is registered first, then the core binder is requested. The callback
		// starts the APK download and unregisters itself, so later binder deliveries do not repeat
		// the download.
		BinderListener binderListener = new BinderListener() {
			@Override
			public void bindSucced(IBinder service, String param) {
				SmartConditionCoreService.CoreBind coreBind = (SmartConditionCoreService.CoreBind) service;
				coreBind.startDownLoadApk(upgradeUrl);
				mCoreServiceHanlder.unregistCallBack(this);
			}
		};
		mCoreServiceHanlder.registCallBack(binderListener);
		mCoreServiceHanlder.getCoreBind();
	}

	/**
	 * 提前加载用户表情
	 */
	private void loadFace() {
		// Each emoji table is parsed on its own executor task, and only while it is still empty. A
		// recreated activity therefore does not parse a loaded table again.
		if (FaceConversionUtil.getInstace().emojiLists.size() == 0) {
			ExecutorHelper.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					FaceConversionUtil.getInstace().getFileText(getApplicationContext());
				}
			});
		}

		if (FaceConversionUtilForDevice.getInstace().emojiLists.size() == 0) {
			ExecutorHelper.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					FaceConversionUtilForDevice.getInstace().getFileText(getApplicationContext(), "KGHW");
				}
			});
		}
	}

	/**
	 * 绑定ChatService，用来取得ChatBinder对象的引用，在应用的一些模块里面用ChatBinder对象的方法
	 */
	private void bindChatService() {
		// Only logged-in sessions bind. The callback links new-friend changes to the list page's
		// dot, starts the background fetch thread and then unregisters itself, so the setup runs
		// once per request.
		if (SoftApplication.softApplication.isLogin()) {
			final ChatServiceHandler mChatServiceHandler = ChatServiceHandler.getInstance();
			BinderListener binderListener = new BinderListener() {
				@Override
				public void bindSucced(IBinder service, String param) {
					ChatService.ChatBinder mChatBinder = (ChatService.ChatBinder) service;
					mChatBinder.initWork();
					mChatBinder.setOnNewFriendChangeListener(new ChatService.OnNewFriendChangeListener() {
						@Override
						public void OnNewFriendChanged() {
							HomeListFragment mHomeListFragment = (HomeListFragment) pages.get(1);
							mHomeListFragment.showDot();
						}
					});
					// 初始化后台运行的推送数据的获取线程
					mChatBinder.initBackGetThread(true);
					mChatServiceHandler.unregistCallBack(this);
				}
			};
			mChatServiceHandler.registCallBack(binderListener);
			mChatServiceHandler.getBinder();
		}
	}

	/**
	 * 刷新朋友列表
	 */
	public void refreshFriendList() {
		HomeListFragment mHomeListFragment = (HomeListFragment) pages.get(1);
		// The list page's refresh indicator is stopped first, even when a refresh is already
		// running and this call does nothing else.
		mHomeListFragment.stopRefresh();
		if (!isFriendListRefreshing) {
			isFriendListRefreshing = true;
			if (appDataBaseHelper != null) {
				// The runnable is created once and reused. It takes no arguments, so every run
				// reloads everything from the database.
				if (runnable == null) {
					runnable = new Runnable() {
						@Override
						public void run() {
							LogUtil.log("刷新好友列表以及消息列表");
							// 把自己家的家电加到好友列表
							synchronized (friendInfoList) {
								initMyDevices();
								List<FriendInfo> list2Temp = appDataBaseHelper.getFriendInfoList(db, softApplication.getOpenFireUid(), "person");
								friendInfoList.addAll(list2Temp);
							}
							// REFRESH_FRIEND is posted before messages are loaded, so the list
							// page can redraw while getMsgList still queries the database.
							mInterfaceHandler.obtainMessage(REFRESH_FRIEND).sendToTarget();
							getMsgList(friendInfoList);
							isFriendListRefreshing = false;
						}
					};
				}
				ExecutorHelper.getExecutor().execute(runnable);
			}
		}
	}

	private void initMyDevices() {
		// Empties the whole shared list, so the caller must add person friends back afterwards.
		// The refresh runnable does this under the list lock.
		friendInfoList.clear();
		Map<String, Integer> friendInfoUnReadMsgMap = appDataBaseHelper.getFriendInfoUnReadMsgMap(db, sharedp.getUserId());
		ArrayList<FamilyInfoDevice> familyInfoDevices = appDataBaseHelper.getFamilyInfoDevices(db, null, sharedp.getUserId());
		ArrayList<FriendInfo> tempList = new ArrayList<FriendInfo>();
		if (familyInfoDevices != null) {
			for (FamilyInfoDevice mFamilyInfoDevice : familyInfoDevices) {
				FriendInfo temp = new FriendInfo();
				temp.type = FriendInfo.FRIEND_TYPE_DEVICE;
				temp.name = mFamilyInfoDevice.devName;
				temp.nickname = mFamilyInfoDevice.devName;
				temp.friendId = mFamilyInfoDevice.devID;
				temp.brand = mFamilyInfoDevice.brand;
				temp.sortChar = "我的U控";
				temp.mood = "1101";
				temp.devStatusID = mFamilyInfoDevice.DevStatus;
				temp.bigType = mFamilyInfoDevice.bigType;
				temp.devType = mFamilyInfoDevice.devType;
				temp.lastInst = mFamilyInfoDevice.lastInst.inst;
				// A device with no entry in the unread map counts as 0, so a missing key never
				// unboxes null.
				temp.unreadMsgCount = friendInfoUnReadMsgMap.get(temp.friendId) == null ? 0 : friendInfoUnReadMsgMap.get(temp.friendId);
				// Inserting at index 0 reverses the database order. Devices A, B, C become C, B,
				// A, and the whole block then goes in front of any entries already in the list.
				tempList.add(0, temp);// 控添加在头部
				// Every refresh also writes each device and its status into the friend table,
				// keeping that table aligned with the family device list.
				appDataBaseHelper.saveFriendInfo(db, temp, softApplication.getOpenFireUid());
				appDataBaseHelper.saveFriendInfo_devStatus(db, mFamilyInfoDevice.DevStatus, mFamilyInfoDevice.devID, softApplication.getOpenFireUid());
			}
			friendInfoList.addAll(0, tempList);
		}
	}

	/**
	 * Load the newest messages of the given friends and of the groups
	 */
	private synchronized void getMsgList(final List<FriendInfo> boxinFriendList) {
		// Runs on executor threads. The method lock serialises callers, and the flag is always
		// reset in finally.
		if (!isFriendMsgListRefreshing) {
			List<BoxinItem> boxinList = null;
			isFriendMsgListRefreshing = true;
			try {
				if ((boxinFriendList != null && !boxinFriendList.isEmpty())) {
					synchronized (boxinFriendList) {
						// Entries whose friendId is customerservice_lv are removed from the shared
						// list itself, not a copy, before the latest message per friend is
						// queried.
						for (int i = 0; i < boxinFriendList.size(); i++) {
							FriendInfo inf = boxinFriendList.get(i);
							if (inf.friendId.equals("customerservice_lv")) {
								boxinFriendList.remove(inf);
							}
						}
						boxinList = appDataBaseHelper.getBoxinList(db, boxinFriendList, softApplication.getOpenFireUid());
					}
				}

				List<BoxinItem> groupBoxinList = null;
				groupBoxinList = appDataBaseHelper.getGroupBoxinList(db, softApplication.getOpenFireUid());
				// Group entries receive their name, user limit and JID from the group table. Only
				// groups with a non-empty natural name are appended after the friend entries.
				if (groupBoxinList != null) {
					for (int i = 0; i < groupBoxinList.size(); i++) {
						String gid = groupBoxinList.get(i).groupName;
						CKRgroups ckrgroup = appDataBaseHelper.getOneGroupInfo2(db, softApplication.getOpenFireUid(), gid);
						String gnickname = ckrgroup.getNaturalName();
						String gmax = ckrgroup.getMaxUsers();
						String gjid = ckrgroup.getGroupJid();
						groupBoxinList.get(i).groupnickname = gnickname;
						groupBoxinList.get(i).gmaxnumber = gmax;
						groupBoxinList.get(i).g_jid = gjid;
						if (!StringUtil.isNullOrEmpty(gnickname)) {
							if (boxinList == null) {
								boxinList = new ArrayList<BoxinItem>();
							}
							boxinList.add(groupBoxinList.get(i));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Posted in finally, so the talk page always gets a refresh. The list is null when
				// neither friends nor groups produced an entry, or when the load failed early.
				mInterfaceHandler.obtainMessage(REFRESH_MESSAGE, boxinList).sendToTarget();
				isFriendMsgListRefreshing = false;
			}
		}
	}
	/**
	 * The cached refresh task, created lazily by refreshFriendList.
	 */
	private Runnable runnable;
	/**
	 * 注册刷新消息广播
	 */
	private void registBoxinRefreshBroadcast() {
		// Recorded so onDestroy can tell whether this instance still owns the static listener.
		boxinListenerOwner = this;
		BoxinReceiver.setListener(new BoxinReceiver.OnReceiveNewMessageListener() {
			@Override
			public void onReceiveNewMessage() {
				// Loading is pushed to the executor. It is skipped while a friend refresh runs,
				// because that refresh loads messages as well.
				ExecutorHelper.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						if (!isFriendListRefreshing) {
							LogUtil.log("刷新消息");
							getMsgList(friendInfoList);
						}
					}
				});
			}
		});
	}

	/* 注册手机锁屏广播，主要作用是用来判断用户状态 */
	private void registScreenLockedBroadcast() {
		mScreenReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// Screen off sends the lock scene. The other two filtered actions leave the method
				// without sending anything.
				if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
					sendScene("lock");
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(mScreenReceiver, filter);
	}

	public void sendScene(String scene) {
		CoreServiceHanlder mCoreServiceHanlder = CoreServiceHanlder.getInstance();
		// A scene reaches the core service only when CoreServiceHanlder already holds a binder;
		// otherwise it is dropped. The "stop" scene also triggers uploadAction after the location
		// call.
		SmartConditionCoreService.CoreBind mCoreBind = mCoreServiceHanlder.getCoreBind();
		if (mCoreBind != null) {
			mCoreBind.startLocation(scene);
			if ("stop".equals(scene)) {
				mCoreBind.uploadAction();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public class SubInterfaceHandler extends InterfaceHandler {
		public SubInterfaceHandler(Activity activity) {
			super(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Messages are processed only while canGoNext() returns true; any other message is
			// dropped unhandled.
			if (canGoNext()) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 刷新消息消息列表UI
				case REFRESH_MESSAGE: {
					// May be null (see getMsgList); it is passed to refreshList unchanged.
					List<BoxinItem> boxinList = (List<BoxinItem>) msg.obj;
					HomeTalkFragment mHomeTalkFragment = (HomeTalkFragment) pages.get(0);
					mHomeTalkFragment.dismissLoading();
					mHomeTalkFragment.refreshList(boxinList, HomeFragmentActivity.this);
				}
					break;
				case REFRESH_FRIEND: {
					HomeListFragment mFragment = (HomeListFragment) pages.get(1);
					if (mFragment != null) {
						mFragment.dismissLoading();
						// Locked so the refresh runnable cannot clear or rebuild the list while
						// the list page reads it.
						synchronized (friendInfoList) {
							mFragment.refreshList(friendInfoList, HomeFragmentActivity.this);
						}
					}
				}
					break;
				case CHECK_VERSION:
					dismissProgress();
					CheckAppVersionResponse mCheckAppVersionResponse = (CheckAppVersionResponse) msg.obj;
					// Only reply code A5B0 is compared with the local version code. For example,
					// with local 12, a server version of "15" opens the dialog as forced. A server
					// version of "12", or any other reply code, shows the up-to-date toast if
					// needShow was set.
					if ("A5B0".equals(mCheckAppVersionResponse.RTN)) {
						int ser_versioncode = Integer.parseInt(mCheckAppVersionResponse.version);
						String appurl = mCheckAppVersionResponse.url;
						if (AppInfoUtil.getAppVersionCode(softApplication) < ser_versioncode) {
							if (appurl != null) {
								appUpgradDialog(true, appurl, mCheckAppVersionResponse.note);
							}
						} else {
							if (needShow) {
								showToastHandle("当前已经是最新版本");
							}
							needShow = false;
						}
					} else {
						if (needShow) {
							showToastHandle("当前已经是最新版本");
						}
						needShow = false;
					}
					break;
				// 用电统计查询的返回结果的处理
				case HANDLE_SUCC_RESULT:
					// Each device's chart item arrives as its own message, so the power page adds
					// one line per device.
					LineChartItem mLineChartItem = (LineChartItem) msg.obj;
					HomePowerFragment mHomePowerFragment = (HomePowerFragment) pages.get(2);
					mHomePowerFragment.addItemValue(xValues, mLineChartItem);
					break;
				default:
					break;
				}
			}
		}
	}

	public class NewFriendReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles two actions. needFlushFriendList covers renames and additions, and
			// deleteFriendSucc covers deletions; each keeps the database, both adapters and
			// friendInfoList in step.
			HomeListFragment mHomeListFragment = (HomeListFragment) pages.get(1);
			ContactAdapter<FriendInfo> conAdapter = mHomeListFragment.getAdapter();
			HomeTalkFragment mHomeTalkFragment = (HomeTalkFragment) pages.get(0);
			MessageAdapter msgAdapter = mHomeTalkFragment.getAdapter();
			String action = intent.getAction();
			if ("com.action.needFlushFriendList".equals(action)) {
				if (conAdapter != null) {
					FriendInfo mFriendInfo = (FriendInfo) intent.getSerializableExtra("friendInfo");
					// With a friendInfo extra, the entry is saved and renamed in both adapters.
					// Without one, a placeholder named after friendId is built with sortChar 家人,
					// saved, shown, and appended to the shared list unless contains already finds
					// it.
					if (mFriendInfo != null) {
						appDataBaseHelper.saveFriendInfo(db, mFriendInfo, softApplication.openFireUid);
						// 适配器更新好友昵称
						conAdapter.changeNickName(mFriendInfo);
						msgAdapter.changeNickName(mFriendInfo);
					} else {
						LogUtil.log("HomeActivity : 刷新好友列表");
						String friendId = intent.getStringExtra("friendId");
						FriendInfo friendInfo = new FriendInfo();
						friendInfo.friendId = friendId;
						friendInfo.name = friendId;
						friendInfo.nickname = friendId;
						friendInfo.sortChar = "家人";

						appDataBaseHelper.saveFriendInfo(db, friendInfo, softApplication.getOpenFireUid());
						conAdapter.addNewFriend(friendInfo);
						synchronized (friendInfoList) {
							if (!friendInfoList.contains(friendInfo))
								friendInfoList.add(friendInfo);
						}
					}
				}
			} else if ("com.action.deleteFriendSucc".equals(action)) {
				LogUtil.log("HomeActivity : 删除好友");
				// A deletion removes the friend from the shared list, then its chat records,
				// verification messages and friend row, and finally its rows in both adapters.
				FriendInfo dFri = (FriendInfo) intent.getSerializableExtra("FriendInfo");
				synchronized (friendInfoList) {
					friendInfoList.remove(dFri);
				}
				dFri.name = dFri.friendId;
				appDataBaseHelper.deleteSomeoneAllChatRecord(db, softApplication.getOpenFireUid(), dFri.friendId);
				appDataBaseHelper.deletVerificationMessage(db, dFri.friendId, softApplication.getOpenFireUid());
				appDataBaseHelper.deleteFriendInfo(db, dFri, softApplication.getOpenFireUid());
				conAdapter.removeItem(dFri);
				msgAdapter.removeItem(dFri);
			}
		}
	}

	public String getUserId_2() {
		return softApplication.getUserInfo().user_id;
	}

	@Override
	public void refreshDeviceInfo(int type, String... argus) {
		// Argument positions depend on type. Type 4354 reads indices 1 to 3, 4355 reads 0 to 3,
		// 4356 reads 0 to 2, and 4357 reads 0 and 1.
		switch (type) {
		// 刷新好友列表
		case 4353:
			refreshFriendList();

			break;
		// 设备状态改变值
		case 4354: {

			String devID = argus[1];
			String devstatus = argus[2];
			String slevel = argus[3];
			// 状态为A005时按功率区分：大于零为A004，否则为A003
			if ("A005".equals(devstatus)) {
				// Example: status A005 with level "12.5" becomes A004, and with "0" becomes A003.
				if (Float.parseFloat(slevel) > 0) {
					devstatus = "A004";
				} else {
					devstatus = "A003";
				}
			}

			HomeListFragment mHomeListFragment = (HomeListFragment) pages.get(1);
			ContactAdapter<FriendInfo> conAdapter = mHomeListFragment.getAdapter();
			HomeTalkFragment mHomeTalkFragment = (HomeTalkFragment) pages.get(0);
			MessageAdapter msgAdapter = mHomeTalkFragment.getAdapter();
			if (conAdapter != null) {
				String deviceStatues = conAdapter.getDeviceStatues(devID);
				// 如果改变了
				if (!devstatus.equals(deviceStatues)) {
					if (conAdapter != null) {
						conAdapter.changeDevStatues(devID, devstatus);
					}
					if (msgAdapter != null) {
						msgAdapter.changeDevStatues(devID, devstatus);
					}

					appDataBaseHelper.saveFriendInfo_devStatus(db, devstatus, devID, softApplication.getOpenFireUid());
					appDataBaseHelper.modifyFamilyDeviceStatus(db, null, softApplication.getUserInfo().user_id, devID, devstatus);
				}
			}
		}
			break;
		// 设备类型被改变了
		case 4355: {
			String devType = argus[0];
			String infratype = argus[1];
			String bigtype = argus[2];
			String devID = argus[3];

			HomeListFragment mHomeListFragment = (HomeListFragment) pages.get(1);
			ContactAdapter<FriendInfo> conAdapter = mHomeListFragment.getAdapter();
			// A type change is applied only when the list adapter exists. In that case both
			// adapters, the friend table and the family data are all updated.
			if (conAdapter != null) {
				HomeTalkFragment mHomeTalkFragment = (HomeTalkFragment) pages.get(0);
				MessageAdapter msgAdapter = mHomeTalkFragment.getAdapter();
				conAdapter.changeDevType(devID, devType, infratype, bigtype);
				msgAdapter.changeDevType(devID, devType, infratype, bigtype);

				appDataBaseHelper.updataFriendInfo(db, devID, devType, bigtype, softApplication.getOpenFireUid());
				CommonUtil.queryFamily();
			}

		}
			break;

		// 设备名字被改变了
		case 4356: {
			String userName = argus[0];
			String newUserName = argus[1];
			String devID = argus[2];

			// 判断是自己的设备或者是分享的设备
			if (userName.equals(softApplication.getUserInfo().user_name)) {
				// 判断是否为分享的设备
				if (!newUserName.equals(softApplication.getUserInfo().user_name)) {
					// 删除好友列表里面的设备
					FriendInfo friendInfo = new FriendInfo();
					friendInfo.friendId = devID;
					appDataBaseHelper.deleteFriendInfo(db, friendInfo, softApplication.getOpenFireUid());
					HomeTalkFragment mHomeTalkFragment = (HomeTalkFragment) pages.get(0);
					HomeListFragment mHomeListFragment = (HomeListFragment) pages.get(1);
					mHomeTalkFragment.removeItem(friendInfo);
					mHomeListFragment.removeFriend(friendInfo);
				}
			}
			CommonUtil.queryFamily();
		}
			break;
		// 家电开关量的改变
		case 4357:
			String inst = argus[0];
			String devID = argus[1];
			HomeTalkFragment mHomeTalkFragment = (HomeTalkFragment) pages.get(0);
			MessageAdapter msgAdapter = mHomeTalkFragment.getAdapter();
			// A switch change only updates the talk page's adapter; the list page and the database
			// are left as they are.
			if (msgAdapter != null) {
				msgAdapter.changeDevSwitch(devID, inst);
			}
			break;
		}
	}

	@Override
	public void onPageChanged(int posiiton) {
		// Any sub-page change in the power fragment also forces the top bar to the power layout
		// before the matching top tab is selected.
		mHomeTopBarView.show(2);
		mHomeTopBarView.showTopTwo(posiiton);
	}

	/**
	 * 发送位置信息
	 * 
	 * @param lng
	 * @param lat
	 * @param city
	 * @param area
	 * @param scene
	 * @param devId
	 */
	private void sendFenceState(final String lng, final String lat, final String city, final String area, final String scene, final String devId) {
		// Nothing is queued when no network device is available, and the reply to the POST is
		// discarded.
		if (NetUtil.isNetDeviceAvailable(getApplicationContext())) {
			ExecutorHelper.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					SoftApplication softApplication = (SoftApplication) getApplicationContext();
					if (softApplication != null) {
						String uid = SharedPrefHelper.getInstance().getUserId();
						JSONObject jb = new JSONObject();
						jb.put("CMD", "A8A0");
						jb.put("wifiMAC", softApplication.getWifimac());
						jb.put("sender", uid);
						jb.put("IMGroup", "");
						jb.put("devID", devId);
						jb.put("lng", lng);
						jb.put("lat", lat);
						jb.put("city", city);
						jb.put("area", area);
						jb.put("scene", scene);
						HttpRequestUtil.requestPost(jb.toJSONString());
					}
				}
			});
		}
	}

	private void registNewFriendReceiver() {
		receiver = new NewFriendReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_unread_friend_list_count");
		filter.addAction("com.action.needFlushFriendList");
		filter.addAction("com.action.deleteFriendSucc");
		CommonUtil.registerAppReceiver(this, receiver, filter);
	}

	/**
	 * 获取居家体检
	 */
	public void getHealthReport(final String requestTag) {
		// Sends an M1A0 request for type "3" through Volley. The reply is parsed with "2" and
		// replaces every stored type "3" message for the account. The power page and dots are then
		// refreshed; a failure only shows the page's failure state.
		String url = CommonUtil.getServerAddr();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				GetSystemMsgParser mSystemMsgParser = new GetSystemMsgParser();
				GetSystemMsgResponse mSysMsgResponse = mSystemMsgParser.parse(response.toJSONString(), "2");
				SystemMsgDao.removeSystemMsgByType(db, "3", sharedp.getCurrentAccount());
				String userName = SharedPrefHelper.getInstance().getCurrentAccount();
				SystemMsgDao.saveSystemMsg(db, mSysMsgResponse.getListHealths(), userName);
				HomePowerFragment mHomePowerFragment = (HomePowerFragment) pages.get(2);
				mHomePowerFragment.showHealthReport(getApplicationContext());
				checkMimeDot();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				HomePowerFragment mHomePowerFragment = (HomePowerFragment) pages.get(2);
				mHomePowerFragment.showGetFailed();
			}
		};
		JSONObject commonRequest = CommonUtil.getCommonRequest("M1A0", sharedp.getUserId(), null);
		commonRequest.put("type", "3");
		commonRequest.put("userName", sharedp.getCurrentAccount());
		String body = commonRequest.toJSONString();
		JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener);
		request.setCacheTime(60 * 2);
		request.setShouldCache(true);
		VolleyHelper.addRequest(this, request, requestTag);
	}

	public void getElectricity(String startDay, String endDay, final String requestTag) {
		// No request is made when the user has no family devices, so neither callback runs and the
		// power page keeps its earlier data.
		ArrayList<FamilyInfoDevice> familyInfoDevices = appDataBaseHelper.getFamilyInfoDevices(db, null, SharedPrefHelper.getInstance().getUserId());
		if (familyInfoDevices != null && familyInfoDevices.size() > 0) {
			JSONArray jsonArray = new JSONArray();
			for (FamilyInfoDevice fif : familyInfoDevices) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("devID", fif.devID);
				jsonObject.put("return", "historyPower");
				jsonArray.add(jsonObject);
			}
			String url = CommonUtil.getServerAddr();
			JSONObject commonRequest = CommonUtil.getCommonRequest("D8A0", sharedp.getUserId(), null);
			commonRequest.put("start", startDay);
			commonRequest.put("end", endDay);
			commonRequest.put("list", jsonArray);
			String body = commonRequest.toJSONString();
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// Only a D8B0 reply is handled; any other code leaves the power page as it
					// was.
					String rtn = response.getString("RTN");
					float lastMonth = 0, thisMonth = 0;
					if ("D8B0".equals(rtn)) {
						HomePowerFragment mHomePowerFragment = (HomePowerFragment) pages.get(2);
						mHomePowerFragment.clearDate();// 清除之前数据
						HistoryPowerParser historyPowerParser = new HistoryPowerParser();
						JSONArray jsDev = response.getJSONArray("devCurrInfo");
						for (int i = 0; i < jsDev.size(); i++) {
							JSONObject jsonObject = jsDev.getJSONObject(i);
							// Each per-device object gets RTN D8B0 added and is then parsed on its
							// own.
							jsonObject.put("RTN", "D8B0");
							HistoryPowerResponse result = historyPowerParser.parse(jsonObject.toJSONString());
							if (result.historyPower != null) {
								String devName = "";
								String[] fieldByUserId = appDataBaseHelper.getFieldByUserId(db, null, sharedp.getUserId(), result.devID);
								// The device name is index 1 of getFieldByUserId's result. A
								// missing row or name leaves the chart label empty.
								if (fieldByUserId != null && fieldByUserId[1] != null) {
									devName = fieldByUserId[1];
								}
								LineChartItem lineChartItem = new LineChartItem(devName, xValues, result.historyPower, LineChartSetting.colors[2], LineChartSetting.colors[1], softApplication, result.devID);
								mInterfaceHandler.obtainMessage(HANDLE_SUCC_RESULT, lineChartItem).sendToTarget();
								String w = result.socketOut_W;
								String y = String.format(Locale.CHINA, "%.2f", result.lastDay);
								y = floatFormat(y);
								w = floatFormat(w);
								ArrayList<String> xVals = new ArrayList<String>();
								xVals.add("昨日");
								xVals.add("今日");
								ArrayList<Float> yVals = new ArrayList<Float>();
								yVals.add(0f);
								yVals.add(Float.parseFloat(y));
								// Monthly totals are summed across devices. For example,
								// this-month values of 10.5 and 4.5 give 15.0 in the header; a
								// device whose history is null adds nothing.
								lastMonth += result.lastMonth;
								thisMonth += result.thisMonth;
							}
						}
						// Called after the loop even when no device had history, in which case the
						// header shows 0 and 0.
						mHomePowerFragment.setHeaderShow(thisMonth, lastMonth);
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					HomePowerFragment mHomePowerFragment = (HomePowerFragment) pages.get(2);
					mHomePowerFragment.showGetFailed();
				}
			};
			JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener);
			request.setShouldCache(true);
			request.setCacheTime(60);
			VolleyHelper.addRequest(this, request, requestTag);
		}
	}

	/**
	 * Formats to two decimals with a dot separator: null or empty becomes "0.00", and "3.456"
	 * becomes "3.46". A non-numeric string throws NumberFormatException from parseFloat.
	 */
	private String floatFormat(String y) {
		if (StringUtil.isNullOrEmpty(y))
			y = "0.00";
		else
			y = String.format(Locale.CHINA, "%.2f", Float.parseFloat(y));
		return y;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, so cancelled picks and crops do nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == CHAT_TO_DEVICE) {
				String devID = data.getStringExtra("devId");
				// Finds the first entry whose friendId equals the returned devId and deletes it
				// from the database and from both pages.
				if (friendInfoList != null)
					for (int i = 0; i < friendInfoList.size(); i++) {
						FriendInfo friendInfo = friendInfoList.get(i);
						if (friendInfo.friendId.equals(devID)) {
							appDataBaseHelper.deleteFriendInfo(db, friendInfo, softApplication.getOpenFireUid());
							HomeTalkFragment mHomeTalkFragment = (HomeTalkFragment) pages.get(0);
							HomeListFragment mHomeListFragment = (HomeListFragment) pages.get(1);
							mHomeListFragment.removeFriend(friendInfo);
							mHomeTalkFragment.removeItem(friendInfo);
							break;
						}
					}
			} else if (requestCode == BLUETOOTH_CODE) {
				FamilyInfoDevice familyInfoDevice = softApplication.familyInfoDevice;
			} else {
				// The gallery and crop request codes reach this branch.
				dealWithUploadImageOnActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private void dealWithUploadImageOnActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:// 调用Gallery返回的
				if (data != null) {
					ContentResolver cr = getContentResolver();
					// 获取相册选择图片的路径数据
					imgPath = ImageUtil.getUriString(data.getData(), cr);
					// Crops to 200 x 200 and requests CROP_BIG_PICTURE, which brings control back
					// to the next case.
					cropImageUri(data.getData(), 200, 200, CROP_BIG_PICTURE);
				} else {
					showToastHandle("修改失败");
				}
				break;
			case CROP_BIG_PICTURE:
				sendImageMessage(imgPath);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 *            目标图片的uri
	 * @param outputX
	 *            图片的长
	 * @param outputY
	 *            图片的宽
	 * @param requestCode
	 *            用来标记图片，如果有一次截取多张图片，用于区分每一张图片
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// The crop writes to a fixed file in the external cache, replacing the previous crop. With
		// return-data false, the result arrives through that file rather than in the intent.
		File cropFile = new File(getExternalCacheDir(), "avatar_crop.jpg");
		imgPath = cropFile.getAbsolutePath();
		intent.putExtra("output", Uri.fromFile(cropFile));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 发送图片
	 * 
	 * @param imgPath
	 */
	private void sendImageMessage(String imgPath) {

		// Checks run in order: network first, then the path. Either failure shows a toast and
		// stops before any decoding.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			ToastUtil.showToast(softApplication, R.string.network_is_not_available);
			return;
		}
		if (StringUtil.isNullOrEmpty(imgPath)) {
			ToastUtil.showToast(softApplication, "发送失败，未获取到图片文件的路径");
			return;
		}

		if (StringUtil.isNotNull(imgPath)) {
			Bitmap resizeBitmap = ImageUtil.parseBitmap(imgPath);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ExifInterface exif = new ExifInterface(imgPath);
				// Only the three rotation tags set an angle. Any other orientation value,
				// including 0 when the tag is absent, leaves rotate at 0.
				int result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
				int rotate = 0;
				switch (result) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				}

				if (resizeBitmap != null) {
					if (rotate > 0) {
						Matrix matrix = new Matrix();
						matrix.setRotate(rotate);
						Bitmap rotateBitmap = Bitmap.createBitmap(resizeBitmap, 0, 0, resizeBitmap.getWidth(), resizeBitmap.getHeight(), matrix, true);
						// The source bitmap is recycled only after a rotated copy exists.
						if (rotateBitmap != null) {
							resizeBitmap.recycle();
							resizeBitmap = rotateBitmap;
						}
					}
					resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

					// 逐次把压缩质量降低10，直到图片不超过10K
					int options = 100;
					// Each pass compresses at the current quality and then lowers it by 10. Passes
					// therefore run at 100, 90, 80 and so on until the output is at most 10240
					// bytes.
					while (baos.toByteArray().length > 10240) {
						baos.reset();
						resizeBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
						options -= 10;
					}

					final InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
					// 以时间戳的MD5为文件名保存JPG图片
					ImageLoader.write2SDFromInput(CrcUtil.MD5(DateUtil.yyyyMMdd_HHmmss.format(new Date())) + ".jpeg", inputStream, new ImageLoader.ImageLoaderListener() {
						@Override
						public void onImageLoadSuccess(File file) {
							if (file != null) {
								try {
									// The avatar upload runs on the executor rather than inside
									// the listener callback.
									ExecutorHelper.getExecutor().execute(new Runnable() {
										@Override
										public void run() {
											try {
												XMPPConnection connection = XmppConnection.getConnection(false);
												DoOpenfireUtil.changeImage(connection, file);
												BitmapLoader2 mBitmapLoader2 = BitmapLoader2.getInstance(softApplication);
												// After the avatar is sent over the XMPP connection,
												// the cached image under the user's own UID is
												// deleted and the mime page shows the new file.
												mBitmapLoader2.deleteImageCache(softApplication.getOpenFireUid());
												HomeMimeFragment mHomeMimeFragment = (HomeMimeFragment)pages.get(3);
												mHomeMimeFragment.showHeader(file);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}

						@Override
						public void onImageLoadFailed() {
						}
					});
				}

			} catch (OutOfMemoryError e) {
				// Running out of memory while decoding or compressing abandons the send silently,
				// after a garbage collection is requested.
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			ToastUtil.showToast(softApplication, "图片路径为空");
		}

	}
}
