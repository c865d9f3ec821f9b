/*
 * Shows a user's head image, taken at once from the memory cache when it is there, else loaded in
 * the background by BitmapLoader2 while the default resource is shown. currentUser holds the user
 * last asked for, so a late answer for an earlier user is dropped. Round corners come from
 * clipping the canvas in onDraw.
 */
package com.brameria.smartaircondition.framework.cacheimage2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.util.StringUtil;

import org.jivesoftware.smack.XMPPConnection;

/**
 * ImageView that shows a user's head image (see BitmapLoader2), with the default picture until
 * it is loaded and when the user has none. Attributes roundWidth2/roundHeight2 give the corner
 * radii used when isShowRoundCorner2 is set or a load asks for round corners.
 */
public class NetWorkImageView2 extends ImageView {

	private float roundWidth;
	private float roundHeight;
	private boolean isShowRoundCorner;
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	// 正在显示的用户，防止复用的视图显示旧的加载结果
	private String currentUser;

	public NetWorkImageView2(Context context) {
		this(context, null);
	}

	public NetWorkImageView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NetWorkImageView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		// The default radius is 5dp (10 px at density 2), which the XML attributes can override.
		roundWidth = 5 * density;
		roundHeight = 5 * density;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NetWorkImageView2);
			roundWidth = a.getDimension(R.styleable.NetWorkImageView2_roundWidth2, roundWidth);
			roundHeight = a.getDimension(R.styleable.NetWorkImageView2_roundHeight2, roundHeight);
			isShowRoundCorner = a.getBoolean(R.styleable.NetWorkImageView2_isShowRoundCorner2, false);
			a.recycle();
		}
	}

	public void loadBitmap(XMPPConnection connection, String user, int defaultResId) {
		loadBitmap(connection, user, defaultResId, isShowRoundCorner);
	}

	/**
	 * @param showRoundCorner 是否显示圆角
	 */
	public void loadBitmap(XMPPConnection connection, final String user, final int defaultResId,
			boolean showRoundCorner) {
		// The flag stays set, so onDraw and later calls to the three-argument loadBitmap use it.
		isShowRoundCorner = showRoundCorner;
		// This is set before any early return, so a pending answer for the previous user is
		// ignored even when this user is empty or cached.
		currentUser = user;
		if (StringUtil.isNullOrEmpty(user)) {
			setImageResource(defaultResId);
			return;
		}
		BitmapLoader2 loader = BitmapLoader2.getInstance(getContext());
		Bitmap cached = loader.getMemoryBitmap(user);
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		setImageResource(defaultResId);
		loader.loadBitmap(connection, user, new BitmapLoader2.OnBitmapLoadListener() {
			@Override
			public void onBitmapLoad(String loadedUser, Bitmap bitmap) {
				// A null bitmap keeps the default picture, and a different currentUser means the
				// view has since been given another user.
				if (bitmap != null && loadedUser.equals(currentUser)) {
					setImageBitmap(bitmap);
				}
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isShowRoundCorner) {
			// The rect and path are rebuilt on every draw because the view's size can change, and
			// the fields are reused so that drawing allocates nothing.
			rect.set(0, 0, getWidth(), getHeight());
			clipPath.reset();
			clipPath.addRoundRect(rect, roundWidth, roundHeight, Path.Direction.CW);
			// The clip must come before super.onDraw so the image is drawn inside it.
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
	}
}
