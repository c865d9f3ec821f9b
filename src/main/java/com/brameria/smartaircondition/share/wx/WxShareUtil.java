package com.brameria.smartaircondition.share.wx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares a web page to a WeChat chat, with a picture file as its thumbnail.
 */
public class WxShareUtil {

	/** The app id registered with WeChat; the same one QRcodeShareActivity registers. */
	public static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
	/** WeChat takes thumbnails up to 32 KB; this edge keeps a JPEG well below that. */
	private static final int THUMB_SIZE = 120;

	private final Activity activity;
	private final IWXAPI api;

	public WxShareUtil(Activity activity) {
		this.activity = activity;
		api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
		api.registerApp(APP_ID);
	}

	/**
	 * Sends the page at url titled title; imagePath (may be null) gives the thumbnail. Returns
	 * false, after telling the user, when WeChat is missing or refuses the request.
	 */
	public boolean shareWebpage(String url, String imagePath, String title) {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (url == null || url.length() == 0) {
			Toast.makeText(activity, "刷新页面后重试", Toast.LENGTH_SHORT).show();
			return false;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = title;
		Bitmap thumb = loadThumb(imagePath);
		if (thumb != null) {
			msg.setThumbImage(thumb);
			thumb.recycle();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		boolean sent = api.sendReq(req);
		if (!sent) {
			Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
		}
		return sent;
	}

	/** The picture scaled to at most THUMB_SIZE px a side, or null. */
	private static Bitmap loadThumb(String imagePath) {
		if (imagePath == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		return bitmap;
	}
}
