/*
 * An About screen that shows the installed version name and links to the function info page. It
 * can also check for an update. The check sends a JSON request with command A5A0 and the local
 * version code; a reply with RTN A5B0 and a higher server version opens an upgrade dialog.
 * Confirming shows a notification and starts a background thread that downloads the APK into a
 * cache directory. The thread posts progress to mHandler at most every 500 ms; on completion the
 * handler removes the notification and opens the package installer through a FileProvider URI.
 * SoftApplication.isAppUpgrading blocks a second download while one runs and is reset when the
 * download ends.
 */
package com.brameria.smartaircondition.setting.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.network.HttpRequestAsyncTask;
import com.brameria.smartaircondition.framework.network.NetWorkHelper;
import com.brameria.smartaircondition.framework.network.RequestEntity;
import com.brameria.smartaircondition.framework.network.RequestMaker;
import com.brameria.smartaircondition.home.been.CheckAppVersionResponse;
import com.brameria.smartaircondition.home.parser.CheckAppVersionParser;
import com.brameria.smartaircondition.util.SDcardUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.welcome.activity.WelcomeActivityForUhome;
import com.brameria.smartaircondition.widget.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("HandlerLeak")
public class AboutUs extends BaseActivity {
	private ImageView iv_back;
	private TextView tv_title, tv_version_current;
	private String versionName;
	private CustomDialog upgradeDialog;

	private Notification notification;
	/**
	 * Download progress as a percentage from 0 to 100, written by the download thread and read by
	 * mHandler.
	 */
	private int hadDownloadSize;
	private NotificationManager notificationManager;
	/**
	 * The download loop returns as soon as this is true; it is also set to true after a finished
	 * download, so the confirm button resets it first.
	 */
	private boolean cancelDownload;
	private File downloadAppFile;
	public static final int NO_SD_CARD = 2001;
	public static final int PROGRESS_UPDATE = 2002;
	public static final int PROGRESS_COMPLETE = 2003;

