/*
 * Inflates a list layout with loading and error panels and switches which one shows: showLoading
 * and showError hide the list's empty view and reveal one panel, while showContent hides both. A
 * click on the reload control calls getmodeCmd on the activity given to registReloadListener.
 */
package com.brameria.smartaircondition.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.activity2.ModelActivity;

public class ScenceView extends LinearLayout implements View.OnClickListener{

    private ListView mListView;
	private View loadingView;
	private View errorView;
	/**
	 * Set by registReloadListener and null until then.
	 */
	private ModelActivity modelActivity;

	public ScenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.model_scence_fragment, this, true);
		loadingView = findViewById(R.id.progressbar);
		errorView = findViewById(R.id.error_view);
		findViewById(R.id.iv_reload).setOnClickListener(this);
    }

    public void showLoading(){
    	hideEmptyView();
		loadingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
    }

	public void showError(){
		hideEmptyView();
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Leaves the list's empty view as it currently is.
	 */
	public void showContent(){
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
	}

	public void hideEmptyView() {
		View emptyView = getListView().getEmptyView();
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks do nothing until an activity is registered.
		if (this.modelActivity != null) {
			modelActivity.getmodeCmd();
		}
	}

	public ListView getListView() {
		// Found on first use and cached for later calls.
		if (mListView == null) {
			mListView = (ListView) this.findViewById(R.id.model2xml_lv);
		}
		return mListView;
	}

	public void registReloadListener(ModelActivity activity) {
		this.modelActivity = activity;
	}
}
