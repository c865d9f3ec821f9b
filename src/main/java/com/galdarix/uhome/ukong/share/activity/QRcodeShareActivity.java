/*
 * Shows a device-sharing QR code page in a WebView and lets the user email the QR image. On start
 * it checks the network and uses a secret cached under the user name. If none is cached it asks
 * the server for the device's secret (D8A0), falling back to posting a freshly generated one
 * (F8A0), and then posts AKA0 with device id and secret to get a token page URL and an image URL.
 * Each server call runs on its own new cached thread pool and posts its raw reply to
 * SubInterfaceHandler, which parses it on the UI thread and starts the next call. The email button
 * downloads the image on a worker thread, and the handler then opens an email chooser with the
 * saved file.
 */
package com.galdarix.uhome.ukong.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.application.SoftApplication;
import com.galdarix.uhome.ukong.chat.util.ShareUtil;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.framework.network.HttpRequestUtil;
import com.galdarix.uhome.ukong.util.CommonUtil;
import com.galdarix.uhome.ukong.util.LogUtil;
import com.galdarix.uhome.ukong.util.NetUtil;
import com.galdarix.uhome.ukong.util.ProgressUtil;
import com.galdarix.uhome.ukong.util.StringUtil;
import com.galdarix.uhome.ukong.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QRcodeShareActivity extends BaseActivity {
	
	/**
	 * Message codes for SubInterfaceHandler; each network worker posts either its own code with
	 * the raw reply string as obj, or RESULT_ERROR when the reply is null.
	 */
	private static final int RESULT_UPDATE_SECRET = 2015; // 刷新secret返回
	private static final int RESULT_SHARE = 2016; // 获取二维码返回
	private static final int RESULT_SHARE_QUERY = 2017; // 查询secret返回
	private static final int RESULT_ERROR = 2018; // 返回失败
	private static final int RESULT_LOAD_SUCC = 2019; // 二维码下载完成
	
	private ImageView tv_refresh;
	
	/**
	 * Comes from the cache, from the server's D8A0 reply, or from updateShare's generated id, and
	 * is sent in the AKA0 request.
	 */
	private String secret;
	private String devid;
	
	private WebView mWebView;
	
	/**
	 * Filled from img_url in the AKA0 reply; downloadFile refuses to run while it is null or
	 * empty.
	 */
	private String imageUrl;
	
	/**
	 * Written on the download thread and read by sendEmail once RESULT_LOAD_SUCC reaches the
	 * handler.
	 */
	private String filePath;
	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_share);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// The handler must exist before initShare starts workers that post to it; the "fid" extra
		// becomes the devID sent to the server.
		mInterfaceHandler = new SubInterfaceHandler(this);
		devid = getIntent().getStringExtra("fid");
	}

	@Override
	public void initView() {
		findViewById(R.id.main_title_back_linear).setOnClickListener(this);
		findViewById(R.id.send_to_email).setOnClickListener(this);
		tv_refresh = (ImageView)findViewById(R.id.tv_refresh);
		tv_refresh.setOnClickListener(this);
		mWebView = (WebView) this.findViewById(R.id.webview);
		// The progress dialog opened in initShare stays up until the QR page finishes loading
		// here.
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);		
				ProgressUtil.dismissProgressDialog();
			}
		};
		mWebView.setWebViewClient(webViewClient);
	}

	@Override
	public void dealLogicAfterInitView() {
		initShare();
	}
	
	private void initShare(){
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			showToastHandle(R.string.network_is_not_available);
			return;
		} else {
			showProgress("获取二维码");
		}
		// A non-empty cached secret skips the server query and goes straight to the AKA0 share
		// request.
		String secretTemp = sharedp.getShareSecret(softApplication.getUserInfo().user_name);
		if (StringUtil.isNullOrEmpty(secretTemp)){
			fsecret();
		} else {
			secret = secretTemp;
			userShare();
		}
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
			case R.id.main_title_back_linear:
				finish();
				break;
			case R.id.tv_refresh:
				updateShare();
				break;
			case R.id.send_to_email:
				downloadFile();
				break;
			default:
				break;
		}
	}
	
	private void downloadFile(){
		if (StringUtil.isNullOrEmpty(imageUrl)){
			ToastUtil.showToast(softApplication, "刷新页面后重试");
			return ;
		}
		boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState()); 
		if (!sdCardExist) {
			// The app-wide upgrading flag is cleared on this path before the toast.
			SoftApplication.softApplication.isAppUpgrading = false; 
			showToastHandle("获取二维码失败，请插入SD卡");
		} else {
			ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
			cachedThreadPool.execute(new Runnable() {
				boolean cancelDownload;
				@Override
				public void run() {
					InputStream inputStream = null;
					FileOutputStream fileOutputStream = null;
					try {
						File dir = new File(getFileCacheDirectory());
						if (!dir.exists()) {
							dir.mkdirs();
						}
						showProgress("请等待");
						// The millisecond timestamp gives each download its own file name.
						filePath = getFileCacheDirectory() + "/"
								+ System.currentTimeMillis() +".png";
						String urlString = imageUrl;
						URL url = new URL(urlString);
						HttpURLConnection httpURLConnection = (HttpURLConnection) url
								.openConnection();
						inputStream = httpURLConnection.getInputStream();
						File file = new File(filePath);
						fileOutputStream = new FileOutputStream(file);
						byte[] buffers = new byte[1024];
						// Loops until read returns -1, which sets cancelDownload and flushes once;
						// a 2500-byte image is written as 1024, 1024 and 452 bytes.
						while (true == !cancelDownload) {
							int read = inputStream.read(buffers);
							if (read != -1) {
								fileOutputStream.write(buffers, 0, read);
							} else {
								cancelDownload = true;
								fileOutputStream.flush();
							}
						}
						// Posted only if the whole copy finished without an exception; the handler
						// then calls sendEmail.
						mInterfaceHandler.sendEmptyMessage(RESULT_LOAD_SUCC);
					} catch (Exception e1) {
						e1.printStackTrace();
						showToastHandle("获取二维码失败");
					} finally {
						try {
							if (inputStream != null) {
								inputStream.close();
							}
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Runs on success and failure alike, so the "请等待" dialog always closes.
						dismissProgress();
					}
				}
			});
		}
	}
	

	/**
	 * Uses external storage plus /chakonger/qrcode, or "/mnt/sdcard" if
	 * getExternalStorageDirectory returns null, and calls CommonUtil.deletFile on that path each
	 * time it is asked.
	 */
	public String getFileCacheDirectory() {
		String dir = "/mnt/sdcard";
		File  sdcard = Environment.getExternalStorageDirectory();
		if(sdcard != null) {
			dir = sdcard.getAbsolutePath() + "/chakonger/qrcode";
		}
		CommonUtil.deletFile(dir); 

		return dir;
	}
	
	private void sendEmail(){
		Intent email=new Intent(Intent.ACTION_SEND);  
		email.putExtra(Intent.EXTRA_TEXT, "请查看附件设备共享二维码");
		email.putExtra(Intent.EXTRA_SUBJECT, "二维码");
		Uri uri = Uri.parse("file://" + filePath);
		email.putExtra(Intent.EXTRA_STREAM, uri);
		email.setType("image/*");
		email.setType("message/rfc822");
		startActivity(Intent.createChooser(email, "Choose Email Client"));
	}
	
	public void handleErrorResult() {
		showToastHandle("获取失败");
		dismissProgress();
	}
	
	
	/**
	 * 刷新secret
	 */
	public void updateShare() {
		// Also reached from the refresh button and from the handler when the server has no usable
		// secret.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) { 
			showToastHandle(R.string.network_is_not_available);
			return;
		} else {
			showProgress("刷新二维码");
		}
		
		ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject jb = new JSONObject();
				jb.put("CMD", "F8A0");
				jb.put("wifiMAC", softApplication.getWifimac());
				jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
				jb.put("IMGroup", "");
				// The new secret is stored in the field before the request is sent. The handler
				// caches it only when RTN is F8B0, but it calls userShare either way.
				secret = ShareUtil.generateShortUuid();
				JSONObject js = new JSONObject();
				js.put("secret", secret);
				jb.put("set", js);
				String result = HttpRequestUtil.requestPost(jb.toJSONString());
				if (result == null) {
					mInterfaceHandler.sendEmptyMessage(RESULT_ERROR);
					return;
				}
				mInterfaceHandler.obtainMessage(RESULT_UPDATE_SECRET,result).sendToTarget();
			}
		});
	}
	
	/**
	 * 用户共享设备接口
	 */
	public void userShare() {
		// Does no network check or progress of its own; callers have already shown the dialog.
		ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject jb = new JSONObject();
				jb.put("CMD", "AKA0");
				jb.put("wifiMAC", softApplication.getWifimac());
				jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
				jb.put("IMGroup", "");
				jb.put("devID", devid);
				jb.put("secret", secret);
				jb.put("username",softApplication.getUserInfo().user_name);
				String result = HttpRequestUtil.requestPost(jb.toJSONString());
				if (result == null) {
					mInterfaceHandler.sendEmptyMessage(RESULT_ERROR);
					return;
				}
				mInterfaceHandler.obtainMessage(RESULT_SHARE,result).sendToTarget();
			}
		});
	}
	
	/**
	 * Asks the server for the device's current secret ("return":"secret"); the handler decides
	 * whether to adopt it or generate a new one.
	 */
	public void fsecret() {
		ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject jb = new JSONObject();
				jb.put("CMD", "D8A0");
				jb.put("wifiMAC", softApplication.getWifimac());
				jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
				jb.put("IMGroup","");
				jb.put("devID", devid);
				jb.put("return", "secret");
				String result = HttpRequestUtil.requestPost(jb.toJSONString());
				if (result == null) {
					mInterfaceHandler.sendEmptyMessage(RESULT_ERROR);
					return;
				}
				mInterfaceHandler.obtainMessage(RESULT_SHARE_QUERY,result).sendToTarget();
			}
		}); 
	}
	
	private class SubInterfaceHandler extends InterfaceHandler {
		public SubInterfaceHandler(Activity obj) {
			super(obj);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped whenever canGoNext returns false.
			if (!canGoNext()) {
				return;
			}
			
			super.handleMessage(msg);
			switch (msg.what) {
			case RESULT_UPDATE_SECRET:
				String result= (String)msg.obj;
				JSONObject jsonObject = JSONObject.parseObject(result);
				String rtn = jsonObject.getString("RTN");
				// F8B0 marks success of the F8A0 update, and only then is the new secret cached
				// for this user.
				if("F8B0".equals(rtn)){
					sharedp.setShareSecret(softApplication.getUserInfo().user_name,secret);
				}
				userShare();
				break;
			case RESULT_SHARE_QUERY:
				String result1= (String)msg.obj;
				JSONObject jsonResult = JSONObject.parseObject(result1);
				String rtn1 = jsonResult.getString("RTN");
				// A D8B0 reply with a non-empty devCurrInfo.secret is adopted and cached. An empty
				// secret or any other RTN leads to updateShare making a new one.
				if("D8B0".equals(rtn1)){
					JSONObject msgObject = jsonResult.getJSONObject("devCurrInfo");
					String secretTemp = msgObject.getString("secret");
					if(StringUtil.isNullOrEmpty(secretTemp)){
						updateShare();
					} else {
						secret = secretTemp;
						sharedp.setShareSecret(softApplication.getUserInfo().user_name,secretTemp);
						userShare();
					}
				} else {
					LogUtil.log("获取secret失败");
					updateShare();
				}
				
				break;
			case RESULT_SHARE:
				String result2= (String)msg.obj;
				JSONObject js = JSONObject.parseObject(result2);
				String token_url = js.getString("token_url");
				imageUrl = js.getString("img_url");
				// With a token URL the page loads and onPageFinished closes the dialog; without
				// one the dialog is closed here, and imageUrl may still have been set.
				if (StringUtil.isNotNull(token_url)){
					mWebView.loadUrl(token_url);
				} else {
					LogUtil.log("已经失效或者不存在secret");
					dismissProgress();
				}
				break;
			case RESULT_ERROR:
				// Any null reply shows a failure toast and closes the progress dialog.
				handleErrorResult();
				break;
			case RESULT_LOAD_SUCC :
				sendEmail();
				break;
			default:
				break;
			}
		}
	}
}
