package com.brameria.smartaircondition.chat.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.bean.ChatEmoji;
import com.brameria.smartaircondition.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat faces: a face travels in a message as its code in square brackets ("[f01]" ..
 * "[f30]") and is drawn as its picture wherever a message is shown. getFileText loads the table
 * once; emojiLists holds the panel's pages.
 */
public class FaceConversionUtil {

	/** faces on one page of the panel; each page ends with the delete key */
	private static final int PAGE_SIZE = 20;
	/** size of a face drawn in text, in dp, when the caller gives none */
	private static final int DEFAULT_SIZE_DP = 24;
	private static final Pattern CODE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static final int[] FACES = { R.drawable.face_01, R.drawable.face_02, R.drawable.face_03,
			R.drawable.face_04, R.drawable.face_05, R.drawable.face_06, R.drawable.face_07, R.drawable.face_08,
			R.drawable.face_09, R.drawable.face_10, R.drawable.face_11, R.drawable.face_12, R.drawable.face_13,
			R.drawable.face_14, R.drawable.face_15, R.drawable.face_16, R.drawable.face_17, R.drawable.face_18,
			R.drawable.face_19, R.drawable.face_20, R.drawable.face_21, R.drawable.face_22, R.drawable.face_23,
			R.drawable.face_24, R.drawable.face_25, R.drawable.face_26, R.drawable.face_27, R.drawable.face_28,
			R.drawable.face_29, R.drawable.face_30 };

	private static FaceConversionUtil instance;

	/** the panel's pages of faces */
	public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();
	/** face code to drawable */
	private final Map<String, Integer> codeMap = new HashMap<String, Integer>();

	protected FaceConversionUtil() {
	}

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/** Loads the face table and the panel's pages, once. */
	public synchronized void getFileText(Context context) {
		if (!emojiLists.isEmpty()) {
			return;
		}
		List<ChatEmoji> faces = new ArrayList<ChatEmoji>();
		for (int i = 0; i < FACES.length; i++) {
			String code = String.format("[f%02d]", i + 1);
			faces.add(new ChatEmoji(FACES[i], code, code));
		}
		setFaces(faces, PAGE_SIZE, true);
	}

	/**
	 * Keeps the given faces as the table and cuts them into pages of pageSize, each ending with
	 * the delete key when withDelete is set.
	 */
	protected void setFaces(List<ChatEmoji> faces, int pageSize, boolean withDelete) {
		addCodes(faces);
		List<List<ChatEmoji>> pages = new ArrayList<List<ChatEmoji>>();
		for (int start = 0; start < faces.size(); start += pageSize) {
			List<ChatEmoji> page = new ArrayList<ChatEmoji>(faces.subList(start, Math.min(start + pageSize,
					faces.size())));
			if (withDelete) {
				page.add(new ChatEmoji(R.drawable.face_del_icon, "", ""));
			}
			pages.add(page);
		}
		emojiLists.addAll(pages);
	}

	/** Lets the given faces' codes be drawn in texts. */
	protected void addCodes(List<ChatEmoji> faces) {
		for (ChatEmoji face : faces) {
			codeMap.put(face.getCharacter(), face.getId());
		}
	}

	/** Loads the table if no page is loaded yet (getFileText returns at once once it is). */
	protected void ensureLoaded(Context context) {
		getFileText(context);
	}

	/** The text with each face code drawn as its face, at the default size. */
	public SpannableString getExpressionString(Context context, String str) {
		int size = DensityUtil.dip2px(context, DEFAULT_SIZE_DP);
		return getExpressionString(context, str, size);
	}

	/** The text with each face code drawn as its face, size pixels square. */
	public SpannableString getExpressionString(Context context, String str, int size) {
		if (str == null) {
			str = "";
		}
		ensureLoaded(context);
		SpannableString spannableString = new SpannableString(str);
		Matcher matcher = CODE_PATTERN.matcher(str);
		while (matcher.find()) {
			Integer resId = codeMap.get(matcher.group());
			if (resId != null) {
				spannableString.setSpan(newSpan(context, resId, size), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

	/** A face's code drawn as the face, for putting into an edit box. */
	public SpannableString addFace(Context context, ChatEmoji emoji, int size) {
		SpannableString spannableString = new SpannableString(emoji.getCharacter());
		spannableString.setSpan(newSpan(context, emoji.getId(), size), 0, emoji.getCharacter().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/** Length of the face code the text ends with (a delete removes the whole code), or 0. */
	public int lastCodeLength(String text) {
		if (text == null || !text.endsWith("]")) {
			return 0;
		}
		int start = text.lastIndexOf('[');
		if (start < 0) {
			return 0;
		}
		String code = text.substring(start);
		return codeMap.containsKey(code) ? code.length() : 0;
	}

	private ImageSpan newSpan(Context context, int resId, int size) {
		Drawable drawable = context.getResources().getDrawable(resId);
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	}
}
