/*
 * Shows the signed-in user's account screen: name, avatar, chat word type, theme and electricity
 * price, each of which can be changed from here. Once the views are bound and the click listeners
 * are set, dealLogicAfterInitView starts HTTP requests on worker threads and an XMPP avatar fetch.
 * Their results come back as messages to mHandler, which updates the views on the UI thread. An
 * avatar change runs gallery pick, then crop to mCurrentPhotoFile, then rotate and compress, then
 * save, then an XMPP change plus an HTTP upload. The fields keys, values and showIndex are filled
 * by the chat-type reply and read by the chat dialog. The fields cities and priceMap are filled by
 * the price worker before its reply is handled.
 */
package com.brameria.smartaircondition.setting.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.uploadvoice.ImageLoader;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.framework.network.RequestEntity;
import com.brameria.smartaircondition.framework.network.RequestMaker;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.framework.uploadimage.FormFile;
import com.brameria.smartaircondition.framework.uploadimage.UpLoadImageHelper;
import com.brameria.smartaircondition.framework.uploadimage.UpLoadingImageParser;
import com.brameria.smartaircondition.framework.uploadimage.UpLoadingImageResponse;
import com.brameria.smartaircondition.login.bean.FamilyInfoDevice;
import com.brameria.smartaircondition.login.bean.FamilyPosition;
import com.brameria.smartaircondition.newhome.activity.HomeFragmentActivity;
import com.brameria.smartaircondition.setting.bean.ElecPrice;
import com.brameria.smartaircondition.setting.parser.ElecPriceParser;
import com.brameria.smartaircondition.setting.response.ElecPriceResponse;
import com.brameria.smartaircondition.setting.view.ViewElecPrice;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.CrcUtil;
import com.brameria.smartaircondition.util.DateUtil;
import com.brameria.smartaircondition.util.DialogUtil;
import com.brameria.smartaircondition.util.DoOpenfireUtil;
import com.brameria.smartaircondition.util.ImageUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 个人信息设置
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class Setting extends BaseActivity {
	//选择聊天语言
	private final static int CHAT_CHANGE = 2011;
	// mHandler message codes. CHAT_CHANGE and THEME_CHANGE are handed to DialogUtil's choice
	// dialogs, and the handler reads their obj as "text_index". SET_TEXT and ELEC_PRICE carry raw
	// HTTP replies from worker threads.
	private final static int SET_TEXT = 2012;
	private final static int THEME_CHANGE = 2013;
	private final static int ELEC_PRICE = 2014;
	// Request codes for the avatar flow: the gallery pick first, then the crop that follows it.
	private final static int PHOTO_PICKED_WITH_DATA = 1021;
	private final static int CROP_BIG_PICTURE = 1022;
	// the request code ViewElecPrice starts ElecPriceSetting with
	public static final int RESULT_PRICE = 0x2103;//查询电价结果
	// The last avatar file written by sendImageMessage. Handler case 2 reloads it into
	// image_photo, and does nothing while it is null.
	private File photofile;
	// Created at most once, registered for RESULT IQ packets, and removed in onDestroy while the
	// connection is up.
	private PacketListener listener;
	// Parallel arrays built from the sayWords reply: keys holds the sorted word-sequence IDs and
	// values their display texts. Both stay null until SET_TEXT is handled, and the change_chat
	// click checks for that.
	private String[] keys,values;
	@Bind(R.id.view_elec_price_root)
	ViewElecPrice mViewElecPrice;
	// Written on the getElecPrice worker thread, then passed to mViewElecPrice on the UI thread.
	private HashMap<String, String> priceMap;
	private List<Object> cities;
	// The path of the file the crop writes to. It is set before the crop starts and read when
	// CROP_BIG_PICTURE returns.
	private String imgPath;
	// Index into keys/values of the current chat type; it also preselects that item in the dialog.
	private int showIndex=0;
	@Bind(R.id.tv_phone)
	TextView tv_phone;
	@Bind(R.id.tv_nickname)
	TextView tv_nickname;
	@Bind(R.id.tv_real_chat)
	TextView tv_real_chat;
	@Bind(R.id.image_photo)
	ImageView image_photo;
	@Bind(R.id.singlechatsetting_image)
	ImageView ivFence;
	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_setting2);
		// Must follow setContentView so the bound IDs resolve in the inflated layout.
		ButterKnife.bind(this);
	}
	@Override
	public void dealLogicBeforeInitView() {
		
	}

	@Override
	public void initView() {
		TextView main_title_title  = (TextView) findViewById(R.id.main_title_title);
		if (CommonUtil.isPlatformHaier(softApplication)) {
			 main_title_title.setText("个人信息");
		}else {
			 main_title_title.setText("个人信息和密码");
		}
		findViewById(R.id.main_title_back_linear).setOnClickListener(this);
		findViewById(R.id.relative_phone).setOnClickListener(this);
		findViewById(R.id.relative_nickname).setOnClickListener(this);
		findViewById(R.id.relative_pw).setOnClickListener(this);
		findViewById(R.id.relative_protect).setOnClickListener(this);
		findViewById(R.id.relative_moreinfo).setOnClickListener(this);
		findViewById(R.id.relative_safe).setOnClickListener(this);
		findViewById(R.id.relative_tellus).setOnClickListener(this);
		findViewById(R.id.relative_photo).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
		findViewById(R.id.change_chat).setOnClickListener(this);
		findViewById(R.id.theme_change).setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		ivFence.setOnClickListener(this);
		// The nickname is user_name with every "ckrhu_" removed, so "ckrhu_abc" shows "abc" while
		// the phone row shows the full name.
		tv_nickname.setText(softApplication.getUserInfo().user_name.replace("ckrhu_", ""));
		tv_phone.setText( softApplication.getUserInfo().user_name);
		// Accounts whose name starts with that prefix get no password row and no logout button.
		if (softApplication.getUserInfo().user_name.startsWith("ckrhu_")) {
			findViewById(R.id.relative_pw).setVisibility(View.GONE);
			findViewById(R.id.btn_logout).setVisibility(View.GONE);

		}
		requestChatType();
		final XMPPConnection connection = XmppConnection.getConnection(false);
		PacketFilter filter = new IQTypeFilter(IQ.Type.RESULT);
		// Reuses one listener instance if this method runs again. Any RESULT IQ packet, whatever
		// request it answers, triggers message 2.
		if (listener==null) {
			listener =new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					// Posting through mHandler moves the view update onto the main thread, since
					// the handler was created there.
					mHandler.obtainMessage(2).sendToTarget();
				}
			};
		}
		connection.addPacketListener(listener, filter);
		
		// Fetches the avatar off the UI thread. A null drawable posts nothing, so the current
		// image stays.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Drawable draw = DoOpenfireUtil.getUserImage(connection,
						softApplication.getOpenFireUid());
				if (draw != null) {
					mHandler.obtainMessage(1, draw).sendToTarget();
				}
			}
		}).start();

		getElecPrice();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removal is skipped when the connection is down.
		if (listener != null && XmppConnection.isConnected()) {
			XmppConnection.getConnection(false).removePacketListener(listener);
		}
	}
	// Resolved once, when the class loads, from the external storage root.
	private final static File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/chakonger/Camera");
	private File mCurrentPhotoFile;
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Drawable draw = (Drawable) msg.obj;
				image_photo.setImageDrawable(draw);
				break;
			case 2:
				try{
					if (photofile != null) {
						Bitmap bt = ImageUtil.getBitmapByPath(photofile
								.getAbsolutePath());
						image_photo.setImageBitmap(bt);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			// obj is "text_index", so "X_2" sets showIndex to 2 and sends keys[2] to the server.
			// The label is set locally without waiting for the server's reply.
			case CHAT_CHANGE:
				String[] sp_change = ((String) msg.obj).split("_");
				LogUtil.log(sp_change[0]+" --- "+sp_change[1]);
				showIndex= Integer.parseInt(sp_change[1]);
				changeChat(keys[showIndex]);
				tv_real_chat.setText(sp_change[0]);
				break;
			case SET_TEXT:
				String str=(String) msg.obj;
					// Only an RTN of A9B0 rebuilds the arrays; any other reply leaves keys and
					// values as they were.
					JSONObject jo = JSONObject.parseObject(str);
					String RTN = jo.getString("RTN");
					if ("A9B0".equals(RTN)) {
					String key = jo.getString("wordSeq");
					JSONObject jo2 = jo.getJSONObject("sayWords");
					Set<String> set = jo2.keySet();
					List<String> list = new ArrayList<String>();
					Iterator<String> iterator = set.iterator();
					keys = new String[set.size()];
					values = new String[set.size()];
					while (iterator.hasNext()) {
						list.add(iterator.next());
					}
					// An empty wordSeq defaults to "1".
					if (StringUtil.isNullOrEmpty(key)) {
						key = "1";
					}
					// The sort is by string, so keys "1", "2" and "10" end up as "1", "10", "2".
					// showIndex and the dialog use this sorted order.
					Collections.sort(list);
					for (int i = 0; i < list.size(); i++) {
						String ss = list.get(i);
						values[i] = jo2.getString(ss);
						keys[i] = ss;
						// The matching entry sets the label and showIndex. If no key matches,
						// showIndex keeps its previous value.
						if (ss.equals(key)) {
							tv_real_chat.setText(values[i]);
							showIndex=i;
						}
					}
				}
				break;
			case THEME_CHANGE:
				String TIM = (String) msg.obj;
				String[] sp_change2 = TIM.split("_");
				LogUtil.log(sp_change2[0]+" --- "+sp_change2[1]);
				// Index 0 selects AppTheme and any other index selects AppThemeOne. The theme is
				// saved and the app restarted only when it differs from the stored one, so picking
				// the current theme does nothing.
				int showIndex2=Integer.parseInt(sp_change2[1]);
				int theme = sharedp.getTheme();
				if (showIndex2 == 0) {
					if (theme != R.style.AppTheme) {
						sharedp.saveTheme(R.style.AppTheme);
						turnHomeActivity();
					}
				} else {
					if (theme != R.style.AppThemeOne) {
						sharedp.saveTheme(R.style.AppThemeOne);
						turnHomeActivity();
					}
				}
				break;
			case ELEC_PRICE:
				String strResultPrice=(String) msg.obj;
				ElecPriceResponse mElecPriceResponse = new ElecPriceParser().parse(strResultPrice);
				// A reply code other than A9B0 still fills the view, but with a null price list.
				if("A9B0".equals(mElecPriceResponse.RTN)){
					mViewElecPrice.setData(Setting.this, cities, mElecPriceResponse.powerPrice, priceMap);
				}else{
					mViewElecPrice.setData(Setting.this, cities, null, priceMap);
				}
				break;
			}
			super.handleMessage(msg);
		}

	};
	// Unlike the ELEC_PRICE handler case, this also makes the view visible. It is used when there
	// is no network or no reply, and is called with null prices.
	private void  showElecPriceModule(List<ElecPrice> powerPrice){
		mViewElecPrice.setData(this, cities, powerPrice, priceMap);
		mViewElecPrice.setVisibility(View.VISIBLE);
	}


	// NEW_TASK together with CLEAR_TASK starts HomeFragmentActivity in a fresh task, replacing the
	// existing screens; this one then finishes.
	public void turnHomeActivity() {
		Intent intent = new Intent(softApplication,HomeFragmentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.relative_pw:
			// 修改密码
			Intent pwIntent = new Intent(getApplicationContext(), ChangePasswordActivity.class);
			pwIntent.putExtra("phone", softApplication.getUserInfo().phone);
			startActivity(pwIntent);
			break;
		case R.id.change_chat:
		// Until the sayWords reply has been handled, a tap only sends the request again instead of
		// opening the dialog.
		if (keys!=null) {
			DialogUtil.showAlertDialog(this, values, "请选择对话类型", showIndex, mHandler, CHAT_CHANGE);
		}else {
			requestChatType();
		}
			break;
		case R.id.main_title_back_linear:
			finish();
			break;
		case R.id.relative_photo:
			doPickPhotoFromGallery();
			break;
		case R.id.theme_change:
			int theme = sharedp.getTheme();
			String[] vs = { "主题一", "主题二" };
			int index = 0;
			// Any stored theme other than AppTheme preselects item 1.
			if (theme != R.style.AppTheme) {
				index = 1;
			}

			DialogUtil.showAlertDialog(this, vs, "请主题", index, mHandler,
					THEME_CHANGE);
			break;
		case R.id.relative_moreinfo:
			Intent intent = new Intent(getApplicationContext(),InfoDetailActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}


	protected void doPickPhotoFromGallery() {
		try {
			// Launch picker to choose photo
				PHOTO_DIR.mkdirs();// 创建照片的存储目录
				// The file is not written by the pick; it becomes the crop's output file later.
				mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
				final Intent intent = getPhotoPickIntent(mCurrentPhotoFile);
				startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "not find photo", Toast.LENGTH_LONG).show();
		}
	}
	// Builds "IMG_" plus the date and time to the second plus ".jpg", so two picks within the same
	// second get the same name.
	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 返回打开照片选择界面的意图
	 * 
	 * @param f
	 * @return
	 */
	public static Intent getPhotoPickIntent(File f) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}
	/**
	 * 返回打开照相机的意图
	 * 
	 * @param f
	 * @return
	 */
	public static Intent getTakePickIntent(File f) {
		// The camera writes its full-size image to f instead of returning a thumbnail.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A price reply is handled here and returns early; every other result goes on to the photo
		// flow.
		if(resultCode==RESULT_OK && requestCode == RESULT_PRICE){
			String price=data.getStringExtra("price");
			String city=data.getStringExtra("city");
			mViewElecPrice.setTextShow(price);
			setElecPrice(city, price);
			return;
		}
		dealWithUploadImageOnActivityResult(requestCode, resultCode, data);
	}
	// Asks for a 1:1 crop written to mCurrentPhotoFile, with return-data false, so the result
	// carries no bitmap.
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode){
		Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
   
	}

	// Anything but RESULT_OK, such as a cancelled pick or crop, is ignored.
	private void dealWithUploadImageOnActivityResult(int requestCode,
			int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
			//剪裁照片
			if (data != null) {
				ContentResolver cr =getContentResolver();
                // The file path is set before cropping because the crop result carries no
                // data. CROP_BIG_PICTURE reads this imgPath, the file the crop writes to.
                imgPath = mCurrentPhotoFile.getAbsolutePath();
				// The crop output size is 200 x 200.
				cropImageUri(data.getData(), 200, 200, CROP_BIG_PICTURE);
			}else{
				showToastHandle("修改失败");
			}
			
			break;
		case CROP_BIG_PICTURE:
			sendImageMessage(imgPath);
			break;
		}
	}

	/**
	 * 发送图片信息，包括对图片的压缩处理
	 * 
	 */
	private void sendImageMessage(String path) {
		// No network means a toast and no processing of the image at all.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			ToastUtil.showToast(softApplication, R.string.network_is_not_available);
			return;
		}
		if (StringUtil.isNullOrEmpty(path)) {
			ToastUtil.showToast(softApplication, "发送失败，未获取到图片文件的路径");
			return;
		}
		if (StringUtil.isNotNull(path)) {

			Bitmap resizeBitmap = ImageUtil.parseBitmap(path);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ExifInterface exif = new ExifInterface(path);
				int result = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_UNDEFINED);
				// Maps the EXIF orientation to degrees. Any other value, including normal or
				// missing, gives 0 and no rotation.
				switch (result) {
				case ExifInterface.ORIENTATION_ROTATE_90:// 旋转90
					result = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					result = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					result = 270;
					break;
				default:
					result = 0;
				}
				if (resizeBitmap != null) {
					if (result > 0) {
						Matrix matrix = new Matrix();
						matrix.setRotate(result);
						// createBitmap with the matrix returns a rotated copy, and the source is
						// recycled only once that copy exists.
						Bitmap rotateBitmap = Bitmap.createBitmap(resizeBitmap,
								0, 0, resizeBitmap.getWidth(),
								resizeBitmap.getHeight(), matrix, true);
						if (rotateBitmap != null) {
							resizeBitmap.recycle();
							resizeBitmap = rotateBitmap;
						}
					}
					// The first pass uses quality 100. The loop then retries at 100, 90, 80 and so
					// on until the JPEG is at most 10 * 1024 = 10240 bytes or quality 0 was tried.
					resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					int multiple = 100;
					while ((baos.toByteArray().length > 10 * 1024) && multiple >= 0) {
						baos.reset();
						resizeBitmap.compress(Bitmap.CompressFormat.JPEG,
								multiple, baos);
						multiple = multiple - 10;
					}

					InputStream isBm = new ByteArrayInputStream(
							baos.toByteArray());
					// Saves the compressed bytes under the MD5 of the current timestamp plus
					// ".jpeg", and the listener receives the written file.
					ImageLoader.write2SDFromInput(
							CrcUtil.MD5(
									DateUtil.yyyyMMdd_HHmmss.format(new Date()))
									+ ".jpeg", isBm,
							new ImageLoader.ImageLoaderListener() {

								@Override
								public void onImageLoadSuccess(File mFile) {
									if (mFile != null) {
										try {
											final File localFile = new File(mFile .getAbsolutePath());
											// Once this is set, any later RESULT IQ packet reloads
											// this image through message 2.
											photofile=mFile;
											// The XMPP avatar change runs on its own thread while
											// the HTTP upload below starts at the same time.
											new Thread(new Runnable() {

												@Override
												public void run() {
													try {
														XMPPConnection connection = XmppConnection.getConnection(false);
														DoOpenfireUtil.changeImage(connection ,localFile);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}).start();
											// 上传头像到服务器
											uploadImage(localFile);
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
				System.gc();

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			ToastUtil.showToast(softApplication, "图片路径为空");
		}
	}
	// Sends the avatar file to the business server (OPT_UPLOAD_HEADIMG); failures are ignored.
	public void uploadImage(File recFile) {
		File file = recFile;
		if (file.exists()) {
			LogUtil.log("file : " + file.getName());
			UpLoadImageHelper mHelper = UpLoadImageHelper
					.getInstance(getApplicationContext());
			try {
				FileInputStream fis;
				fis = new FileInputStream(file);
				FormFile formFile = new FormFile("headimg", fis,
						file.getName());
				JSONObject jb = new JSONObject();
				String time = System.currentTimeMillis() + "";
				String username = SharedPrefHelper.getInstance()
						.getCurrentAccount();
				// The secret is the MD5 of time with its first four digits dropped, followed by
				// username: time "1234567890123" gives "567890123" plus the username.
				String d = time.substring(4) + username;
				jb.put("time", time);
				jb.put("username", username);
				jb.put("secret", CrcUtil.MD5(d));
				RequestEntity entity = RequestMaker.getInstance().upLoadHeadimg(
						jb.toJSONString(), new UpLoadingImageParser());

				mHelper.upLoadingImage(entity, formFile,
						new UpLoadImageHelper.OnUploadImageCompleteListener() {

							@Override
							public void onUploadImageSuccess(
									UpLoadingImageResponse response) {

							}

							@Override
							public void onUploadImageFailed() {
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// Sends F8A0 with the chosen wordSeq for the family. The reply is only checked for being empty
	// and is otherwise not used. Each call creates a new cached thread pool.
	public void changeChat(final String key){
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			return;
		}
		Executors.newCachedThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				JSONObject jb = new JSONObject();
				jb.put("CMD", "F8A0");
				jb.put("wifiMAC", softApplication.getWifimac());
				jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
				jb.put("IMGroup", "");
				JSONObject jb2=new JSONObject();
				jb2.put("mainFamilyID", softApplication.getUserInfo().familyId);
				jb2.put("wordSeq", key);
				jb.put("set", jb2);
				String str = HttpRequestUtil.requestPost(jb.toJSONString());
				if (StringUtil.isNullOrEmpty(str)) {
					return;
				} else {
				}
				
			}
		});
	}
	// Posts SET_TEXT only for a non-empty reply. With no network or an empty reply, keys stays
	// null.
	public void requestChatType(){
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			return;
		}
		Executors.newCachedThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				JSONObject jb = new JSONObject();
				jb.put("CMD", "A9A0");
				jb.put("wifiMAC", softApplication.getWifimac());
				jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
				jb.put("IMGroup", "");
				jb.put("get", "sayWords");
				String str = HttpRequestUtil.requestPost(jb.toJSONString());
				if (StringUtil.isNullOrEmpty(str)) {
					return;
				} else {
					mHandler.obtainMessage(SET_TEXT, str).sendToTarget();
				}
				
			}
		});
	}
	// Without a network, the price view is shown with null prices and no request is sent.
	private void getElecPrice(){
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			showElecPriceModule(null);
			return;
		}
		Executors.newCachedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				// These fields are replaced on the worker thread before the reply is posted, so
				// the handler sees the new values.
				priceMap = CommonUtil.getPrice(softApplication);	
				cities = new ArrayList<Object>();
				ArrayList<FamilyInfoDevice> familyDevices = appDataBaseHelper.getFamilyInfoDevices(db, null, sharedp.getUserId());
				for (int i = 0; i < familyDevices.size(); i++) {
					FamilyInfoDevice familyInfoDevice = familyDevices.get(i);
					FamilyPosition position = familyInfoDevice.position;
					if (position != null && StringUtil.isNotNull(position.city)) {
						String city = position.city;
						// Cities are de-duplicated in device order, so devices in A, A and B give
						// A and B, followed by the fixed default-price entry.
						if (!cities.contains(city)) {
							cities.add(city);
						}
					}
				}
				cities.add("默认电价");
				if(cities.isEmpty()) return;
				JSONObject jb = new JSONObject();
				jb.put("CMD", "A9A0");
				jb.put("wifiMAC", softApplication.getWifimac());
				jb.put("sender", SoftApplication.softApplication
						.getUserInfo().user_id);
				jb.put("IMGroup", "");
				jb.put("get", "powerPrice");
				JSONArray jo = new JSONArray(cities);
				jb.put("city", jo);
				String str = HttpRequestUtil.requestPost(jb.toJSONString());
				// An empty reply shows the view with null prices, switched to the UI thread;
				// otherwise the handler parses the reply.
				if (StringUtil.isNullOrEmpty(str)) {
					// views may only be touched on the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showElecPriceModule(null);
						}
					});
				} else {
					mHandler.obtainMessage(ELEC_PRICE, str).sendToTarget();
				}
				
			}
		});
	}
	
	// Sends AZA0 with the price scaled by 100, so "0.5" is sent as 50.0. A price string that is
	// not a number throws NumberFormatException on the worker thread, and nothing is sent.
	private void setElecPrice(final String city,final String price){
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			return;
		}
		Executors.newCachedThreadPool().execute(new Runnable() {
				
			@Override
			public void run() {
				JSONObject jb = new JSONObject();
				jb.put("CMD", "AZA0");
				jb.put("wifiMAC", softApplication.getWifimac());
				jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
				jb.put("IMGroup", "");
				jb.put("city", city);
				jb.put("price", Float.parseFloat(price)*100);
					HttpRequestUtil.requestPost(jb.toJSONString());
			}
		});
	}
}
