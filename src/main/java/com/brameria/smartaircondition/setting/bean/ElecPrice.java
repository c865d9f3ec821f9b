package com.brameria.smartaircondition.setting.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The electricity prices the server suggests for one city: its tariff steps.
 */
public class ElecPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	public String city;
	public List<SubElecPrice> distribute;

	/**
	 * One tariff step: its order and its price in cents per kWh (as text, e.g. "52" for 0.52).
	 * Steps sort by order.
	 */
	public static class SubElecPrice implements Serializable, Comparable<SubElecPrice> {

		private static final long serialVersionUID = 1L;

		public int order;
		public String price;

		@Override
		public int compareTo(SubElecPrice another) {
			return order < another.order ? -1 : (order == another.order ? 0 : 1);
		}

		@Override
		public String toString() {
			return "SubElecPrice [order=" + order + ", price=" + price + "]";
		}
	}

	@Override
	public String toString() {
		return "ElecPrice [city=" + city + ", distribute=" + distribute + "]";
	}
}
