/*
 * Lists the picture folders once, when the adapter is built. loadBuckets queries the media store
 * for every picture, newest modified first, and groups the rows by bucket name in first-seen
 * order. Each bucket gets an image list and a count. Because the rows are newest first, each
 * bucket's first image is its newest picture, and buckets are ordered by their newest picture.
 * getView reuses rows through a ViewHolder and shows that first image, the folder name and the
 * count. The bucket list never changes after construction.
 */
package com.brameria.smartaircondition.mime.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.picpick.util.ImageBucket;
import com.brameria.smartaircondition.picpick.util.ImageItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The picture folders on the phone (layout item_image_bucket): the newest picture of each, its
 * name and how many pictures it holds, newest folder first.
 */
public class MimeAlbumAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private final List<ImageBucket> buckets;

	public MimeAlbumAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The query runs on the calling thread during construction.
		buckets = loadBuckets(context);
	}

	/** Groups the phone's pictures by folder, newest first. */
	private static List<ImageBucket> loadBuckets(Context context) {
		// Insertion order is kept. For example, the rows Camera, Screenshots, Camera give Camera
		// (2) and then Screenshots (1).
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
					null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
			// A null cursor ends the loop at once, giving an empty list.
			while (cursor != null && cursor.moveToNext()) {
				// Indices 0 to 3 follow the order of the columns array.
				String bucketName = cursor.getString(3);
				ImageBucket bucket = map.get(bucketName);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = bucketName;
					bucket.imageList = new ArrayList<ImageItem>();
					map.put(bucketName, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				item.fileName = cursor.getString(2);
				bucket.imageList.add(item);
				// count grows with every image added, so it equals the size of imageList.
				bucket.count++;
			}
		} catch (RuntimeException e) {
			// No media store, or no permission to read it: an empty album.
			e.printStackTrace();
		} finally {
			// Closes the cursor whether or not the query failed.
			if (cursor != null) {
				cursor.close();
			}
		}
		return new ArrayList<ImageBucket>(map.values());
	}

	@Override
	public int getCount() {
		return buckets.size();
	}

	@Override
	public Object getItem(int position) {
		return buckets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_image_bucket, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageBucket bucket = buckets.get(position);
		holder.name.setText(bucket.bucketName);
		holder.count.setText(String.valueOf(bucket.count));
		// The first image is the bucket's newest. A recycled row whose bucket has no usable path
		// is cleared, so the previous bucket's picture does not stay on screen.
		if (!bucket.imageList.isEmpty() && bucket.imageList.get(0).imagePath != null) {
			Picasso.with(context).load(new File(bucket.imageList.get(0).imagePath)).fit().centerCrop().into(holder.image);
		} else {
			holder.image.setImageDrawable(null);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		TextView name;
		TextView count;
	}
}
