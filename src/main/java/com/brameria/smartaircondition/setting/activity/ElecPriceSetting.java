/*
 * Lets the user choose an electricity price for one city, either from the list in the "prices"
 * extra or by typing it into a dialog. Either way, saveToLocal writes the choice into the stored
 * city-to-price map, and saveResult returns it to the caller and finishes the screen. List prices
 * are held in hundredths and divided by 100 for display and saving. A typed price is taken as it
 * is, in the unit that is displayed.
 */
package com.brameria.smartaircondition.setting.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.setting.bean.ElecPrice.SubElecPrice;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.widget.CustomDialog;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElecPriceSetting extends BaseActivity
{
	@Bind(R.id.listview)
	ListView mListView;
	@Bind(R.id.tv_common_back)
	LinearLayout tv_common_back;
	@Bind(R.id.tv_setting)
	TextView tv_setting;

	private String city;
	/**
	 * Sorted once on arrival, in the order SubElecPrice's compareTo gives; the adapter reads it by
	 * position.
	 */
	private List<SubElecPrice> distribute;

	private PriceAdapter priceAdapter;

	private CustomDialog customDialog;
	private EditText et_price;
	private DecimalFormat mDecimalFormat;

	@Override
	public void setContentLayout()
	{
		setContentView(R.layout.activity_elec_price_setting);
		ButterKnife.bind(this);
		// Two decimals with at least one leading digit; for example 0.5 becomes "0.50".
		mDecimalFormat = new DecimalFormat("#0.00");
	}

	@Override
	public void dealLogicBeforeInitView()
	{
		distribute = (List<SubElecPrice>) getIntent().getSerializableExtra("prices");
		if (distribute != null) {
			Collections.sort(distribute);
		}

		city = getIntent().getStringExtra("city");
	}

	@Override
	public void initView()
	{
		setTitle("设置电价");
	}

	@Override
	public void dealLogicAfterInitView()
	{
		tv_common_back.setOnClickListener(this);

		priceAdapter = new PriceAdapter();
		mListView.setAdapter(priceAdapter);

		tv_setting.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				SubElecPrice mSubElecPrice = (SubElecPrice) priceAdapter.getItem(position);

				// A stored "50" becomes 0.5f; the map gets the float's own text "0.5", while the
				// caller gets "0.50".
				float price = Float.parseFloat(mSubElecPrice.price) / 100;
				saveToLocal(price + "");
				saveResult(mDecimalFormat.format(price));
			}
		});
	}

	@Override
	public void onClickEvent(View v)
	{
		switch (v.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.tv_setting:
			showDialog();
			break;
		case R.id.tv_yes:
			String price = et_price.getText().toString();
			// Empty or non-numeric text throws here. "1." parses as 1.0, which is why it gets the
			// extra check. On failure, break leaves the dialog open for correction.
			try {
				Float.parseFloat(price);
				// 处理解析未失败却有小数点在后面
				if(price.endsWith("."))
					throw new IllegalArgumentException();
			} catch (Exception e) {
				showToastHandle("输入数据格式有误");
				break;
			}
			// Saved and returned exactly as typed, so "0.6" and "0.60" both pass through
			// unchanged.
			saveToLocal(price);
			saveResult(price);
			break;
		case R.id.tv_false:
			if (customDialog != null) {
				customDialog.dismiss();
			}
			break;
		}
	}

	class PriceAdapter extends BaseAdapter
	{
		private DecimalFormat format = new DecimalFormat("#0.00");

		@Override
		public int getCount()
		{
			// A missing list shows as empty; getItem and getView are only asked for positions
			// below this count.
			return distribute == null ? 0 : distribute.size();
		}

		@Override
		public Object getItem(int position)
		{
			return distribute.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(softApplication).inflate(R.layout.item_elec_price, parent, false);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_left);
				holder.tv_num = (TextView) convertView.findViewById(R.id.tv_right);
				holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SubElecPrice subElecPrice = distribute.get(position);
			float price = Float.parseFloat(subElecPrice.price) / 100;
			holder.tv_name.setText(format.format(price));
			holder.tv_num.setText(subElecPrice.order + "");
			
			// Clears any drawables, so a recycled row shows only the number.
			holder.tv_num.setCompoundDrawables(null, null, null, null);

			return convertView;
		}

		class ViewHolder
		{
			public TextView tv_name;
			public TextView tv_num;
			public CheckBox cb_select;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Dismisses a dialog that is still showing as the activity goes away.
		if(customDialog != null){
			customDialog.dismiss();
			customDialog = null;
		}
	}

	private void showDialog()
	{
		// Built once and reused, so et_price keeps its last text between openings.
		if (customDialog == null) {
			customDialog = new CustomDialog(this, R.layout.dialog_elec_price, R.style.dialog);
			et_price = (EditText) customDialog.findViewById(R.id.et_price);
			customDialog.findViewById(R.id.tv_yes).setOnClickListener(this);
			customDialog.findViewById(R.id.tv_false).setOnClickListener(this);
		}
		customDialog.show();
	}

	private void saveResult(String price)
	{
		// Reuses the launching intent, so the result also carries the incoming extras such as
		// "prices".
		Intent data = getIntent();
		data.putExtra("price", price);
		data.putExtra("city", city);
		setResult(RESULT_OK, data);

		finish();
	}

	private void saveToLocal(String price)
	{
		// 本地保存一份城市和对应的代表价格
		JSONObject jsonObject = new JSONObject();
		// Copies every stored city first and then sets this city's entry, so the map keeps one
		// price per city and a new choice replaces the old one.
		HashMap<String, String> map = CommonUtil.getPrice(softApplication);
		for (Map.Entry<String, String> entry : map.entrySet()) {
			jsonObject.put(entry.getKey(), entry.getValue());
		}
		jsonObject.put(city, price);
		sharedp.savePriceInfo(jsonObject.toJSONString());
	}
}
