/*
 * Supplies fixed help text to an expandable list. groups holds the headings, and the row of
 * childrens at the same index holds the lines under each heading, one line per group as written.
 * Each call to getGroupView or getChildView builds a new TextView through getGenericView and
 * styles it, without reusing convertView. The dp spacing is turned into pixels once, in the
 * constructor.
 */
package com.brameria.smartaircondition.setting.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.util.DensityUtil;

public class FunctionInfoAdapter extends BaseExpandableListAdapter
{

	public String[] groups = { "安装软件", "注册账号", "U控安装", "添加设备", "控制设备", "WIFI设置", "指示灯" };

	/**
	 * Needs as many rows as groups has entries, because getChildrenCount indexes it by group
	 * position.
	 */
	public String[][] childrens = {
			{
					"用手机微信扫描插座标签上的二维码或去以下网址下载”U控”软件安装：www.appvendor.example/download。" },
			{
					"登录界面, 点击注册帐号, 输入用户名，输入密码，输入确认密码，点击“提交”按钮。" },
			{
					"把电器设备连接到”U控”，再把”U控”连接到本地电源插孔，硬件连接完毕。 " },
			{
					"点击“+”图标，可以添加U控设备。" },
			{
					"可以通过电器设备的控制窗口，使用对应的控制图标，控制连接电器的开关定时等各种参数。" },
			{
					"可以通过wifi网络搜索网络中空闲的U控设备，通过蓝牙绑定。目前”U控”仅支持2.4GHz的WIFI,请不要选择连接其他频段的WIFI。" },
			{
					"”U控”接入电源，等待红灯连闪停止，进入配置状态。”U控”配置成功的时候, 会连闪约几秒,然后熄灭。”U控”正常工作的时候, 常灭。”U控”收到指令的时候, 会有一个红灯闪烁。" } };

	private Context context;

	// 分组前的间距
	private int dip_10 = 0;
	// 每个子栏目的间距
	private int dip_5 = 0;

	public FunctionInfoAdapter(Context context)
	{
		super();
		this.context = context;

		// Converted once here with DensityUtil and used for the top and bottom padding of every
		// row.
		dip_10 = DensityUtil.dip2px(context, 10f);
		dip_5 = DensityUtil.dip2px(context, 5f);
	}

	// 获取几个组
	@Override
	public int getGroupCount()
	{
		return groups.length;
	}

	// 获取指定组中的子元素个数
	@Override
	public int getChildrenCount(int groupPosition)
	{
		return childrens[groupPosition].length;
	}

	// 获取指定组中的数据
	@Override
	public Object getGroup(int groupPosition)
	{
		return groups[groupPosition];
	}

	// 获取指定组中的指定子元素数据。
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return childrens[groupPosition][childPosition];
	}

	// 获取指定组的ID, 这个组ID必须是唯一的
	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	// 获取指定组中的指定子元素ID
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	/**
	 * Ids are plain positions, so they stay stable only while the two arrays stay unchanged.
	 */
	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	// 获取显示指定组的视图对象
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		// Left and right padding (10 and 20 here, 36 and 20 on children) is in raw pixels, unlike
		// the dp-based top and bottom padding.
		TextView textView = getGenericView();
		// 分组大小
		textView.setTextSize(18f);
		// 组字体颜色
		textView.setTextColor(context.getResources().getColor(R.color.bt1_bg_blue));
		// 组间距
		textView.setPadding(10, dip_10, 20, dip_10);

		textView.setText(getGroup(groupPosition).toString());
		return textView;
	}

	// 获取一个视图对象, 显示指定组中的指定子元素数据。
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent)
	{
		TextView textView = getGenericView();
		// 子栏目大小
		textView.setTextSize(16f);
		// 子栏目间距
		textView.setPadding(36, dip_5, 20, dip_5);
		// 设置子节点的文字内容
		textView.setText(getChild(groupPosition, childPosition).toString());
		return textView;
	}

	public TextView getGenericView()
	{
		// Layout parameters for the ExpandableListView
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A fresh view on every call; callers set size, padding and text after it returns.
		TextView textView = new TextView(context);
		// 子节点自己布局
		textView.setLayoutParams(lp);
		// 子节点文字的上下左右位置
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		// 文字颜色(子栏目颜色)
		textView.setTextColor(Color.BLACK);
		return textView;
	}

	// 指定组中的指定子元素是否可选中
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

}
