/*
 * Sends form fields and one file as a single multipart/form-data POST on a background executor,
 * then parses the answer and reports back on the main thread. upLoadingImage checks the network,
 * hands upload to ExecutorHelper's executor and routes every outcome through notifyResult. No
 * network, a non-200 status, an exception, or a parser result that is not an
 * UpLoadingImageResponse each end in onUploadImageFailed. The shared instance keeps only the
 * application context, so holding it does not keep an activity alive.
 */
package com.brameria.smartaircondition.framework.uploadimage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.framework.bean.BaseResponse;
import com.brameria.smartaircondition.framework.network.RequestEntity;
import com.brameria.smartaircondition.network.ExecutorHelper;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Uploads a file as multipart/form-data to the request's interface (serverAddress + opt): one
 * text part for each of the request's parameters, then the file part. The answer is read by
 * the request's parser; the listener is told on the main thread.
 */
public class UpLoadImageHelper {

	/**
	 * Separates the parts of the body; it must not appear inside any part's content, since the
	 * server splits the body on it.
	 */
	private static final String BOUNDARY = "----FormBoundary7MA4YWxkTrZu0gW";
	/**
	 * Multipart bodies use CRLF line endings, not a bare newline.
	 */
	private static final String LINE_END = "\r\n";
	/**
	 * In milliseconds and used for both the connect and the read timeout: 60 × 1000 = 60 000 ms,
	 * or 60 s.
	 */
	private static final int TIME_OUT = 60 * 1000;

	/**
	 * Built by the first getInstance call; later calls ignore their context argument.
	 */
	private static UpLoadImageHelper instance;

	private final Context context;
	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whichever thread posts
	 * them.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface OnUploadImageCompleteListener {
		void onUploadImageSuccess(UpLoadingImageResponse response);

		void onUploadImageFailed();
	}

	private UpLoadImageHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized UpLoadImageHelper getInstance(Context context) {
		if (instance == null) {
			instance = new UpLoadImageHelper(context);
		}
		return instance;
	}

	public void upLoadingImage(final RequestEntity requestEntity, final FormFile formFile,
			final OnUploadImageCompleteListener listener) {
		// Without a network, onUploadImageFailed is posted rather than called directly, and no
		// work is queued.
		if (!NetUtil.isNetDeviceAvailable(context)) {
			notifyResult(null, listener);
			return;
		}
		ExecutorHelper.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// Stays null unless the parse yields an UpLoadingImageResponse; that type is what
				// marks success.
				UpLoadingImageResponse response = null;
				try {
					String result = upload(requestEntity, formFile);
					if (result != null) {
						BaseResponse parsed = requestEntity.getJsonParser().parse(result);
						// The request entity's parser decides the type, so a parser for another
						// response type leads to failure even after a 200 answer.
						if (parsed instanceof UpLoadingImageResponse) {
							response = (UpLoadingImageResponse) parsed;
						}
					}
				} catch (Exception e) {
					// Network, stream and parser errors all end here, so the listener is still
					// told of the failure.
					LogUtil.log("upload failed: " + e);
				}
				notifyResult(response, listener);
			}
		});
	}

	/**
	 * A null listener drops the result; otherwise exactly one of the two callbacks runs, posted to
	 * the main thread.
	 */
	private void notifyResult(final UpLoadingImageResponse response, final OnUploadImageCompleteListener listener) {
		if (listener == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (response != null) {
					listener.onUploadImageSuccess(response);
				} else {
					listener.onUploadImageFailed();
				}
			}
		});
	}

	/**
	 * @return the answer's body, or null when the status is not 200
	 */
	private String upload(RequestEntity requestEntity, FormFile formFile) throws Exception {
		// Requires the application object and its AppInfo to be set; the URL is plain
		// concatenation, so no separator is added between serverAddress and opt.
		String url = SoftApplication.softApplication.getAppInfo().serverAddress
				+ requestEntity.getServerInterfaceDefinition().getOpt();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// The boundary declared here must match the one written before each part and in the
			// closing line.
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			Map<String, String> params = requestEntity.getParamsMap();
			if (params != null) {
				// Each parameter becomes a text part: the boundary line, a Content-Disposition
				// line with its name, a UTF-8 text type, a blank line, then the value. A null
				// value is sent as empty text.
				for (Map.Entry<String, String> entry : params.entrySet()) {
					StringBuilder part = new StringBuilder();
					part.append("--").append(BOUNDARY).append(LINE_END);
					part.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append('"')
							.append(LINE_END);
					part.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END).append(LINE_END);
					part.append(entry.getValue() == null ? "" : entry.getValue()).append(LINE_END);
					out.write(part.toString().getBytes("UTF-8"));
				}
			}
			StringBuilder fileHead = new StringBuilder();
			fileHead.append("--").append(BOUNDARY).append(LINE_END);
			fileHead.append("Content-Disposition: form-data; name=\"").append(formFile.getParameterName())
					.append("\"; filename=\"").append(formFile.getFileName()).append('"').append(LINE_END);
			fileHead.append("Content-Type: ").append(formFile.getContentType()).append(LINE_END).append(LINE_END);
			// The file part follows all the text parts, and its filename attribute marks it as a
			// file upload.
			out.write(fileHead.toString().getBytes("UTF-8"));
			InputStream in = formFile.getInStream();
			try {
				byte[] buffer = new byte[4096];
				int len;
				// Copies in 4096-byte chunks until read returns -1. The finally block closes the
				// caller's stream even when a write throws, so the FormFile cannot be sent again.
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			// CRLF ends the file data, then the boundary followed by -- closes the body.
			out.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			// Any status other than 200, including other 2xx codes, gives null and so a failed
			// upload.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.log("upload " + url + " : " + conn.getResponseCode());
				return null;
			}
			InputStream resultIn = conn.getInputStream();
			// The body is read only for a 200 answer.
			String result = CommonUtil.readAll(resultIn);
			resultIn.close();
			return result;
		} finally {
			// Runs on every path, including the early return and any exception.
			conn.disconnect();
		}
	}
}
