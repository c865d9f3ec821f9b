/*
 * Binds a list of ChatMsgEntity objects to chat rows and chooses among three row layouts. Messages
 * whose type starts with "3" get a centered notice row, and all others get a left bubble if
 * received or a right bubble if sent. getView inflates a row or reuses a recycled one, caches its
 * child views in a ViewHolder held in the shared holder field, and then calls initMsgType, which
 * fills in text, voice or picture content according to the numeric message type. Taps are passed
 * on to optional listeners that the caller sets. Text taps go through the adapter's own onClick,
 * which reads the row position from the view's tag.
 */
package com.brameria.smartaircondition.chat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.aircmd.DeviceTypeUtil;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.adapter.ChatMsgAdapter.OnClickPicListener;
import com.brameria.smartaircondition.chat.adapter.ChatMsgAdapter.OnContentLongClickListener;
import com.brameria.smartaircondition.chat.adapter.ChatMsgAdapter.OnHeadIconClickListener;
import com.brameria.smartaircondition.chat.adapter.ChatMsgAdapter.OnPlayVoiceListener;
import com.brameria.smartaircondition.chat.bean.ChatMsgEntity;
import com.brameria.smartaircondition.chat.deviceface.FaceConversionUtilForDevice;
import com.brameria.smartaircondition.framework.cacheimage2.NetWorkImageView2;
import com.brameria.smartaircondition.util.ImageUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;

import java.util.List;
import java.util.regex.Pattern;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Besides supplying rows, the adapter is the click listener for the content text of every bubble
 * row; see onClick.
 */
public class DeviceChatMsgAdapter extends BaseAdapter implements OnClickListener {

	/**
	 * Fetched once in the constructor and passed to every head image load in getView.
	 */
	private XMPPConnection connection;
	private Context context;
	private List<ChatMsgEntity> chatMsgEntityList;
	private LayoutInflater mInflater;
	private String mineHeadUrl;
	private String friendHeadUrl;
	/**
	 * Shared between getView and initMsgType: getView assigns it before calling initMsgType, which
	 * reads it, so both must run in that order on the same thread.
	 */
	private ViewHolder holder;
	private String bigType;
	private String chattype;

	private OnLeftMessageClickListener leftListener;

	/**
	 * getView reads this field directly rather than through getDevStatus, so the getter's default
	 * only shows up in rows after that getter has been called once.
	 */
	private  String devStatus;
	private  String devtype;

