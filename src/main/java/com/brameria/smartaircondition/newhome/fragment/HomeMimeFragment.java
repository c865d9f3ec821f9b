/*
 * Runs the "mine" tab. It shows the app version, the nickname taken from the current account, the
 * avatar and an unread system-message dot. The avatar is fetched over the XMPP connection on a
 * background executor and handed to mHandler as message 1, so the image is set on the handler's
 * thread. Clicks open system messages, settings, two web pages, the gallery picker (result to the
 * host with code 8452) and the host's version check. showHeader sets the avatar from a local file.
 */
package com.brameria.smartaircondition.newhome.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.network.ExecutorHelper;
import com.brameria.smartaircondition.newhome.activity.HomeFragmentActivity;
import com.brameria.smartaircondition.newhome.activity.SystemMsgActivity;
import com.brameria.smartaircondition.newhome.database.SystemMsgDao;
import com.brameria.smartaircondition.setting.activity.SettingActivity;
import com.brameria.smartaircondition.util.AppInfoUtil;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.DoOpenfireUtil;
import com.brameria.smartaircondition.util.ImageUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jivesoftware.smack.XMPPConnection;

public class HomeMimeFragment extends Fragment {

	@Bind(R.id.tv_nickname)
	TextView tv_nickname;
	@Bind(R.id.image_photo)
	ImageView image_photo;
	@Bind(R.id.tv_current_version)
	TextView tvCurrentVersion;
	@Bind(R.id.tv_system_msg_dot)
	TextView tvSystemMsgDot;
	@Bind(R.id.tv_online_medical)
	TextView tvOnlineMedical;
	@Bind(R.id.tv_online_website)
	TextView tvTest;

	/**
	 * Set in onAttach by casting the host. Every handler uses its softApplication, db or helper
	 * methods.
	 */
	private HomeFragmentActivity mActivity;

	/**
	 * Static, so it is computed once when the class loads, from the external storage root.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/chakonger/Camera");// 照片的存放目录
	/**
	 * Replaced on each gallery pick with a new timestamped file in PHOTO_DIR.
	 */
	private File mCurrentPhotoFile;// 当前照片文件

	@Override
	public void onAttach(Activity activity) {
		LogUtil.e("HomeListFragment --- onAttach");
		super.onAttach(activity);
		mActivity = (HomeFragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_mine, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.e("HomeMimeFragment onActivityCreated");
		tvCurrentVersion.setText("当前版本" + AppInfoUtil.getAppVersionName(mActivity));
		// replace removes every "ckrhu_" occurrence, so "ckrhu_123" displays as "123". The current
		// account must not be null.
		tv_nickname.setText(SharedPrefHelper.getInstance().getCurrentAccount().replace("ckrhu_", ""));

		final XMPPConnection connection = XmppConnection.getConnection(false);
		// The avatar lookup runs off the main thread. A null result posts nothing, so the layout's
		// default image remains.
		ExecutorHelper.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				Drawable drawable = DoOpenfireUtil.getUserImage(connection,
						mActivity.softApplication.getOpenFireUid());
				if (drawable != null) {
					mHandler.obtainMessage(1, drawable).sendToTarget();
				}
			}
		});

		// 显示系统消息的小红点
		if (SystemMsgDao.getUnreadCount(mActivity.db, SharedPrefHelper.getInstance().getCurrentAccount(),
				"0") > 0) {
			// The dot shows only when SystemMsgDao counts more than zero unread messages for the
			// current account with filter "0".
			showSystemMsgDot();
		} else {
			hideSystemMsgDot();
		}
	}

	@OnClick(R.id.ll_item)
	public void turnToSystemMsg() {
		// Returns without action whenever CommonUtil.canClickItem refuses the click.
		if (!CommonUtil.canClickItem()) {
			return;
		}

		Intent intent = new Intent(mActivity, SystemMsgActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.relative_photo)
	public void pickPhoto(View view) {
		doPickPhotoFromGallery();
	}

	/**
	 * 进入网上商店
	 */
	@OnClick(R.id.tv_online_shopping)
	public void turnToChromeForShopping(View v) {
		Uri uri = Uri.parse("http://shop.example/index.htm");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * 进入公司官网
	 * 
	 * @param v
	 */
	@OnClick(R.id.tv_online_website)
	public void turnToWebsite(View v) {
		Uri uri = Uri.parse("http://www.company.example/");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@OnClick(R.id.tv_setting)
	public void turnToSetting(View v) {
		Intent intent = new Intent(mActivity, SettingActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.ll_check_version)
	public void checkVersion(View v) {
		// Sets the host's needShow flag and shows a progress dialog, then asks the host to check
		// for updates using the app info's vendor.
		mActivity.needShow = true;
		mActivity.showProgress("检查版本");
		String vendor = mActivity.softApplication.getAppInfo().vendor; // app
																		// 更新
		mActivity.checkappvesion(vendor);
	}

	// 暂未实现
	@OnClick(R.id.tv_online_medical)
	public void airOnlieMedical() {
	}

	/**
	 * Creates the directory, names a new photo file and launches the picker through the host, so
	 * the result goes to the host's onActivityResult with request code 8452. If no app can handle
	 * the picker intent, a toast is shown instead.
	 */
	protected void doPickPhotoFromGallery() {
		try {
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
			final Intent intent = getPhotoPickIntent(mCurrentPhotoFile);
			mActivity.startActivityForResult(intent, 8452);
		} catch (final ActivityNotFoundException e) {
			mActivity.showToastHandle("not find photo");
		}
	}

	/**
	 * The quoted 'IMG' is literal text, so names look like IMG_yyyyMMdd_HHmmss.jpg. Two calls
	 * within the same second produce the same name.
	 */
	public static String getPhotoFileName() {
		final Date date = new Date(System.currentTimeMillis());
		final SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.CHINA);
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * @category 调用系统相机拍照的Intent
	 * @param file
	 * @return
	 */
	public static Intent getTakePickIntent(File file) {
		// The camera app writes the full-size photo to the file's Uri instead of returning a
		// thumbnail.
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/**
	 * @category 调用系统相册的Intent
	 * @param file
	 * @return
	 */
	public static Intent getPhotoPickIntent(File file) {
		final Intent intent = new Intent(Intent.ACTION_PICK);
		// Picks from the MediaStore external images collection, any image type.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	/**
	 * A null file leaves the avatar unchanged. Any exception while decoding or setting the bitmap
	 * is printed and swallowed.
	 */
	public void showHeader(final File photofile) {
		// The work runs on the looper of the thread that constructed this fragment, since mHandler
		// was created there with no explicit looper.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bt = null;
					if (photofile != null) {
						bt = ImageUtil.getBitmapByPath(photofile.getAbsolutePath());
						image_photo.setImageBitmap(bt);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				Drawable drawable = (Drawable) msg.obj;
				image_photo.setImageDrawable(drawable);
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	// 系统消息显示红点
	public void showSystemMsgDot() {
		// The null checks let both dot methods be called before binding or after unbinding without
		// effect.
		if (tvSystemMsgDot != null) {
			tvSystemMsgDot.setVisibility(View.VISIBLE);
		}
	}

	// 系统消息隐藏红点
	public void hideSystemMsgDot() {
		if (tvSystemMsgDot != null) {
			tvSystemMsgDot.setVisibility(View.INVISIBLE);
		}
	}

}
