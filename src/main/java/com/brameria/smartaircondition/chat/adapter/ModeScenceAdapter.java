/*
 * Backs a list of Model2Been scene groups, drawing for each its name, note, repeat days, on/off
 * state and a text listing of its instructions. A header starts each run of rows from the same
 * sender, labelled by whether that sender is the current user. Taps on the switch, the repeat
 * label and the delete button go through the adapter's onClick to an OnButtonClickListener with
 * the row position. The adapter itself changes data only in setItemState and removeItem.
 */
package com.brameria.smartaircondition.chat.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.bean.InstBean;
import com.brameria.smartaircondition.chat.bean.Model2Been;
import com.brameria.smartaircondition.chat.view.SceneWeekSetting;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.StringUtil;

import java.util.Collections;
import java.util.List;

public class ModeScenceAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Screen width from DensityUtil, used to measure the collapsed footer.
	 */
	private int mLcdWidth = 0;
	private Context mcontext;
	private List<Model2Been> model2list;
	private OnButtonClickListener mOnButtonClickListener;
	/**
	 * Pixel size of 8 dp, used as padding for TextViews built by createTextView.
	 */
	private int dip_10;
	/**
	 * Compared with each group's sender to decide whether the delete button shows and how the
	 * header is labelled.
	 */
	private String userId;

	public ModeScenceAdapter(Context context, String userId) {
		mcontext = context;
		mLcdWidth = DensityUtil.getWidth(mcontext);
		dip_10 = DensityUtil.dip2px(mcontext, 8);
		this.userId = userId;
	}

	public List<Model2Been> getModel2list() {
		return model2list;
	}

	public void setModel2list(List<Model2Been> model2list) {
		this.model2list = model2list;
	}

	@Override
	public int getCount() {
		return model2list == null ? 0 : model2list.size();
	}

	@Override
	public Object getItem(int position) {
		return model2list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler holder;
		if (convertView == null) {
			holder = new ViewHodler();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.item_model2, null);
			holder.model2xml_item_time_tv = (TextView) convertView
					.findViewById(R.id.model2xml_item_time_tv);
			holder.model2xml_item_mode_tv = (TextView) convertView
					.findViewById(R.id.model2xml_item_mode_tv);
			holder.item_tv_desc = (TextView) convertView
					.findViewById(R.id.item_tv_desc);
			holder.footer = (LinearLayout) convertView.findViewById(R.id.item_footer);
			holder.item_content = (TextView) convertView.findViewById(R.id.item_content);
			holder.tv_recycle = (TextView)convertView.findViewById(R.id.tv_recycle);
			holder.iv_switch = (ImageView)convertView.findViewById(R.id.iv_switch);
			holder.tv_crash = (TextView)convertView.findViewById(R.id.tv_crash);
			holder.temp_view = convertView.findViewById(R.id.temp_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}

		Model2Been bb = model2list.get(position);
		String headName = bb.getGroupName();
		String mode = bb.getNote();


		holder.model2xml_item_time_tv.setText(headName);
		holder.model2xml_item_mode_tv.setText(mode);

		// The delete button's tag is the position itself, while the repeat label and the switch
		// carry the holder; onClick casts each tag to match.
		holder.tv_crash.setTag(Integer.valueOf(position));
		holder.tv_crash.setOnClickListener(this);

		holder.position = position;
		holder.tv_recycle.setTag(holder);
		holder.tv_recycle.setOnClickListener(this);

		initShow(bb.getCycleList(),holder.tv_recycle);

		holder.iv_switch.setTag(holder);
		holder.iv_switch.setOnClickListener(this);
		holder.iv_switch.setSelected(bb.isOpen());
		// The footer is measured at screen width minus 10 dp, given a negative bottom margin equal
		// to its height, then hidden, so every bind starts with it collapsed.
		int footWidth = mLcdWidth - DensityUtil.dip2px(mcontext,10);
		int foospec = View.MeasureSpec.makeMeasureSpec(footWidth,View.MeasureSpec.EXACTLY);
		holder.footer.measure(foospec,0);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.footer.getLayoutParams();
		layoutParams.bottomMargin = -holder.footer.getMeasuredHeight();
		holder.footer.setVisibility(View.GONE);
		String device_type = null;
		// Cleared first because createTextView appends; otherwise a recycled view would keep the
		// previous row's instructions.
		holder.item_content.setText("");
		List<InstBean> instList = bb.getInstList();
		if (instList!=null){
			// Sorts the bean's own list in place by InstBean's natural order. Once any
			// instruction's realInst has 6 characters, device_type is "KT" for every instruction.
			Collections.sort(instList);
			for (int i=0;i<instList.size();i++){
				InstBean instBean = instList.get(i);
				if (instBean.getRealInst()!=null && instBean.getRealInst().length()==6)	{
					device_type = "KT";
				}
			}
			for (int i=0;i<instList.size();i++){
				InstBean instBean = instList.get(i);
				instBean.setDevice_type(device_type);
				createTextView(instBean,i,holder.item_content);
			}
		}
        String sender = bb.getSender();
		// Delete shows unless sender is "00000" and differs from the current user.
		if (userId.equals(sender) || !"00000".equals(sender)){
			holder.tv_crash.setVisibility(View.VISIBLE);
			holder.temp_view.setVisibility(View.VISIBLE);
		}else{
			holder.tv_crash.setVisibility(View.GONE);
			holder.temp_view.setVisibility(View.GONE);
		}
		holder.item_tv_desc.setVisibility(View.GONE);
		// A header shows on the first row and on any row whose sender differs from the previous
		// row's. sender must be non-null here.
		if (position == 0){
			holder.item_tv_desc.setVisibility(View.VISIBLE);
			if (userId.equals(sender)){
				holder.item_tv_desc.setText("我的设置");
			}else{
				holder.item_tv_desc.setText("系统推荐");
			}
		}else {
			Model2Been temp = model2list.get(position - 1);
			if (!sender.equals(temp.getSender())) {
				holder.item_tv_desc.setVisibility(View.VISIBLE);
				if (userId.equals(sender)) {
					holder.item_tv_desc.setText("我的设置");
				} else {
					holder.item_tv_desc.setText("系统推荐");
				}
			}
		}

		return convertView;
	}

	/**
	 * Appends one instruction's line to textView, or to a new styled TextView when textView is
	 * null. A set exeTime gives a timed wording, otherwise a set duration gives a delayed one, and
	 * otherwise the wording is immediate. An inst of "auto" shows type in place of inst.
	 */
	public TextView createTextView(InstBean mInstBean,int index,TextView textView){
		if (textView == null){
			textView = new TextView(mcontext);
			textView.setTextColor(mcontext.getResources().getColor(R.color.text_color_black));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mcontext.getResources().getDimension(R.dimen.font_small));
			textView.setPadding(dip_10,dip_10,dip_10,dip_10);
		}
		// Entries after the first are separated by a blank line.
		if (index>0){
			textView.append("\r\n\r\n");
		}
		String str = "";
		if (StringUtil.isNotNull(mInstBean.getExeTime())){//定时
			String exeTime = mInstBean.getExeTime();
			// Colons are stripped and one is put back after the first two characters, so "08:30"
			// becomes "0830" and then "08:30". exeTime needs at least two characters after
			// stripping.
			exeTime = exeTime.replace(":","");
			if ("auto".equals(mInstBean.getInst())){
				str = exeTime.substring(0, 2)+":"+exeTime.substring(2, exeTime.length())+"  执行"+ mInstBean.getType();
			}else{
				str = exeTime.substring(0, 2)+":"+exeTime.substring(2, exeTime.length())+"  "+ mInstBean.getInst();
			}
		}else if (StringUtil.isNotNull(mInstBean.getDuration())){//延时
			if (index == 0){
				// Uses setText, not append, so for a delayed first entry the hint line replaces
				// whatever textView held.
				textView.setText("提示：以下操作均以发送时间为起始时间依次执行 \r\n"+"\r\n");
			}
			if ("auto".equals(mInstBean.getInst())){
				if (index==0){
					str = CommonUtil.secondTransToHour(mInstBean.getDuration())+"后,执行"+mInstBean.getType()+",直到"+mInstBean.getEndTime()+"停止";
				}else{
					str = "持续"+CommonUtil.secondTransToHour(mInstBean.getDuration())+"后,执行"+mInstBean.getType()+",直到"+mInstBean.getEndTime()+"停止";
				}
			}else{
				// Only the first delayed entry has no prefix, and a duration of "0" there reads as
				// immediate; later entries get the "持续" prefix.
				if (index == 0){
					if ("0".equals(mInstBean.getDuration())){
						str = "立即执行,"+mInstBean.getInst();
					}else{
						str = CommonUtil.secondTransToHour(mInstBean.getDuration())+"后,"+mInstBean.getInst();
					}
				}else{
					str = "持续"+CommonUtil.secondTransToHour(mInstBean.getDuration())+"后,"+mInstBean.getInst();
				}
			}
		}else {//立即
            if ("auto".equals(mInstBean.getInst())) {
                if (StringUtil.isNotNull(mInstBean.getEndTime())) {
					str = "立即执行" + mInstBean.getType() + ",直到" + mInstBean.getEndTime() + "停止";
				} else {
					str = "立即执行" + mInstBean.getType();
				}
            }else{
                if (StringUtil.isNotNull(mInstBean.getEndTime())) {
					str = "立即执行" + mInstBean.getInst() + ",直到" + mInstBean.getEndTime() + "停止";
				} else {
					str = "立即执行," + mInstBean.getInst();
				}
            }
        }
		textView.append(str);
		return textView;
	}

	public TextView createTextView(InstBean mInstBean,int index){
		return createTextView(mInstBean,index,null);
	}
    @Override
    public void onClick(View v) {
        // Dispatches by view id. Only three of the listener's methods are called from here, and
        // the switch passes null for the SceneWeekSetting.
        switch (v.getId()) {
            case R.id.iv_switch:
                if (mOnButtonClickListener != null) {
					ViewHodler holder = (ViewHodler) v.getTag();
					mOnButtonClickListener.onSwitchClicked(null,holder.iv_switch,holder.position);
				}
                break;
		    case R.id.tv_recycle:
                if (mOnButtonClickListener!=null){
					ViewHodler holder = (ViewHodler) v.getTag();
					mOnButtonClickListener.onEditClicked(holder.position);
				}
               break;
			case R.id.tv_crash://删除
			    if (mOnButtonClickListener!=null){
					int position = (int) v.getTag();
					mOnButtonClickListener.onDeletClicked(position);
				}
				break;
            default:
                break;
        }
    }

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.mOnButtonClickListener = onButtonClickListener;
	}

	/**
	 * Enlarges characters 3 to 8 to 26 dp; srt must be at least 8 characters long or setSpan
	 * throws.
	 */
	public void setSpanExecu(String srt, TextView t) {
		SpannableStringBuilder builder = new SpannableStringBuilder(srt);
		AbsoluteSizeSpan absoluteFontSpan = new AbsoluteSizeSpan(DensityUtil.dip2px(mcontext,26));
		builder.setSpan(absoluteFontSpan, 3, 8,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		t.setText(builder);
	}

	/**
	 * Enlarges text from index 7 to the end of the first comma-separated part, and also index 4
	 * when there are exactly two parts. The first part must be at least 7 characters long.
	 */
	private void setSpan(String text, TextView tv) {
		String[] split = text.split(",");
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		AbsoluteSizeSpan absoluteFontSpan = new AbsoluteSizeSpan(DensityUtil.dip2px(mcontext,26));
		builder.setSpan(absoluteFontSpan, 7, split[0].length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (split.length ==2){
			builder.setSpan(absoluteFontSpan, 4, 5,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.append(builder);
	}

	private class ViewHodler {
		TextView model2xml_item_time_tv;
		TextView model2xml_item_mode_tv;
		TextView item_tv_desc;

		TextView tv_crash;
		int position;
		LinearLayout footer;
		TextView item_content;
		TextView tv_recycle;
		ImageView iv_switch;
		View temp_view;
	}

	/**
	 * Changes only the model; the caller must refresh the list for the switch to redraw.
	 */
	public void setItemState(int position,boolean isOpen){
		Model2Been model2Been = model2list.get(position);
		model2Been.setOpen(isOpen);
	}


	/**
	 * Removes the first group whose operGroup equals the argument and refreshes even when none
	 * matched; a null list does nothing.
	 */
	public void removeItem(String operGroup){//模式组号相同
		Model2Been temp=null;
		if (model2list!=null){
			for (int i=0;i<model2list.size();i++){
				Model2Been model2Been = model2list.get(i);
				if (model2Been.getOperGroup().equals(operGroup)){
					temp = model2Been;
					break;
				}
			}
			if (temp!=null){
				model2list.remove(temp);
			}
			notifyDataSetChanged();
		}
	}


    /**
     * onDeletClicked receives the row position despite its parameter name.
     */
    public interface OnButtonClickListener {
		void onSwitchClicked(SceneWeekSetting set,View switchView,int position);

		void onContentClicked(View item,boolean isExpand,int position);

		void onRecycleClicked(TextView item,View content,int position);

		void onSendClicked(int scenceId);
		void onDeletClicked(int scenceId);
		void onEditClicked(int position);
	}

	/**
	 * Sorts days in place in the bean's own list. Null or empty shows "循环设置", and seven days show
	 * "重复". Fewer than seven with 7 as the smallest day shows "仅执行一次"; otherwise names from
	 * SceneWeekSetting.map are joined by commas, so [3,1] sorts to [1,3] and shows map(1),map(3).
	 * More than seven days leaves the text empty.
	 */
	private void initShow(List<Integer> days,TextView textView){
		if (days == null){
			textView.setText("循环设置");
		}else{
			StringBuilder sb = new StringBuilder();
			Collections.sort(days);
			int size = days.size();
			if (size == 0) {
				sb.append("循环设置");
			}else if (size == 7) {
				sb.append("重复");
			} else if (size < 7) {
				if (days.get(0)==7) {
					sb.append("仅执行一次");
				} else {
					for (int j = 0; j < days.size(); j++) {
						Integer integer = days.get(j);
						if (j > 0) {
							sb.append(",");
						}
						sb.append(SceneWeekSetting.map.get(integer.intValue()));
					}
				}
			}
			textView.setText(sb.toString());
		}
	}


}
