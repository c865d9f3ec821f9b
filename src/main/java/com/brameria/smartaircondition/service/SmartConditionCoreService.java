/*
 * Runs the app's background work as a bound Android service: it reports the phone's location
 * tagged with queued scene names, uploads recorded button and page actions in batches, uploads one
 * log file, refreshes the family device list into the local database, sends mode commands,
 * downloads and installs an APK, and watches geofences. Callers drive it through the CoreBind
 * binder, and most network work runs on the cached thread pool from getExecutor. Results come back
 * as local broadcasts, database writes, or MHandler messages. The download path needs
 * startDownLoadApk to create the handler and notification before the worker thread uses them.
 */
package com.brameria.smartaircondition.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.action.ActionDao;
import com.brameria.smartaircondition.action.ActionFileUtil;
import com.brameria.smartaircondition.action.ActionMapUtil;
import com.brameria.smartaircondition.action.bean.ActionBean;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.bean.Model2Been;
import com.brameria.smartaircondition.framework.bean.SubBaseResponse;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.framework.network.HttpRequestAsyncTask;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.framework.network.NetWorkHelper;
import com.brameria.smartaircondition.framework.network.RequestEntity;
import com.brameria.smartaircondition.framework.network.RequestMaker;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.framework.uploadimage.FormFile;
import com.brameria.smartaircondition.framework.uploadimage.UpLoadImageHelper;
import com.brameria.smartaircondition.framework.uploadimage.UpLoadingImageParser;
import com.brameria.smartaircondition.framework.uploadimage.UpLoadingImageResponse;
import com.brameria.smartaircondition.home.parser.SendAdrToServiceParser;
import com.brameria.smartaircondition.login.bean.FamilyInfo;
import com.brameria.smartaircondition.login.bean.FamilyInfoDevice;
import com.brameria.smartaircondition.login.bean.UserInfo;
import com.brameria.smartaircondition.login.parser.FamilyInfoParser;
import com.brameria.smartaircondition.login.response.FamilyInfoResponse;
import com.brameria.smartaircondition.thirdplatform.database.FenceDao;
import com.brameria.smartaircondition.thirdplatform.location.FenceBean;
import com.brameria.smartaircondition.thirdplatform.location.GaodeLocationUtil;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.CrcUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.SDcardUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.welcome.activity.WelcomeActivityForUhome;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 智能空调服务
 * 
 */
