package com.brameria.smartaircondition.aircmd;

import com.galdarix.uhome.ukong.R;

/**
 * The device instruction codes and their display texts.
 * <p>
 * A switch device (KG) takes one character, sent as the actionID with an empty inst:
 * {@link #CMD_OPEN_OR_CLOSE_KG}.
 * <p>
 * An infrared air conditioner (KGHW) takes actionID "6" and a six-character inst: power(1)
 * mode(1) temperature(2) wind speed(1) wind direction(1), e.g. "100800" is on, auto, 24℃, auto
 * speed, auto direction.
 * <p>
 * Fields are numbered as getCmdCode/getStrCode take them: 1 power, 2 mode, 3 temperature, 4 wind
 * speed, 5 wind direction.
 */
public class AirCmdBuilder {

	/** switch device: off, on */
	public static final String[] CMD_OPEN_OR_CLOSE_KG = { "0", "2" };

	/** air conditioner power: off, on, standby (read as off) */
	public static final String[] CMD_OPEN_OR_CLOSE = { "0", "1", "2" };
	public static final String[] STR_CMD_OPEN_OR_CLOSE = { "关", "开", "待机" };

	public static final String[] CMD_MODEL = { "0", "1", "2", "3", "4" };
	public static final String[] STR_CMD_MODEL = { "自动", "制冷", "制热", "除湿", "送风" };
	public static final int[] DRAWABLE_CMD_MODEL = { R.drawable.new_auto, R.drawable.new_cold, R.drawable.new_hot,
			R.drawable.new_delete_wet, R.drawable.new_wind };

	/** temperature 16..32℃, coded as two hex digits of (temperature - 16) */
	public static final String[] CMD_TEMP = { "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "0A", "0B",
			"0C", "0D", "0E", "0F", "10" };
	public static final String[] STR_CMD_TEMP = { "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26",
			"27", "28", "29", "30", "31", "32" };
	public static final String[] STR_CMD_TEMP_C = { "16℃", "17℃", "18℃", "19℃", "20℃", "21℃", "22℃", "23℃", "24℃",
			"25℃", "26℃", "27℃", "28℃", "29℃", "30℃", "31℃", "32℃" };

	public static final String[] CMD_WIND = { "0", "1", "2", "3" };
	public static final String[] STR_CMD_WIND = { "自动风速", "低风", "中风", "高风" };
	public static final int[] DRAWABLE_CMD_WIND = { R.drawable.new_auto, R.drawable.new_smallwind,
			R.drawable.new_middlewind, R.drawable.new_bigwind };

	public static final String[] CMD_WIND_OREN = { "0", "1", "2", "3" };
	public static final String[] STR_CMD_WIND_OREN = { "自动风向", "低风向", "中风向", "高风向" };
	public static final int[] DRAWABLE_CMD_WIND_OREN = { R.drawable.new_auto, R.drawable.new_wind_low,
			R.drawable.new_wind_middle, R.drawable.new_wind_high };

	/**
	 * The instruction an air conditioner panel starts from when nothing is known: off, auto,
	 * 24℃, auto speed, auto direction ("000800").
	 */
	public static String getDefaultKGHW() {
		return CMD_OPEN_OR_CLOSE[0] + CMD_MODEL[0] + CMD_TEMP[8] + CMD_WIND[0] + CMD_WIND_OREN[0];
	}

	/**
	 * The code of a display text in the given field, or "" when the text is not one of the
	 * field's texts. A temperature may carry its unit ("24", "24℃" and "24度" all give "08").
	 */
	public static String getCmdCode(int field, String str) {
		if (str == null) {
			return "";
		}
		String[] strs = getStrs(field);
		String[] codes = getCodes(field);
		if (strs == null) {
			return "";
		}
		String text = str.trim();
		if (field == 3) {
			text = text.replace("℃", "").replace("度", "");
		}
		for (int i = 0; i < strs.length; i++) {
			if (strs[i].equals(text)) {
				return codes[i];
			}
		}
		return "";
	}

	/**
	 * The display text of a code in the given field, or "" when the code is not one of the
	 * field's codes. Temperature texts are plain numbers ("08" gives "24").
	 */
	public static String getStrCode(int field, String code) {
		if (code == null) {
			return "";
		}
		String[] strs = getStrs(field);
		String[] codes = getCodes(field);
		if (codes == null) {
			return "";
		}
		for (int i = 0; i < codes.length; i++) {
			if (codes[i].equalsIgnoreCase(code.trim())) {
				return strs[i];
			}
		}
		return "";
	}

	private static String[] getStrs(int field) {
		switch (field) {
		case 1:
			return STR_CMD_OPEN_OR_CLOSE;
		case 2:
			return STR_CMD_MODEL;
		case 3:
			return STR_CMD_TEMP;
		case 4:
			return STR_CMD_WIND;
		case 5:
			return STR_CMD_WIND_OREN;
		default:
			return null;
		}
	}

	private static String[] getCodes(int field) {
		switch (field) {
		case 1:
			return CMD_OPEN_OR_CLOSE;
		case 2:
			return CMD_MODEL;
		case 3:
			return CMD_TEMP;
		case 4:
			return CMD_WIND;
		case 5:
			return CMD_WIND_OREN;
		default:
			return null;
		}
	}
}
