/* Stand-in for iFlytek's parameter names (com.iflytek.cloud.SpeechConstant). */
package com.iflytek.cloud;

/**
 * Parameter names for SpeechRecognizer.setParameter, which here changes nothing.
 */
public class SpeechConstant {
	public static final String ENGINE_TYPE = "engine_type";
	public static final String TYPE_CLOUD = "cloud";
	public static final String RESULT_TYPE = "result_type";
	public static final String LANGUAGE = "language";
	public static final String ACCENT = "accent";
	public static final String VAD_BOS = "vad_bos";
	public static final String VAD_EOS = "vad_eos";
	public static final String ASR_PTT = "asr_ptt";

	private SpeechConstant() {
	}
}
