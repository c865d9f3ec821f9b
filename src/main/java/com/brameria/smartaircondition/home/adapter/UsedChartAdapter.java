package com.brameria.smartaircondition.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brameria.smartaircondition.home.chart.BarChartItem;
import com.brameria.smartaircondition.home.chart.ChartItem;
import com.brameria.smartaircondition.home.chart.LineChartItem;
import com.brameria.smartaircondition.home.chart.MultiLineChartItem;
import com.brameria.smartaircondition.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * List of chart rows: at most one MultiLineChartItem (the sum of all devices) first, then one
 * line or bar chart per device. The rows show power, or money when a price is set: one price for
 * every device, or each device's city price from a map, falling back to "默认电价" and then to the
 * price given at construction. Rows added later take the current setting.
 */
public class UsedChartAdapter extends BaseAdapter {

	private static final String DEFAULT_PRICE_KEY = "默认电价";

	private final Context context;
	private final List<ChartItem> items = new ArrayList<ChartItem>();
	private final float defaultPrice;
	/** Whether device rows show money. */
	private boolean showMoney = false;
	/** One price for all rows, used when priceMap is null. */
	private float price;
	/** Price per city; null when one price is used. */
	private HashMap<String, String> priceMap;

	/**
	 * @param price price per kWh used for the sum row, and for devices without a price of their
	 *            own; unparsable text counts as 0
	 */
	public UsedChartAdapter(Context context, String price) {
		this.context = context;
		this.defaultPrice = parse(price, 0f);
		this.price = defaultPrice;
	}

	private static float parse(String value, float fallback) {
		if (StringUtil.isNullOrEmpty(value)) {
			return fallback;
		}
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** The device rows show power. */
	public void setPriceMap() {
		showMoney = false;
		priceMap = null;
		price = defaultPrice;
		applyPrices();
	}

	/** The device rows show money at one price. */
	public void setPriceMap(String price) {
		showMoney = true;
		priceMap = null;
		this.price = parse(price, defaultPrice);
		applyPrices();
	}

	/** The device rows show money at their city's price. */
	public void setPriceMap(HashMap<String, String> priceMap) {
		showMoney = true;
		this.priceMap = priceMap;
		applyPrices();
	}

	/** The prediction rows show power. */
	public void setPredictPriceMap() {
		setPriceMap();
	}

	/** The prediction rows show money at one price. */
	public void setPredictPriceMap(String price) {
		setPriceMap(price);
	}

	/** The prediction rows show money at their city's price. */
	public void setPredictPriceMap(HashMap<String, String> priceMap) {
		setPriceMap(priceMap);
	}

	/** The price of a device in city under the current setting. */
	private float priceFor(String city) {
		if (priceMap == null) {
			return price;
		}
		String value = null;
		if (!StringUtil.isNullOrEmpty(city)) {
			value = priceMap.get(city);
		}
		if (StringUtil.isNullOrEmpty(value)) {
			value = priceMap.get(DEFAULT_PRICE_KEY);
		}
		return parse(value, defaultPrice);
	}

	private void apply(ChartItem item) {
		if (item instanceof LineChartItem) {
			LineChartItem line = (LineChartItem) item;
			// Power is drawn at factor 1.
			line.showMoney(showMoney ? priceFor(line.getCity()) : 1f);
			line.setShowMoney(showMoney);
		} else if (item instanceof BarChartItem) {
			BarChartItem bar = (BarChartItem) item;
			bar.showMoney(showMoney ? priceFor(bar.getCity()) : 1f);
			bar.setShowMoney(showMoney);
		} else if (item instanceof MultiLineChartItem) {
			// The sum row always shows its price: the one set, the map's default price, or the
			// price given at construction; a null list only sets it.
			((MultiLineChartItem) item).addData(null, showMoney ? priceFor(null) : defaultPrice);
		}
	}

	private void applyPrices() {
		for (ChartItem item : items) {
			apply(item);
		}
		notifyDataSetChanged();
	}

	/** Puts the sum row first; a second one replaces the first. */
	public void addMultiItem(MultiLineChartItem item) {
		if (!items.isEmpty() && items.get(0) instanceof MultiLineChartItem) {
			items.remove(0);
		}
		apply(item);
		items.add(0, item);
		notifyDataSetChanged();
	}

	/** The sum row, or null when there is none. */
	public MultiLineChartItem getMultiItem() {
		if (!items.isEmpty() && items.get(0) instanceof MultiLineChartItem) {
			return (MultiLineChartItem) items.get(0);
		}
		return null;
	}

	/** Adds a device row, replacing the row of the same device. */
	public void addItem(ChartItem item) {
		apply(item);
		int index = items.indexOf(item);
		if (index >= 0) {
			items.set(index, item);
		} else {
			items.add(item);
		}
		notifyDataSetChanged();
	}

	public void clearAll() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).getItemType();
	}

	@Override
	public int getViewTypeCount() {
		// Bar 0, line 1, sum 2.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return items.get(position).getView(position, convertView, context);
	}
}