@SuppressLint("HandlerLeak")
public class SmartConditionCoreService extends Service implements
		GaodeLocationUtil.LocationListener {

	/**
	 * Created on the first onBind and returned for every later bind.
	 */
	private CoreBind coreBind;

	/**
	 * Scene names queued by startLocation and drained by locationFinish; binder callers and
	 * executor threads both touch it, so every access synchronizes on the list itself.
	 */
	private ArrayList<String> scene;
	/**
	 * Last fix as strings, written in locationFinish and read by its worker runnable.
	 */
	private String longitude;
	private String latitude;

	private ExecutorService mExecutorService;
	/**
	 * Overwritten from SharedPrefHelper before each location report.
	 */
	private String uid = "";
	/**
	 * startTime and execTime bound the batch being uploaded; deletAction removes that range once
	 * the server answers, reading whatever values the fields hold at that moment.
	 */
	private String startTime;
	private String execTime;
	/**
	 * Remaining upload rounds: each uploadLocalAction call that passes the checks takes one, and
	 * uploadAction resets it to Integer.MAX_VALUE.
	 */
	private int uploadTime = Integer.MAX_VALUE;
	private ActionDao actionDao;
	private ActionMapUtil mActionMapUtil;
	private String cityname;
	private String area;
	/**
	 * Stays null until startDownLoadApk runs; the download worker posts every progress message
	 * through it.
	 */
	private Handler mHandler = null;

	private NotificationManager notificationManager;
	private Notification notification;
	/**
	 * Download progress as a percentage, written by the download worker and read by MHandler on
	 * PROGRESS_UPDATE.
	 */
	private int hadDownloadSize;

	// 下载完成
	public static final int PROGRESS_COMPLETE = 2003;
	// 更新进度
	public static final int PROGRESS_UPDATE = 2002;
	// 无SD卡
	public static final int NO_SD_CARD = 2001;

	/**
	 * Keeps queryFamily from starting a second request while one is in flight; the fail and
	 * success paths clear it.
	 */
	private boolean isRefreshingFamily = false;

	/**
	 * Set by the download worker, then checked and installed by MHandler on PROGRESS_COMPLETE.
	 */
	private File downloadAppFile;

	/**
	 * Ends the read loop when true; it is set at end of stream and cleared before each new
	 * download.
	 */
	private boolean cancelDownload;

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.log("core service onBind");
		if (coreBind == null) {
			coreBind = new CoreBind();
		}
		return coreBind;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		LogUtil.log("core service onRebind");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.log("core service onUnbind");
		// 解绑的时候关闭围栏
		stopFenceLocation();
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.log("-----------------  SmartConditionCoreService  onDestroy --------------");
		scene = new ArrayList<String>();
		mActionMapUtil = ActionMapUtil.getInstance();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.log("-----------------  SmartConditionCoreService  onDestroy --------------");
	}

	/**
	 * In-process binder handed out by onBind; its methods run on the caller's thread.
	 */
	public class CoreBind extends Binder {
		/**
		 * Registers this service for one location fix; the scene is reported when that fix
		 * arrives, and each queued copy of a duplicate scene is sent separately.
		 */
		public void startLocation(String scene) {
			GaodeLocationUtil.getInstance().registLocationListener(
					SmartConditionCoreService.this);
			synchronized (SmartConditionCoreService.this.scene) {
				SmartConditionCoreService.this.scene.add(scene);
			}
		}

		/**
		 * Restores the round budget so the upload chain can run until the action table is drained.
		 */
		public void uploadAction() {
			uploadTime = Integer.MAX_VALUE;
			uploadLocalAction();
		}

		/**
		 * 上传log日志
		 */
		public void uploadLog() {
			// 只上传目录中的第一个日志文件，其余的删除
			File storageDir = ActionFileUtil.getStorageDir();
			// Only index 0 of listFiles is uploaded, and every other file is deleted at once.
			// File.listFiles gives no order, so which file survives is not fixed. The uploaded
			// file is removed only after a successful upload.
			if (storageDir != null) {
				File[] listFiles = storageDir.listFiles();
				int length = listFiles.length;
				for (int i = 0; i < length; i++) {
					if (i < 1) {
						File file = listFiles[i];
						uploadCrashFile(file);
					} else {
						// 删除多余的文件
						File file = listFiles[i];
						if (file.exists()) {
							file.delete();
						}
					}
				}
			}
		}

		public void refreshDeviceList() {
			queryFamily();
		}

		/**
		 * The handler is created here, on the calling thread's looper, and the notification is
		 * shown before the worker starts, because the worker posts to both.
		 */
		public void startDownLoadApk(String url) {
			mHandler = new MHandler();
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notification = new Notification();
			showDownLoadNotice();
			cancelDownload = false;
			downLoadNewApp("temp.apk", url);
		}

		public void startFence() {
			startFenceLocation();
		}

		public void endFence() {
			stopFenceLocation();
		}

		/**
		 * Does nothing when devID is empty or the list is null.
		 */
		public void sendSence(List<Model2Been> senceList, String devID) {
			if (!StringUtil.isNullOrEmpty(devID) && senceList != null) {
				sendExecuteModelCMD(devID, senceList);
			}
		}
	}

	private void queryFamily() {
		// Skips silently when offline, when the app is in the background, when no one is logged
		// in, when the user info is missing, or when a refresh is already running.
		if (NetUtil.isNetDeviceAvailable(getApplicationContext())
				&& !CommonUtil.isBackground(getApplicationContext())
				&& SoftApplication.softApplication.isLogin()) {
			final UserInfo userInfo = SoftApplication.softApplication
					.getUserInfo();
			if (userInfo == null) {
				return;
			}
			if (isRefreshingFamily) {
				return; // 正在刷新中
			}
			isRefreshingFamily = true;
			getExecutor().execute(new Runnable() {

				@Override
				public void run() {
					SoftApplication softApplication = (SoftApplication) getApplicationContext();
					JSONObject jb = new JSONObject();
					jb.put("CMD", "A0A0");
					jb.put("wifiMAC", softApplication.getWifimac());
					jb.put("sender", userInfo.user_id);
					jb.put("userID", userInfo.user_id);
					jb.put("IMGroup", "");

					// A blocking post on the worker thread. An empty reply sends the fail
					// broadcast and ends the refresh.
					String result = HttpRequestUtil.requestPost(jb
							.toJSONString());
					if (StringUtil.isNullOrEmpty(result)) {
						isRefreshingFamily = false;
						LocalBroadcastManager lbManager = LocalBroadcastManager
								.getInstance(getApplicationContext());
						Intent intent = new Intent("com.action.query.family.fail");
						lbManager.sendBroadcast(intent);
					} else {
						FamilyInfoParser parser = new FamilyInfoParser();
						// 解析获取家庭数据
						FamilyInfoResponse response = parser.parse(result);
						// The server's A0B2 code is handled like a failed request.
						if ("A0B2".equals(response.RTN)) {
							isRefreshingFamily = false;
							LocalBroadcastManager lbManager = LocalBroadcastManager
									.getInstance(getApplicationContext());
							Intent intent = new Intent("com.action.query.family.fail");
							lbManager.sendBroadcast(intent);
							return;
						}
						List<FamilyInfo> familyInfos = response.familyInfos;
						// Stores the new list in the application, even when it is null.
						softApplication.setFamilyInfo(familyInfos);

						// 开始 把设备保存到数据库----------
						ArrayList<FamilyInfoDevice> mDevices = new ArrayList<FamilyInfoDevice>();
						AppDataBaseHelper dbHelper = AppDataBaseHelper
								.getInstance(getApplicationContext());
						SQLiteDatabase db = AppDataBaseHelper.getInstance(
								getApplicationContext()).getWritableDatabase();
						// Devices from every family are merged into one list and saved for the
						// user; a null family list clears that user's saved devices.
						if (familyInfos != null) {
							// 先组合出一个总的设备列表
							for (FamilyInfo familyInfo : familyInfos) {
								if (familyInfo != null) {
									ArrayList<FamilyInfoDevice> devices = familyInfo.device;
									if (devices != null && devices.size() > 0) {
										mDevices.addAll(devices);
									}
								}
							}
							LogUtil.e("-------------- deviec size ------------"
									+ mDevices.size());
							// 执行插入
							dbHelper.saveFamilyDevices(
									db,
									"",
									softApplication.getUserInfo().user_id,
									mDevices);
						} else {
							dbHelper.clearFamilyDevices(db,
									null,
									softApplication.getUserInfo().user_id);
						}
						// 发送广播给主界面
						LocalBroadcastManager lbManager = LocalBroadcastManager
								.getInstance(getApplicationContext());
						Intent intent = new Intent("com.action.query.family");
						lbManager.sendBroadcast(intent);
						isRefreshingFamily = false;

						// The update time is recorded only after a successful refresh.
						SharedPrefHelper.getInstance()
								.setFamilyInfoLastUpdateTime(
										System.currentTimeMillis());
					}
				}
			});
		}
	}

	/**
	 * A one-shot fix: the service unregisters right away, keeps the coordinates, and a worker then
	 * copies and clears the queued scenes under the lock before posting each one.
	 */
	@Override
	public void locationFinish(AMapLocation amapLocation) {
		latitude = "" + amapLocation.getLatitude();
		longitude = "" + amapLocation.getLongitude();
		cityname = amapLocation.getCity();
		area = amapLocation.getDistrict();
		GaodeLocationUtil.getInstance().unregistLocationListener(this);
		getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				ArrayList<String> pending;
				synchronized (scene) {
					pending = new ArrayList<String>(scene);
					// Scenes are cleared once taken for sending, so the next startLocation call
					// only reports new scenes.
					scene.clear();
				}
				for (int i = 0; i < pending.size(); i++) {
					sendaddtoservice(longitude, latitude, cityname, area,
							pending.get(i));
				}
			}
		});
	}

	/**
	 * 上传位置信息
	 * 
	 */
	private void sendaddtoservice(String lng, String lat, String city,
			String area, String scene) {
		// Posts an A8A0 report with no device id and ignores the reply; sendFenceState sends the
		// same command with a devID added.
		SoftApplication softApplication = (SoftApplication) getApplicationContext();
		if (softApplication != null) {
			uid = SharedPrefHelper.getInstance().getUserId();
			JSONObject jb = new JSONObject();
			jb.put("CMD", "A8A0");
			jb.put("wifiMAC", softApplication.getWifimac());
			jb.put("sender", uid);
			jb.put("IMGroup", "");
			jb.put("lng", lng);
			jb.put("lat", lat);
			jb.put("city", city);
			jb.put("area", area);
			jb.put("scene", scene);
			HttpRequestUtil.requestPost(jb.toJSONString());
		}
	}

	/**
	 * 上传本地数据
	 */
	public void uploadLocalAction() {
		// Cleared so that the first record of this batch sets the batch start. Each call builds
		// one batch, sends it, deletes the startTime..execTime range whatever the reply code, and
		// calls itself again. The chain stops when the DAO returns nothing, the network is down,
		// uploadTime reaches 0, or parsing the reply throws.
		startTime = "";
		if (!NetUtil.isNetDeviceAvailable(getApplicationContext())
				|| uploadTime <= 0) {
			return;
		}
		uploadTime--;
		JSONObject jsonObject = new JSONObject();
		ArrayList<String> actionList = new ArrayList<String>();

		if (actionDao == null) {
			actionDao = new ActionDao(getApplicationContext());
		}
		List<Object> action = actionDao.getAction();

		if (action != null && action.size() != 0) {
			int size = action.size();
			for (int i = 0; i < size; i++) {
				ActionBean actionBean = (ActionBean) action.get(i);

				// The batch range runs from the first record's start time to the last record's
				// exec time, including records skipped below.
				if (StringUtil.isNullOrEmpty(startTime)) {
					jsonObject.put("startTime", actionBean.getStartTime());
					startTime = actionBean.getStartTime();
				}

				if (i == (size - 1)) {
					execTime = actionBean.getExecTime();
				}

				// 判断是否是UI数据
				String strAdd = "";
				String TimeStamp = "";
				String UIAction = actionBean.getButtonAction();
				// Entries take the form prefix, mapped code, colon, exec time. A button action
				// mapped to 12 gives "312:T", and a page action mapped to 5 gives "15:T" on
				// onStart or "05:T" on onStop. Unmapped actions and other page states are dropped.
				if (StringUtil.isNotNull(UIAction)) {
					String string = mActionMapUtil.getButtonActionValue(UIAction);
					if (string == null) {
						continue;
					}
					strAdd = "3" + string;
					TimeStamp = actionBean.getExecTime();
				} else {
					UIAction = actionBean.getPageAction();
					if (StringUtil.isNotNull(UIAction)) {
						String string = mActionMapUtil.actionPageMap.get(UIAction);
						if (string == null) {
							continue;
						}
						String status = actionBean.getPageStatues();
						if ("onStart".equals(status)) {
							strAdd = "1" + string;
						} else if ("onStop".equals(status)) {
							strAdd = "0" + string;
						} else {
							continue;
						}
						TimeStamp = actionBean.getExecTime();
					} else {
						continue;
					}
				}
				// A missing timestamp leaves the entry ending in a bare colon.
				if (StringUtil.isNullOrEmpty(TimeStamp)) {
					TimeStamp = "";
				}
				strAdd += ":";
				strAdd += TimeStamp;
				actionList.add(strAdd);
			}

			// If no record in the batch is usable, its range is deleted and the next batch is
			// tried straight away.
			if (actionList.size() == 0) {
				LogUtil.log("所有的记录不合格");
				actionDao.deletAction(startTime, execTime);
				uploadLocalAction();
				return;
			}
			jsonObject.put("CMD", "AGA0");
			jsonObject.put("IMEI", NetUtil.getIMEI(getApplicationContext()));
			jsonObject.put("sender", SharedPrefHelper.getInstance().getUserId());
			jsonObject.put("wifiMAC", "");
			jsonObject.put("IMGroup", "");
			jsonObject.put("actionList", actionList);

			RequestEntity request = RequestMaker.getInstance()
					.getSendAdrToService(jsonObject.toJSONString(),
							new SendAdrToServiceParser());
			NetWorkHelper.getNetWorkDateTemp(
					request,
					new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

						@Override
						public void onComplete(SubBaseResponse result,
								String resultString) {
							try {
								JSONObject jsonObject = JSONObject
										.parseObject(resultString);
								String RTN = jsonObject.getString("RTN");
								if ("AGB0".equals(RTN)) {
									// 当发送成功的时候，删除本地的数据
									actionDao.deletAction(startTime, execTime);
								} else {
									actionDao.deletAction(startTime, execTime);
								}
								uploadLocalAction();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, getApplicationContext());
		}
	}

	/**
	 * 上传崩溃日志
	 */
	private void uploadCrashFile(final File file) {
		// The secret is the MD5 of the millisecond timestamp without its first four digits, joined
		// to the account name. For example, time 1234567890123 hashes "567890123" followed by the
		// name. A failed upload keeps the file for the next uploadLog.
		if (file.exists()) {
			LogUtil.log("file : " + file.getName());
			final UpLoadImageHelper mHelper = UpLoadImageHelper.getInstance(getApplicationContext());
			try {
				FileInputStream fileInputStream = new FileInputStream(file);
				final FormFile formFile = new FormFile("log", fileInputStream, file.getName());

				JSONObject jsonObject = new JSONObject();
				String time = System.currentTimeMillis() + "";
				String name = SharedPrefHelper.getInstance().getCurrentAccount();
				String source = time.substring(4) + name;

				jsonObject.put("time", time);
				jsonObject.put("username", name);
				jsonObject.put("secret", CrcUtil.MD5(source));

				RequestEntity requestEntity = RequestMaker.getInstance().upLoadFile(jsonObject.toJSONString(), new UpLoadingImageParser());
				mHelper.upLoadingImage(requestEntity, formFile, new UpLoadImageHelper.OnUploadImageCompleteListener() {
					@Override
					public void onUploadImageSuccess(UpLoadingImageResponse response) {
						LogUtil.log("上传成功");
						if (file.exists()) {
							file.delete();
						}
					}

					@Override
					public void onUploadImageFailed() {
						LogUtil.log("上传失败");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 显示下载进度在通知栏上
	private void showDownLoadNotice() {
		// Notification id 0 is shared with the progress updates and with cancel. The ongoing flag
		// keeps it from being swiped away, and tapping it opens the launcher activity.
		Intent noticeIntent = new Intent(this, WelcomeActivityForUhome.class);
		noticeIntent.setAction(Intent.ACTION_MAIN);
		noticeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0,
				noticeIntent, 0);
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "U控";
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		// 指定个性化视图
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.app_upgrade_notice);
		notification.contentIntent = mPendingIntent;
		notificationManager.notify(0, notification);
	}

	// 下载新版本程序
	private void downLoadNewApp(final String appName, final String downLoadUrl) {
		// Without mounted external storage it only reports NO_SD_CARD. Otherwise it streams the
		// URL into apk/temp.apk in 1 KB reads. Progress is the share of the content length, so
		// 500000 of 2000000 bytes gives 25, and updates go out at most once per 500 ms.
		getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				boolean isSDCardExists = Environment.MEDIA_MOUNTED
						.equals(Environment.getExternalStorageState());
				if (!isSDCardExists) {
					SoftApplication.softApplication.isAppUpgrading = false;
					mHandler.sendEmptyMessage(NO_SD_CARD);
				} else {
					try {
						// 判断apk文件夹是否存在
						File dir = new File(
								SDcardUtil.getFileCacheDirectory("apk"));
						if (!dir.exists()) {
							dir.mkdirs();
						}
						URL url = new URL(downLoadUrl);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						is = conn.getInputStream();
						// 文件大小
						double fileSize = conn.getContentLength();

						double hasDownLoadFileSize = 0;
						// 保存文件的路径及名称
						downloadAppFile = new File(
								SDcardUtil.getFileCacheDirectory("apk") + "/"
										+ appName);
						// 虚拟机退出时删除该文件
						downloadAppFile.deleteOnExit();
						fos = new FileOutputStream(downloadAppFile);
						int len = -1;
						byte[] buffer = new byte[1024];
						long notifUpdataPeriod = System.currentTimeMillis();
						// 读到结尾或取消下载时结束
						do {
							len = is.read(buffer);
							if (len != -1) {
								fos.write(buffer, 0, len);
								hasDownLoadFileSize = hasDownLoadFileSize + len;
								hadDownloadSize = (int) (hasDownLoadFileSize
										/ fileSize * 100);
								if ((System.currentTimeMillis() - notifUpdataPeriod) > 500) {
									// 更新进度条
									mHandler.sendEmptyMessage(PROGRESS_UPDATE);
									notifUpdataPeriod = System.currentTimeMillis();
								}
							} else {
								// 完了
								mHandler.sendEmptyMessage(PROGRESS_COMPLETE);
								cancelDownload = true;
								fos.flush();
							}
						} while (!cancelDownload);
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure cancels the progress notification and shows a toast on the
						// handler's thread.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								notificationManager.cancel(0);
								ToastUtil.showToast(getApplicationContext(), "升级失败");
							}
						});
					} finally {
						// The upgrade flag is cleared and both streams closed on success and on
						// failure alike.
						SoftApplication.softApplication.isAppUpgrading = false;
						try {
							if (is != null) {
								is.close();
							}
							if (fos != null) {
								fos.close();
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		});
	}

	// 下载的安装包须与当前程序使用相同的签名
	private boolean hasSameSignature(File file) {
		// Returns false for a missing file, an unreadable archive, or any exception. Arrays.equals
		// compares the two signature arrays element by element and in order.
		if (file == null || !file.exists()) {
			return false;
		}
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null
					|| archiveInfo.signatures.length == 0
					|| installedInfo.signatures == null) {
				return false;
			}
			return Arrays.equals(archiveInfo.signatures,
					installedInfo.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 安装下载的新版本程序
	private void installLoadedApkFile(File file) {
		// NEW_TASK is needed because the activity is started from a service context. The authority
		// must match a FileProvider declared for this package.
		Intent intents = new Intent();
		intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intents.setAction(Intent.ACTION_VIEW);
		// Android 7 and later refuse a file: URI handed to another app; the provider grants this one file
		intents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intents.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
				"application/vnd.android.package-archive");
		startActivity(intents);
	}

	/**
	 * 
	 * 执行模式命令
	 * 
	 * @param devID
	 * @param senceList
	 */
	private void sendExecuteModelCMD(final String devID,
			final List<Model2Been> senceList) {
		// Does nothing when offline. Otherwise a worker posts one AFA0 command for each open mode,
		// in list order, and ignores the replies.
		if (NetUtil.isNetDeviceAvailable(getApplicationContext())) {
			getExecutor().execute(new Runnable() {

				@Override
				public void run() {
					SharedPrefHelper sharedp = SharedPrefHelper.getInstance();
					for (int i = 0; i < senceList.size(); i++) {
						Model2Been model2Been = senceList.get(i);
						// 如果当前状态是开启状态
						if (model2Been.isOpen()) {
							JSONObject jb = new JSONObject();
							jb.put("CMD", "AFA0");
							jb.put("wifiMAC", "");
							jb.put("sender", sharedp.getUserId());
							jb.put("IMGroup", "");
							jb.put("devID", devID);
							jb.put("operGroup", model2Been.getOperGroup());
							jb.put("startTime", "");
							jb.put("cycleList", model2Been.getCycleList());
							HttpRequestUtil.requestPost(jb.toJSONString());
						}
					}
				}
			});
		}
	}

	// 打开围栏
	public void startFenceLocation() {
		// Reuses the single listener from getFenceLocationListener so that stopFenceLocation can
		// unregister the same object.
		FenceLocationListener fenceLocationListener = getFenceLocationListener();
		GaodeLocationUtil.getInstance().registLocationListener(
				fenceLocationListener);
	}

	/**
	 * Created on first use and kept for the life of the service.
	 */
	private FenceLocationListener fenceLocationListener = null;

	public FenceLocationListener getFenceLocationListener() {
		if (fenceLocationListener == null) {
			fenceLocationListener = new FenceLocationListener(this);
		}
		return fenceLocationListener;
	}

	/**
	 * 
	 * @ClassName: FenceLocationListener
	 * @Description: 将判断的逻辑放到 FenceLocationListener 中
	 */
	static class FenceLocationListener implements GaodeLocationUtil.LocationListener {

		/**
		 * Holds the service, preferences and a writable database so fence checks can run inside
		 * the location callback.
		 */
		private SharedPrefHelper sph;
		private SmartConditionCoreService context;
		private SQLiteDatabase db;

		public FenceLocationListener(SmartConditionCoreService context) {
			AppDataBaseHelper appDataBaseHelper = AppDataBaseHelper
					.getInstance(context);
			this.context = context;
			sph = SharedPrefHelper.getInstance();
			db = appDataBaseHelper.getWritableDatabase();
		}

		/**
		 * Synchronized, so overlapping fixes are checked one at a time. A fix at latitude or
		 * longitude 0 is ignored. Fence watching stops when no one is logged in or no fences are
		 * stored.
		 */
		@Override
		synchronized public void locationFinish(AMapLocation location) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			// 经纬度有效时才判断围栏
			if (latitude != 0 && longitude != 0) {
				if (sph.isLogin()) {
					List<FenceBean> fences = FenceDao.getFences(db,
							sph.getCurrentAccount());
					if (fences.size() > 0) {
						for (int i = 0; i < fences.size(); i++) {
							FenceBean fenceBean = fences.get(i);
							double latitude2 = fenceBean.getLatitude();
							double longitude2 = fenceBean.getLontitude();
							// 计算两点距离
							double cacuDistance = CommonUtil.cacuDistance(
									longitude2, latitude2, longitude, latitude);

							String state = fenceBean.getStatues();
							String currentState = null;
							// The zone letter is A beyond the outer radius, B between the two
							// radii, and C inside the inner radius. CommonUtil.getCurrentState
							// combines it with the stored state.
							if (cacuDistance > fenceBean.getOutLineFenceRadius()) {
								currentState = CommonUtil.getCurrentState(state,
										"A");
							} else if (cacuDistance > fenceBean.getFenceRadius()) {
								currentState = CommonUtil.getCurrentState(state,
										"B");
							} else {
								currentState = CommonUtil.getCurrentState(state,
										"C");
							}
							LogUtil.log("currentState : " + currentState);
							fenceBean.setStatues(currentState);
							// 更改围栏内的状态为正确的状态
							FenceDao.modefyFenceState(db, fenceBean.getDevId(),
									sph.getCurrentAccount(), currentState);
							// A result of CBA or CA is reported as leavefence, and ABC or AC as
							// intofence. After either report the stored state is cleared so the
							// next crossing starts fresh.
							if ("CBA".equals(currentState)
									|| "CA".equals(currentState)) {
								String cityname = location.getCity();
								String area = location.getDistrict();
								// 清空地理围栏状态
								fenceBean.setStatues("");
								FenceDao.modefyFenceState(db, fenceBean.getDevId(),
										sph.getCurrentAccount(), "");
								context.sendFenceState(longitude + "", latitude
										+ "", cityname, area,
										"leavefence",
										fenceBean.getDevId());
							} else if ("ABC".equals(currentState)
									|| "AC".equals(currentState)) {
								String cityname = location.getCity();
								String area = location.getDistrict();
								// 清空地理围栏状态
								fenceBean.setStatues("");
								FenceDao.modefyFenceState(db, fenceBean.getDevId(),
										sph.getCurrentAccount(), "");
								context.sendFenceState(longitude + "", latitude
										+ "", cityname, area,
										"intofence",
										fenceBean.getDevId());
							}
						}
					} else {
						context.stopFenceLocation();
					}
				} else {
					context.stopFenceLocation();
				}
			}
			LogUtil.log("---------- FENCE END------------");
		}
	}

	public void stopFenceLocation() {
		// Does nothing if fencing was never started.
		if (fenceLocationListener != null)
			GaodeLocationUtil.getInstance().unregistLocationListener(
					fenceLocationListener);
	}

	// args1 位置 args2 事件 args3 设备
	private void sendFenceState(final String lng, final String lat,
			final String city, final String area, final String scene,
			final String devId) {
		// Does nothing when offline; the location report and reply handling happen on a worker.
		if (NetUtil.isNetDeviceAvailable(getApplicationContext())) {
			getExecutor().execute(new Runnable() {

				@Override
				public void run() {
					SoftApplication softApplication = (SoftApplication) getApplicationContext();
					if (softApplication != null) {
						uid = SharedPrefHelper.getInstance().getUserId();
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

	/**
	 * 线程池
	 * 
	 * @return
	 */
	public synchronized ExecutorService getExecutor() {
		// Synchronized so that concurrent first callers share one pool; the cached pool adds
		// threads as tasks need them.
		if (mExecutorService == null) {
			mExecutorService = Executors.newCachedThreadPool();
		}
		return mExecutorService;
	}

	/**
	 * Handles messages on the looper of the thread that called startDownLoadApk. On completion it
	 * installs the APK only if its signatures match the installed app; otherwise the file stays
	 * and nothing is shown.
	 */
	public class MHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NO_SD_CARD:
				ToastUtil.showToast(getApplicationContext(), "升级失败，请插入SD卡");
				break;
			case PROGRESS_UPDATE:
				// The progress bar has a maximum of 100 to match the percentage in
				// hadDownloadSize.
				notification.contentView.setProgressBar(R.id.pg_upgrade, 100,
						hadDownloadSize, false);
				notificationManager.notify(0, notification);
				break;
			case PROGRESS_COMPLETE:
				notificationManager.cancel(0);
				if (hasSameSignature(downloadAppFile)) {
					installLoadedApkFile(downloadAppFile);
				}
				break;
			}
		}

	}

}
