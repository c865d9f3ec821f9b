/*
 * Screen showing the installed version name, with links to a feature page and an update check. The
 * check sends the current versionCode through RequestMaker and NetWorkHelper; if the reply's RTN
 * is A5B0 and its version is higher, an upgrade dialog offers a download. The download runs on a
 * background thread into the app cache and reports progress through mHandler to a notification. On
 * completion it hands the file to the package installer through a FileProvider URI.
 * SoftApplication.isAppUpgrading is checked so a running download is not restarted.
 */
package com.galdarix.uhome.ukong.setting.activity;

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
import com.galdarix.uhome.ukong.application.SoftApplication;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.framework.network.HttpRequestAsyncTask;
import com.galdarix.uhome.ukong.framework.network.NetWorkHelper;
import com.galdarix.uhome.ukong.framework.network.RequestEntity;
import com.galdarix.uhome.ukong.framework.network.RequestMaker;
import com.galdarix.uhome.ukong.home.been.CheckAppVersionResponse;
import com.galdarix.uhome.ukong.home.parser.CheckAppVersionParser;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.welcome.activity.WelcomeActivityForUhome;
import com.galdarix.uhome.ukong.widget.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AboutUs extends BaseActivity {
	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_version_current;
	private String versionName;

	/**
	 * Message codes for mHandler: the download thread sends them, and handleMessage updates the UI
	 * on the main thread.
	 */
	public static final int NO_SD_CARD = 2001;
	public static final int PROGRESS_UPDATE = 2002;
	public static final int PROGRESS_COMPLETE = 2003;
	private Notification notification;
	private NotificationManager notificationManager;
	/**
	 * Percent downloaded, 0 to 100, written by the download thread and read by mHandler for the
	 * progress bar.
	 */
	private int hadDownloadSize;
	/**
	 * Loop exit flag for downLoadNewApp: it is reset to false when a download starts and set once
	 * the stream ends.
	 */
	private boolean cancelDownload;
	private File downloadAppFile;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_about_us);
	}

	@Override
	public void dealLogicBeforeInitView() {
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionName = info.versionName; // 版本名
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
	}

	@Override
	public void initView() {
		iv_back = (ImageView) findViewById(R.id.main_title_back);
		tv_title = (TextView) findViewById(R.id.main_title_title);
		String title = "关于" + "U控".replace("儿", "");
		tv_title.setText(title);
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
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.main_title_back:
			finish();
			break;
		case R.id.ll_function_info:
			Intent intent = new Intent(getApplicationContext(),
					FunctionInfo.class);
			startActivity(intent);
			break;
		case R.id.ll_check_version:
			String vendor = softApplication.getAppInfo().vendor;
			checkappvesion(vendor);
			break;
		default:
			break;
		}
	}

	private int getAppVersionCode(Context context) {
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private void checkappvesion(final String vendor) {
		// The installed versionCode (0 if the lookup fails) is sent to the server and later
		// compared with its reply.
		final int versioncode = getAppVersionCode(softApplication);
		JSONObject jb = new JSONObject();
		jb.put("CMD", "A5A0");
		jb.put("wifiMAC", softApplication.getWifimac());
		try {
			jb.put("sender",
					SoftApplication.softApplication.getUserInfo().user_id);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		jb.put("IMGroup", "");
		jb.put("version", versioncode + "");
		jb.put("vendor", vendor);
		showProgress("检查版本");
		RequestEntity request = RequestMaker.getInstance().getCheckAppVersion(
				jb.toJSONString(), new CheckAppVersionParser());

		NetWorkHelper.getNetWorkDateTemp(request,
				new HttpRequestAsyncTask.OnCompleteListener<CheckAppVersionResponse>() {

					@Override
					public void onComplete(CheckAppVersionResponse result,
							String resultSrt) {
						dismissProgress();
						try {
							JSONObject j = JSONObject.parseObject(resultSrt);
							String rtn = j.getString("RTN");
							// Any other RTN is reported as already up to date. A non-numeric
							// version or a malformed reply falls to the catch and shows the
							// failure toast.
							if ("A5B0".equals(rtn)) {
								int ser_versioncode = Integer
										.parseInt(result.version);
								// 当前版本比获取到的版本号小则提示更新
								String appurl = result.url;
								// Plain integer comparison of version codes: local 12 against
								// server 13 offers the update, while 13 against 13 reports the app
								// as current.
								if (versioncode < ser_versioncode) {
									if (null != appurl) {
										// Always passed true, so cancelling this dialog quits the
										// application.
										appUpgradDialog(true, appurl,
												result.note);
									} else {
										ToastUtil.showToast(softApplication,
												"没有找到下载地址");
									}
								} else {
									Toast.makeText(getApplicationContext(),
											"已是最新版本", 0).show();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"已是最新版本", 0).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showToast(softApplication, "检查版本失败");
						}
					}

				}, getApplicationContext());
	}

	/**
	 * forcedUpgrade only decides whether cancelling quits the app; note fills the dialog's text.
	 */
	private void appUpgradDialog(boolean forcedUpgrade, final String upgradeUrl,
			String note) {
		final CustomDialog upgradeDialog = new CustomDialog(this,
				R.layout.app_upgrade_dialog, R.style.Theme_dialog);
		Button btn_upgrade_confirm = (Button) upgradeDialog
				.findViewById(R.id.btn_upgrade_confirm);
		Button btn_upgrade_cancel = (Button) upgradeDialog
				.findViewById(R.id.btn_upgrade_cancel);
		TextView tv_show_update = (TextView) upgradeDialog
				.findViewById(R.id.tv_show_update);
		tv_show_update.setText(note);
		final boolean forcedUpgradeFlag = forcedUpgrade;

		btn_upgrade_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// While a download runs, this flag stays true, so another tap only shows a toast;
				// the finally block in downLoadNewApp clears it.
				if (SoftApplication.softApplication.isAppUpgrading) {
					ToastUtil.showToast(softApplication, "当前正在升级，您不需要重新下载！");
				} else {
					showDownLoadNotice();
					// Network and file I/O must stay off the main thread; progress comes back
					// through mHandler.
					new Thread() {
						@Override
						public void run() {
							SoftApplication.softApplication.isAppUpgrading = true;
							cancelDownload = false;
							if (upgradeUrl != null) {
								downLoadNewApp("temp.apk", upgradeUrl);
							}
						}
					}.start();
				}
				upgradeDialog.dismiss();
			}
		});

		btn_upgrade_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				upgradeDialog.dismiss();
				if (forcedUpgradeFlag) {
					SoftApplication.softApplication.quit();
				}
			}
		});
		upgradeDialog.show();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NO_SD_CARD:
				ToastUtil.showToast(softApplication, "升级失败，请插入SD卡");
				break;
			case PROGRESS_UPDATE:
				// Max 100 matches the percentage computed in downLoadNewApp.
				notification.contentView.setProgressBar(R.id.pg_upgrade, 100,
						hadDownloadSize, false);
				// Every update uses notification id 0, the same id that showDownLoadNotice posts
				// and PROGRESS_COMPLETE cancels.
				notificationManager.notify(0, notification);
				break;
			case PROGRESS_COMPLETE:
				notificationManager.cancel(0);
				installLoadedApkFile(downloadAppFile);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts the progress notification with the app_upgrade_notice layout, whose pg_upgrade bar
	 * PROGRESS_UPDATE later fills; tapping it opens the launcher activity.
	 */
	private void showDownLoadNotice() {
		Intent noticeIntent = new Intent(this, WelcomeActivityForUhome.class);
		noticeIntent.setAction(Intent.ACTION_MAIN);
		noticeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				noticeIntent, 0);
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "U控";
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.app_upgrade_notice);
		notification.contentIntent = pendingIntent;
		notificationManager.notify(0, notification);
	}

	/**
	 * @param downLoadUrl
	 *            apk下载地址
	 */
	private void downLoadNewApp(String newApkName, String downLoadUrl) {
		// Without mounted external storage, the download aborts, clears the upgrading flag and
		// asks the main thread for a toast.
		boolean isSDCardExists = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
		if (!isSDCardExists) {
			SoftApplication.softApplication.isAppUpgrading = false;
			mHandler.sendEmptyMessage(NO_SD_CARD);
			return;
		}
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			File folder = new File(getFileCacheDirectory());
			if (!folder.exists()) {
				folder.mkdirs();
			}
			URL url = new URL(downLoadUrl);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			is = connection.getInputStream();
			// getContentLength returns -1 when the server sends no length; the fileSize check
			// below then leaves the percentage at its previous value.
			double fileSize = connection.getContentLength(); // 文件大小
			downloadAppFile = new File(getFileCacheDirectory() + "/"
					+ newApkName);
			downloadAppFile.deleteOnExit();

			fos = new FileOutputStream(downloadAppFile);
			long notifUpdataPeriod = System.currentTimeMillis();
			byte[] byte1 = new byte[1024];
			double hasDownLoadFileSize = 0; // 已下载文件大小
			int len;
			// 下载结束或被取消时退出循环
			do {
				len = is.read(byte1);
				if (len != -1) {
					fos.write(byte1, 0, len);
					hasDownLoadFileSize += len;
					if (fileSize > 0) {
						// For example, 512,000 of 2,048,000 bytes gives 25; dividing as doubles
						// avoids an integer quotient of 0 before the multiply.
						hadDownloadSize = (int) (hasDownLoadFileSize / fileSize * 100);
					}
					// Throttles notification updates to about two per second rather than one per 1
					// KB block.
					if (System.currentTimeMillis() - notifUpdataPeriod > 500) {
						mHandler.sendEmptyMessage(PROGRESS_UPDATE);
						notifUpdataPeriod = System.currentTimeMillis();
					}
				} else {
					// A read of -1 marks the end of the stream; the flag set here ends the loop.
					mHandler.sendEmptyMessage(PROGRESS_COMPLETE);
					cancelDownload = true;
					fos.flush();
				}
			} while (!cancelDownload);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after success or any exception, so a failed download does not leave the
			// upgrading flag set.
			SoftApplication.softApplication.isAppUpgrading = false;
			try {
				if (is != null)
					is.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取文件缓存路径
	 */
	public static String getFileCacheDirectory() {
		// The app's own cache: no other app can write there or swap the package before it is installed
		File cacheDir = SoftApplication.softApplication.getCacheDir();
		// Used only when getCacheDir returns null; otherwise the path is the cache directory plus
		// /chakonger/apk, which downLoadNewApp creates if absent.
		String cacheDirectory = "/mnt/sdcard";
		if (cacheDir != null) {
			cacheDirectory = cacheDir.getAbsolutePath() + "/chakonger/apk";
		}
		return cacheDirectory;
	}

	/**
	 * 安装下载好的更新文件
	 */
	private void installLoadedApkFile(File file) {
		Intent installIntent = new Intent();
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.setAction(Intent.ACTION_VIEW);
		// Android 7 and later refuse a file: URI handed to another app; the provider grants this one file
		installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The authority must match a FileProvider declared in the manifest whose paths cover this
		// cache directory, or getUriForFile throws IllegalArgumentException.
		installIntent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
				"application/vnd.android.package-archive");
		startActivity(installIntent);
	}
}
