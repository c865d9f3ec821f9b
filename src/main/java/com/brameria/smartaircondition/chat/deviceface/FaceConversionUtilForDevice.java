package com.brameria.smartaircondition.chat.deviceface;

import android.content.Context;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.bean.ChatEmoji;
import com.brameria.smartaircondition.chat.util.FaceConversionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The device faces: pictures that each stand for a spoken order to a device ("[制冷24度]" is
 * the order "制冷24度"). A device face is sent as its code, which the device chat draws as the
 * picture and the server reads as the words inside the brackets. A switch (KG) only has the
 * on/off faces; the other devices have all of them.
 */
public class FaceConversionUtilForDevice extends FaceConversionUtil {

	/** faces on one page of the device panel; device faces have no delete key */
	private static final int PAGE_SIZE = 8;

	/** the on/off faces, which every device has */
	private static final Object[][] SWITCH_FACES = { { R.drawable.device_open, "开" },
			{ R.drawable.device_close, "关" }, { R.drawable.device_open_05h, "半小时后开" },
			{ R.drawable.device_open_1h, "1小时后开" }, { R.drawable.device_open_2h, "2小时后开" },
			{ R.drawable.device_close_05h, "半小时后关" }, { R.drawable.device_close_1h, "1小时后关" },
			{ R.drawable.device_close_2h, "2小时后关" } };

	/** the faces of an air conditioner */
	private static final Object[][] AIR_FACES = { { R.drawable.device_auto, "自动" },
			{ R.drawable.device_auto_23, "自动23度" }, { R.drawable.device_auto_24, "自动24度" },
			{ R.drawable.device_auto_25, "自动25度" }, { R.drawable.device_auto_26, "自动26度" },
			{ R.drawable.device_auto_27, "自动27度" }, { R.drawable.device_auto_28, "自动28度" },
			{ R.drawable.device_refrigeration, "制冷" }, { R.drawable.device_refrigeration_20, "制冷20度" },
			{ R.drawable.device_refrigeration_21, "制冷21度" }, { R.drawable.device_refrigeration_22, "制冷22度" },
			{ R.drawable.device_refrigeration_23, "制冷23度" }, { R.drawable.device_refrigeration_24, "制冷24度" },
			{ R.drawable.device_refrigeration_25, "制冷25度" }, { R.drawable.device_refrigeration_26, "制冷26度" },
			{ R.drawable.device_heating, "制热" }, { R.drawable.device_heating_23, "制热23度" },
			{ R.drawable.device_heating_24, "制热24度" }, { R.drawable.device_heating_25, "制热25度" },
			{ R.drawable.device_heating_26, "制热26度" }, { R.drawable.device_heating_27, "制热27度" },
			{ R.drawable.device_heating_28, "制热28度" }, { R.drawable.device_heating_29, "制热29度" },
			{ R.drawable.device_heating_30, "制热30度" }, { R.drawable.device_choushi, "除湿" },
			{ R.drawable.device_confortable, "舒适" }, { R.drawable.device_hot, "好热" },
			{ R.drawable.devie_cold, "好冷" }, { R.drawable.device_fengdale, "风大了" },
			{ R.drawable.device_fengxiaole, "风小了" }, { R.drawable.device_fenggaole, "风高了" },
			{ R.drawable.device_fengdile, "风低了" }, { R.drawable.device_fengshushi, "风舒适" } };

	private static FaceConversionUtilForDevice instance;

	/** whether the loaded faces are only the on/off faces of a switch */
	private boolean switchOnly;

	private FaceConversionUtilForDevice() {
	}

	public static synchronized FaceConversionUtilForDevice getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtilForDevice();
		}
		return instance;
	}

	/** Loads the faces of an air conditioner, once. */
	@Override
	public synchronized void getFileText(Context context) {
		getFileText(context, "KGHW");
	}

	/** Loads the faces of a device of the given big type, unless they are already loaded. */
	public synchronized void getFileText(Context context, String bigType) {
		boolean kg = "KG".equals(bigType);
		if (!emojiLists.isEmpty() && kg == switchOnly) {
			return;
		}
		emojiLists.clear();
		switchOnly = kg;
		List<ChatEmoji> faces = new ArrayList<ChatEmoji>();
		addFaces(faces, SWITCH_FACES);
		List<ChatEmoji> airFaces = new ArrayList<ChatEmoji>();
		addFaces(airFaces, AIR_FACES);
		// every device face can be drawn in a text, whichever the panel shows
		addCodes(airFaces);
		if (!kg) {
			faces.addAll(airFaces);
		}
		setFaces(faces, PAGE_SIZE, false);
	}

	private static void addFaces(List<ChatEmoji> faces, Object[][] table) {
		for (Object[] row : table) {
			String words = (String) row[1];
			faces.add(new ChatEmoji((Integer) row[0], "[" + words + "]", words));
		}
	}
}
