/*
 * Runs one device's screen, with three panels that replace each other: timings stored in the local
 * database and listed with a swipe menu, scene modes fetched from the server, and timing orders
 * already queued on the server. Timings are reloaded from the database on every resume and
 * whenever TimingActivity returns. Checked timings can be sent to the device at once, each as a
 * start command and then an off command, or saved under a name as a new scene. Each server call
 * builds a JSON object with a CMD code, sends it through NetWorkHelper and handles the reply in a
 * callback, either by comparing a matching RTN code or by checking for a null result.
 * dealLogicBeforeInitView must run first, since its adapters are wired to views in
 * dealLogicAfterInitView, and its count listener shows and hides bottom bars that initView looks
 * up.
 */
package com.galdarix.uhome.ukong.chat.activity2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.anim.ViewExpandAnimation;
import com.galdarix.uhome.ukong.application.SoftApplication;
import com.galdarix.uhome.ukong.chat.adapter.Mode2Adapter;
import com.galdarix.uhome.ukong.chat.adapter.ModeAdapter;
import com.galdarix.uhome.ukong.chat.bean.GetModeResponse;
import com.galdarix.uhome.ukong.chat.bean.InstBean;
import com.galdarix.uhome.ukong.chat.bean.Model2Been;
import com.galdarix.uhome.ukong.chat.bean.TimingBeen;
import com.galdarix.uhome.ukong.chat.parser.GetAddModlesParser;
import com.galdarix.uhome.ukong.chat.parser.GetExecuteCmdParser;
import com.galdarix.uhome.ukong.chat.parser.GetExecuteModelParser;
import com.galdarix.uhome.ukong.chat.parser.GetModeParser;
import com.galdarix.uhome.ukong.chat.view.TimingOrderView;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.framework.bean.SubBaseResponse;
import com.galdarix.uhome.ukong.framework.network.HttpRequestAsyncTask;
import com.galdarix.uhome.ukong.framework.network.NetWorkHelper;
import com.galdarix.uhome.ukong.framework.network.RequestEntity;
import com.galdarix.uhome.ukong.framework.network.RequestMaker;
import com.galdarix.uhome.ukong.framework.parser.SubBaseParser;
import com.galdarix.uhome.ukong.login.parser.TimingOrderParser;
import com.galdarix.uhome.ukong.login.response.TimingOrderResponse;
import com.galdarix.uhome.ukong.util.DensityUtil;
import com.galdarix.uhome.ukong.util.LogUtil;
import com.galdarix.uhome.ukong.util.ProgressUtil;
import com.galdarix.uhome.ukong.util.SimpleUtil;
import com.galdarix.uhome.ukong.util.StringUtil;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.widget.CustomDialog;
import com.galdarix.uhome.ukong.widget.swaplistview.SwipeMenu;
import com.galdarix.uhome.ukong.widget.swaplistview.SwipeMenuCreator;
import com.galdarix.uhome.ukong.widget.swaplistview.SwipeMenuItem;
import com.galdarix.uhome.ukong.widget.swaplistview.SwipeMenuListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Lint is silenced for SimpleDateFormat, which checkExetime builds without a Locale.
 */
@SuppressLint("SimpleDateFormat")
public class ModelActivity extends BaseActivity {

	private TextView top_right, top_left, top_timing_order;
	private View include_left, include_right;
	private ModeAdapter adapter;
	private List<Model2Been> model2list;// 情景模式集合
	private List<TimingBeen> t_list;// 定时指令集合
	/**
	 * Holds the checked timings, gathered from t_list just before a save or a send; it is cleared
	 * and refilled each time, so it never keeps entries from an earlier action.
	 */
	private List<TimingBeen> selectedlist;
	/**
	 * Request code for TimingActivity, used both for adding and for editing; onActivityResult
	 * reloads the timing list when that screen returns.
	 */
	private static final int REQUESTTIMING = 200;
	private SwipeMenuListView modelxml_lv;
	/**
	 * Device category from the application; it is passed to both adapters and decides in
	 * sendExecuteCMD whether the instruction goes into actionID or into inst.
	 */
	private String jumppage;
	private View model_bottom_01, model_bottom_02, model_bottom_03;
	private Mode2Adapter adapter2;
	private ListView modelxml_lv2;
	private String deviceid;
	/**
	 * Confirm dialog for clearing timing orders; null means showDialog has to build it again.
	 */
	private CustomDialog customDialog;
	private TimingOrderView view_timing_order;
	private CheckBox model_checkbox;
	/**
	 * Filters the timings read from the local database and scopes the scene requests; it is read
	 * again in dealLogicAfterInitView.
	 */
	private String devType = "";

