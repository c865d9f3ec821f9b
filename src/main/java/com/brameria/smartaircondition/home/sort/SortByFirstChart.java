package com.brameria.smartaircondition.home.sort;

import com.brameria.smartaircondition.home.sort.bean.BaseModel;
import com.brameria.smartaircondition.mainc_communicationlist.been.AddDeviceinfraTypeBeen;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Sorts names by their first letter: a Latin letter counts as itself, a Chinese character by the
 * first letter of its pinyin, anything else as "#". The letter is stored as the item's sortChar;
 * the list is ordered A to Z with "#" last, and by name within a letter.
 */
public class SortByFirstChart {

	public static final String OTHER = "#";

	/** The first character of each pinyin initial in the Chinese collation order. */
	private static final String BOUNDARIES = "阿芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
	private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	private final Collator collator = Collator.getInstance(Locale.CHINA);

	/** The letter a name sorts under: "A" to "Z" or "#". */
	public String getSortChar(String name) {
		if (name == null || name.trim().length() == 0) {
			return OTHER;
		}
		char c = name.trim().charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(Character.toUpperCase(c));
		}
		if (c >= 0x4e00 && c <= 0x9fa5) {
			String ch = String.valueOf(c);
			for (int i = BOUNDARIES.length() - 1; i >= 0; i--) {
				if (collator.compare(ch, BOUNDARIES.substring(i, i + 1)) >= 0) {
					return INITIALS.substring(i, i + 1);
				}
			}
		}
		return OTHER;
	}

	private int compare(String sortChar1, String name1, String sortChar2, String name2) {
		boolean other1 = OTHER.equals(sortChar1);
		boolean other2 = OTHER.equals(sortChar2);
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		int result = sortChar1.compareTo(sortChar2);
		if (result != 0) {
			return result;
		}
		return collator.compare(name1 == null ? "" : name1, name2 == null ? "" : name2);
	}

	/** Sets each model's sortChar from its name and returns the models sorted. */
	public <T extends BaseModel> List<T> sort(List<T> list) {
		List<T> sorted = new ArrayList<T>();
		if (list == null) {
			return sorted;
		}
		for (T model : list) {
			model.sortChar = getSortChar(model.name);
			sorted.add(model);
		}
		Collections.sort(sorted, new Comparator<T>() {
			@Override
			public int compare(T lhs, T rhs) {
				return SortByFirstChart.this.compare(lhs.sortChar, lhs.name, rhs.sortChar, rhs.name);
			}
		});
		return sorted;
	}

	/**
	 * Sorts infrared types by name.
	 * 
	 * @param keepSortChar true to sort by the sortChar each item already has; false to set it from
	 *            the name first
	 */
	public List<AddDeviceinfraTypeBeen> sort(List<AddDeviceinfraTypeBeen> list, boolean keepSortChar) {
		List<AddDeviceinfraTypeBeen> sorted = new ArrayList<AddDeviceinfraTypeBeen>();
		if (list == null) {
			return sorted;
		}
		for (AddDeviceinfraTypeBeen been : list) {
			if (!keepSortChar || been.getSortChar() == null) {
				been.setSortChar(getSortChar(been.getInfratype_name()));
			}
			sorted.add(been);
		}
		Collections.sort(sorted, new Comparator<AddDeviceinfraTypeBeen>() {
			@Override
			public int compare(AddDeviceinfraTypeBeen lhs, AddDeviceinfraTypeBeen rhs) {
				return SortByFirstChart.this.compare(lhs.getSortChar(), lhs.getInfratype_name(), rhs.getSortChar(),
						rhs.getInfratype_name());
			}
		});
		return sorted;
	}
}
