/*
 * Starts gallery picking, gallery crop-picking and camera capture through startActivityForResult
 * on the wrapped Activity, then turns the matching onActivityResult data into an image file path.
 * The start methods record their target file in mCurrentPhotoFile and the result handler reads it
 * back, so the same instance must receive the result it started. A camera shot with cropping takes
 * two rounds: the CAMERA_WITH_DATA result launches a crop activity into mCropFile under
 * CAMERA_CROP_DATA, and only that second result sets imgPath. imgPath keeps the last resolved path
 * and is returned whenever a round yields nothing new.
 */
package com.brameria.smartaircondition.picpick.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.brameria.smartaircondition.util.ImageUtil;
import com.brameria.smartaircondition.util.SDcardUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TakePhotoUtil {
	/**
	 * Request codes passed to startActivityForResult; dealWithUploadImageOnActivityResult switches
	 * on them to know which flow finished.
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	public static final int CAMERA_WITH_DATA = 3023;
	public static final int PHOTO_CROP_DATA = 3025;
	public static final int CAMERA_CROP_DATA = 3027;
	/**
	 * Output directory; the start methods create it with mkdirs when absent, and setPhoto_dir
	 * replaces it.
	 */
	private File photo_dir = new File(Environment.getExternalStorageDirectory() + "/DCIM/mirror");
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	private File mCropFile;
	private Activity context;
	private String imgPath;

	public String getImgPath() {
		return imgPath;
	}

	public File getPhoto_dir() {
		return photo_dir;
	}

	public void setPhoto_dir(String photo_dir) {
		this.photo_dir = new File(photo_dir);
	}

	public TakePhotoUtil(Activity context) {
		this.context = context;
	}

	/**
	 * 从相册选择
	 */
	public void doPickPhotoFromGallery() {
		try {
			if (!photo_dir.exists()) {
				photo_dir.mkdirs();
			}
			final Intent intent = getPhotoPickIntent();
			context.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (final ActivityNotFoundException e) {
			Toast.makeText(context, "not find photo", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 从相册选择并裁剪
	 * @param width	    裁剪后图片的宽
	 * @param height	裁剪后图片的高
	 */
	public void doPickPhotoCropFromGallery(int width,int height) {
		try {
			if (!photo_dir.exists()) {
				photo_dir.mkdirs();
			}
			// The file is created empty up front and its Uri is passed as EXTRA_OUTPUT, so the
			// crop activity writes there and the PHOTO_CROP_DATA result returns this path.
			mCurrentPhotoFile = new File(photo_dir, TakePhotoUtil.getPhotoFileName());
			mCurrentPhotoFile.createNewFile();
			final Intent intent = getPhotoPickCropIntent(mCurrentPhotoFile,width,height);
			context.startActivityForResult(intent, PHOTO_CROP_DATA);
		} catch (final ActivityNotFoundException e) {
			Toast.makeText(context, "not find photo", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			showToast("创建图片文件失败");
		}
	}

	/**
	 * 照相
	 */
	public void doTakePhoto() {
		boolean hasSdcard = SDcardUtil.isHasSdcard();
		if (!hasSdcard) {
			showToast("没有SDCard");
			return;
		}
		try {
			if (!photo_dir.exists()) {
				photo_dir.mkdirs();
			}
			mCurrentPhotoFile = new File(photo_dir, TakePhotoUtil.getPhotoFileName());
			final Intent intent = getTakePickIntent(mCurrentPhotoFile);
			context.startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (final ActivityNotFoundException e) {
			showToast("没有照相机程序");
		}
	}

	private void showToast(String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The name is IMG_ plus eight date digits, an underscore, six time digits and .jpg; two calls
	 * within the same second give the same name.
	 */
	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.CHINA);
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 从相册选择
	 * 
	 * @return
	 */
	public static Intent getPhotoPickIntent() {
		final Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	/**
	 * 从相册选择并裁剪
	 * @param photoFile
	 * @param width		裁剪后图片的宽
	 * @param height	裁剪后图片的高
	 * @return
	 */
	public static Intent getPhotoPickCropIntent(File photoFile, int width,int height) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Extras read by crop-capable pickers: a 1:1 crop box scaled to width by height, written
		// as JPEG to photoFile instead of being returned in the result Intent.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);// 输出图片大小
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		return intent;
	}

	/**
	 * 照相
	 * 
	 * @param photoFile
	 * @return
	 */
	public static Intent getTakePickIntent(File photoFile) {
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		return intent;
	}

	/**
	 * 处理相机或者图库activityresult
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return
	 */
	public String dealWithUploadImageOnActivityResult(int requestCode, int resultCode, Intent data, boolean toCrop) {
		// Any result other than RESULT_OK leaves all state as it was and returns the previous
		// imgPath.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_CROP_DATA://照片裁剪
				try {
					// Returns directly without updating imgPath; a null mCurrentPhotoFile, as when
					// this instance did not start the pick, throws, is caught and shows a toast,
					// and the method then returns imgPath.
					return mCurrentPhotoFile.getAbsolutePath();
				} catch (Exception e3) {
					e3.printStackTrace();
					showToast("选择图片失败，请重新选择");
				}
				break;
			case CAMERA_CROP_DATA://相机裁剪
				try {
					imgPath = mCropFile.getPath();
				} catch (Exception e3) {
					e3.printStackTrace();
					showToast("拍摄失败，请重新拍摄");
				}
				break;

			case PHOTO_PICKED_WITH_DATA:
				if (data == null)
					return imgPath;
				try {
					ContentResolver cr = context.getContentResolver();
					Uri mImageCaptureUri = data.getData();
					// Resolves the content Uri chosen in the gallery to a path string; a failure
					// is only logged, leaving imgPath as it was.
					imgPath = ImageUtil.getUriString(mImageCaptureUri, cr);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case CAMERA_WITH_DATA:
				if (toCrop) {// 是否需要裁剪图片
					// Crop size comes from width and height extras on the camera result,
					// defaulting to 100 each; with no extras the crop is 100 by 100.
					int outputX = data != null ? data.getIntExtra("width", 100) : 100;
					int outputY = data != null ? data.getIntExtra("height",100) : 100;
					mCropFile = new File(photo_dir, "crop_" + getPhotoFileName());
					// Starts the second round; this call still returns the old imgPath, and the
					// cropped path becomes available only when CAMERA_CROP_DATA comes back.
					cropImageUri(Uri.fromFile(mCurrentPhotoFile),Uri.fromFile(mCropFile), outputX, outputY,TakePhotoUtil.CAMERA_CROP_DATA);
				} else {
					try {
						imgPath = mCurrentPhotoFile.getPath();
					} catch (Exception e3) {
						e3.printStackTrace();
						showToast("拍摄失败，请重新拍摄");
					}
				}
				break;

			default:
				break;
			}
		}
		return imgPath;
	}
	
	public String dealWithUploadImageOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Same as the four-argument version with toCrop false, so a camera result is used as
		// taken.
		return dealWithUploadImageOnActivityResult(requestCode,resultCode,data,false);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 * @param dstUri
	 * @param outputX
	 * @param outY
	 * @param requestCode
	 */
	public void cropImageUri(Uri uri, Uri dstUri, int outputX, int outY,int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);// 输出图片大小
		intent.putExtra("outputY", outY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, dstUri);
		intent.putExtra("return-data", false);
		context.startActivityForResult(intent, requestCode);
	}

}
