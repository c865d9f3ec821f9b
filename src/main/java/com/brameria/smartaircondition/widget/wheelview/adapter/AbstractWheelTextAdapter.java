package com.brameria.smartaircondition.widget.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter whose items are texts, optionally with a drawable. Each item is inflated from the
 * given layout (a plain TextView when none is given) and its text goes into the TextView with
 * itemTextResource, or into the root when that is 0.
 */
public abstract class AbstractWheelTextAdapter {

	/** No layout: items are plain TextViews. */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	public static final int DEFAULT_TEXT_SIZE = 24;
	public static final int DEFAULT_TEXT_COLOR = 0xFF585858;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;
	private List<DataSetObserver> observers;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource) {
		this(context, itemResource, 0);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;
		inflater = LayoutInflater.from(context);
	}

	/** Number of items on the wheel. */
	public abstract int getItemsCount();

	/** Text of the item at index. */
	protected abstract CharSequence getItemText(int index);

	/** Drawable resource shown left of the item text, or -1 for none. */
	protected int getItemDrawable(int index) {
		return -1;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/** Text size in sp for plain TextView items. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/** The view of the item at index, reusing convertView when given. */
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = getView(itemResourceId, parent);
		}
		TextView textView = getTextView(convertView, itemTextResourceId);
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text == null ? "" : text);
			int drawable = getItemDrawable(index);
			Drawable left = drawable == -1 ? null : context.getResources().getDrawable(drawable);
			textView.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				configureTextView(textView);
			}
		}
		return convertView;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(textSize);
		view.setLines(1);
	}

	private TextView getTextView(View view, int textResource) {
		if (textResource == 0 && view instanceof TextView) {
			return (TextView) view;
		} else if (textResource != 0) {
			return (TextView) view.findViewById(textResource);
		}
		return null;
	}

	private View getView(int resource, ViewGroup parent) {
		if (resource == TEXT_VIEW_ITEM_RESOURCE) {
			return new TextView(context);
		}
		return inflater.inflate(resource, parent, false);
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		if (observers == null) {
			observers = new ArrayList<DataSetObserver>();
		}
		observers.add(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observers != null) {
			observers.remove(observer);
		}
	}

	/** Tells the wheels showing this adapter that its items changed. */
	protected void notifyDataChangedEvent() {
		if (observers != null) {
			for (DataSetObserver observer : observers) {
				observer.onChanged();
			}
		}
	}
}
