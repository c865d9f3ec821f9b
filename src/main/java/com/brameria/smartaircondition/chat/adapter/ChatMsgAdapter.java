/*
 * Binds a list of ChatMsgEntity messages to chat rows, inflating one layout for messages received
 * from others and another for the user's own. getView picks or reuses a row, sets its avatar by
 * the chat type and then calls initMsgType, which fills the row by message type: "0" for text, "1"
 * for voice and "2" for a picture. The holder field passes the current row from getView to
 * initMsgType, so initMsgType depends on getView having just set it. Avatar, voice, picture and
 * long-press actions are handed to listeners the owner sets; while a listener is null, that action
 * does nothing.
 */
package com.brameria.smartaircondition.chat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.aircmd.DeviceTypeUtil;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.bean.ChatMsgEntity;
import com.brameria.smartaircondition.chat.util.FaceConversionUtil;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.contant.Constants;
import com.brameria.smartaircondition.framework.cacheimage2.NetWorkImageView2;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.util.ImageUtil;
import com.brameria.smartaircondition.util.SimpleUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;

import java.util.List;
import java.util.regex.Pattern;

import org.jivesoftware.smack.XMPPConnection;

public class ChatMsgAdapter extends BaseAdapter {

	/** 聊天消息集合 */
	private List<ChatMsgEntity> chatMsgEntityList;
	/** 布局加载者 */
	private LayoutInflater mInflater;
	/**
	 * Holds the row being bound right now; getView reassigns it on every call, so by the time any
	 * click runs it may point to a different row.
	 */
	private ViewHolder holder;
	private String mineHeadUrl, friendHeadUrl;
	private SoftApplication softApplication;

	/**
	 * Values returned by getItemViewType; together with getViewTypeCount of 2 they let the
	 * ListView hand each row a recycled view of the same side.
	 */
	public interface IMsgViewType {
		/** 对方发来的消息 */
		int IMVT_COM_MSG = 0;
		/** 自己发送的消息 */
		int IMVT_TO_MSG = 1;
	}