	@Override
	public void setContentLayout() {

		setContentView(R.layout.modelxml);

	}

	@Override
	public void dealLogicBeforeInitView() {

		devType = softApplication.getDeviceBeen().devType;
		t_list = new ArrayList<TimingBeen>();

		adapter = new ModeAdapter(softApplication);
		jumppage = softApplication.getDevicetype_jump();
		adapter.setType(jumppage);
		selectedlist = new ArrayList<TimingBeen>();

		// The adapter reports how many rows are checked: none shows bar 01, exactly one shows bar
		// 02, more shows bar 03. For example, 3 of 5 checked shows bar 03 and leaves the
		// select-all box unchanged, while 5 of 5 ticks it.
		adapter.setOnItemNumChangeListener(new ModeAdapter.OnItemNumChangeListener() {
			public void onNumChanged(int totalNum) {
				model_bottom_01.setVisibility(View.GONE);
				model_bottom_02.setVisibility(View.GONE);
				model_bottom_03.setVisibility(View.GONE);

				if (totalNum <= 0) {
					model_bottom_01.setVisibility(View.VISIBLE);
				} else if (totalNum == 1) {
					model_bottom_02.setVisibility(View.VISIBLE);
				} else {
					model_bottom_03.setVisibility(View.VISIBLE);
				}

				// Only the two ends of the range change the box, so unchecking one row after a
				// select-all leaves the box ticked.
				if (totalNum == 0) {
					model_checkbox.setChecked(false);
				} else if (totalNum == adapter.getCount()) {
					model_checkbox.setChecked(true);
				}
			}
		});
		model2list = new ArrayList<Model2Been>();
		adapter2 = new Mode2Adapter(softApplication, softApplication
				.getUserInfo().user_id);
		adapter2.setType(jumppage);

	}

	@Override
	public void initView() {
		top_right = (TextView) findViewById(R.id.top_right);
		top_left = (TextView) findViewById(R.id.top_left);
		top_timing_order = (TextView) findViewById(R.id.top_timing_order);

		top_right.setOnClickListener(this);
		top_left.setOnClickListener(this);
		top_timing_order.setOnClickListener(this);

		include_left = findViewById(R.id.include_left);
		include_right = findViewById(R.id.include_right);

		view_timing_order = (TimingOrderView) findViewById(R.id.view_timing_order);
		view_timing_order.findViewById(R.id.stopAll).setOnClickListener(this);

		findViewById(R.id.main_title_back).setOnClickListener(this);
		findViewById(R.id.modelxml_yes).setOnClickListener(this);
		findViewById(R.id.modelxml_save).setOnClickListener(this);

		modelxml_lv = (SwipeMenuListView) findViewById(R.id.modelxml_lv);

		findViewById(R.id.text).setOnClickListener(this);

		model_checkbox = (CheckBox) findViewById(R.id.model_checkbox);

		modelxml_lv2 = (ListView) findViewById(R.id.model2xml_lv);

		findViewById(R.id.modelxml_add).setOnClickListener(this);

		model_bottom_01 = findViewById(R.id.model_bottom_01);
		model_bottom_02 = findViewById(R.id.model_bottom_02);
		model_bottom_03 = findViewById(R.id.model_bottom_03);
		findViewById(R.id.modelxml_delete01).setOnClickListener(this);
		findViewById(R.id.modelxml_delete02).setOnClickListener(this);

	}

