/*
 * Supplies static help text to an expandable list from two parallel arrays: groups[i] is a section
 * title and childrens[i] holds its text lines. Every section currently has exactly one child.
 * Views are built fresh on each call and convertView is ignored, which keeps the code simple for a
 * short fixed list.
 */
package com.galdarix.uhome.ukong.setting.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.util.DensityUtil;

public class FunctionInfoAdapter extends BaseExpandableListAdapter {

	public String groups[] = { "安装软件", "注册账号", "U控安装", "添加设备", "控制设备",
			"WIFI设置", "指示灯" };
	/**
	 * Row i belongs to groups[i]. getChildrenCount indexes this array by group position, so it
	 * must have at least as many rows as groups.
	 */
	public String childrens[][] = {
			{ "用手机微信扫描插座标签上的二维码下载”U控”软件安装。" },
			{ "登录界面, 点击注册帐号, 输入用户名，输入密码，输入确认密码，点击“提交注册”按钮。" },
			{ "把电器设备连接到”U控”，再把”U控”连接到本地电源插孔，硬件连接完毕。 " },
			{ "点击“+”图标，可以添加U控设备。" },
			{ "可以通过电器设备的控制窗口，使用对应的控制图标，控制连接电器的开关定时等各种参数。" },
			{ "可以通过wifi网络搜索网络中空闲的U控设备，通过蓝牙绑定。目前”U控”仅支持2.4GHz的WIFI,请不要选择连接其他频段的WIFI。" },
			{ "”U控”接入电源，等待红灯连闪停止，进入配置状态。”U控”配置成功的时候, 会连闪约几秒,然后熄灭。”U控”正常工作的时候, 常灭。”U控”收到指令的时候, 会有一个红灯闪烁。" } };

	private Context context;
	private int dip_10;
	private int dip_5;

	public FunctionInfoAdapter(Context c) {
		context = c;
		// Converted to pixels once here so that every row uses the same vertical padding.
		dip_10 = DensityUtil.dip2px(context,10);
		dip_5 = DensityUtil.dip2px(context,5);
	}

	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childrens[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childrens[groupPosition][childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Child ids restart at 0 within each group, so a child id identifies a child only together
	 * with its group.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView textView = getGenericView();
		textView.setTextSize(18);
		textView.setTextColor(context.getResources().getColor(R.color.bt1_bg_blue));
		// Only the vertical padding is density-scaled; the horizontal 10 and 20 are raw pixels.
		textView.setPadding(10, dip_10, 20, dip_10);
		textView.setText(getGroup(groupPosition).toString());
		return textView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		TextView textView = getGenericView();
		textView.setTextSize(16);
		textView.setPadding(36, dip_5, 20, dip_5);
		textView.setText(getChild(groupPosition, childPosition).toString());
		return textView;
	}

	/**
	 * Uses AbsListView.LayoutParams because the rows are placed in a list view. The width matches
	 * the list and the height wraps the text, so long help lines wrap onto several rows. Black is
	 * the default colour, which group headers replace with blue.
	 */
	public TextView getGenericView() {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);

		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setTextColor(Color.BLACK);
		return textView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
