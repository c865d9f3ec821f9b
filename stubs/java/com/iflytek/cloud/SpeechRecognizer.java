/* Stand-in for iFlytek's speech recognizer (com.iflytek.cloud.SpeechRecognizer): no recognition engine exists here, so each session reports at once, through its listener on the main thread, that it could not recognize anything (ErrorCode.ERROR_ENGINE_NOT_SUPPORTED). Parameters are taken and change nothing. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {
	private static SpeechRecognizer recognizer;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean listening = false;
	/** Counts sessions, so a cancelled one stays silent. */
	private int session = 0;

	private SpeechRecognizer() {
	}

	/** The InitListener hears whether createUtility came first. */
	public static synchronized SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		if (recognizer == null) {
			recognizer = new SpeechRecognizer();
		}
		if (listener != null) {
			final int code = SpeechUtility.getUtility() != null ? ErrorCode.SUCCESS : ErrorCode.ERROR_NOT_INIT;
			recognizer.handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(code);
				}
			});
		}
		return recognizer;
	}

	/** Takes any named parameter; with no engine, none changes what a session does. */
	public boolean setParameter(String key, String value) {
		return key != null;
	}

	/** Returns the session's start code; the outcome, always an error here, comes to the listener. */
	public int startListening(final RecognizerListener listener) {
		if (listening) {
			return ErrorCode.ERROR_ENGINE_BUSY;
		}
		if (SpeechUtility.getUtility() == null) {
			return ErrorCode.ERROR_NOT_INIT;
		}
		listening = true;
		final int current = ++session;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (current != session) {
					return;
				}
				listening = false;
				if (listener != null) {
					listener.onError(new SpeechError(ErrorCode.ERROR_ENGINE_NOT_SUPPORTED));
				}
			}
		});
		return ErrorCode.SUCCESS;
	}

	public boolean isListening() {
		return listening;
	}

	/** Ends the recording; the session still reports its outcome. */
	public void stopListening() {
	}

	/** Ends the session without a report. */
	public void cancel() {
		if (listening) {
			session++;
			listening = false;
		}
	}

	public boolean destroy() {
		cancel();
		synchronized (SpeechRecognizer.class) {
			if (recognizer == this) {
				recognizer = null;
			}
		}
		return true;
	}
}
