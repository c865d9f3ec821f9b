/*
 * Builds a list of electricity-price rows, one per city, and lets the user edit a city's price on
 * a separate screen. setData must run first. It stores the activity, the price map and either the
 * ElecPrice list or the plain city list, then inflates one row per entry. Each row's price text
 * carries its list index as a tag, so onClick can find the same entry, start ElecPriceSetting for
 * a result and remember the tapped text. The host activity then passes the new value back through
 * setTextShow.
 */
package com.brameria.smartaircondition.setting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.setting.activity.ElecPriceSetting;
import com.brameria.smartaircondition.setting.bean.ElecPrice;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.StringUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/**
 * 电价设置view
 * 
 */
public class ViewElecPrice
 extends LinearLayout implements View.OnClickListener{
	private Activity context;
	private List<ElecPrice> powerPrice;
	private List<Object> cities;
public ViewElecPrice(Context context, AttributeSet attrs) {
	super(context, attrs);
}



@Override
protected void onFinishInflate() {
	super.onFinishInflate();
}
private HashMap<String, String> elecPriceMap;

/**
 * 设置数据
 * @param context
 * @param cities
 * @param powerPrice
 * @param elecPriceMap 
 */
public void setData(Activity context, List<Object> cities, List<ElecPrice> powerPrice, HashMap<String, String> elecPriceMap) {
	// The map is assigned before any row is added because both addItemView overloads read it for
	// every row.
	this.context = context;
	this.powerPrice = powerPrice;
	this.elecPriceMap = elecPriceMap;
	this.cities = cities; 
	// A non-null ElecPrice list takes priority; cities is read only when it is null, and then each
	// element is cast to String.
	if (powerPrice != null) {
		int size = this.powerPrice.size();
		for (int i = 0; i < size; i++) {
			ElecPrice elecPrice = powerPrice.get(i);
			addItemView(elecPrice,i);
		}
	} else {
		for (int i = 0; i < cities.size(); i++) { 
			String city = (String)cities.get(i);
			addItemView(city,i);
		}
	}
}

	public List<ElecPrice> getData() {
		return powerPrice;
	}

private DecimalFormat mDecimalFormat = new DecimalFormat("#0.00");
/**
 * 添加子item的view
 * @param elecPrice
 * @param i
 */
public void addItemView(ElecPrice elecPrice,int i) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.item_view_elec_price, this, false);
		TextView tv_left = (TextView) view.findViewById(R.id.tv_left);
		tv_left.setText(elecPrice.city);
		TextView tv_right = (TextView) view.findViewById(R.id.tv_right);
		String price = elecPriceMap.get(elecPrice.city);
		// A null or empty price leaves the cell blank; otherwise the stored text is parsed and
		// shown with two decimals, e.g. "0.5" becomes "0.50元".
		if(StringUtil.isNullOrEmpty(elecPriceMap.get(elecPrice.city))){
			price = "";
		}else{
			price = mDecimalFormat.format(Float.parseFloat(price))+"元";
		}
		
		tv_right.setText(price);
		tv_right.setOnClickListener(this);
		// The tag is the position in whichever list setData used, and onClick indexes that same
		// list with it.
		tv_right.setTag(i);
		addView(view);
}
/**
 * 添加子item的view
 * @param city
 * @param i
 */
public void addItemView(String city,int i) {
	View view = LayoutInflater.from(getContext()).inflate(R.layout.item_view_elec_price, this, false);
	TextView tv_left = (TextView) view.findViewById(R.id.tv_left);
	tv_left.setText(city);
	TextView tv_right = (TextView) view.findViewById(R.id.tv_right);
	// Unlike the other overload, this one does not reformat the value: "0.5" shows as "0.5元". A
	// missing entry, which would read "null元", is blanked by the check below.
	String price = elecPriceMap.get(city)+"元";
	if(StringUtil.isNullOrEmpty(elecPriceMap.get(city))){
		price = "";
	}
	tv_right.setText(price);
	tv_right.setOnClickListener(this);
	tv_right.setTag(i);
	addView(view);
}



private TextView currentTextView;
@Override
public void onClick(View v) {
	// Remembered so setTextShow can update this row after the settings screen returns.
	currentTextView = (TextView) v;
	int position = (Integer) v.getTag();
	LogUtil.log("position : "+position);
	Intent intent = new Intent(context, ElecPriceSetting.class);
	if(powerPrice != null){
		intent.putExtra("prices", (Serializable)powerPrice.get(position).distribute);
		intent.putExtra("city", powerPrice.get(position).city);
	}else{
		intent.putExtra("city", (String)cities.get(position));
	}
	
	// 8451 is the request code that the host activity's result handling must match.
	context.startActivityForResult(intent, 8451); 
}
/**
 * 页面显示
 * @param integerExtra
 */
public void setTextShow(String integerExtra) {
	// Writes to the row clicked last; before any click currentTextView is still null.
	currentTextView.setText(integerExtra+"元");
}
}
