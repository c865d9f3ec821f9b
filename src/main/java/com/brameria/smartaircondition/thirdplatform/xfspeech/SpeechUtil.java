/*
 * Wraps the cloud speech recognizer for one-shot voice input. initSpeech must run before
 * startSpeech, which toasts an error while there is no recognizer. Each partial result's words go
 * into the shared text buffer. When the last result arrives, the trimmed text goes to the
 * registered SpeechListener, or a toast asks again when it is empty. recycle cancels and destroys
 * the recognizer, so startSpeech only toasts until initSpeech runs again.
 */
package com.brameria.smartaircondition.thirdplatform.xfspeech;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.brameria.smartaircondition.util.LogUtil;

/**
 * Speech input: records one utterance with the speech recognizer (Mandarin, no punctuation) and
 * gives its text to the SpeechListener; failures are shown as a toast.
 */
public class SpeechUtil {

	/** Hears the recognized text of an utterance. */
	public interface SpeechListener {
		void listenVoice(String str);
	}

	private Context context;
	private SpeechRecognizer recognizer;
	private SpeechListener listener;
	private final StringBuilder text = new StringBuilder();

	private SpeechUtil() {
	}

	public static SpeechUtil createSpeech() {
		return new SpeechUtil();
	}

	/** Creates the recognizer; SpeechUtility must have been set up (SoftApplication does it). */
	public void initSpeech(Context context) {
		// Uses the application context when there is one, so neither the recognizer nor the toasts
		// hold on to an activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		recognizer = SpeechRecognizer.createRecognizer(this.context, new InitListener() {
			@Override
			public void onInit(int code) {
				if (code != ErrorCode.SUCCESS) {
					LogUtil.log(SpeechUtil.class, "speech init failed: " + code);
				}
			}
		});
		recognizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
		recognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");
		recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
		// These two values are the silence limits, in milliseconds, before speech starts and after
		// it ends, which end the session on their own.
		recognizer.setParameter(SpeechConstant.VAD_BOS, "4000");
		recognizer.setParameter(SpeechConstant.VAD_EOS, "1000");
		recognizer.setParameter(SpeechConstant.ASR_PTT, "0");
	}

	public void registListener(SpeechListener listener) {
		this.listener = listener;
	}

	/** Starts listening for one utterance. */
	public void startSpeech() {
		if (recognizer == null) {
			toast("语音识别未初始化");
			return;
		}
		// A call while a session runs acts as a stop button, ending the current utterance instead
		// of starting a second one.
		if (recognizer.isListening()) {
			recognizer.stopListening();
			return;
		}
		// Clears words left by a session that ended in an error, so they do not lead the new text.
		text.setLength(0);
		int code = recognizer.startListening(recognizerListener);
		if (code != ErrorCode.SUCCESS) {
			toast("语音识别失败,错误码:" + code);
		} else {
			toast("请开始说话");
		}
	}

	/** Ends any session and frees the recognizer. */
	public void recycle() {
		listener = null;
		if (recognizer != null) {
			recognizer.cancel();
			recognizer.destroy();
			recognizer = null;
		}
	}

	private void toast(String message) {
		if (context != null) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	/** The words of one JSON result: {"ws":[{"cw":[{"w":"..."}]},..]}. */
	static String parseResult(String json) {
		StringBuilder words = new StringBuilder();
		try {
			JSONObject result = JSONObject.parseObject(json);
			// Null JSON or a missing "ws" gives an empty string; a malformed element throws and is
			// caught below, keeping the words gathered before it. For example, two "ws" entries
			// whose first "w" values are "ab" and "c" give "abc".
			JSONArray ws = result == null ? null : result.getJSONArray("ws");
			for (int i = 0; ws != null && i < ws.size(); i++) {
				JSONArray cw = ws.getJSONObject(i).getJSONArray("cw");
				if (cw != null && !cw.isEmpty()) {
					// The first candidate is the best one.
					words.append(cw.getJSONObject(0).getString("w"));
				}
			}
		} catch (RuntimeException e) {
			LogUtil.log(SpeechUtil.class, "bad speech result: " + json);
		}
		return words.toString();
	}

	private final RecognizerListener recognizerListener = new RecognizerListener() {
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
		}

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onResult(RecognizerResult result, boolean isLast) {
			if (result != null) {
				// One utterance can arrive as several results, so the text builds up until isLast.
				text.append(parseResult(result.getResultString()));
			}
			if (isLast) {
				String said = text.toString().trim();
				// The buffer is empty again before the listener runs, whatever the listener does
				// next.
				text.setLength(0);
				if (said.length() == 0) {
					toast("没有听清，请再说一遍");
				} else if (listener != null) {
					listener.listenVoice(said);
				}
			}
		}

		@Override
		public void onError(SpeechError error) {
			// An error ends with a toast only; the listener hears nothing, and any partial text
			// stays until the next startSpeech clears it.
			toast(error.getPlainDescription(true));
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
}