	/**
	 * The context's application object must be a SoftApplication, or the cast throws; the XMPP
	 * connection is fetched once here and reused for every avatar load.
	 */
	public ChatMsgAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		softApplication = (SoftApplication) context.getApplicationContext();
		connection = XmppConnection.getConnection(false);
	}

	/**
	 * 群聊的类型
	 */
	private String groupchattype;

	public String getGroupchattype() {
		return groupchattype;
	}

	public void setGroupchattype(String groupchattype) {
		this.groupchattype = groupchattype;
	}

	/**
	 *
	 * 1=个人聊天 2=一对一设备 3=群
	 */
	private String chattype;

	public String getChattype() {
		return chattype;
	}

	public void setChattype(String chattype) {
		this.chattype = chattype;
	}

	private String devStatus;

	/**
	 * A null or empty status is replaced by "A002" and stored, so later reads return it too;
	 * getView reads the field directly and does not get this fallback.
	 */
	public String getDevStatus() {
		if (StringUtil.isNullOrEmpty(devStatus)) {
			devStatus = "A002";
		}
		return devStatus;
	}

	/**
	 * Null or empty input is ignored, so the earlier status stays.
	 */
	public void setDevStatus(String devStatus) {
		if (!StringUtil.isNullOrEmpty(devStatus)) {
			this.devStatus = devStatus;
		}
	}

	private String devtype;

	public String getDevtype() {
		return devtype;
	}

	public void setDevtype(String devtype) {
		this.devtype = devtype;
	}

	private Context context;

	/**
	 * 点击头像的事件
	 */
	public interface OnHeadIconClickListener {
		/**
		 * 单击事件监听器
		 * 
		 * @param fid
		 *            用户的openfireId
		 * @param isUser
		 *            是否是本人
		 */
		void onHeadIconClick(String fid, boolean isUser,int position);
	}

	/**
	 * 
	 * @return 头像点击事件
	 */
	public OnHeadIconClickListener getOnHeadIconClickListener() {
		return onHeadIconClickListener;
	}

	/**
	 * 
	 * @param onHeadIconClickListener
	 *            头像点击事件对象
	 */
	public void setOnHeadIconClickListener(OnHeadIconClickListener onHeadIconClickListener) {
		this.onHeadIconClickListener = onHeadIconClickListener;
	}

	private OnHeadIconClickListener onHeadIconClickListener;

	/**
	 * @return 聊天数据
	 */
	public List<ChatMsgEntity> getChatMsgEntityList() {
		return chatMsgEntityList;
	}

	/**
	 * @param chatMsgEntityList
	 *            聊天数据集合
	 */
	public void setChatMsgEntityList(List<ChatMsgEntity> chatMsgEntityList) {
		this.chatMsgEntityList = chatMsgEntityList;
	}

	/**
	 * Returns 0 while the list is null, so the adapter can be attached before data arrives;
	 * getItem and getView assume a non-null list whenever the count is above zero.
	 */
	public int getCount() {
		int count = 0;
		if (chatMsgEntityList == null || chatMsgEntityList.size() == 0) {
			count = 0;
		} else {
			count = chatMsgEntityList.size();
		}
		return count;
	}

	/** 获取指定位置的数据 */
	public Object getItem(int position) {
		return chatMsgEntityList.get(position);
	}

	/** 返回选中位置 */
	public long getItemId(int position) {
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

	@Override
	public int getItemViewType(int position) {
		ChatMsgEntity entity = chatMsgEntityList.get(position);
		return entity.isComMsg() ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
	}

	/**
	 * 播放语音的事件
	 */
	private OnPlayVoiceListener onPlayVoiceListener;

	/**
	 * 播放语音的接口
	 */
	public interface OnPlayVoiceListener {
		/**
		 * 播放语音
		 * 
		 * @param filePath
		 *            语音本地路径
		 * @param ivVoiceSign
		 *            语音播放图标
		 * @param isComMsg
		 *            语音是否是对方发来的
		 */
		void OnClickPlay(String filePath, ImageView ivVoiceSign, boolean isComMsg,int position);
	}

	/**
	 * @return 播放语音的事件
	 */
	public OnPlayVoiceListener getOnPlayVoiceListener() {
		return onPlayVoiceListener;
	}

	/**
	 * @param onPlayVoiceListener
	 *            播放语音的事件对象
	 */
	public void setOnPlayVoiceListener(OnPlayVoiceListener onPlayVoiceListener) {
		this.onPlayVoiceListener = onPlayVoiceListener;
	}

	/**
	 * 用于播放图片的监听接口
	 */
	private OnClickPicListener onClickPicListener;

	public interface OnClickPicListener {
		void onClickPic(String filePath);
	}

	/**
	 * @return 播放图片的事件
	 */
	public OnClickPicListener getOnClickPicListener() {
		return onClickPicListener;
	}

	/**
	 * @param onClickPicListener
	 *            播放图片的事件对象
	 */
	public void setOnClickPicListener(OnClickPicListener onClickPicListener) {
		this.onClickPicListener = onClickPicListener;
	}

	/**
	 * 定义消息长按事件监听器
	 */
	private OnContentLongClickListener onContentLongClickListener;

	public interface OnContentLongClickListener {
		void onContentLongClick(ChatMsgEntity chatMsgEntity, int position, List<ChatMsgEntity> chatMsgEntityList);
	}

	/**
	 * @return 获取消息长按事件监听器
	 */
	public OnContentLongClickListener getOnContentLongClickListener() {
		return onContentLongClickListener;
	}

	/**
	 * @param onContentLongClickListener
	 *            设置消息长按事件监听器
	 */
	public void setOnContentLongClickListener(OnContentLongClickListener onContentLongClickListener) {
		this.onContentLongClickListener = onContentLongClickListener;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	private XMPPConnection connection;

	/**
	 * Reusing convertView is sound because getItemViewType gives rows of different sides different
	 * view types, so a left layout is never handed to a right row.
	 */
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ChatMsgEntity chatMsgEntity = chatMsgEntityList.get(position);
		boolean isComMsg = chatMsgEntity.isComMsg();
		if (convertView == null) {
			if (isComMsg) {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
			} else {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}
			holder = new ViewHolder();
			holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.iv_voice_sign = (ImageView) convertView.findViewById(R.id.iv_voice_sign);
			holder.isComMsg = isComMsg;
			holder.iv_userhead = (NetWorkImageView2) convertView.findViewById(R.id.iv_userhead);
			holder.ll_chatcontent = (LinearLayout) convertView.findViewById(R.id.ll_chatcontent);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			holder.iv_content_pic = (ImageView) convertView.findViewById(R.id.iv_content_pic);
			holder.iv_msg_state_failed = (ImageView) convertView.findViewById(R.id.iv_msg_state_failed);
			holder.tv_time_long = (TextView) convertView.findViewById(R.id.tv_time_long);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (isComMsg) {
			// 给群聊加头像
			int imagedefault = R.drawable.default_avatar;
			// Chat type "1" keeps the default avatar, "2" uses a device icon from this adapter's
			// devStatus and devtype, and "3" chooses per sender.
			if ("1".equals(chattype)) {

			} else if ("2".equals(chattype)) {
				imagedefault = DeviceTypeUtil.getDeviceIcon(context, devStatus, devtype, null);
			} else if ("3".equals(chattype)) {
				// In group chats a sender id containing Constants.CKRLVAU is treated as a device:
				// that marker plus "_" is removed to get the friend key, so an id made of the
				// marker, "_" and "abc" is looked up as "abc".
				if (chatMsgEntity.getFid().contains(Constants.CKRLVAU)) {
					String uname = chatMsgEntity.getFid();
					uname = uname.replace(Constants.CKRLVAU + "_", "");
					FriendInfo f = AppDataBaseHelper.getInstance(context)
							.getFriendInfoByFid(AppDataBaseHelper.getInstance(context).getWritableDatabase(), uname, softApplication.getOpenFireUid());
					// A known friend gets its device icon with status "A003"; otherwise the
					// message's own devtype is used, and with none, groupchattype "空调" picks one
					// fixed drawable and any other value picks the other.
					if (f != null) {
						imagedefault = DeviceTypeUtil.getDeviceIcon(context, "A003", f.devType, null);
					} else {
						String devtype = chatMsgEntity.getDevtype();
						if (SimpleUtil.isNull(devtype)) {
							if ("空调".equals(groupchattype)) {
								imagedefault = R.drawable.mydevice_kongtiao_n;
							} else {
								imagedefault = R.drawable.mydevice_chazuo_n;
							}
						} else {
							imagedefault = DeviceTypeUtil.getDeviceIcon(context, chatMsgEntity.getDevstatus(), chatMsgEntity.getDevtype(), null);
						}
					}
				} else {
					imagedefault = R.drawable.default_avatar;
				}
			}
			String fid = chatMsgEntity.getFid();
			// Only the default avatar is loaded through the connection by sender id; device icons
			// are set straight from resources.
			if (imagedefault == R.drawable.default_avatar)
				holder.iv_userhead.loadBitmap(connection, fid, imagedefault);
			else
				holder.iv_userhead.setImageResource(imagedefault);
			// The click listener is replaced on every bind so a recycled row reports its current
			// message and position.
			holder.iv_userhead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onHeadIconClickListener != null)
						onHeadIconClickListener.onHeadIconClick(chatMsgEntity.getFid(), false,position);
				}
			});
		} else {
			// The user's own rows always load the avatar for their own openfire id, and a click
			// reports getMineOpenFireId with isUser true.
			holder.iv_userhead.loadBitmap(connection, SoftApplication.softApplication.getOpenFireUid(), R.drawable.default_avatar);
			holder.iv_userhead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onHeadIconClickListener != null)
						onHeadIconClickListener.onHeadIconClick(chatMsgEntity.getMineOpenFireId(), true,position);
				}
			});

		}
		String msgType = chatMsgEntity.getMsgType();
		initMsgType(position, chatMsgEntity, isComMsg, msgType);
		// Both visibilities are set on every bind, in both directions, so a recycled row keeps no
		// progress or failure mark from its previous message.
		if (chatMsgEntity.isShowProgressbar()) {
			holder.progressBar.setVisibility(View.VISIBLE);
		} else {
			holder.progressBar.setVisibility(View.GONE);
		}
		if (chatMsgEntity.isSendCompleted()) {
			holder.iv_msg_state_failed.setVisibility(View.GONE);
		} else {
			holder.iv_msg_state_failed.setVisibility(View.VISIBLE);
		}
		holder.ll_chatcontent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				if (onContentLongClickListener != null) {
					onContentLongClickListener.onContentLongClick(chatMsgEntity, position, chatMsgEntityList);
				}
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
		return convertView;
	}

	/**
	 * A null or empty type counts as text ("0"); a non-numeric type leaves the row as its previous
	 * bind left it.
	 */
	private void initMsgType(int position, ChatMsgEntity chatMsgEntity, boolean isComMsg, String msgType) {
		if (StringUtil.isNullOrEmpty(msgType)) {
			msgType = "0";
		}
		if (isNumeric(msgType)) {
			int msgTypeInt = Integer.parseInt(msgType);
			switch (msgTypeInt) {
			case 0:
				// 文字信息
				holder.tvContent.setVisibility(View.VISIBLE);
				holder.tv_time_long.setVisibility(View.GONE);
				holder.iv_content_pic.setVisibility(View.GONE);
				holder.iv_voice_sign.setVisibility(View.GONE);
				holder.tvSendTime.setText(chatMsgEntity.getDate());
				String chatMsgStr = chatMsgEntity.getText();
				// Text containing "A3B0" that is a JSON object whose RTN equals "A3B0" is replaced
				// by the "msg" of the first CMDList entry, and later entries are ignored; any other
				// text is shown as it is.
				if (StringUtil.isNotNull(chatMsgStr) && chatMsgStr.contains("A3B0") && JSONObject.isValidObject(chatMsgStr)) {
					JSONObject jb = JSONObject.parseObject(chatMsgStr);
					String rtn = jb.getString("RTN");
					if (StringUtil.isNotNull(rtn) && "A3B0".equals(rtn)) {
						JSONArray array = jb.getJSONArray("CMDList");
						if (array != null && array.size() != 0) {
							for (int i = 0; i < array.size(); i++) {
								JSONObject ob = array.getJSONObject(i);
								if (i == 0) {
									chatMsgStr = ob.getString("msg");
								}
							}
						}
					}
				}
				SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, chatMsgStr);
				holder.tvContent.setText(spannableString);
				holder.ll_chatcontent.setOnClickListener(null);
				break;
			// The bubble text is one space plus one more per unit of timeMillis, so it widens with
			// the recording length; "3" gives four spaces.
			case 1:// 语音
				holder.tvContent.setVisibility(View.VISIBLE);
				String timeMillis = chatMsgEntity.getTimeMillis();
				holder.tv_time_long.setVisibility(View.VISIBLE);
				holder.tv_time_long.setText(timeMillis);
				holder.iv_content_pic.setVisibility(View.GONE);
				holder.iv_voice_sign.setVisibility(View.VISIBLE);
				holder.tvSendTime.setText(chatMsgEntity.getDate());
				String content = " ";
				if (StringUtil.isNotNull(timeMillis)) {
					int timeMillisInt = Integer.parseInt(timeMillis);
					for (int i = 0; i < timeMillisInt; i++) {
						content = content + " ";
					}
				}
				holder.tvContent.setText(content);
				// this row's icon: the shared holder moves on to whichever row is bound next
				final ImageView voiceSign = holder.iv_voice_sign;
				holder.ll_chatcontent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onPlayVoiceListener != null)
							onPlayVoiceListener.OnClickPlay(chatMsgEntity.getNativePath(), voiceSign, isComMsg,position);
					}
				});
				// Each side has its own animated and still icon; setting the resource again on
				// every bind replaces an animation left over from a recycled row.
				if (isComMsg) {
					if (chatMsgEntity.isPlayVoiceAnim()) {
						holder.iv_voice_sign.setImageResource(R.drawable.animation_chat_item_left);
						((AnimationDrawable) holder.iv_voice_sign.getDrawable()).start();
					} else {
						holder.iv_voice_sign.setImageResource(R.drawable.chatfrom_voice_playing);
					}
				} else {
					if (chatMsgEntity.isPlayVoiceAnim()) {
						holder.iv_voice_sign.setImageResource(R.drawable.animation_chat_item_right);
						((AnimationDrawable) holder.iv_voice_sign.getDrawable()).start();
					} else {
						holder.iv_voice_sign.setImageResource(R.drawable.chatto_voice_playing);
					}
				}
				break;
			// The local file is decoded again on each bind, then passed with the fixed value 100
			// to ImageUtil.parseBitmap before it is shown.
			case 2:
				// 图片
				holder.tvContent.setVisibility(View.GONE);
				holder.tv_time_long.setVisibility(View.GONE);
				holder.iv_content_pic.setVisibility(View.VISIBLE);
				holder.iv_voice_sign.setVisibility(View.GONE);
				holder.tvSendTime.setText(chatMsgEntity.getDate());
				holder.tvContent.setText("");
				Bitmap bitmap = BitmapFactory.decodeFile(chatMsgEntity.getNativePath());
				Bitmap parseBitmap = ImageUtil.parseBitmap(bitmap, chatMsgEntity.getNativePath(), 100);
				holder.iv_content_pic.setImageBitmap(parseBitmap);
				holder.ll_chatcontent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onClickPicListener != null)
							onClickPicListener.onClickPic(chatMsgEntity.getNativePath());
					}
				});
				break;
			// Other numeric types hide the picture and voice icon and clear the click, but
			// tvContent, tvSendTime and tv_time_long keep what the previous bind set.
			default:
				holder.iv_content_pic.setVisibility(View.GONE);
				holder.iv_voice_sign.setVisibility(View.GONE);
				holder.ll_chatcontent.setOnClickListener(null);
				break;
			}
		}
	}

	/**
	 * Matches zero or more digits, so "" and "007" pass while "-1" and "1a" fail; the pattern is
	 * compiled on every call.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * One holder per inflated row, stored in the view's tag so a recycled row skips the
	 * findViewById lookups.
	 */
	class ViewHolder {
		public TextView tvSendTime;
		public TextView tvContent;
		public ImageView iv_voice_sign;
		public boolean isComMsg = true;
		public NetWorkImageView2 iv_userhead;
		public LinearLayout ll_chatcontent;
		public ProgressBar progressBar;
		ImageView iv_content_pic, iv_msg_state_failed;
		TextView tv_time_long;
	}
}
