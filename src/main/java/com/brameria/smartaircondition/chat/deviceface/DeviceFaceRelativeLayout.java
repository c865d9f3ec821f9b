package com.brameria.smartaircondition.chat.deviceface;

import android.content.Context;
import android.util.AttributeSet;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.bean.ChatEmoji;
import com.brameria.smartaircondition.chat.util.FaceConversionUtil;
import com.brameria.smartaircondition.chat.view.FaceRelativeLayout;

/**
 * The input bar of a device chat: its panel shows the device faces, and a tapped face is sent to
 * the device at once through the listener's sendText (its code, its words).
 */
public class DeviceFaceRelativeLayout extends FaceRelativeLayout {

	public DeviceFaceRelativeLayout(Context context) {
		super(context);
	}

	public DeviceFaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DeviceFaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected FaceConversionUtil getFaceUtil() {
		return FaceConversionUtilForDevice.getInstace();
	}

	@Override
	protected int getItemLayout() {
		return R.layout.item_face_device;
	}

	@Override
	protected int getColumns() {
		return 4;
	}

	@Override
	protected void onFaceClicked(ChatEmoji emoji) {
		if (mListener != null) {
			mListener.sendText(emoji.getCharacter(), emoji.getFaceName());
		}
	}
}
