/*
 * loadBitmap checks the memory cache on the calling thread. On a miss it reads the file cache on a
 * shared background pool, downloading on a miss there too, and fills both caches. It then posts
 * the result back to the main thread. currentUrl, set on every call, lets the view drop a result
 * that arrives after it was asked for another URL. onDraw clips to a rounded rectangle before the
 * normal drawing.
 */
package com.brameria.smartaircondition.framework.cacheimage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.cacheimage2.BitmapFileCache2;
import com.brameria.smartaircondition.framework.cacheimage2.BitmapMemoryCache2;
import com.brameria.smartaircondition.util.StringUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ImageView that shows the image at a URL, through the memory and file caches, with the default
 * picture until it is loaded and when the URL is empty or fails. Attributes roundWidth and
 * roundHeight give the corner radii used when isShowRoundCorner is set or a load asks for
 * round corners.
 */
public class NetWorkImageView extends ImageView {

	/**
	 * Static, so all instances share two threads: at most two loads run at once and the rest wait
	 * in the queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);
	/**
	 * Results are posted to the main looper because setImageBitmap must run on the UI thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private float roundWidth;
	private float roundHeight;
	private boolean isShowRoundCorner;
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private String currentUrl;

	public NetWorkImageView(Context context) {
		this(context, null);
	}

	public NetWorkImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NetWorkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The default radii are 5 dp in pixels; at density 2 both become 10 px, unless the
		// attributes give others.
		float density = context.getResources().getDisplayMetrics().density;
		roundWidth = 5 * density;
		roundHeight = 5 * density;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NetWorkImageView);
			roundWidth = a.getDimension(R.styleable.NetWorkImageView_roundWidth, roundWidth);
			roundHeight = a.getDimension(R.styleable.NetWorkImageView_roundHeight, roundHeight);
			// Each loadBitmap call overwrites this with its own argument.
			isShowRoundCorner = a.getBoolean(R.styleable.NetWorkImageView_isShowRoundCorner, false);
			a.recycle();
		}
	}

	/**
	 * @param showRoundCorner 是否显示圆角
	 */
	public void loadBitmap(final String url, int defaultResId, boolean showRoundCorner) {
		isShowRoundCorner = showRoundCorner;
		// Set before the empty-URL check as well, so a load still pending for an earlier URL is
		// discarded.
		currentUrl = url;
		if (StringUtil.isNullOrEmpty(url)) {
			setImageResource(defaultResId);
			return;
		}
		Bitmap cached = BitmapMemoryCache2.getBitmap(url);
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		// The default picture shows while loading, so a previous image does not stay in place
		// meanwhile.
		setImageResource(defaultResId);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = BitmapFileCache2.getBitmap(url);
				if (bitmap == null) {
					bitmap = Util.downloadBitmap(url);
					// A downloaded image goes to the file cache, so later loads skip the network.
					BitmapFileCache2.putBitmap(url, bitmap);
				}
				BitmapMemoryCache2.putBitmap(url, bitmap);
				final Bitmap result = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null result leaves the default picture; a different currentUrl means
						// the view now wants another image.
						if (result != null && url.equals(currentUrl)) {
							setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw from the current size, and the clip must come before
		// super.onDraw so the image is drawn inside it.
		if (isShowRoundCorner) {
			rect.set(0, 0, getWidth(), getHeight());
			clipPath.reset();
			clipPath.addRoundRect(rect, roundWidth, roundHeight, Path.Direction.CW);
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
	}
}
