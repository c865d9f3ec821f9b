/*
 * Shows timed commands in a ListView taken from the model_scence_fragment layout, with a stop-all
 * text shown only while the list has entries. setAdapter creates the adapter that getSelectSection
 * and cancleSucc both use, so it must run before either of them.
 */
package com.galdarix.uhome.ukong.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.chat.adapter.TimingOrderAdapter;
import com.galdarix.uhome.ukong.chat.bean.InstBean;
import com.galdarix.uhome.ukong.login.response.TimingOrderResponse;

import java.util.ArrayList;
import java.util.Collections;

    public class TimingOrderView extends LinearLayout {

    	private ListView mListView;
    	
    	private TextView tv_stopall;
    	
    	private TimingOrderAdapter mAdapter;
    	
    	public TimingOrderView(Context context, AttributeSet attrs) {
    		super(context, attrs);
    		initView();
    	}

    	private void initView() {
    		LayoutInflater.from(getContext()).inflate(R.layout.model_scence_fragment, this, true);
    		mListView = (ListView) findViewById(R.id.model2xml_lv);
    		tv_stopall = (TextView) findViewById(R.id.stopAll);
    	}
    	/**
    	 * A fresh adapter is built on every call. result.CMDList must be non-null because its size
    	 * is read first, and an empty list hides the stop-all text.
    	 */
    	public void setAdapter(TimingOrderResponse result , String devtype){
    		if(result.CMDList.size() > 0 ){
	        	tv_stopall.setVisibility(View.VISIBLE);
	        }else{
	        	 tv_stopall.setVisibility(View.GONE);
	        }
    		 mAdapter = new TimingOrderAdapter(getContext());
    	        mAdapter.setDataList(result.CMDList);
    	        mAdapter.setDevType(devtype);
    	        mListView.setAdapter(mAdapter);
    	}
    	
    	/**
    	 * Sorts the adapter's list in place with Collections.sort, so InstBean must be Comparable.
    	 * The same list object the adapter returned is handed back.
    	 */
    	public ArrayList<InstBean> getSelectSection(){
    		ArrayList<InstBean>  startAndEnd = mAdapter.getStartAndEnd();
    		Collections.sort(startAndEnd);
    		return startAndEnd;
    	}
    	/**
    	 * Empties the list by giving the adapter a null data list, refreshing it, and hiding the
    	 * stop-all text.
    	 */
    	public void cancleSucc(){
    		mAdapter.setDataList(null);
    		mAdapter.notifyDataSetChanged();
    		 tv_stopall.setVisibility(View.GONE);
    	}

}
