package com.brameria.smartaircondition.chat.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.bean.ChatEmoji;
import com.brameria.smartaircondition.chat.util.FaceConversionUtil;
import com.brameria.smartaircondition.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The input bar of a chat with its face panel. The layout holds the edit box (et_sendmessage),
 * the face button (ll_face), the panel (rl_facechoose, hidden at first) and in it the pager of
 * face pages (vp_contains). The face button opens and closes the panel; a face goes into the
 * edit box, the delete key takes the last character or face out of it.
 */
public class FaceRelativeLayout extends RelativeLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** What the chat screen does for the panel. */
	public interface OnFaceClickListener {
		/** the panel opens: the screen hides the soft keyboard */
		void HandlerClickListener();

		/** a face asks to be sent at once (device faces): its code and its words */
		void sendText(String text, String content);
	}

	private static final int FACE_SIZE_DP = 24;

	protected OnFaceClickListener mListener;
	private EditText et_sendmessage;
	private View faceView;
	private ViewPager vp_face;

	public FaceRelativeLayout(Context context) {
		super(context);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHandlerClickListener(OnFaceClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		faceView = findViewById(R.id.rl_facechoose);
		vp_face = (ViewPager) findViewById(R.id.vp_contains);
		findViewById(R.id.ll_face).setOnClickListener(this);
		et_sendmessage.setOnClickListener(this);
		initPages();
	}

	/** The faces this panel shows. */
	protected FaceConversionUtil getFaceUtil() {
		return FaceConversionUtil.getInstace();
	}

	/** The layout of one face on a page. */
	protected int getItemLayout() {
		return R.layout.item_face;
	}

	/** The number of faces in a row of a page. */
	protected int getColumns() {
		return 7;
	}

	private void initPages() {
		FaceConversionUtil util = getFaceUtil();
		util.getFileText(getContext());
		final List<View> pageViews = new ArrayList<View>();
		for (List<ChatEmoji> page : util.emojiLists) {
			GridView gridView = new GridView(getContext());
			gridView.setNumColumns(getColumns());
			gridView.setAdapter(new FaceAdapter(page));
			gridView.setOnItemClickListener(this);
			pageViews.add(gridView);
		}
		vp_face.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_face) {
			if (faceView.getVisibility() == View.VISIBLE) {
				faceView.setVisibility(View.GONE);
			} else {
				if (mListener != null) {
					mListener.HandlerClickListener();
				}
				faceView.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == R.id.et_sendmessage) {
			faceView.setVisibility(View.GONE);
		}
	}

	/** Closes the face panel; false when it was not open. */
	public boolean hideFaceView() {
		if (faceView != null && faceView.getVisibility() == View.VISIBLE) {
			faceView.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChatEmoji emoji = (ChatEmoji) parent.getAdapter().getItem(position);
		onFaceClicked(emoji);
	}

	/** Puts the face into the edit box, or for the delete key removes the last face or character. */
	protected void onFaceClicked(ChatEmoji emoji) {
		Editable text = et_sendmessage.getText();
		int end = et_sendmessage.getSelectionStart();
		if (end < 0) {
			end = text.length();
		}
		if (emoji.getCharacter().length() == 0) {
			if (end > 0) {
				int length = getFaceUtil().lastCodeLength(text.subSequence(0, end).toString());
				text.delete(end - (length > 0 ? length : 1), end);
			}
			return;
		}
		int size = DensityUtil.dip2px(getContext(), FACE_SIZE_DP);
		text.insert(end, getFaceUtil().addFace(getContext(), emoji, size));
	}

	/** The faces of one page. */
	private class FaceAdapter extends BaseAdapter {
		private final List<ChatEmoji> faces;

		FaceAdapter(List<ChatEmoji> faces) {
			this.faces = faces;
		}

		@Override
		public int getCount() {
			return faces.size();
		}

		@Override
		public Object getItem(int position) {
			return faces.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(getItemLayout(), parent, false);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.item_iv_face);
			iv.setImageResource(faces.get(position).getId());
			return convertView;
		}
	}
}