	@Override
	public void dealLogicAfterInitView() {
		model_checkbox
				.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// With no timings the box is forced back to unchecked; that setChecked
						// call fires this listener again, and the second call stops at the same
						// check.
						if (t_list == null || t_list.size() == 0) {
							model_checkbox.setChecked(false);
							return;
						}
						// The adapter gets the current list first, so select-all marks the rows
						// that are actually shown.
						adapter.setDatalist(t_list);
						adapter.isCheckAll(isChecked);
					}
				});

		modelxml_lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (model2list == null || model2list.size() == 0) {
					return;
				}
				// Each scene row has a footer, which ViewExpandAnimation animates on a tap.
				View footer = view.findViewById(R.id.item_footer);
				footer.startAnimation(new ViewExpandAnimation(footer));

			}
		});
		adapter2.setonSendClickListener(new Mode2Adapter.OnButtonClickListener() {

			@Override
			public void onSendClicked(int position) {
				// The position indexes model2list, which must match the list adapter2 shows;
				// getmodeCmd sets both from the same reply.
				Model2Been bb = model2list.get(position);
				String devID = softApplication.getModelactivity_devID();
				String operGroup = bb.getOperGroup();
				// The scene is started right away, running every command stored under its
				// operGroup on this device.
				String startTime = "";// 立即执行就为空
				String sender = softApplication.getUserInfo().user_id;

				sendExecuteModelCMD(devID, operGroup, startTime, sender);

			}

			public void onDeletClicked(int position) {
				Model2Been bb = model2list.get(position);
				String operGroup = bb.getOperGroup();

				// The row stays in the list until the server answers AHB0, and deletModel then
				// removes it from adapter2.
				deletModel(operGroup, devType);

			}
		});
		// deviceid is also used later by the timing-order query and by the cancel request.
		deviceid = softApplication.getModelactivity_devID();
		devType = softApplication.getDeviceBeen().devType;
		getmodeCmd(deviceid, devType);

		// Fires the click listener set in initView, so the local timing panel is shown first, just
		// as a tap on that tab would do.
		top_left.performClick(); // default

		initSwpieListView();

		// The timing-order panel is filled asynchronously; until the reply arrives it has no
		// adapter from this activity.
		getTimeOrderList();

	}

	private void initSwpieListView() {

		modelxml_lv.setAdapter(adapter);

		// Each swiped row gets two items, an edit item 90 dp wide and then a delete item; the
		// order they are added in sets the index seen in onMenuItemClick.
		SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// set item width
				openItem.setWidth(DensityUtil.dip2px(getApplicationContext(),
						90));
				// set item title
				openItem.setTitle("修改");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(DensityUtil.dip2px(softApplication, 90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		modelxml_lv.setMenuCreator(swipeMenuCreator);

		// listener item click event
		modelxml_lv
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// Index 0 is the edit item and index 1 is the delete item, as built in
						// create.
						switch (index) {
						case 0:
							LogUtil.log("修改");

							if (t_list == null || t_list.size() == 0) {
								return false;
							}
							// Every editable field of the timing goes to TimingActivity as a
							// string extra, so the editor starts with the stored values.
							TimingBeen bb = t_list.get(position);
							Intent intent = new Intent(ModelActivity.this,
									TimingActivity.class);
							Bundle extras = new Bundle();
							extras.putString("t_id", bb.getT_id());
							extras.putString("time1", bb.getTime1());
							// Stored durations carry the 分钟 suffix, for example "30分钟"; only "30"
							// is passed on, so the editor gets a bare number.
							String t22 = bb.getTime2().replace("分钟", "");
							extras.putString("time2", t22);

							extras.putString("code", bb.getCode());
							extras.putString("mode", bb.getMode());
							extras.putString("tem", bb.getTemperature());
							extras.putString("wind_direction",
									bb.getWind_direction());
							extras.putString("wind_speed", bb.getWind_speed());
							intent.putExtras(extras);
							// "2" marks an edit, while the add button passes "1".
							intent.putExtra("jumppage_updata", "2");

							startActivityForResult(intent, REQUESTTIMING);
							break;
						case 1:
							LogUtil.log("删除");
							// The id comes from the adapter's own list, and the adapter is given
							// both the id and the row position for the removal.
							String t_id = adapter.getDatalist().get(position)
									.getT_id();
							adapter.deletItem(t_id, position);
							break;
						}
						return false;
					}
				});
	}

	@Override
	protected void onResume() {
		// Reloads all timings for this device type from the local database each time the screen
		// comes to the front, so changes made elsewhere show up.
		t_list = appDataBaseHelper.getTimingList(db, "all",
				softApplication.getDeviceBeen().devType);
		adapter.setDatalist(t_list);
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.main_title_back:
			finish();
			break;
		// Opens the confirm dialog; tv_yes and tv_false are the ids of that dialog's buttons,
		// which use this activity as their listener.
		case R.id.stopAll:
			showDialog();
			break;
		case R.id.tv_yes:// 取消定时指令
			dismissDialog();
			// Cancels the orders chosen in the timing-order panel.
			cancleTimingOrder(view_timing_order.getSelectSection());
			break;

		case R.id.tv_false:// 取消
			dismissDialog();
			break;
		case R.id.text:
			Intent orderIntent = new Intent(getApplicationContext(),
					TimingOrderActivity.class);
			orderIntent.putExtra("fid", softApplication
					.getModelactivity_devID());
			orderIntent.putExtra("devtype", softApplication.getDeviceBeen().devType);
			startActivity(orderIntent);
			break;
		case R.id.modelxml_add:
			Intent intent = new Intent(this, TimingActivity.class);
			intent.putExtra("jumppage_updata", "1");// 1为从1跳到2
			startActivityForResult(intent, REQUESTTIMING);
			break;
		case R.id.modelxml_yes:
			docmd();
			break;

		case R.id.modelxml_delete01:
		// Both delete buttons call the same no-argument deletItem, so the adapter decides which
		// rows are removed.
		case R.id.modelxml_delete02:

			adapter.deletItem();
			break;
		case R.id.modelxml_save:
			// The id string only tests whether any row is checked; an empty result stops with a
			// toast before the dialog opens.
			StringBuilder builder = new StringBuilder();
			if (t_list != null && t_list.size() != 0) {
				for (int i = 0; i < t_list.size(); i++) {
					TimingBeen bb = t_list.get(i);
					if (bb.getIscheck()) {
						builder.append(bb.getT_id() + ",");
					}
				}
			}
			String t_ids = builder.toString();
			if ("".equals(t_ids)) {
				ToastUtil.showToast(softApplication, "请选择一个或多个定时");
				return;
			}
			// A second pass collects the checked rows themselves, and these are handed to the
			// naming dialog.
			selectedlist.clear();
			if (t_list != null) {
				for (int i = 0; i < t_list.size(); i++) {
					TimingBeen bb = t_list.get(i);
					if (bb.getIscheck()) {
						selectedlist.add(bb);
					}
				}
			}

			showfillinDialog("请命名和填写描述", selectedlist);

			break;
		// Java matches case labels and not their position, so the cases after default are still
		// reached.
		default:
			break;
		// The three tabs each show one panel and hide the other two.
		case R.id.top_left:
			include_left.setVisibility(View.VISIBLE);
			include_right.setVisibility(View.GONE);
			view_timing_order.setVisibility(View.GONE);
			break;
		case R.id.top_right:
			include_left.setVisibility(View.GONE);
			include_right.setVisibility(View.VISIBLE);
			view_timing_order.setVisibility(View.GONE);
			break;
		case R.id.top_timing_order:
			include_left.setVisibility(View.GONE);
			include_right.setVisibility(View.GONE);
			view_timing_order.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void showfillinDialog(String title,
			final List<TimingBeen> selectedlist) {

		// A fresh view is inflated on each call, so the name and note fields start empty every
		// time.
		View m_view = LayoutInflater.from(this).inflate(R.layout.model_ev,
				null);

		final EditText model_ev_name = (EditText) m_view
				.findViewById(R.id.model_ev_name);
		final EditText model_ev_info = (EditText) m_view
				.findViewById(R.id.model_ev_info);

		// AlertDialog's constructor is protected, so an empty anonymous subclass is created.
		AlertDialog dialog = new AlertDialog(this) {
		};
		dialog.setTitle(title);
		dialog.setView(m_view);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The fields are read only when the positive button is pressed, after the
						// user has typed.
						String name = model_ev_name.getText().toString()
								.trim();
						String info = model_ev_info.getText().toString()
								.trim();

						savemodeltoservce(name, info, selectedlist);

					}
				});

		// The button has an empty handler, so a tap only dismisses the dialog.
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		dialog.show();
	}

	protected void savemodeltoservce(String name, String info,
			List<TimingBeen> selectedlist) {
		JSONObject jb = new JSONObject();
		jb.put("CMD", "ADA0");
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jb.put("IMGroup", "");
		jb.put("devType", devType);
		jb.put("groupName", name);
		jb.put("note", info);
		// The name is checked after the payload is filled, so an empty name returns before any
		// request is made and the built object is dropped.
		if (StringUtil.isNullOrEmpty(name)) {
			showToastHandle("名称不能为空");
			return;
		}

		JSONArray array = new JSONArray();
		if (selectedlist != null && selectedlist.size() != 0) {

			try {
				// Each timing becomes two entries in instList: its start instruction at time1,
				// then instruction "0" at the computed off time.
				for (int i = 0; i < selectedlist.size(); i++) {

					TimingBeen bb = selectedlist.get(i);
					// 添加开始时间
					JSONObject ob = new JSONObject();
					String hoursandmin = bb.getTime1();
					ob.put("inst", bb.getCode()); // 指令
					// The start time is converted by string2Timestamp4; a ParseException from it
					// is caught below.
					ob.put("exeTime", SimpleUtil.string2Timestamp4(bb
							.getTime1()));
					array.add(ob);

					// 添加关机时间
					String inst = "0";
					String time2 = "";

					String duration = bb.getTime2();

					// An off time given as a clock time only loses its colon, for example "22:30"
					// becomes "2230".
					if (duration.contains(":")) { // 为关机时间
						time2 = duration.replace(":", "");
					} else if (hoursandmin != null && !"".equals(hoursandmin)) {
						String[] ss = hoursandmin.split(":");
						int hourss = Integer.parseInt(ss[0]);
						int offtime = Integer.parseInt(ss[1])
								+ Integer.parseInt(duration.replace("分钟", ""));
						if (offtime > 59) {
							hourss += offtime / 60;
							if (hourss >= 24) {
								hourss = hourss - 24;
							}
							offtime = offtime % 60;
						}
						time2 = StringUtil.addZreoIfLessThanTen(hourss)
								+ StringUtil.addZreoIfLessThanTen(offtime);
					}

					JSONObject durationOb = new JSONObject();
					durationOb.put("inst", inst); // 关机指令
					durationOb.put("exeTime", time2);
					array.add(durationOb);
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		jb.put("instList", array);

		showProgress("保存情景");
		RequestEntity request = RequestMaker.getInstance().getAddModles(
				jb.toJSONString(), new GetAddModlesParser());

		NetWorkHelper.getNetWorkDateTemp(request,
				new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

					@Override
					public void onComplete(SubBaseResponse result,
							String resultString) {
						try {
							JSONObject jb = JSONObject.parseObject(resultString);
							String rtn = jb.getString("RTN");
							// On ADB0 the scene list is fetched again, so the new scene appears in
							// the right panel.
							if ("ADB0".equals(rtn)) {
								ToastUtil.showToast(getApplicationContext(),
										"保存模式到服务器成功");
								getmodeCmd(deviceid, devType);
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"保存模式到服务器失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							dismissProgress();
						}
					}
				}, this.getApplicationContext());

	}

	/**
	 * Sends every checked timing to the device right away instead of saving it, and warns with a
	 * toast when nothing is checked.
	 */
	private void docmd() {

		String devID = softApplication.getModelactivity_devID();
		String sender = softApplication.getUserInfo().user_id;
		selectedlist.clear();
		if (t_list != null) {
			for (int i = 0; i < t_list.size(); i++) {
				TimingBeen bb = t_list.get(i);
				if (bb.getIscheck()) {

					selectedlist.add(bb);
				}
			}
		}
		if (selectedlist == null || selectedlist.size() == 0) {
			ToastUtil.showToast(softApplication, "请选择一个定时");
			return;
		}

		// Each timing produces two AEA0 requests, the start command and then the off command "0".
		for (int i = 0; i < selectedlist.size(); i++) {
			TimingBeen bb = selectedlist.get(i);
			String inst = bb.getCode();

			String exeTime = checkExetime(bb.getTime1());

			sendExecuteCMD(devID, inst, exeTime, sender);

			// 设置定时关机

			String time;
			inst = "0";

			String duration = bb.getTime2();

			// A clock-style off time is used as it is and goes straight to checkExetime.
			if (duration.contains(":")) {// 为关机时间点运作
				time = bb.getTime2();
			} else {// 为定时后运作
				String hoursandmin = bb.getTime1();
				int hourss = 0;
				int offtime = 0;
				if (hoursandmin != null && !"".equals(hoursandmin)) {
					String[] ss = hoursandmin.split(":");
					hourss = Integer.parseInt(ss[0]);
					offtime = Integer.parseInt(ss[1])
							+ Integer.parseInt(duration.replace("分钟", ""));
					// Here hours do not wrap past 23: "23:50" with "20分钟" gives "24:10".
					// SimpleDateFormat is lenient by default, so checkExetime reads that as 00:10
					// the next day and adds no extra day.
					if (offtime > 59) {
						hourss += offtime / 60;
						offtime = offtime % 60;
					}
				}
				time = hourss + ":" + offtime;
			}

			exeTime = checkExetime(time);

			sendExecuteCMD(devID, inst, exeTime, sender);
		}

	}

	/**
	 * Turns an "HH:mm" time into the value sent as exeTime, using today's date unless the time has
	 * already passed.
	 */
	public String checkExetime(String stime) {
		String exeTime = "";

		Calendar c = Calendar.getInstance();
		// Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; MONTH counts from zero,
		// which is why 1 is added.
		int year = c.get(1);
		int momth = c.get(2) + 1;
		int day = c.get(5);
		long currentTimeStamp = c.getTime().getTime();

		try {
			String time = year + "-" + momth + "-" + day + " " + stime + ":00";

			SimpleDateFormat sDateFormat1 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date1 = sDateFormat1.parse(time);

			long sendTimeStamp = date1.getTime();

			// At 10:05:40, "10:05" is 40 seconds behind and stays today, while "10:04" is 100
			// seconds behind and moves to tomorrow; a time later today gives a negative
			// difference.
			if ((currentTimeStamp - sendTimeStamp) >= 60 * 1000) { // 时间延迟一分钟以上就认为是第二天要执行的任务
				c.add(Calendar.DAY_OF_MONTH, 1);
				// Year, month and day are all read again after the roll, so a month or year end
				// carries over.
				year = c.get(1);
				momth = c.get(2) + 1;
				day = c.get(5);
				time = year + "-" + momth + "-" + day + " " + stime + ":00";
			}

			// Any exception, including one from parsing, leaves exeTime as "", and that empty
			// string is returned.
			exeTime = SimpleUtil.string2Timestamp3(time);
			LogUtil.log("currentTimeStamp : " + currentTimeStamp);
			// The logged send time is the value from before any day roll.
			LogUtil.log("sendTimeStamp : " + sendTimeStamp);
			LogUtil.log("diff : " + (currentTimeStamp - sendTimeStamp));
		} catch (Exception e) {

		}

		return exeTime;
	}

	private void sendExecuteCMD(String devID, String inst, String exeTime,
			String sender) {
		JSONObject jb = new JSONObject();
		jb.put("CMD", "AEA0");
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jb.put("IMGroup", "");
		jb.put("devID", devID);
		jb.put("exeTime", exeTime);
		// Category "1" sends the instruction as actionID with an empty inst, category "2" sends it
		// as inst, and any other value sends neither field.
		if ("1".equals(jumppage)) {
			jb.put("actionID", inst);
			jb.put("inst", "");

		} else if ("2".equals(jumppage)) {
			jb.put("inst", inst);

		}

		showProgress("发送定时");
		RequestEntity request = RequestMaker.getInstance().getExecuteCmd(
				jb.toJSONString(), new GetExecuteCmdParser());

		NetWorkHelper.getNetWorkDateTemp(request,
				new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

					@Override
					public void onComplete(SubBaseResponse result,
							String resultString) {
						try {
							JSONObject jb = JSONObject.parseObject(resultString);
							String rtn = jb.getString("RTN");
							// Each AEB0 reply finishes the activity, so in a docmd batch the first
							// success closes the screen.
							if ("AEB0".equals(rtn)) {
								ToastUtil
										.showToast(softApplication, "指令发送成功");
								finish();

							} else {
								// The failure text is read from msg.Content; if that field is
								// missing, the exception goes to the catch and no toast is shown.
								String msg = jb.getJSONObject("msg").getString(
										"Content");
								ToastUtil.showToast(softApplication, "发送失败："
										+ msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							dismissProgress();
						}
					}
				}, this.getApplicationContext());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list is reloaded whatever the result code, so a cancelled add or edit also refreshes
		// it.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTTIMING:
			t_list = appDataBaseHelper.getTimingList(db, "all",
					softApplication.getDeviceBeen().devType);
			adapter.setDatalist(t_list);
			// The adapter is set again on the list, as well as being notified.
			modelxml_lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	private void dismissDialog() {
		if (customDialog != null) {
			customDialog.dismiss();
			// Setting the field to null makes the next showDialog build a new dialog.
			customDialog = null;
		}
	}

	private void showDialog() {
		if (customDialog == null) {

			// The dialog is six sevenths of the screen width, for example 925 px on a 1080 px
			// screen, because integer division drops the fraction.
			int width = DensityUtil.getWidth(softApplication) * 6 / 7;
			customDialog = new CustomDialog(this, R.layout.dialog_logout, width,
					R.style.dialog);
			customDialog.setCanceledOnTouchOutside(false);
			TextView tv_content = (TextView) customDialog
					.findViewById(R.id.tv_content);
			tv_content.setText("确定要清除所有的定时任务!");
			TextView tv_yes = (TextView) customDialog.findViewById(R.id.tv_yes);
			// Both buttons use this activity as their listener, so taps arrive in the tv_yes and
			// tv_false cases of onClickEvent.
			tv_yes.setOnClickListener(this);
			tv_yes.setText("确认");
			TextView tv_false = (TextView) customDialog
					.findViewById(R.id.tv_false);
			tv_false.setOnClickListener(this);
			tv_false.setText("取消");
		}

		customDialog.show();
	}

	/**
	 * Starts a stored scene with AFA0; unlike the timing sends, it shows no progress dialog.
	 */
	private void sendExecuteModelCMD(String devID, String operGroup,
			String startTime, String sender) {
		JSONObject jb = new JSONObject();
		jb.put("CMD", "AFA0");
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jb.put("IMGroup", "");
		jb.put("devID", devID);
		jb.put("operGroup", operGroup);
		jb.put("startTime", startTime);
		// The sender key is set twice, and this second put replaces the first with the caller's
		// value.
		jb.put("sender", sender);

		RequestEntity request = RequestMaker.getInstance().getExecuteModel(
				jb.toJSONString(), new GetExecuteModelParser());

		NetWorkHelper.getNetWorkDateTemp(request,
				new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

					@Override
					public void onComplete(SubBaseResponse result,
							String resultString) {
						try {
							JSONObject jb = JSONObject.parseObject(resultString);
							String rtn = jb.getString("RTN");
							// AFB0 means the scene was accepted, and the activity then finishes.
							if ("AFB0".equals(rtn)) {
								ToastUtil
										.showToast(softApplication, "指令发送成功");
								finish();

							} else {
								// Here msg is read as a plain string, while the AEA0 reply reads
								// it as an object with a Content field.
								String msg = jb.getString("msg");
								ToastUtil.showToast(softApplication, "发送失败："
										+ msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, this.getApplicationContext());

	}

	/**
	 * Deletes a scene on the server with AHA0 and checks the parsed RTN instead of the raw reply
	 * text.
	 */
	public void deletModel(String operGroup, String devType) {
		JSONObject jb = new JSONObject();
		jb.put("CMD", "AHA0");
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jb.put("IMGroup", "");
		jb.put("operGroup", operGroup);
		jb.put("devType", devType);

		RequestEntity deletMode = RequestMaker.getInstance().deletMode(
				jb.toJSONString(), new SubBaseParser());

		NetWorkHelper.getNetWorkDateTemp(deletMode,
				new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

					@Override
					public void onComplete(SubBaseResponse result,
							String resultString) {
						ProgressUtil.dismissProgressDialog();
						// A null parsed result is reported as a timeout.
						if (result == null) {
							ToastUtil.showToast(getApplicationContext(), "请求超时");
							return;
						}
						if ("AHB0".equals(result.RTN)) {
							// Only a confirmed delete removes the scene from adapter2, by its
							// operGroup.
							adapter2.removeItem(operGroup);
						} else {
							ToastUtil.showToast(getApplicationContext(), "删除失败");
							return;
						}
					}
				}, this.getApplicationContext());

	}

	/**
	 * Fetches all scenes for the device type with ACA0.
	 */
	private void getmodeCmd(String deviceid, String devType) {

		JSONObject jb = new JSONObject();
		jb.put("CMD", "ACA0");
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jb.put("IMGroup", "");
		jb.put("devType", devType);

		RequestEntity request = RequestMaker.getInstance().getMode(
				jb.toJSONString(), new GetModeParser());

		NetWorkHelper.getNetWorkDateTemp(request,
				new HttpRequestAsyncTask.OnCompleteListener<GetModeResponse>() {

					@Override
					public void onComplete(GetModeResponse result,
							String resultString) {
						try {
							JSONObject jb = JSONObject.parseObject(resultString);
							String rtn = jb.getString("RTN");
							if ("ACB0".equals(rtn)) {
								// On ACB0 the parsed list replaces model2list.
								model2list = result.model2list;
							} else {
								String msg = jb.getString("msg");
								ToastUtil.showToast(softApplication, "获取数据失败："
										+ msg);
							}

							// The adapter is rebound in both branches; after a failure it keeps
							// showing the previous list.
							adapter2.setModel2list(model2list);
							modelxml_lv2.setAdapter(adapter2);
							adapter2.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, this.getApplicationContext());

	}

	/**
	 * Asks the server with D8A0 for this device's queued command list, and the parsed result fills
	 * the timing-order panel.
	 */
	private void getTimeOrderList() {

		JSONObject jb = new JSONObject();
		jb.put("CMD", "D8A0");

		jb.put("devID", deviceid);
		jb.put("return", "CMDList");
		jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jb.put("userID", softApplication.getUserInfo().user_id);
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("IMGroup", "");

		// The request is built by queryFamily but parsed with TimingOrderParser.
		RequestEntity request = RequestMaker.getInstance().queryFamily(
				jb.toJSONString(), new TimingOrderParser());
		NetWorkHelper.getNetWorkDateTemp(request,
				new HttpRequestAsyncTask.OnCompleteListener<TimingOrderResponse>() {

					@Override
					public void onComplete(TimingOrderResponse result,
							String resultString) {
						if (result != null) {
							view_timing_order.setAdapter(result,
									softApplication.getDeviceBeen().devType);
						} else {
							ToastUtil.showToast(getApplicationContext(),
									"获取数据失败");
							return;
						}
					}
				}, this.getApplicationContext());

	}

	private void cancleTimingOrder(ArrayList<InstBean> selectedOrder) {
		// The progress dialog appears before the request and is dismissed in the callback whatever
		// the result.
		ProgressUtil.showProgressDialog("取消中...", ModelActivity.this);
		JSONObject jb = new JSONObject();
		jb.put("CMD", "ABA0");

		jb.put("devID", deviceid);
		// beforeTime comes from the last selected order and afterTime from the first, so the
		// selection's order sets the range; at least one order must be selected, or get(-1)
		// throws.
		jb.put("beforeTime",
				selectedOrder.get(selectedOrder.size() - 1).getExeTime());
		jb.put("afterTime", selectedOrder.get(0).getExeTime());
		jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jb.put("userID", softApplication.getUserInfo().user_id);
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("IMGroup", "");

		RequestEntity request = RequestMaker.getInstance().queryFamily(
				jb.toJSONString(), new TimingOrderParser());
		NetWorkHelper.getNetWorkDateTemp(request,
				new HttpRequestAsyncTask.OnCompleteListener<TimingOrderResponse>() {

					@Override
					public void onComplete(TimingOrderResponse result,
							String resultString) {
						// Any non-null result counts as success, and the panel is told through
						// cancleSucc.
						if (result != null) {
							ToastUtil.showToast(getApplicationContext(),
									R.string._time_clear_succ);
							view_timing_order.cancleSucc();
						} else {
							ToastUtil.showToast(getApplicationContext(),
									R.string._time_clear_fail);
						}
						ProgressUtil.dismissProgressDialog();
					}
				}, this.getApplicationContext());

	}
}
