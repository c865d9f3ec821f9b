/*
 * Runs the profile settings screen: it shows the account name and avatar, offers a picker for a
 * server-side word type, and replaces the avatar. A worker thread posts a sayWords query, and the
 * reply reaches mHandler as SET_TEXT, which fills the keys and values arrays that the picker
 * dialog reads. The dialog's choice returns as CHAT_CHANGE and is sent by TestChangeChat. The
 * avatar path runs gallery pick, then crop into mCurrentPhotoFile, then sendImageMessage, which
 * rotates, compresses, writes and uploads the image over XMPP. Any IQ RESULT packet later makes
 * mHandler show photofile.
 */
package com.galdarix.uhome.ukong.setting.activity;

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

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.application.SoftApplication;
import com.galdarix.uhome.ukong.chat.uploadvoice.ImageLoader;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.framework.cacheimage2.BitmapFileCache2;
import com.galdarix.uhome.ukong.framework.cacheimage2.BitmapMemoryCache2;
import com.galdarix.uhome.ukong.framework.network.HttpRequestUtil;
import com.galdarix.uhome.ukong.framework.network.RequestEntity;
import com.galdarix.uhome.ukong.framework.network.RequestMaker;
import com.galdarix.uhome.ukong.framework.spfs.SharedPrefHelper;
import com.galdarix.uhome.ukong.framework.uploadimage.FormFile;
import com.galdarix.uhome.ukong.framework.uploadimage.UpLoadImageHelper;
import com.galdarix.uhome.ukong.framework.uploadimage.UpLoadingImageParser;
import com.galdarix.uhome.ukong.framework.uploadimage.UpLoadingImageResponse;
import com.galdarix.uhome.ukong.util.CommonUtil;
import com.galdarix.uhome.ukong.util.CrcUtil;
import com.galdarix.uhome.ukong.util.DateUtil;
import com.galdarix.uhome.ukong.util.DialogUtil;
import com.galdarix.uhome.ukong.util.ImageUtil;
import com.galdarix.uhome.ukong.util.LogUtil;
import com.galdarix.uhome.ukong.util.NetUtil;
import com.galdarix.uhome.ukong.util.StringUtil;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.xmppmanager.XmppConnection;
import com.galdarix.uhome.ukong.xmppmanager.XmppService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

@SuppressLint("SimpleDateFormat")
public class Setting extends BaseActivity {
	/**
	 * Request code for the gallery pick; dealWithUploadImageOnActivityResult uses it to tell that
	 * result apart from the crop result.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 1021;
	private static final int CROP_BIG_PICTURE = 1022;
	/**
	 * Directory is created on every pick through mkdirs, so it does not have to exist beforehand.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory()
					+ "/chakonger/Camera");
	/**
	 * Target file the crop activity writes into; it is set in doPickPhotoFromGallery, so a pick
	 * must happen before a crop result is handled.
	 */
	private File mCurrentPhotoFile;
	private String imgPath;

	/**
	 * Message codes for mHandler, kept apart from the literal codes 1 and 2 that it also handles.
	 */
	private final static int CHAT_CHANGE = 2011;
	private final static int SET_TEXT = 2012;