	public DeviceChatMsgAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		connection = XmppConnection.getConnection(false);
	}

	public String getGroupchattype() {
		return groupchattype;
	}

	public void setGroupchattype(String groupchattype) {
		this.groupchattype = groupchattype;
	}

	public String getChattype() {
		return chattype;
	}

	public void setChattype(String chattype) {
		this.chattype = chattype;
	}

	/**
	 * 获取设备状态，为空时默认为 A002
	 */
	public String getDevStatus() {
		// The default is written back into the field, so later direct reads of the field also see
		// it.
		if(StringUtil.isNullOrEmpty(devStatus))
			devStatus = "A002";
		return devStatus;
	}

	public void setDevStatus(String devStatus) {
		// Null or empty input is ignored and the previous status is kept.
		if(!StringUtil.isNullOrEmpty(devStatus))
			this.devStatus = devStatus;
	}

	public String getDevtype() {
		return devtype;
	}

	public void setDevtype(String devtype) {
		this.devtype = devtype;
	}

	public void setDevBigType(String bigType){
		this.bigType=bigType;
	}

	public OnHeadIconClickListener getOnHeadIconClickListener() {
		return onHeadIconClickListener;
	}

	public void setOnHeadIconClickListener(
			OnHeadIconClickListener onHeadIconClickListener) {
		this.onHeadIconClickListener = onHeadIconClickListener;
	}

	private OnHeadIconClickListener onHeadIconClickListener;
	private  String groupchattype;

	public List<ChatMsgEntity> getChatMsgEntityList() {
		return chatMsgEntityList;
	}

	public void setChatMsgEntityList(List<ChatMsgEntity> chatMsgEntityList) {
		this.chatMsgEntityList = chatMsgEntityList;
	}

	@Override
	public int getCount() {
		int size = 0;
		// A null list yields zero rows, so nothing is drawn until setChatMsgEntityList is called;
		// the other methods assume the list is non-null.
		if (chatMsgEntityList != null && chatMsgEntityList.size() != 0) {
			size = chatMsgEntityList.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Positions outside the list make the List throw.
		return chatMsgEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when messages are inserted or removed.
		return position;
	}

	public String getMineHeadUrl() {
		return mineHeadUrl;
	}

	public void setMineHeadUrl(String mineHeadUrl) {
		this.mineHeadUrl = mineHeadUrl;
	}

	public String getFriendHeadUrl() {
		return friendHeadUrl;
	}

	public void setFriendHeadUrl(String friendHeadUrl) {
		this.friendHeadUrl = friendHeadUrl;
	}

//	0—文本 1—语音 2—图片 3—中间消息

	@Override
	public int getItemViewType(int position) {
		ChatMsgEntity entity = chatMsgEntityList.get(position);
		// The message type must be non-null and at least one character long; only its first
		// character is checked here, e.g. "31" gives IMVT_MIDDLE.
		String msgType  = entity.getMsgType().substring(0, 1);
		if("3".equals(msgType)) {
			return IMsgViewType.IMVT_MIDDLE;
		}
		if (entity.isComMsg()) {
			return IMsgViewType.IMVT_COM_MSG;
		} else {
			return IMsgViewType.IMVT_TO_MSG;
		}
	}

	public OnPlayVoiceListener getOnPlayVoiceListener() {
		return onPlayVoiceListener;
	}

	public void setOnPlayVoiceListener(OnPlayVoiceListener onPlayVoiceListener) {
		this.onPlayVoiceListener = onPlayVoiceListener;
	}

	private OnPlayVoiceListener onPlayVoiceListener;
	/**
	 * Values must stay within 0 to TYPE_COUNT - 1, because BaseAdapter requires every item view
	 * type to be below getViewTypeCount.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;// 收到别人的消息
		int IMVT_TO_MSG = 1;// 自己发送出去的消息
		int IMVT_MIDDLE = 2;// 中间
	}

	private OnClickPicListener onClickPicListener;

	public OnClickPicListener getOnClickPicListener() {
		return onClickPicListener;
	}

	public void setOnClickPicListener(OnClickPicListener onClickPicListener) {
		this.onClickPicListener = onClickPicListener;
	}

	private OnContentLongClickListener onContentLongClickListener;

	public OnContentLongClickListener getOnContentLongClickListener() {
		return onContentLongClickListener;
	}

	public void setOnContentLongClickListener(
			OnContentLongClickListener onContentLongClickListener) {
		this.onContentLongClickListener = onContentLongClickListener;
	}

	/** 构建聊天项消息类别数 */
	private static final int TYPE_COUNT = 3;
	/**
	 * Must equal the number of IMsgViewType values; a new row layout needs this raised too.
	 */
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}




	/*每项有三个布局：中心公告布局，左右两个布局，在getView函数中分别设置不同的状态*/
	@Override
	public View getView(final int position, View convertView,final ViewGroup parent) {
		final ChatMsgEntity chatMsgEntity = chatMsgEntityList.get(position);
		boolean isComMsg = chatMsgEntity.isComMsg();
		// Uses the same rule as getItemViewType, so a recycled convertView always has the layout
		// that this branch expects.
		boolean isMiddleMsg = "3".equals(chatMsgEntity.getMsgType().substring(0,1));
		if (convertView == null) {
			/*判断每项属于那种布局*/if (isMiddleMsg) {
				convertView = mInflater.inflate(R.layout.device_chat_middle_msg, null); //布局id
			} else if (isComMsg) {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
			} else {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}

			/*初始化各个布局中的各个控件*/
			holder = new ViewHolder();
			if (isMiddleMsg) {
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent_middle);  //布局xml中的控件id
			} else {
				holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				holder.iv_voice_sign = (ImageView) convertView.findViewById(R.id.iv_voice_sign);   //语音版

				holder.isComMsg = isComMsg;
				holder.iv_userhead = (NetWorkImageView2) convertView.findViewById(R.id.iv_userhead);
				holder.ll_chatcontent = (LinearLayout) convertView.findViewById(R.id.ll_chatcontent);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
				holder.iv_content_pic = (ImageView) convertView.findViewById(R.id.iv_content_pic);  //图片版
				holder.iv_msg_state_failed = (ImageView) convertView.findViewById(R.id.iv_msg_state_failed);
				holder.tv_time_long = (TextView) convertView.findViewById(R.id.tv_time_long);
			}
			// The tag lets a recycled row skip findViewById on later binds.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/*若是中心公告，直接在Middle处显示*/
		if (isMiddleMsg) {
			holder.tvContent.setText(chatMsgEntity.getText());
			// OR-ing in the flag keeps the text view's existing paint flags.
			holder.tvContent.setPaintFlags(holder.tvContent.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			holder.tvContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnMiddleMessageClickListener != null) {
						// The second character of the type is passed on, e.g. "31" gives "1", so
						// middle messages need a type at least two characters long.
						mOnMiddleMessageClickListener.onMiddleMessageClicked(chatMsgEntity.getMsgType().substring(1,2));
					}
				}
			});
		} else {
			if (isComMsg) {
				// The device icon comes from status, type and big type. Only when that resolves to
				// the default avatar is the friend's picture loaded by fid, with the default as
				// fallback.
				int imagedefault = DeviceTypeUtil.getDeviceIcon(context, devStatus, devtype,bigType);
				String fid = chatMsgEntity.getFid();
				if (imagedefault == R.drawable.default_avatar) {
					LogUtil.e("DeviceChatMsgAdapter FID : " + fid);
					holder.iv_userhead.loadBitmap(connection, fid, imagedefault);
				} else {
					holder.iv_userhead.setImageResource(imagedefault);
				}

				holder.iv_userhead.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onHeadIconClickListener != null) {
							// false marks a tap on the friend's head; the sent-row listener passes
							// true with the user's own id.
							onHeadIconClickListener.onHeadIconClick(chatMsgEntity.getFid(), false, position);
						}
					}
				});

			} else {

				// Sent rows always load the user's own avatar, keyed by the application's OpenFire
				// uid.
				holder.iv_userhead.loadBitmap(connection,
						SoftApplication.softApplication.getOpenFireUid(),
						R.drawable.default_avatar);
				holder.iv_userhead.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onHeadIconClickListener != null) {
							onHeadIconClickListener.onHeadIconClick(chatMsgEntity.getMineOpenFireId(),true,position);
						}
					}
				});
			}

			String msgType = chatMsgEntity.getMsgType();
			// initMsgType binds through the holder that was just assigned above.
			initMsgType(position,chatMsgEntity, isComMsg,msgType);

			// The second check wins over the first. With showProgressbar true and sendCompleted
			// false, the progress bar is hidden again and the failed icon shown. With false and
			// true, both are hidden. With true and true, only the progress bar shows.
			if (chatMsgEntity.isShowProgressbar()) {
				holder.progressBar.setVisibility(View.VISIBLE);
			} else {
				holder.iv_msg_state_failed.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
			}
			if (chatMsgEntity.isSendCompleted()) {
				holder.iv_msg_state_failed.setVisibility(View.GONE);
			} else {
				holder.progressBar.setVisibility(View.GONE);
				holder.iv_msg_state_failed.setVisibility(View.VISIBLE);
			}

			holder.tvContent.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (onContentLongClickListener != null) {
						onContentLongClickListener.onContentLongClick(chatMsgEntity, position,chatMsgEntityList);
					}
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
			// The position tag is what the shared onClick uses to find the message.
			holder.tvContent.setTag(position);
			holder.tvContent.setOnClickListener(this);
		}

		return convertView;
	}

	private void initMsgType(final int position, final ChatMsgEntity chatMsgEntity,
			final boolean isComMsg, String msgType) {
		// Types containing non-digit characters leave the row unbound, so it keeps whatever the
		// recycled view last showed.
		if(isNumeric(msgType)==false)
			return;
		// The whole type string is parsed, so only "0", "1" and "2" reach the specific cases; a
		// numeric type such as "10" falls to default.
		switch (Integer.parseInt(msgType)) {
		case 0: // 文本
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.tv_time_long.setVisibility(View.GONE);
			holder.iv_content_pic.setVisibility(View.GONE);
			holder.iv_voice_sign.setVisibility(View.GONE);     //语音图标不显示
			holder.tvSendTime.setText(chatMsgEntity.getDate());
			String chatMsgStr = chatMsgEntity.getText();
			SpannableString spannableString = FaceConversionUtilForDevice
					.getInstace().getExpressionString(context, chatMsgStr);//内容
			holder.tvContent.setText(spannableString);  //内容
			// When a native path exists, an underlined green suffix is appended; tapping the text
			// then reaches onClick, which hands that path to leftListener.
			if (StringUtil.isNotNull(chatMsgEntity.getNativePath())) {
				SpannableString sps = new SpannableString("查看详情");
				//中间填查看详情
				sps.setSpan(new UnderlineSpan(), 0, sps.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 下划线
				sps.setSpan(
						new ForegroundColorSpan(context.getResources().getColor(
								R.color.primary_green)), 0, sps.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.tvContent.append(sps);  //查看详情
			}
			// Clearing the listener is needed because a recycled row may still carry a voice or
			// picture click handler.
			holder.ll_chatcontent.setOnClickListener(null);   //内容一栏无点击功能
			break;
		case 1: // 语音
			holder.tvContent.setVisibility(View.VISIBLE);
			String timeMillis = chatMsgEntity.getTimeMillis();   //获取语音时长
			holder.tv_time_long.setVisibility(View.VISIBLE);
			holder.tv_time_long.setText(timeMillis);    //语音时长,位于发送时间的下面
			holder.iv_content_pic.setVisibility(View.GONE);
			holder.iv_voice_sign.setVisibility(View.VISIBLE);  //语音图标显示


			holder.tvSendTime.setText(chatMsgEntity.getDate());

			// The bubble widens with duration: one space plus one more per unit of timeMillis,
			// e.g. "5" gives six spaces. timeMillis must be a plain integer string, or parseInt
			// throws.
			String content = " ";
			if(StringUtil.isNotNull(timeMillis)){
				int time= Integer.parseInt(timeMillis);
				for(int i = 0; i<time ; i++){
					content += " ";
				}

			}
			holder.tvContent.setText(content);  //一行空格

			// 记住本行的语音图标，点击时作用于本行
			final ImageView voiceSign = holder.iv_voice_sign;
			holder.ll_chatcontent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onPlayVoiceListener != null) {
						onPlayVoiceListener.OnClickPlay(
								chatMsgEntity.getNativePath(),
								voiceSign,
								isComMsg,
								position
								);
					}
				}
			});

			// The left and right variants match the bubble side. Each animated resource must be an
			// animation list, or the cast to AnimationDrawable fails.
			if (isComMsg) {
				if (chatMsgEntity.isPlayVoiceAnim()) {
					holder.iv_voice_sign.setImageResource(R.drawable.animation_chat_item_left);
					AnimationDrawable drawable = (AnimationDrawable) holder.iv_voice_sign
							.getDrawable();
					drawable.start();
				} else {
					holder.iv_voice_sign.setImageResource(R.drawable.chatfrom_voice_playing);
				}
			} else {
				if (chatMsgEntity.isPlayVoiceAnim()) {
					holder.iv_voice_sign.setImageResource(R.drawable.animation_chat_item_right);
					AnimationDrawable drawable = (AnimationDrawable) holder.iv_voice_sign
							.getDrawable();
					drawable.start();
				} else {
					holder.iv_voice_sign.setImageResource(R.drawable.chatto_voice_playing);
				}
			}
			break;
		case 2: // 图片
			holder.tvContent.setVisibility(View.GONE);
			holder.tv_time_long.setVisibility(View.GONE);
			holder.iv_content_pic.setVisibility(View.VISIBLE);  //图片可见
			holder.iv_voice_sign.setVisibility(View.GONE);
			holder.tvSendTime.setText(chatMsgEntity.getDate());
			holder.tvContent.setText("");
			// The file is decoded from disk and scaled through ImageUtil on every bind of a
			// picture row.
			Bitmap bitmap = BitmapFactory.decodeFile(chatMsgEntity
					.getNativePath());
			Bitmap icon = ImageUtil.parseBitmap(bitmap,
					chatMsgEntity.getNativePath(), 100);
			holder.iv_content_pic.setImageBitmap(icon);
			// The tap hands the same native path to the picture listener, which opens the image.
			holder.ll_chatcontent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onClickPicListener != null) {
						onClickPicListener.onClickPic(chatMsgEntity.getNativePath());
					}
				}
			});
			break;
		// Unlike case 0, this shows the raw text without emoticon conversion or the detail suffix.
		default:
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.tvContent.setText(chatMsgEntity.getText());
			holder.tv_time_long.setVisibility(View.GONE);
			holder.tvSendTime.setText(chatMsgEntity.getDate());
			holder.iv_content_pic.setVisibility(View.GONE);
			holder.iv_voice_sign.setVisibility(View.GONE);
			holder.ll_chatcontent.setOnClickListener(null);
			break;
		}
	}
	
	/**
	 * 利用正则表达式判断字符串是否是数字
	 */
	public static boolean isNumeric(String str){
		// Returns true only when every character is an ASCII digit, so signs, spaces or decimals
		// give false.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	@Override
	public void onClick(View v) {
		// Only bubble-row text views register this listener, after getView tags them with an
		// Integer position.
		int position = (Integer) v.getTag();
		ChatMsgEntity chatMsgEntity = chatMsgEntityList.get(position);
		// Fires only when a listener is set and the message has a native path; other text taps do
		// nothing here.
		if(leftListener != null &&StringUtil.isNotNull(chatMsgEntity.getNativePath()) ){
			leftListener.onOnLeftMessageClicked(chatMsgEntity.getNativePath());
		}
	}
	
	/**
	 * Filled from the row layout once and reused on each later bind of that recycled row.
	 */
	class ViewHolder {
		TextView tv_time_long;   //声音的时长

		TextView tvSendTime;
		TextView tvContent;
		ImageView iv_voice_sign;
		ProgressBar progressBar;
		ImageView iv_msg_state_failed;

		LinearLayout ll_chatcontent;
		boolean isComMsg = true;

		ImageView iv_content_pic;
		NetWorkImageView2 iv_userhead;
	}

	/**
	 * Receives the tapped message's native path.
	 */
	public interface OnLeftMessageClickListener{
		void onOnLeftMessageClicked(String url);
	}
	private OnMiddleMessageClickListener mOnMiddleMessageClickListener;

	/**
	 * 设置 中间消息 的监听器
	 */
	public void setOnMiddleMessageClickListener(OnMiddleMessageClickListener mOnMiddleMessageClickListener) {
		this.mOnMiddleMessageClickListener = mOnMiddleMessageClickListener;
	}

	/**
	 * 接口:中间消息被点击
	 */
	public interface OnMiddleMessageClickListener {
		/**
		 * type is the second character of the middle message's type string.
		 */
		void onMiddleMessageClicked(String type);
	}

	public void setOnLeftMessageClickListener(OnLeftMessageClickListener leftListener) {
		this.leftListener = leftListener;
	}

	public final static String CHAT_TYPE_DEVICE = "2";
	
}
