/*
 * Base for media grid adapters. It holds a list of ImageItem entries, a context, an edit-mode flag
 * and one shake animation built at construction, while subclasses supply the BaseAdapter view
 * methods. Data is merged in through setDataList, removed by path through deletPic and read back
 * as a list of paths.
 */
package com.brameria.smartaircondition.login.adapter;

import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;

import com.brameria.smartaircondition.picpick.util.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有媒体库适配器的 基类adapter
 * 
 */
public abstract class MediaBaseAdapter extends BaseAdapter {

	// image抖动的动画
	protected Animation animation;
	protected Context mContext;
	/**
	 * Null until the first setDataList call; getSlectedArray returns null in that state.
	 */
	protected List<ImageItem> dataList;

	public boolean isEditMode() {
		return isEditMode;
	}

	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}

	/**
	 * Only stored and exposed through the accessors above; nothing in this class reads it.
	 */
	private boolean isEditMode; // 是否是编辑模式

	public MediaBaseAdapter(Context context) {
		mContext = context;
		animation = createFastRotateAnimation();
	}

	/**
	 * Collects the imagePath of every item in list order, not only selected ones; e.g. items with
	 * paths a.jpg and b.jpg give [a.jpg, b.jpg].
	 */
	public ArrayList<String> getSlectedArray() {
		if (dataList != null) {
			ArrayList<String> arr = new ArrayList<String>();
			for (ImageItem item : dataList) {
				arr.add(item.imagePath);
			}
			return arr;
		}
		return null;
	}

	/**
	 * 根据获取到的选中图片并删除本tab列表
	 * 
	 * @param selectedImageArray
	 */
	public void deletPic(ArrayList<String> selectedImageArray) {
		// Null or empty input returns at once, without refreshing the view.
		if (selectedImageArray == null || selectedImageArray.size() == 0)
			return;
		for (int i = 0; i < selectedImageArray.size(); i++) {
			// A fresh item carrying only the path is the key for List.remove, which drops the
			// first element equal to it, so whether anything matches rests on ImageItem's equals.
			ImageItem imageItem = new ImageItem();
			imageItem.imagePath = selectedImageArray.get(i);
			dataList.remove(imageItem);
		}
		this.notifyDataSetChanged();
	}
	public void setDataList(List<ImageItem> dataList) {
		// The first call adopts the caller's list object itself, so later changes through either
		// reference are shared. Later calls append only items not already contained, including
		// duplicates inside the incoming list, and no notifyDataSetChanged is issued here.
		if(this.dataList==null){
			this.dataList = dataList;
		}else{
			for (int i = 0; i < dataList.size(); i++) {
				if (!this.dataList.contains(dataList.get(i))) {
					this.dataList.add(dataList.get(i));
				}
			}
		}

	}
	 

	/**
	 * 编辑模式抖动动画
	 */
	protected Animation createFastRotateAnimation() {
		// Swings between -2 and 2 degrees about the view's centre, 60 ms per sweep, reversing
		// forever.
		RotateAnimation rotate = new RotateAnimation(-2, 2,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setRepeatMode(Animation.REVERSE);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setDuration(60);
		rotate.setInterpolator(new AccelerateDecelerateInterpolator());
		return rotate;
	}
}