	/**
	 * Stays null until an avatar file has been written, so handler case 2 does nothing before
	 * then.
	 */
	private File photofile;
	/**
	 * Held in a field so onDestroy can remove the same instance that was added.
	 */
	private PacketListener listener;
	private ImageView image_photo;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_setting2);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// The query runs on a worker thread, and its reply arrives through mHandler, whose
		// SET_TEXT case writes tv_real_chat as assigned in initView.
		requestChatType();
	}

	private TextView tv_real_chat;
	@Override
	public void initView() {
		TextView main_title_title = (TextView) findViewById(R.id.main_title_title);
		if(CommonUtil.isPlatformHaier(softApplication)){
			main_title_title.setText("个人信息");
		}else{
			main_title_title.setText("个人信息和密码");
		}
		TextView tv_phone = (TextView) findViewById(R.id.tv_phone);
		TextView tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		// Strips the prefix wherever it appears; for example, "ckrhu_abc" is shown as "abc".
		tv_nickname.setText(softApplication.getUserInfo().user_name
				.replace("ckrhu_", ""));
		tv_phone.setText(softApplication.getUserInfo().user_name);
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
		tv_real_chat = (TextView) findViewById(R.id.tv_real_chat);
		image_photo = (ImageView) findViewById(R.id.image_photo);
	}

	@Override
	public void dealLogicAfterInitView() {
		// Accounts whose name starts with this prefix get no password row and no logout button.
		if (softApplication.getUserInfo().user_name.startsWith("ckrhu_")) {
			findViewById(R.id.relative_pw).setVisibility(View.GONE);
			findViewById(R.id.btn_logout).setVisibility(View.GONE);
		}
		
		final XMPPConnection connection = XmppConnection.getConnection(false);
		// Only IQ packets of type RESULT reach the listener.
		PacketFilter filter = new IQTypeFilter(IQ.Type.RESULT);
		if (listener == null) {
			listener = new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					// Packets arrive off the UI thread, so only message 2 is posted and the views
					// are changed in mHandler.
					mHandler.obtainMessage(2).sendToTarget();
				}
			};
		}

		connection.addPacketListener(listener, filter);

		// The avatar is fetched off the UI thread; a null drawable leaves the current image in
		// place.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Drawable d = XmppService.getUserImage(connection,
						softApplication.getOpenFireUid());
				if (d != null) {
					mHandler.obtainMessage(1, d).sendToTarget();
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removal only happens while a connection exists.
		if (listener != null && XmppConnection.isConnected()) {
			XmppConnection.getConnection(false).removePacketListener(listener);
		}
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.main_title_back_linear:
			finish();
			break;
		case R.id.relative_photo:
			doPickPhotoFromGallery();
			break;
		case R.id.relative_phone: {
			Intent intent = new Intent(getApplicationContext(),
					ChangePhoneActivity.class);
			intent.putExtra("phone", softApplication.getUserInfo().user_name);
			startActivity(intent);
			break;
		}
		case R.id.relative_pw: {
			Intent intent = new Intent(getApplicationContext(),
					ChangePasswordActivity.class);
			intent.putExtra("phone", softApplication.getUserInfo().phone);
			startActivity(intent);
			break;
		}
		case R.id.change_chat:
			// A null keys array means no sayWords reply has been parsed yet, so the click asks
			// again instead of opening an empty dialog.
			if (keys != null) {
				DialogUtil.showAlertDialog(this, values, "请选择对话类型", showIndex,
						mHandler, CHAT_CHANGE);
			}else{
				requestChatType();
			}
			break;
		case R.id.relative_moreinfo: {
			Intent intent = new Intent(getApplicationContext(),
					InfoDetailActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Created on the activity's thread, so every case below runs on the UI thread, whichever
	 * thread sent the message.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Drawable d = (Drawable) msg.obj;
				image_photo.setImageDrawable(d);

				break;
			// Fires on any IQ result. It shows the saved avatar, clears the file cache and caches
			// the bitmap under the OpenFire uid. Exceptions are printed and then dropped.
			case 2:
				try {
					if (photofile != null) {
						Bitmap b = ImageUtil.getBitmapByPath(photofile
								.getAbsolutePath());
						image_photo.setImageBitmap(b);

						BitmapFileCache2.clearFileCache();
						BitmapMemoryCache2.getInstance(softApplication)
								.addBitmapToCache(SoftApplication.softApplication.getOpenFireUid(), b);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CHAT_CHANGE:
				// The dialog result is "label_index"; for example, "X_2" sets showIndex to 2,
				// sends keys[2] and shows "X".
				String ss = (String) msg.obj;
				String[] ps = ss.split("_");
				LogUtil.log(ps[0] + " --- " + ps[1]);
				showIndex = Integer.parseInt(ps[1]);
				TestChangeChat(keys[showIndex]);
				tv_real_chat.setText(ps[0]);
				break;
			case SET_TEXT:
				String res = (String) msg.obj;
				JSONObject resjb = JSONObject.parseObject(res);
				String rtn = resjb.getString("RTN");
				// The arrays are rebuilt only when RTN equals "A9B0"; any other reply leaves the
				// previous keys and values.
				if ("A9B0".equals(rtn)) {
					String wordSeq = resjb.getString("wordSeq");
					JSONObject jb2 = resjb.getJSONObject("sayWords");
					Set<String> sset = jb2.keySet();
					ArrayList<String> al = new ArrayList<String>();
					// keys and values are parallel: the same index holds a sayWords key and its
					// label.
					keys = new String[sset.size()];
					values = new String[sset.size()];
					for (Iterator<String> it = sset.iterator(); it.hasNext();) {
						String s = it.next();
						al.add(s);
					}
					if (StringUtil.isNullOrEmpty(wordSeq))
						wordSeq = "1";
					// The sort is by string, so keys "2", "10" and "1" come out as "1", "10", "2".
					Collections.sort(al);
					for (int i = 0, size = al.size(); i < size; i++) {
						String nai = al.get(i);
						values[i] = jb2.getString(nai);
						keys[i] = nai;
						if (nai.equals(wordSeq)) {
							tv_real_chat.setText(values[i]);
							showIndex = i;
						}
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void doPickPhotoFromGallery() {
		try {
			PHOTO_DIR.mkdirs();
			// The timestamped file is not given to the pick intent; it later serves as the crop
			// output.
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			final Intent intent = getPhotoPickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "not find photo", Toast.LENGTH_LONG).show();
		}
	}

	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The name is IMG_ plus date and time to the second, then .jpg, so two picks in the same
		// second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Opens the external image gallery; the file argument is not read.
	 */
	public static Intent getPhotoPickIntent(File f) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		return intent;
	}

	public static Intent getTakePickIntent(File f) {
		// Asks the camera app to write the full-size capture into f.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on; only RESULT_OK with the two known request codes has any
		// effect.
		dealWithUploadImageOnActivityResult(requestCode, resultCode, data);
	}

	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		// Asks for a 1:1 crop scaled to outputX by outputY and written into mCurrentPhotoFile
		// rather than returned in the intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));// 裁剪结果写入新的照片文件
		intent.putExtra("return-data", false);// 不通过return-data返回图片
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());// 输出的文件格式
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	private void dealWithUploadImageOnActivityResult(int requestCode,
			int resultCode, Intent data) {
		// Cancelled or failed results are ignored without any message.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA: {
				if (data != null) {
					ContentResolver cr = getContentResolver();
					// 返回用户选择的图片的Uri，为content://形式
					Uri selectedImageUri = data.getData();
					// The path is stored now because the crop result carries no data, and
					// CROP_BIG_PICTURE reads the cropped image from this path.
					imgPath = mCurrentPhotoFile.getAbsolutePath();
					// 开始剪切
					cropImageUri(data.getData(), 200, 200, CROP_BIG_PICTURE);
				} else {
					showToastHandle("修改失败");
				}
				break;
			}
			case CROP_BIG_PICTURE: {
				// By this point the crop activity has written the cropped JPEG to imgPath.
				sendImageMessage(imgPath);
				break;
			}

			default:
				break;
			}
		}
	}

	private void sendImageMessage(String imagePath) {
		// With no network the method returns at once; an empty path shows a toast and goes no
		// further.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {

			ToastUtil.showToast(softApplication,
					R.string.network_is_not_available);

			return;
		} else if (StringUtil.isNullOrEmpty(imagePath)) {
			ToastUtil.showToast(softApplication, "发送失败，未获取到图片文件的路径");
		} else if (StringUtil.isNotNull(imagePath)) {
			Bitmap bitmap = ImageUtil.parseBitmap(imagePath);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ExifInterface exifInterface = new ExifInterface(imagePath);
				int orientation = exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_UNDEFINED);
				int degree = 0;
				// EXIF orientation is turned into clockwise degrees; any other value leaves the
				// degree at 0 and the image unrotated.
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
				if (bitmap != null) {

					// The original bitmap is recycled only once a rotated copy exists, so bitmap
					// always points to a live image.
					if (degree > 0) {
						Matrix matrix = new Matrix();
						matrix.setRotate(degree);
						Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), matrix,
								true);
						if (newbitmap != null) {
							bitmap.recycle();
							bitmap = newbitmap;
						}
					}

					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					int quality = 100;
					// Shrinks the output to 10240 bytes or less. The first pass re-encodes at 100,
					// then at 90, 80 and so on down to 0. If the output is still too large at 0,
					// the loop ends with quality at -10 and keeps that last encoding.
					while (baos.toByteArray().length > 10240 && quality >= 0) {
						baos.reset();// 重置baos即清空baos
						bitmap.compress(Bitmap.CompressFormat.JPEG, quality,
								baos);// 按quality%压缩，把压缩后的数据存放到baos中
						quality -= 10;
					}

					InputStream isBm = new ByteArrayInputStream(baos
							.toByteArray());

					String str = DateUtil.yyyyMMdd_HHmmss.format(new Date());
					// The name is an MD5 of the current second's timestamp, so writes in different
					// seconds get different files.
					String resultFileName = CrcUtil.MD5(str);

					ImageLoader.write2SDFromInput(resultFileName + ".jpeg", isBm,
							new ImageLoader.ImageLoaderListener() {
								@Override
								public void onImageLoadSuccess(File file) {
									if (file != null) {
										try {
											final File headFile = new File(file.getAbsolutePath());
											// photofile is set before the upload starts, so the IQ
											// result that follows can show it through handler case
											// 2.
											photofile = file;
											// 上传头像到服务器
											new Thread(new Runnable() {
												@Override
												public void run() {
													try {
														XMPPConnection connection = XmppConnection
																.getConnection(false);
														XmppService.changeImage(connection, headFile);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}).start();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}

								@Override
								public void onImageLoadFailed() {
								}
							});
					// Returns once the write is handed off. An OutOfMemoryError only triggers
					// System.gc, with no toast.
					return;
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

	/**
	 * Posts command F8A0 with the family id and the chosen wordSeq on a new cached pool; nothing
	 * is posted when the network is down.
	 */
	public void TestChangeChat(final String wordSeq){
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
					setJb.put("wordSeq",wordSeq);
					jb.put("set", setJb);
					String res = HttpRequestUtil.requestPost(jb.toJSONString());
					if (StringUtil.isNullOrEmpty(res)) {
					}
				}
			});

		}
	}
	
	/**
	 * Posts command A9A0 asking for sayWords. A non-empty reply is sent to mHandler as SET_TEXT;
	 * no network means no request, and keys stays null.
	 */
	public void requestChatType() {
		if (NetUtil.isNetDeviceAvailable(softApplication)) {
			Executors.newCachedThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					JSONObject jb = new JSONObject();
					jb.put("CMD", "A9A0");
					jb.put("wifiMAC", softApplication.getWifimac());
					jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
					jb.put("IMGroup", "");
					jb.put("get", "sayWords");
					String res = HttpRequestUtil.requestPost(jb.toJSONString());
					if (!StringUtil.isNullOrEmpty(res)) {
						mHandler.obtainMessage(SET_TEXT, res).sendToTarget();
					}
				}
			});

		}
	}
	
	/**
	 * Index into keys and values of the current choice; the dialog uses it to preselect a row.
	 */
	private int showIndex = 0;
	private String[] keys;
	private String[] values;
	
	/**
	 * Sends the file as the multipart field "headimg"; a missing file does nothing.
	 */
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
				// The secret is an MD5 of the millisecond time without its first four digits,
				// followed by the account; for example, "1234567890123" gives "567890123" plus the
				// account name.
				String d = time.substring(4) + username;
				jb.put("time", time);
				jb.put("username", username);
				jb.put("secret", CrcUtil.MD5(d));
				RequestEntity entity = RequestMaker.getInstance().upLoadFile(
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
}
