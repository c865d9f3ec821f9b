/*
 * Drives the rows of a home message list, where each BoxinItem is a group chat, a one-to-one chat
 * or a controllable device, and lets device rows toggle power straight from the list. getView
 * binds recycled rows through ViewHolder, and device rows get a switch whose on/off image is
 * derived from the entry's last instruction. A tap flows onClick → doOpenOrClose → sendKGDevice or
 * sendHWDevice → sendCmd, which marks the device as requesting in requestRecode, posts the command
 * on a worker thread, stores the exchanged texts in the local database and, through parseResult,
 * broadcasts any returned device status. The change* and removeItem methods patch entries in place
 * and refresh the list, while setDataList replaces the entries without refreshing.
 */
package com.brameria.smartaircondition.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.aircmd.AirCmdBuilder;
import com.brameria.smartaircondition.aircmd.CmdAction;
import com.brameria.smartaircondition.aircmd.DeviceTypeUtil;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.bean.BoxinItem;
import com.brameria.smartaircondition.chat.deviceface.FaceConversionUtilForDevice;
import com.brameria.smartaircondition.chat.util.FaceConversionUtil;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.cacheimage2.NetWorkImageView2;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.util.DateUtil;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.XMPPConnection;

public class MessageAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context; //上下文
	private LayoutInflater mInflater; //布局填充器
	private XMPPConnection con; //连接
	private List<BoxinItem> dataList; //信息数据源
	/**
	 * Keyed by device friendId; each value is one of the three STATUES_ constants, and a missing
	 * key means no command was sent yet. The UI thread and sendCmd's worker both touch it, so
	 * every access goes through getRequestStatus/setRequestStatus, which lock on the map.
	 */
	private HashMap<String,Integer> requestRecode; //cache发送指令历史记录
	private static final int STATUES_REQUESTING=2015; //状态：请求中
	private static final int STATUES_REQUEST_SUCC=2016; //状态：请求成功
	private static final int STATUES_REQUEST_FAIL=2017; //状态：请求失败
	private AppDataBaseHelper appData; //数据库帮助类
	/**
	 * Opened once here and reused by saveMsg and saveMsgMime, including from sendCmd's worker
	 * thread.
	 */
	private SQLiteDatabase db; //数据库对象
	/**
	 * 30dp converted to pixels for this screen, passed as the emoji size for chat rows; device
	 * rows use a converter that takes no size.
	 */
	private int dip_30; //表情大小

	public MessageAdapter(Context context, String userId) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		con = XmppConnection.getConnection(false);
		dataList = new ArrayList<BoxinItem>();
		requestRecode=new HashMap<String, Integer>();
		appData = AppDataBaseHelper.getInstance(context);
		db = appData.getWritableDatabase();
		dip_30=DensityUtil.dip2px(context, 30);
	}
	
	/**
	 * Copies the given items into the adapter's own list, so later changes to the caller's list do
	 * not show; a null list leaves the current entries untouched. It does not call
	 * notifyDataSetChanged, so the caller must refresh.
	 */
	public void setDataList(List<BoxinItem> list) {
		if (list != null) {
			dataList.clear();
			dataList.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Removes only the first entry whose friendInfo has the same friendId, refreshes and stops;
	 * entries without friendInfo, such as group chats, are skipped, and no match changes nothing.
	 */
	public void removeItem(FriendInfo friendInfo) {
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				FriendInfo fri = dataList.get(i).friendInfo;
				if (fri != null) {
					if (fri.friendId.equals(friendInfo.friendId)) {
						dataList.remove(i);
						notifyDataSetChanged();
						return;
					}
				}
			}
		}
	}
	
	public void removeItem(String friendId) {
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				FriendInfo fri = dataList.get(i).friendInfo;
				if (fri != null) {
					if (fri.friendId.equals(friendId)) {
						dataList.remove(i);
						notifyDataSetChanged();
						return;
					}
				}
			}
		}
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: the first pass inflates the layout and caches its child views in a
		// ViewHolder stored as the tag, and later passes reuse it.
		LogUtil.log("------------ MessageAdapter : "+position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_home_message, parent,
					false);
			holder = new ViewHolder();
			holder.iv_header = (NetWorkImageView2) convertView.findViewById(R.id.iv_header);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
			holder.tv_unread_msg_count = (TextView) convertView.findViewById(R.id.tv_unread_msg_count);
			holder.ll_switch = (LinearLayout) convertView.findViewById(R.id.ll_switch);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
			holder.ivSwitch = (ImageView) convertView.findViewById(R.id.iv_switch);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Stored on every bind because a recycled holder may now show another row; doOpenOrClose
		// reads it to find the tapped entry.
		holder.position=position;
		// Reset first so a recycled device row does not leave its switch or progress bar visible
		// on a chat row.
		holder.ivSwitch.setVisibility(View.GONE);
		holder.ll_switch.setVisibility(View.GONE);
		holder.progress.setVisibility(View.GONE);
		BoxinItem boxinItem = dataList.get(position);
		if (boxinItem != null) {
			if(boxinItem.isGroupChat){//群聊
				holder.iv_header.loadBitmap(con, "", R.drawable.icon_group, true);
				String gnickname = boxinItem.groupnickname;
				// Only the part before the first "_and_" is shown, for example "Kitchen_and_Alice"
				// becomes "Kitchen".
				if(StringUtil.isNotNull(gnickname)&&gnickname.contains("_and_")){
					gnickname=gnickname.split("_and_")[0];
				}
				holder.tv_name.setText(gnickname);
				holder.tv_time.setText(boxinItem.date);
				SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, boxinItem.lastMsg,dip_30);
				holder.tv_msg.setText(spannableString);
				if(boxinItem.groupUnReadMsgCount>0){
					holder.tv_unread_msg_count.setText(String.valueOf(boxinItem.groupUnReadMsgCount));
					holder.tv_unread_msg_count.setVisibility(View.VISIBLE);
				}else{
					holder.tv_unread_msg_count.setVisibility(View.GONE );
				}
			}else{//单聊
				if(boxinItem.friendInfo!=null){
					String chatMsgStr = "";
					SpannableString spannableString;
					if("1101".equals(boxinItem.friendInfo.mood)){//如果是设备
						holder.ll_switch.setVisibility(View.VISIBLE);
						// The holder goes on the clickable layout so onClick can recover the row
						// position from the view.
						holder.ll_switch.setTag(holder);
						holder.ll_switch.setOnClickListener(this);
						holder.ivSwitch.setVisibility(View.VISIBLE);
						Integer requestStatus=getRequestStatus(boxinItem.friendInfo.getFriendId());
						// The spinner shows only while a command for this device is still in
						// flight; success, failure or no record hide it.
						if(requestStatus!=null&&requestStatus==STATUES_REQUESTING){
							holder.progress.setVisibility(View.VISIBLE);
						}else{
							holder.progress.setVisibility(View.GONE);
						}
						// Fallback icon, kept when devType is null.
						int res=R.drawable.mydevice_chazuo_n;
						if(boxinItem.friendInfo.devType!=null){
							res=DeviceTypeUtil.getDeviceIcon(context, boxinItem.friendInfo.devStatusID, boxinItem.friendInfo.devType,boxinItem.friendInfo.bigType);
						}
						holder.iv_header.setImageResource(res);
						setCurrentDeviceStatues(boxinItem.friendInfo,holder.ivSwitch);
						chatMsgStr = boxinItem.lastMsg;
						spannableString = FaceConversionUtilForDevice.getInstace().getExpressionString(context, chatMsgStr);
						holder.tv_msg.setText(spannableString);
					}else{//如果是聊天
						holder.iv_header.loadBitmap(con, boxinItem.friendInfo.friendId, R.drawable.default_avatar, true);
						chatMsgStr = boxinItem.lastMsg;
						spannableString = FaceConversionUtil.getInstace().getExpressionString(context, chatMsgStr,dip_30);
						holder.tv_msg.setText(spannableString);
					}
					// replace strips every occurrence of the prefix, not only a leading one:
					// "ckrhu_abc" shows as "abc". A non-empty nickname then overwrites the id.
					holder.tv_name.setText(boxinItem.friendInfo.friendId.replace("ckrhu_", ""));
					if(StringUtil.isNotNull(boxinItem.friendInfo.nickname)){
						holder.tv_name.setText(boxinItem.friendInfo.nickname.replace("ckrhu_", ""));
					}
					// lastChatTime is read as a millisecond count; Long.parseLong throws on
					// anything that is not a plain decimal number. Without it the stored date text
					// is shown, and if both are empty the previous text stays.
					if(!StringUtil.isNullOrEmpty(boxinItem.lastChatTime)&&!"null".equals(boxinItem.lastChatTime)){
						holder.tv_time.setText(DateUtil.yyyy_MM_dd_HHmmss.format(Long.parseLong(boxinItem.lastChatTime)));
					}else{
						if(!StringUtil.isNullOrEmpty(boxinItem.date)){
							holder.tv_time.setText(boxinItem.date);
						}
					}
					if(boxinItem.friendInfo.getUnreadMsgCount()>0){
						holder.tv_unread_msg_count.setText(String.valueOf(boxinItem.friendInfo.getUnreadMsgCount()));
						holder.tv_unread_msg_count.setVisibility(View.VISIBLE);
					}else{
						holder.tv_unread_msg_count.setVisibility(View.GONE );
					}
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Starts from a default chosen by bigType (KGHW off, KG on, anything else off) and lets the
	 * last instruction override it. For KG, a one-character command is on only when it equals
	 * CMD_OPEN_OR_CLOSE_KG[1], and any longer command counts as on. For other types, a
	 * six-character command is off when its first character equals CMD_OPEN_OR_CLOSE[0] or [2] and
	 * on otherwise, and any other length is off. The default survives only when lastInst or its
	 * parsed command is empty.
	 */
	private void setCurrentDeviceStatues(FriendInfo friendInfo,ImageView iv) {
		boolean isOn=false;
			if ("KGHW".equals(friendInfo.bigType)) {// 红外设备默认关
				isOn=false;
			} else if ("KG".equals(friendInfo.bigType)) {// 开关设备默认开
				isOn=true;
			}
		if(friendInfo!=null&&StringUtil.isNotNull(friendInfo.lastInst)){
			LogUtil.log("MessageAdapter : lastInst="+friendInfo.lastInst);
			String last_cmd = CmdAction.getCmdAction(friendInfo.lastInst);
			if (StringUtil.isNotNull(last_cmd)) {
				if ("KG".equals(friendInfo.bigType)) {
					if (last_cmd.length() == 1) {
						if(AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1].equals(last_cmd)){
							isOn=true;
						}else{
							isOn=false;
						}
					}else{
						isOn=true;
					}
				} else {
					if (last_cmd.length() == 6) {
						String tempCode=last_cmd.substring(0, 1);
						if(AirCmdBuilder.CMD_OPEN_OR_CLOSE[0].equals(tempCode)||AirCmdBuilder.CMD_OPEN_OR_CLOSE[2].equals(tempCode)){
							isOn=false;
						}else{
							isOn=true;
						}
					}else{
						isOn=false;
					}
				}
			}
		}
		setSwitch(friendInfo,isOn,iv);
	}
	
	/**
	 * Updates devType and bigType of the first entry with this friendId and refreshes; the
	 * infratype argument is not stored.
	 */
	public void changeDevType(String friendId, String devType,String infratype,String bigType) {
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				BoxinItem t = dataList.get(i);
				if (t.friendInfo != null
						&& t.friendInfo.friendId.equals(friendId)) {
					t.friendInfo.devType = devType;
					t.friendInfo.bigType = bigType;
					notifyDataSetChanged();
					return;
				}
			}
		}
	}

	/**
	 * Sets the status id used by DeviceTypeUtil to pick the row icon, so the icon changes on the
	 * refresh.
	 */
	public void changeDevStatues(String devID, String devstatus) {
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				BoxinItem t = dataList.get(i);
				if (t.friendInfo != null
						&& t.friendInfo.friendId.equals(devID)) {
					t.friendInfo.devStatusID = devstatus;
					notifyDataSetChanged();
					return;
				}
			}
		}
	}
	
	/**
	 * Replacing lastInst changes the switch image on the refresh, because setCurrentDeviceStatues
	 * derives on/off from it.
	 */
	public void changeDevSwitch(String devID,String inst){
		LogUtil.log(MessageAdapter.class, "--- changeDevSwitch");
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				BoxinItem t = dataList.get(i);
				if (t.friendInfo != null
						&& t.friendInfo.friendId.equals(devID)) {
					t.friendInfo.lastInst=inst;
					notifyDataSetChanged();
					return;
				}
			}
		}
	}

	/**
	 * Matches entries through List.contains and indexOf, so matching depends on FriendInfo's
	 * equals; only devStatusID is copied, and the list refreshes once at the end even when nothing
	 * matched.
	 */
	public void changeDevStatues(List<FriendInfo> tempMsg) {
		if (dataList != null && tempMsg != null) {
			for (int i = 0; i < dataList.size(); i++) {
				BoxinItem t = dataList.get(i);
				if (tempMsg.contains(t.friendInfo)) {
					t.friendInfo.devStatusID = tempMsg.get(
							tempMsg.indexOf(t.friendInfo)).devStatusID;
				}
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Copies only the nickname of the first entry with the same friendId; getView shows it in
	 * place of the id.
	 */
	public void changeNickName(FriendInfo mfriFriendInfo) {
		if(mfriFriendInfo!=null&&dataList!=null){
			for(int i=0;i<dataList.size();i++){
				FriendInfo t=dataList.get(i).friendInfo;
				if(t!=null){
					if(mfriFriendInfo.friendId.equals(t.friendId)){
						t.nickname=mfriFriendInfo.nickname;
						notifyDataSetChanged();
						return;
					}
				}
			}
		}
	}

	/**
	 * The on/off state is shown through the background, not the image source, which is why the
	 * send methods can swap in an animated background on the same view.
	 */
	private void setSwitch(FriendInfo fi,boolean isOn,ImageView iv) {
		if(isOn){
			iv.setBackgroundResource(R.drawable.liaotianshezhi_lv);
		}else{
			iv.setBackgroundResource(R.drawable.liaotianshezhi_bai);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_switch:
				doOpenOrClose(v);
				break;
			case R.id.iv_switch:
				doOpenOrClose(v);
				break;
			default:
				break;
		}
	}

	/**
	 * A tap is ignored while this device has a command in flight, so repeated taps cannot queue
	 * duplicate commands; success or failure allow a new one. Only KG and KGHW devices send
	 * anything; other types are only logged.
	 */
	private void doOpenOrClose(View v) {
		ViewHolder holder=(ViewHolder) v.getTag();
		FriendInfo friendInfo=dataList.get(holder.position).friendInfo;
			Integer status=getRequestStatus(friendInfo.getFriendId());
			if(status!=null){
				if(status==STATUES_REQUESTING){
					return;
				}
			}
			if("KG".equals(friendInfo.bigType)){
				sendKGDevice(friendInfo,holder.position,holder.ivSwitch,holder.tv_msg);
			} else if ("KGHW".equals(friendInfo.bigType)) {
				sendHWDevice(friendInfo,holder.position,holder.ivSwitch,holder.tv_msg);
			}else{
				LogUtil.log("说好的设备类型呢！！！");
			}
	}
	
	/**
	 * Sends only when lastInst is known: if it equals CMD_OPEN_OR_CLOSE_KG[0] it sends [1] and
	 * starts the spinning background, otherwise it sends [0]. The command travels as sendCmd's
	 * actionID with an empty inst, which is how getShowStringByCode tells it apart from the
	 * six-character form.
	 */
	public void sendKGDevice(FriendInfo friendInfo,int position,ImageView iv,TextView tv){
		String inst=AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1];
		if(friendInfo.lastInst!=null){
			String lastInst=friendInfo.lastInst;
			if(AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[0].equals(lastInst)){
				inst=AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1];
				AnimationDrawable ad;
				iv.setBackgroundResource(R.drawable.progress_round_test);
				// The background was just set to an animation resource, so getBackground returns
				// it as an AnimationDrawable to start.
				ad = (AnimationDrawable) iv.getBackground();
				ad.start();
			}else{
				inst=AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[0];
			}
			setRequestStatus(friendInfo.getFriendId(), STATUES_REQUESTING);
			sendCmd(inst, "", friendInfo.friendId,tv);
		}
	}

	public void sendHWDevice(FriendInfo friendInfo,int position,ImageView iv,TextView tv){
		// Used unchanged when lastInst is null or not six characters long.
		String inst="100800";
		if(friendInfo.lastInst!=null){
			String lastInst=friendInfo.lastInst;
			if(lastInst.length()==6){
				// Keeps the last five characters and swaps only the first: a lastInst of X12345
				// where X equals CMD_OPEN_OR_CLOSE[0] becomes CMD_OPEN_OR_CLOSE[1] followed by
				// 12345. Any other six-character lastInst sends CMD_OPEN_OR_CLOSE[0] followed by
				// "FFFFF".
				if(lastInst.startsWith(AirCmdBuilder.CMD_OPEN_OR_CLOSE[0])){
					inst=AirCmdBuilder.CMD_OPEN_OR_CLOSE[1]+lastInst.substring(1,lastInst.length());
					AnimationDrawable ad;
					iv.setBackgroundResource(R.drawable.progress_round_test);
					ad = (AnimationDrawable) iv.getBackground();
					ad.start();
				}else{
					inst=AirCmdBuilder.CMD_OPEN_OR_CLOSE[0]+"FFFFF";
				}
			}
		}
		// Unlike sendKGDevice, this always sends, even when lastInst is null.
		setRequestStatus(friendInfo.getFriendId(), STATUES_REQUESTING);
		sendCmd("6", inst, friendInfo.friendId,tv);
	}

	/**
	 * Runs only when a network is available; otherwise it shows a toast and marks the device failed. The row text is set
	 * at once on the calling thread, and the save, POST and follow-up GET run on a new worker
	 * thread.
	 */
	private void sendCmd(final String actionID,final String inst,final String devId,final TextView tv) {
		if(NetUtil.isNetDeviceAvailable(context)){
			final String msg=getShowStringByCode(actionID, inst);
			tv.setText(msg);
			Executors.newCachedThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					// Records the outgoing command text as a sent message before the request, so
					// it is stored even if the request then fails.
					saveMsgMime(getShowStringByCode(actionID, inst),devId);
					SoftApplication softApplication=(SoftApplication) context.getApplicationContext();
					JSONObject jb=new JSONObject();
					jb.put("CMD", "AEA0");
					jb.put("wifiMAC", softApplication.getWifimac());
					jb.put("sender", softApplication.getUserInfo().user_id);//发送者用户名
					jb.put("IMGroup", "");//群聊标记
					jb.put("duration", "");//接收通知间隔
					jb.put("devID", devId);//设备ID
					jb.put("actionID", actionID);//行为代码，HW为6
					jb.put("inst", inst);//指令
					jb.put("exeTime", "");//执行时间
					// An empty reply is treated as a timeout. Otherwise a reply whose DevStatus
					// equals "A002" is accepted directly; any other reply, including one that is
					// not JSON, leads to a follow-up GET keyed by sdid.
					String result=HttpRequestUtil.requestPostForDeviceContro(jb.toJSONString());
					if (StringUtil.isNullOrEmpty(result)) {//如果网络超时
						setRequestStatus(devId, STATUES_REQUEST_FAIL);
						saveMsg("请求超时", devId);
					}else{
						HashMap<String ,String>request=new HashMap<String, String>();
						request.put("sdid", devId);
						JSONObject jsonObject=null;
						try {
							jsonObject=JSONObject.parseObject(result);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A parse failure leaves jsonObject null, which falls into the GET branch.
						String devstatus=jsonObject==null?null:jsonObject.getString("DevStatus");
						if("A002".equals(devstatus)){
							if("6".equals(actionID)){
								
							}
							// Status changes from the worker thread do not refresh the list
							// themselves; the progress bar reflects them on the next redraw.
							setRequestStatus(devId, STATUES_REQUEST_SUCC);
							parseResult(result,devId);
						}else{
							String requestGetForDevice=HttpRequestUtil.requestGetForDevice(request, softApplication);
							if (StringUtil.isNullOrEmpty(requestGetForDevice)) {
								saveMsg("请求超时", devId);
								setRequestStatus(devId, STATUES_REQUEST_FAIL);
							}else{
								if("6".equals(actionID)){
									
								}
								setRequestStatus(devId, STATUES_REQUEST_SUCC);
								// parseResult receives the GET reply here.
								parseResult(requestGetForDevice,devId);
							}
						}
					}
				}
			});
		}else{
			ToastUtil.showToast(context, R.string.network_is_not_available); 
			// The refresh hides any spinner left from an earlier request, since the status is now
			// failed.
			setRequestStatus(devId, STATUES_REQUEST_FAIL);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * For actionID "6" the six-character inst is read as five fields: the first character decides
	 * on/off, and if on, characters 1, 2–3, 4 and 5 are each turned into text by
	 * AirCmdBuilder.getStrCode with selectors 2 to 5 and joined by "_", giving "开_a_b_c_d". If the
	 * first character equals CMD_OPEN_OR_CLOSE[0] or [2] the text is just "关". For any other
	 * actionID, the actionID itself is the KG command and maps to "开" or "关".
	 */
	private String getShowStringByCode(String actionId,String inst){
		StringBuilder sb=new StringBuilder();
		if("6".equals(actionId)){
			String last_cmd=inst;
			String tempCode=last_cmd.substring(0, 1);
			if(AirCmdBuilder.CMD_OPEN_OR_CLOSE[0].equals(tempCode)||AirCmdBuilder.CMD_OPEN_OR_CLOSE[2].equals(tempCode)){
				sb.append("关");
				return sb.toString();
			}else{
				sb.append("开_");
				tempCode = last_cmd.substring(1, 2);
				sb.append(AirCmdBuilder.getStrCode(2, tempCode)+"_");
				tempCode = last_cmd.substring(2, 4);
				sb.append(AirCmdBuilder.getStrCode(3, tempCode)+"_");
				tempCode = last_cmd.substring(4, 5);
				sb.append(AirCmdBuilder.getStrCode(4, tempCode)+"_");
				tempCode = last_cmd.substring(5, 6);
				sb.append(AirCmdBuilder.getStrCode(5, tempCode));
			}
		}else{
			String last_cmd=actionId;
			if(AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1].equals(last_cmd)){
				sb.append("开");
			} else {
				sb.append("关");
			}
		}
		return sb.toString();
	}
	
	/**
	 * A reply whose RTN is "AEB0" has its msg.Content saved as an incoming message under the
	 * reply's devID. If DevStatus is present and the reply's devID matches the requested id, the
	 * status is rebroadcast as a push-style JSON body. Any exception, such as invalid JSON or a
	 * missing msg object, is caught, and it also skips the status broadcast that follows.
	 */
	private void parseResult(String result,String fid){
		try {
			JSONObject jb=JSONObject.parseObject(result);
			String devstatus=jb.getString("DevStatus");
			String devid=jb.getString("devID");
			String rtn=jb.getString("RTN");
			if("AEB0".equals(rtn)){
				JSONObject msgJB=jb.getJSONObject("msg");
				String content=msgJB.getString("Content");
				saveMsg(content, devid);
			}
			if(StringUtil.isNotNull(devstatus)){
				if(StringUtil.isNotNull(fid)&&fid.equals(devid)){
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("uptime", DateUtil.yyyyMMddHHmmss.format(new Date(System.currentTimeMillis())));
					jsonObject.put("devStatus", devstatus);
					jsonObject.put("CMD", "N0A0");
					jsonObject.put("devID", fid);
					Intent intent =new Intent("com.action.im.push.statues");
					intent.putExtra("body", jsonObject.toJSONString());
					context.sendBroadcast(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	

	
	/**
	 * Stores the text in the field after the empty one with flag "1", while saveMsgMime puts it in
	 * the field before and passes "0". Only this method broadcasts afterwards.
	 */
	private void saveMsg(String msg,String devId) {
		String openFireUid=SoftApplication.softApplication.getOpenFireUid();
		AppDataBaseHelper appDataBaseHelper = AppDataBaseHelper.getInstance(context);
		appDataBaseHelper.saveChatRecordInfo(db, openFireUid, devId, "0", getDate(), "", msg, "1", "", System.currentTimeMillis()+"", "");
		appDataBaseHelper.updateFriendInfoSendState(db, openFireUid, devId);
		appDataBaseHelper.updateFriendInfoLastChatTime(db, openFireUid, devId);
		sendBroadcast();
	}
	
	/**
	 * Updates the same send state and last chat time as saveMsg but sends no broadcast.
	 */
	private void saveMsgMime(String msg,String devId) {
		String openFireUid=SoftApplication.softApplication.getOpenFireUid();
		AppDataBaseHelper appDataBaseHelper = AppDataBaseHelper.getInstance(context);
		appDataBaseHelper.saveChatRecordInfo(db, openFireUid, devId, "0", getDate(), msg, "", "0", "", System.currentTimeMillis()+"", "");
		appDataBaseHelper.updateFriendInfoSendState(db, openFireUid, devId);
		appDataBaseHelper.updateFriendInfoLastChatTime(db, openFireUid, devId);
	}

	private String getDate() {
		return DateUtil.yyyy_MM_dd_HHmmss.format(new Date());
	}

	private Integer getRequestStatus(String devId) {
		synchronized (requestRecode) {
			return requestRecode.get(devId);
		}
	}

	private void setRequestStatus(String devId, int status) {
		synchronized (requestRecode) {
			requestRecode.put(devId, status);
		}
	}
	
	private void sendBroadcast(){
		Intent intent=new Intent("com.broadcast.boxin");
		context.sendBroadcast(intent);
	}
	
	/**
	 * Caches a row's child views so getView skips repeated findViewById calls, and carries the
	 * bound position for click handling.
	 */
	private class ViewHolder {
		NetWorkImageView2 iv_header;
		TextView tv_name;
		TextView tv_time;
		TextView tv_msg;
		TextView tv_unread_msg_count;
		LinearLayout ll_switch;
		ProgressBar progress;
		ImageView ivSwitch;
		int position;
	}
	
	
}
