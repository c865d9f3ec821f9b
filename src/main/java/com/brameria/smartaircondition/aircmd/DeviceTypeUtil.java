package com.brameria.smartaircondition.aircmd;

import android.content.Context;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.contant.Constants;

import java.util.Map;

/**
 * Device type names (as the user picks them, e.g. "空调", "台灯") and what follows from them: the
 * icon to draw and the big type (KG switch, KGHW infrared, KGKJ air purifier).
 */
public class DeviceTypeUtil {

	/**
	 * Keywords of device type names with their icons: on, off, offline, plain. The first keyword
	 * the name contains wins, so the longer names come before the names they contain.
	 */
	private static final Object[][] ICONS = {
			{ "空调", R.drawable.mydevice_kongtiao, R.drawable.mydevice_kongtiao_off,
					R.drawable.mydevice_kongtiao_unwork, R.drawable.mydevice_kongtiao_n },
			{ "电视机顶盒", R.drawable.mydevice_dianshihezi, R.drawable.mydevice_dianshihezi_off,
					R.drawable.mydevice_dianshihezi_unwork, R.drawable.mydevice_dianshihezi_n },
			{ "电视", R.drawable.mydevice_dianshiji, R.drawable.mydevice_dianshiji_off,
					R.drawable.mydevice_dianshiji_unwork, R.drawable.mydevice_dianshiji_n },
			{ "遥控电风扇", R.drawable.mydevice_yaokongfengshan, R.drawable.mydevice_yaokongfengshan_off,
					R.drawable.mydevice_yaokongfengshan_unwork, R.drawable.mydevice_yaokongfengshan_n },
			{ "电风扇", R.drawable.mydevice_dianfengshan, R.drawable.mydevice_dianfengshan_off,
					R.drawable.mydevice_dianfengshan_unwork, R.drawable.mydevice_dianfengshan_n },
			{ "遥控音箱", R.drawable.mydevice_yaokongyinxiang, R.drawable.mydevice_yaokongyinxiang_off,
					R.drawable.mydevice_yaokongyinxiang_unwork, R.drawable.mydevice_yaokongyinxiang_n },
			{ "DVD", R.drawable.mydevice_bofangqi, R.drawable.mydevice_bofangqi_off,
					R.drawable.mydevice_bofangqi_unwork, R.drawable.mydevice_bofangqi_n },
			{ "空气净化器", R.drawable.mydevice_kongqijinghua, R.drawable.mydevice_kongqijinghua_off,
					R.drawable.mydevice_kongqijinghua_unwork, R.drawable.mydevice_kongqijinghua_n },
			{ "空净", R.drawable.mydevice_kongqijinghua, R.drawable.mydevice_kongqijinghua_off,
					R.drawable.mydevice_kongqijinghua_unwork, R.drawable.mydevice_kongqijinghua_n },
			{ "玩具", R.drawable.mydevice_wanju, R.drawable.mydevice_wanju_off, R.drawable.mydevice_wanju_unwork,
					R.drawable.mydevice_wanju_n },
			{ "台灯", R.drawable.mydevice_dengpao, R.drawable.mydevice_dengpao_off,
					R.drawable.mydevice_dengpao_unwork, R.drawable.mydevice_dengpao_n },
			{ "电灯", R.drawable.mydevice_dengpao, R.drawable.mydevice_dengpao_off,
					R.drawable.mydevice_dengpao_unwork, R.drawable.mydevice_dengpao_n },
			{ "开关", R.drawable.mydevice_dengpao, R.drawable.mydevice_dengpao_off,
					R.drawable.mydevice_dengpao_unwork, R.drawable.mydevice_dengpao_n },
			{ "充电器", R.drawable.mydevice_chongdianqi, R.drawable.mydevice_chongdianqi_off,
					R.drawable.mydevice_chongdianqi_unwork, R.drawable.mydevice_chongdianqi_n },
			{ "洗衣机", R.drawable.mydevice_xiyiji, R.drawable.mydevice_xiyiji_off, R.drawable.mydevice_xiyiji_unwork,
					R.drawable.mydevice_xiyiji_n },
			{ "热水器", R.drawable.mydevice_reshuiqi, R.drawable.mydevice_reshuiqi_off,
					R.drawable.mydevice_reshuiqi_unwork, R.drawable.mydevice_reshuiqi_n },
			{ "饮水机", R.drawable.mydevice_yinshuiji, R.drawable.mydevice_yinshuiji_off,
					R.drawable.mydevice_yinshuiji_unwork, R.drawable.mydevice_yinshuiji_n },
			{ "冰箱", R.drawable.mydevice_dianbingxiang, R.drawable.mydevice_dianbingxiang_off,
					R.drawable.mydevice_dianbingxiang_unwork, R.drawable.mydevice_dianbingxiang_n },
			{ "加湿器", R.drawable.mydevice_jiashiqi, R.drawable.mydevice_jiashiqi_off,
					R.drawable.mydevice_jiashiqi_unwork, R.drawable.mydevice_jiashiqi_n },
			{ "插座", R.drawable.mydevice_chazuo, R.drawable.mydevice_chazuo_off, R.drawable.mydevice_chazuo_unwork,
					R.drawable.mydevice_chazuo_n } };

	/**
	 * The icon of a device of the given type in the given status: A004 on, A003 off, A002
	 * offline, anything else the plain icon. A type that names no known appliance gets the socket
	 * icon when its big type is known, and default_avatar otherwise, which callers read as "no
	 * device icon".
	 */
	public static int getDeviceIcon(Context context, String devStatus, String devType, String bigType) {
		int column = 4;
		if ("A004".equals(devStatus)) {
			column = 1;
		} else if ("A003".equals(devStatus)) {
			column = 2;
		} else if ("A002".equals(devStatus)) {
			column = 3;
		}
		if (devType != null) {
			for (Object[] row : ICONS) {
				if (devType.contains((String) row[0])) {
					return (Integer) row[column];
				}
			}
		}
		if (bigType != null && bigType.length() > 0) {
			// a known device of an unknown appliance is drawn as the socket that powers it
			return (Integer) ICONS[ICONS.length - 1][column];
		}
		return R.drawable.default_avatar;
	}

	/**
	 * The big type of a device type name: KGHW for infrared appliances, KGKJ for the air
	 * purifier, KG for switches. A name not in the type table is taken as an appliance on a
	 * plain switch socket (KG); null gives null.
	 */
	public static String getBigTypeByTypeName(String devType) {
		if (devType == null) {
			return null;
		}
		Map<String, String> typemap = Constants.gettypemap();
		String bigType = typemap.get(devType.trim());
		if (bigType != null) {
			return bigType;
		}
		for (Map.Entry<String, String> entry : typemap.entrySet()) {
			if (devType.contains(entry.getKey())) {
				return entry.getValue();
			}
		}
		return "KG";
	}
}