	/**
	 * Created on the main thread with the activity, so the notification updates and the installer
	 * launch run there, not on the download thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_UPDATE:
				// With a maximum of 100, the percentage maps directly onto the bar. Every notify
				// uses id 0, so each update replaces the previous one.
				notification.contentView.setProgressBar(R.id.pg_upgrade, 100,
						hadDownloadSize, false);
				notificationManager.notify(0, notification);
				break;
			case PROGRESS_COMPLETE:
				// The progress notification is cancelled before the installer opens, so no stale
				// bar is left behind.
				notificationManager.cancel(0);
				installLoadedApkFile(downloadAppFile);
				break;
			case NO_SD_CARD:
				ToastUtil.showToast(softApplication, "升级失败，请插入SD卡");
				break;
			}
		}
	};

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_about_us);

	}

	@Override
	public void dealLogicBeforeInitView() {
		// 得到APK版本号
		PackageInfo info = null;
		PackageManager manager = this.getPackageManager();
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// dealLogicBeforeInitView runs before initView, which shows this name in the version text.
		versionName = info.versionName;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// One Notification object is reused: showDownLoadNotice fills in its layout and intent,
		// and mHandler only updates the progress bar on it.
		notification = new Notification();
	}

	@Override
	public void initView() {
		iv_back = (ImageView) findViewById(R.id.main_title_back);
		tv_title = (TextView) findViewById(R.id.main_title_title);
		tv_title.setText("关于" + "U控".replace("儿", ""));
		tv_version_current = (TextView) findViewById(R.id.tv_version_current);
		tv_version_current.setText("U控:" + versionName);
		findViewById(R.id.main_title_back).setOnClickListener(this);
		findViewById(R.id.ll_function_info).setOnClickListener(this);
		findViewById(R.id.ll_check_version).setOnClickListener(this);
		iv_back.setOnClickListener(this);

	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.ll_function_info:
			Intent intent = new Intent(getApplicationContext(),
					FunctionInfo.class);
			startActivity(intent);
			break;
		case R.id.main_title_back:
			finish();
			break;
		// 检测更新
		case R.id.ll_check_version:
			// The vendor from the app info is sent with the request, so the server can answer per
			// vendor.
			String vendor = softApplication.getAppInfo().vendor;
			checkappvesion(vendor);
			break;
		}

	}

	// 获取版本号
	private int getAppVersionCode(Context context) {
		// Stays 0 if the lookup fails, so any positive server version counts as newer.
		int versionCode = 0;
		try {
			// 获取软件版本号,对应AndroidManifest.xml下android:versionCode
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private void checkappvesion(String vendor) {
		final int versioncode = getAppVersionCode(softApplication);
		JSONObject jb = new JSONObject();
		jb.put("CMD", "A5A0");
		// wifimac地址
		jb.put("wifiMAC", softApplication.getWifimac());
		// 请求发送方
		try {
			// If reading the user id throws, the request goes out without a sender field.
			jb.put("sender",
					SoftApplication.softApplication.getUserInfo().user_id);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// 群ID
		jb.put("IMGroup", "");
		// 版本号
		jb.put("version", "" + versioncode);
		// 供应商
		jb.put("vendor", vendor);
		showProgress("检查版本");
		RequestEntity request = RequestMaker.getInstance().getCheckAppVersion(
				jb.toJSONString(), new CheckAppVersionParser());
		NetWorkHelper
				.getNetWorkDateTemp(
						request,
						new HttpRequestAsyncTask.OnCompleteListener<CheckAppVersionResponse>() {
							@Override
							public void onComplete(
									CheckAppVersionResponse result,
									String resultString) {
								// Dismissed first so the progress dialog closes on every outcome,
								// including parse failures.
								dismissProgress();
								try {
									JSONObject js = JSONObject
											.parseObject(resultString);
									String rtn = js.getString("RTN");
									// Any RTN other than A5B0 is reported as already up to date.
									if ("A5B0".equals(rtn)) {
										// Example: local code 12 and server "15" opens the dialog,
										// while server "12" reports up to date. A non-numeric
										// version makes parseInt throw, which ends in the "check
										// failed" toast.
										int ser_versioncode = Integer
												.parseInt(result.version);
										final String appurl = result.url;
										if (versioncode < ser_versioncode) {
											if (appurl != null) {
												// Passes true, so cancelling this dialog quits the
												// app.
												appUpgradDialog(true, appurl,
														result.note);
											} else {
												ToastUtil.showToast(
														softApplication,
														"没有找到下载地址");
											}
										} else {
											Toast.makeText(
													getApplicationContext(),
													"已是最新版本",
													Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(getApplicationContext(),
												"已是最新版本",
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									ToastUtil.showToast(softApplication, "检查版本失败");
								}
							}
						}, getApplicationContext());
	}

	private void appUpgradDialog(final boolean forcedUpgrade,
			final String upgradeUrl, final String note) {
		// A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
		if (upgradeDialog == null || !upgradeDialog.isShowing()) {
			upgradeDialog = new CustomDialog(this,
					R.layout.app_upgrade_dialog, R.style.Theme_dialog);
			Button btn_upgrade_confirm = (Button) upgradeDialog
					.findViewById(R.id.btn_upgrade_confirm);
			Button btn_upgrade_cancel = (Button) upgradeDialog
					.findViewById(R.id.btn_upgrade_cancel);
			TextView tv_show_update = (TextView) upgradeDialog
					.findViewById(R.id.tv_show_update);
			tv_show_update.setText(note);
			btn_upgrade_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap while a download runs only shows a toast; no second thread starts.
					if (SoftApplication.softApplication.isAppUpgrading) {
						ToastUtil.showToast(softApplication, "当前正在升级，您不需要重新下载！");
					} else {
						showDownLoadNotice();
						new Thread() {
							@Override
							public void run() {
								SoftApplication.softApplication.isAppUpgrading = true;
								// Must be reset here because a finished download leaves it true;
								// otherwise the loop would return after its first chunk.
								cancelDownload = false;
								if (upgradeUrl != null) {
									downLoadNewApp("temp.apk", upgradeUrl);
								}
							}
						}.start();
					}
					// The dialog closes whether a download started or not.
					upgradeDialog.dismiss();
				}
			});

			btn_upgrade_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					upgradeDialog.dismiss();
					if (forcedUpgrade) {
						SoftApplication.softApplication.quit();
					}
				}
			});
			upgradeDialog.show();
		}
	}

	private void showDownLoadNotice() {
		// Tapping the notification opens the app's launcher entry.
		Intent noticeIntent = new Intent(this, WelcomeActivityForUhome.class);
		noticeIntent.setAction(Intent.ACTION_MAIN);
		noticeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Android 12 and later refuse a PendingIntent that is neither mutable nor immutable
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				noticeIntent, PendingIntent.FLAG_IMMUTABLE);
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "U控";
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.app_upgrade_notice);
		notification.contentIntent = pendingIntent;
		notificationManager.notify(0, notification);
	}

	private void downLoadNewApp(String appName, String downLoadUrl) {
		InputStream is = null;
		FileOutputStream fos = null;
		// Without mounted external storage, the flag is cleared right away and a toast is shown on
		// the main thread.
		boolean isSDCardExists = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (!isSDCardExists) {
			SoftApplication.softApplication.isAppUpgrading = false;
			mHandler.sendEmptyMessage(NO_SD_CARD);
		} else {
			try {
				File directory = new File(getFileCacheDirectory());
				if (!directory.exists()) {
					directory.mkdirs();
				}
				URL url = new URL(downLoadUrl);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				is = connection.getInputStream();
				// getContentLength gives -1 when the size is unknown; the fileSize > 0 check then
				// leaves the percentage unchanged. Example: 500,000 of 2,000,000 bytes gives 25.
				double fileSize = connection.getContentLength();// 文件大小
				downloadAppFile = new File(getFileCacheDirectory() + "/"
						+ appName);
				downloadAppFile.deleteOnExit();
				fos = new FileOutputStream(downloadAppFile);

				long notifUpdataPeriod = System.currentTimeMillis();
				int len = 0;
				double hasDownLoadFileSize = 0;
				byte[] buffer = new byte[1024];
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					hasDownLoadFileSize += len;
					if (fileSize > 0) {
						hadDownloadSize = (int) (hasDownLoadFileSize / fileSize * 100);
					}
					// Progress messages are limited to about one every 500 ms, so the notification
					// is not re-posted for every 1 KB chunk.
					if (System.currentTimeMillis() - notifUpdataPeriod > 500) {
						mHandler.sendEmptyMessage(PROGRESS_UPDATE);
						notifUpdataPeriod = System.currentTimeMillis();
					}
					if (cancelDownload) {
						// Returning on cancel skips the completion message, so no install starts;
						// the finally block still closes the streams and clears the flag.
						return;
					}
				}
				// The completion message goes to the main thread, which installs the file at
				// downloadAppFile.
				mHandler.sendEmptyMessage(PROGRESS_COMPLETE);
				cancelDownload = true;
				fos.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on success, cancel and error alike, so a failed download never blocks the
				// next attempt.
				SoftApplication.softApplication.isAppUpgrading = false;
				try {
					if (is != null) {
						is.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static String getFileCacheDirectory() {
		// The app's own cache: no other app can write there or swap the package before it is installed
		return SDcardUtil.getFileCacheDirectory("chakonger/apk");
	}

	private void installLoadedApkFile(File file) {
		Intent installIntent = new Intent();
		// NEW_TASK lets the installer start in its own task.
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.setAction(Intent.ACTION_VIEW);
		// Android 7 and later refuse a file: URI handed to another app; the provider grants this one file
		installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The authority must match a FileProvider declared for this package, and the file must sit
		// under one of its configured paths, or getUriForFile throws.
		installIntent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
				"application/vnd.android.package-archive");
		startActivity(installIntent);
	}

}
