/*
 * Pages a list of photos, creating a new ImageView for each page as it is instantiated. Picasso
 * loads the photo's url into that view. destroyItem cancels any pending load for the view before
 * removing it. The click callback is read at tap time, so it can be set after pages already exist.
 */
package com.brameria.smartaircondition.mime.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brameria.smartaircondition.mime.bean.CloudPhoto;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Pages the photos full screen, one ImageView each; a tap on a photo goes to the ClickCallBack.
 */
public class ImagePagerAdapter extends PagerAdapter {

	/** Hears a tap on the shown photo. */
	public interface ClickCallBack {
		void onImageClicked();
	}

	private final List<CloudPhoto> images;
	private final Context context;
	private ClickCallBack clickCallBack;

	public ImagePagerAdapter(List<CloudPhoto> images, Context context) {
		this.images = images;
		this.context = context;
	}

	public void setClickCallBack(ClickCallBack clickCallBack) {
		this.clickCallBack = clickCallBack;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The ImageView returned by instantiateItem is the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickCallBack != null) {
					clickCallBack.onImageClicked();
				}
			}
		});
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The view is added before the load starts, so it is already in the pager when Picasso
		// fills it.
		Picasso.with(context).load(images.get(position).url).into(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ImageView imageView = (ImageView) object;
		// Cancels the pending load so it cannot finish into a view that has left the pager.
		Picasso.with(context).cancelRequest(imageView);
		container.removeView(imageView);
	}
}
