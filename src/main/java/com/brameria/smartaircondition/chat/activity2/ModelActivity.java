/*
 * Screen for a device's timers and scenes, with three panels shown one at a time by showTime,
 * showSence and showTodo: include_left, the scene list in include_right and the timing orders in
 * viewTimeOrder. Timers come from the local database into modelxml_lv; checked timers can be sent
 * to the device or named and saved to the server as a scene, and scenes can be opened, closed,
 * edited or deleted. Commands are built as JSON and posted on pooled worker threads, whose results
 * return as messages to SubInterfaceHandler for the UI updates. The two lists are fetched with
 * Volley requests tagged with requestTag. When the intent carries devices, timer sends and scene
 * openings go to each of them, and SendAdapter shows per-device results with a button that resends
 * to the failures.
 */
package com.brameria.smartaircondition.chat.activity2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mime.VolleyHelper;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.anim.ViewExpandAnimation;
import com.brameria.smartaircondition.anim.ViewExpandAnimationT;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.adapter.ModeAdapter;
import com.brameria.smartaircondition.chat.adapter.ModeScenceAdapter;
import com.brameria.smartaircondition.chat.bean.GetModeResponse;
import com.brameria.smartaircondition.chat.bean.InstBean;
import com.brameria.smartaircondition.chat.bean.Model2Been;
import com.brameria.smartaircondition.chat.bean.TimingBeen;
import com.brameria.smartaircondition.chat.parser.GetAddModlesParser;
import com.brameria.smartaircondition.chat.parser.GetExecuteCmdParser;
import com.brameria.smartaircondition.chat.parser.GetExecuteModelParser;
import com.brameria.smartaircondition.chat.parser.GetModeParser;
import com.brameria.smartaircondition.chat.view.ScenceView;
import com.brameria.smartaircondition.chat.view.SceneWeekSetting;
import com.brameria.smartaircondition.chat.view.TimingOrderView;
import com.brameria.smartaircondition.chat.view.ViewEditDialog;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.bean.SubBaseResponse;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.framework.parser.SubBaseParser;
import com.brameria.smartaircondition.login.bean.FamilyInfoDevice;
import com.brameria.smartaircondition.login.parser.TimingOrderParser;
import com.brameria.smartaircondition.login.response.TimingOrderResponse;
import com.brameria.smartaircondition.network.JsonObjectRequest;
import com.brameria.smartaircondition.service.SmartConditionCoreService;
import com.brameria.smartaircondition.service.util.CoreServiceHanlder;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.SimpleUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.widget.CustomDialog;
import com.brameria.smartaircondition.widget.swaplistview.SwipeMenu;
import com.brameria.smartaircondition.widget.swaplistview.SwipeMenuCreator;
import com.brameria.smartaircondition.widget.swaplistview.SwipeMenuItem;
import com.brameria.smartaircondition.widget.swaplistview.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class ModelActivity extends BaseActivity {
	// Message codes for SubInterfaceHandler. The four *_DEVID codes carry a device id in obj and
	// update SendAdapter rows; SAVE_MODEL, SEND_TIME and CANCLE_ALL carry a parsed response; the
	// scene results carry a row position; DELE_MODEL carries an operGroup.
	private static final int OPEN_SCENE_SUCC_DEVID = 8213;
	private static final int OPEN_SCENE_FAIL_DEVID = 8214;
	private static final int SEND_TIME_SUCC_DEVID = 8215;
	private static final int SEND_TIME_FAIL_DEVID = 8216;
	// Request code for SetTimeActivity, used both to add and to change a timer; a RESULT_OK reply
	// with it reloads t_list.
	private static final int REQUESTTIMING = 4624;
	private static final int CANCLE_ALL = 4615;
	private static final int DELE_MODEL = 4611;
	private static final int SAVE_MODEL = 4612;
	private static final int SEND_TIME = 4613;
	private static final int OPEN_SCENE_SUCC = 4616;
	private static final int OPEN_SCENE_FAIL = 4625;
	private static final int CLOSE_SCENE_SUCC = 4617;
	private static final int CLOSE_SCENE_FAIL = 4626;
	// These two are passed to sendExecuteModelCMD as its what argument to choose opening or
	// closing; they are never posted to the handler.
	private static final int OPEN_SCENE = 4627;
	private static final int CLOSE_SCENE = 4628;
	// Extra key under which this screen passes JUMP_PAGE_UPDATA ("2") when opening an existing
	// timer from the swipe menu, and "1" from the Add button.
	public static final String STR_JUMP_PAGE_UPDATA = "jumppage_updata";

	public static final String JUMP_PAGE_UPDATA = "2";

	// Device-type code from the application, given to ModeAdapter; sendExecuteCMD puts the
	// instruction under actionID when it is "1" and under inst when it is "2".
	private String jumppage;

	@Bind(R.id.include_left)
	View include_left;
	@Bind(R.id.include_right)
	ScenceView include_right;
	@Bind(R.id.view_timing_order)
	TimingOrderView viewTimeOrder;

	@Bind(R.id.model_checkbox)
	CheckBox model_checkbox;

	@Bind(R.id.rl_checkbox)
	RelativeLayout rl_checkbox;

	@Bind(R.id.tv_time)
	TextView tvTime;

	@Bind(R.id.iv_time)
	ImageView ivTime;

	@Bind(R.id.tv_sence)
	TextView tvSence;
	@Bind(R.id.iv_sence)
	ImageView ivSence;

	@Bind(R.id.tv_todo)
	TextView tvTodo;
	@Bind(R.id.iv_todo)
	ImageView ivTodo;

	@Bind(R.id.ll_todo)
	LinearLayout llTodo;

	@Bind(R.id.modelxml_lv)
	SwipeMenuListView modelxml_lv;
	// Local timers for the current devType, replaced whenever the database is read again;
	// swipe-menu positions index into it.
	private List<TimingBeen> t_list;
	private String devType = "";
	// friendId of the current device, used by the two list requests and cancleTimingOrder. Timer
	// and scene commands instead use getModelactivity_devID() or the ids in mDevices.
	private String devID;
	private ModeAdapter adapter;

	@Bind(R.id.modelxml_delete01)
	Button btnDelete;
	@Bind(R.id.modelxml_add)
	Button btnAdd;
	@Bind(R.id.modelxml_yes)
	Button btnExecute;
	@Bind(R.id.modelxml_save)
	Button btnSave;

	// Snapshot of the adapter's checked timers, taken when Save is pressed and handed to
	// savemodeltoservce when the name dialog is confirmed.
	private List<TimingBeen> selectedlist;

	@Bind(R.id.tv_clear)
	TextView tvClear;

	// Confirmation dialog for cancelling timing orders; dismissDialog nulls it, so each showDialog
	// after a dismissal builds a fresh one.
	private CustomDialog customDialog;
	private ModeScenceAdapter adapterScence;
	private List<Model2Been> model2list;
	private ViewEditDialog editDialog;
	// Scene row of the last multi-device opening; the continue button resends that row's scene to
	// failed devices. Stays -1 until the first such opening.
	private int selectedPosition = -1;

	/**
	 * 需要发送的设备列表
	 */
	private List<FamilyInfoDevice> mDevices;

	// Every Volley request here carries this tag, so onDestroy can cancel all of them in one call.
	private String requestTag = ModelActivity.class.getSimpleName();
	private CustomDialog customDialogSend;
	// Cycle list sent with the last multi-device scene opening, reused unchanged when resending to
	// the failed devices.
	private Object mResutl;
	// Continue button of the send dialog; checkAllStatus stores 1, 0 or -1 in its tag, and
	// onClickEvent branches on that tag.
	private Button btnContinue;
	private SendAdapter sendAdapter;
	// Timer most recently sent to the device list, kept so the continue button can resend it.
	private TimingBeen tembBB;

	// Delete-scene confirmation; both its buttons null it, so the next request builds a new one
	// for the new row.
	private CustomDialog mCustomDialog;

	@Override
	public void setContentLayout() {
		// Binding must come after setContentView, since the views it looks up exist only once the
		// layout is inflated.
		setContentView(R.layout.modelxml);
		ButterKnife.bind(this);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// The device list is optional; when it is null or empty, timers and scenes go only to the
		// application's current device.
		mDevices = (List<FamilyInfoDevice>) getIntent()
				.getSerializableExtra("selectedList");
		// The handler is created here, before initView and dealLogicAfterInitView start any worker
		// that posts results to it.
		mInterfaceHandler = new SubInterfaceHandler(this);

		devType = softApplication.getDeviceBeen().devType;
		devID = softApplication.getDeviceBeen().friendId;

		t_list = new ArrayList<TimingBeen>();
		adapter = new ModeAdapter(softApplication);
		jumppage = softApplication.getDevicetype_jump();
		adapter.setType(jumppage);

		selectedlist = new ArrayList<TimingBeen>();
		// Reacts to the number of checked timers. With 0 only Add shows; with 1 Clear, Delete and
		// Execute show; with more, Execute gives way to Save, labelled with the count, e.g. 3
		// checked gives the save text followed by "(3)". A single timer can be executed, several
		// can only be saved as a scene.
		adapter.setOnItemNumChangeListener(new ModeAdapter.OnItemNumChangeListener() {

			@Override
			public void onNumChanged(int totalNum) {
				if (totalNum <= 0) {
					tvClear.setVisibility(View.INVISIBLE);
					btnDelete.setVisibility(View.INVISIBLE);
					btnAdd.setVisibility(View.VISIBLE);
					btnExecute.setVisibility(View.GONE);
					btnSave.setVisibility(View.GONE);
				} else if (totalNum == 1) {
					tvClear.setVisibility(View.VISIBLE);
					btnDelete.setVisibility(View.VISIBLE);
					btnAdd.setVisibility(View.GONE);
					btnExecute.setVisibility(View.VISIBLE);
					btnSave.setVisibility(View.GONE);
				} else {
					tvClear.setVisibility(View.VISIBLE);
					btnDelete.setVisibility(View.VISIBLE);
					btnAdd.setVisibility(View.GONE);
					btnExecute.setVisibility(View.GONE);
					btnSave.setVisibility(View.VISIBLE);
					btnSave.setText(getResources().getString(
							R.string._saveScence)
							+ "(" + totalNum + ")");
				}

				// The select-all box is ticked only when every row is checked. With 5 rows, 5
				// checked ticks it and 4 clears it; 0 clears it even when the list is empty.
				if (totalNum == 0) {
					model_checkbox.setChecked(false);
				} else if (totalNum == adapter.getCount()) {
					model_checkbox.setChecked(true);
				} else {
					model_checkbox.setChecked(false);
				}

			}
		});

		model2list = new ArrayList<>();
		adapterScence = new ModeScenceAdapter(softApplication, softApplication
				.getUserInfo().user_id);
	}

	@Override
	public void initView() {
		// These clicks, like rl_checkbox and the dialog buttons later, are all handled by
		// onClickEvent through the activity as listener.
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		viewTimeOrder.findViewById(R.id.stopAll).setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnExecute.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		tvClear.setOnClickListener(this);
		include_right.registReloadListener(this);
		viewTimeOrder.registReloadListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		rl_checkbox.setOnClickListener(this);

		// The empty view is added to the list's parent, because setEmptyView only toggles
		// visibility and needs a view already in the hierarchy.
		final RelativeLayout emptyView = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.view_empty, null);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		ListView scenceListView = include_right.getListView();
		((ViewGroup) scenceListView.getParent()).addView(emptyView);
		scenceListView.setEmptyView(emptyView);
		// Tapping a scene row animates its footer over 300 ms. For the last row, the list scrolls
		// to it after the same 300 ms so the opened footer isn't left below the screen.
		scenceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				View footerView = view.findViewById(R.id.item_footer);
				ViewExpandAnimation viewExpandAnimation = new ViewExpandAnimation(
						footerView, 300);
				view.startAnimation(viewExpandAnimation);
				if (position == parent.getCount() - 1) {
					include_right.getListView().postDelayed(new Runnable() {

						@Override
						public void run() {
							include_right.getListView().setSelection(position);
						}
					}, 300);
				}
			}
		});
		adapterScence
				.setOnButtonClickListener(new ModeScenceAdapter.OnButtonClickListener() {

					@Override
					public void onSwitchClicked(SceneWeekSetting view,
                                                View iv_switch,
                                                int position) {
						// The switch flips at once, before any reply. A failed opening reloads the
						// scenes through getmodeCmd, and a failed closing only redraws the list.
						iv_switch.setSelected(!iv_switch.isSelected());
						Model2Been bb = model2list.get(position);
						String devID = softApplication
								.getModelactivity_devID();
						String operGroup = bb.getOperGroup();
						String startTime = "";
						if (iv_switch.isSelected()) {
							LogUtil.log("---- 打开周期 ----");
							// With a week-setting view, its getResult() is the cycle list.
							// Otherwise the row's saved cycle values are copied into a JSONArray,
							// and a row with none gets [7].
							if (view != null) {
								if (mDevices == null || mDevices.isEmpty()) {
									sendExecuteModelCMD(devID, operGroup,
											startTime, view.getResult(),
											OPEN_SCENE, position);
								} else {
									// The send dialog is shown first because it creates
									// sendAdapter and clears its lists, which the per-device
									// results that handleDevicesMode triggers will update.
									showSendDialog(2);
									selectedPosition = position;
									mResutl = view.getResult();
									handleDevicesMode(operGroup, startTime, position,
											view.getResult());
								}
							} else {
								JSONArray ja = new JSONArray();
								List<Integer> cycleList = bb.getCycleList();
								if (cycleList != null && !cycleList.isEmpty()) {
									for (int i = 0; i < cycleList.size(); i++) {
										Integer value = cycleList.get(i);
										ja.add(value);
									}
								} else {
									ja.add(7);
								}
								if (mDevices == null || mDevices.isEmpty()) {
									sendExecuteModelCMD(devID, operGroup,
											startTime, ja, OPEN_SCENE, position);
								} else {
									showSendDialog(2);
									selectedPosition = position;
									mResutl = ja;
									handleDevicesMode(operGroup, startTime, position, ja);
								}
							}
						} else {
							// Closing sends an empty cycle list to the current device only,
							// whatever mDevices holds, so it never goes through the send dialog.
							JSONArray jsonArray = new JSONArray();
							sendExecuteModelCMD(devID, operGroup, startTime,
									jsonArray, CLOSE_SCENE, position);
							LogUtil.log("---- 关闭周期 ----");
						}
					}

					@Override
					public void onRecycleClicked(TextView viewFrom,
                                                 View viewTo, int position) {
						// A view that hasn't been measured yet reports height 0, so it's measured
						// first to give the negative margin a real height.
						if (viewTo.getMeasuredHeight() == 0) {
							CommonUtil.measureHeight(viewTo);
						}

						// When the panel is hidden, its bottom margin is set to minus its height
						// before the animation and the arrow points down; when it is shown, the
						// arrow points right.
						if (!viewTo.isShown()) {
							RelativeLayout.LayoutParams mViewLayoutParams = (RelativeLayout.LayoutParams) viewTo
									.getLayoutParams();
							mViewLayoutParams.bottomMargin = -viewTo
									.getMeasuredHeight();
							Drawable right = getResources().getDrawable(
									R.drawable.arrows_todown);
							right.setBounds(0, 0, right.getIntrinsicWidth(),
									right.getIntrinsicHeight());
							viewFrom.setCompoundDrawables(null, null, right,
									null);
						} else {
							Drawable right = getResources().getDrawable(
									R.drawable.arrows_toright);
							right.setBounds(0, 0, right.getIntrinsicWidth(),
									right.getIntrinsicHeight());
							viewFrom.setCompoundDrawables(null, null, right,
									null);
						}

						AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
						ViewExpandAnimationT viewExpandAnimation = new ViewExpandAnimationT(
								viewTo, 300);
						viewExpandAnimation
								.setInterpolator(accelerateDecelerateInterpolator);
						viewTo.startAnimation(viewExpandAnimation);
					}

					@Override
					public void onEditClicked(int position) {
						// Edit opens the week dialog with the row's current cycle list; confirming
						// it sends the scene open again with the new cycle.
						Model2Been item = (Model2Been) adapterScence
								.getItem(position);
						showEditdialogT(position, item.getCycleList());
					}

					@Override
					public void onDeletClicked(int position) {
						showRemoveModeDialog(position);
					}

					@Override
					public void onSendClicked(int position) {
					}

					// The row's content animates over 300 ms, and when the adapter asks for it,
					// the list scrolls to that row once the animation has had time to finish.
					@Override
					public void onContentClicked(View view, boolean isNeedScrollUp, final int position) {
						ViewExpandAnimation viewExpandAnimation = new ViewExpandAnimation(
								view, 300);
						view.startAnimation(viewExpandAnimation);

						if (isNeedScrollUp) {
							include_right.getListView().postDelayed(new Runnable() {

								@Override
								public void run() {
									include_right.getListView().setSelection(
											position);
								}
							}, 300);
						}
					}
				});
		// devType is read again here as well as before the views were set up.
		devType = softApplication.getDeviceBeen().devType;

		// The list and its adapter are set up before any data arrives. The scene and timing-order
		// requests then run asynchronously, while the local timers load synchronously right away.
		initSwpieListView();
		getmodeCmd();
		getTimeOrderList();
		t_list = appDataBaseHelper.getTimingList(db, "all", softApplication
				.getDeviceBeen().devType);
		adapter.setDatalist(t_list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	// Hands the whole scene list to the core service for the current device, and does nothing
	// while no service binding is available.
	private void handleSence() {
		SmartConditionCoreService.CoreBind coreBind = CoreServiceHanlder.getInstance().getCoreBind();
		if (coreBind != null) {
			coreBind.sendSence(model2list, softApplication
					.getModelactivity_devID());
		}
	}

	private void initSwpieListView() {
		// Same empty-view arrangement as the scene list, with its own message for when there are
		// no timers.
		RelativeLayout emptyView = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.view_empty, null);
		((TextView) emptyView.getChildAt(0)).setText("您还未添加属于自己的定时");
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		((ViewGroup) modelxml_lv.getParent()).addView(emptyView);
		modelxml_lv.setEmptyView(emptyView);
		modelxml_lv.setAdapter(adapter);
		// The order of addMenuItem calls fixes the indices seen in onMenuItemClick: 0 for the edit
		// item, 1 for the delete item.
		SwipeMenuCreator mCreator = new SwipeMenuCreator() {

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
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 63,
						0x25)));
				// set item width
				deleteItem.setWidth(DensityUtil.dip2px(softApplication, 90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// Each timer row opens a menu with these two items when swiped.
		modelxml_lv.setMenuCreator(mCreator);
		modelxml_lv
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(int position,
                                                   SwipeMenu menu, int index) {
						// index is the tapped menu item, and position is the row, which indexes
						// t_list for editing and the adapter's data list for deleting.
						switch (index) {
							case 0:
								LogUtil.log("修改");
								if (t_list == null || t_list.size() == 0) {
								} else {
									TimingBeen bb = t_list.get(position);
									String time2 = bb.getTime2();

									Intent intent;
									// Only CERT, DELAY and IMME timers open SetTimeActivity. For
									// any other time2, a toast is shown and the break leaves the
									// switch before anything is started.
									if ("CERT".equals(time2)) {
										intent = new Intent(ModelActivity.this,
												SetTimeActivity.class);
									} else if ("DELAY".equals(time2)) {
										intent = new Intent(ModelActivity.this,
												SetTimeActivity.class);
									} else if ("IMME".equals(time2)) {
										intent = new Intent(ModelActivity.this,
												SetTimeActivity.class);
									} else {
										intent = new Intent(ModelActivity.this,
												TimingActivity.class);
										showToastHandle("该定时不支持修改");
										break;
									}

									Bundle extras = new Bundle();
									extras.putString("t_id", bb.getT_id());
									extras.putString("time1", bb.getTime1());
									// The "分钟" suffix is stripped, so a time2 of "20分钟" is passed
									// as "20".
									extras.putString("time2", bb.getTime2()
											.replace("分钟", ""));
									extras.putString("code", bb.getCode());
									extras.putString("mode", bb.getMode());
									extras.putString("tem", bb.getTemperature());
									extras.putString("wind_direction", bb
											.getWind_direction());
									extras.putString("wind_speed", bb
											.getWind_speed());

									intent.putExtras(extras);

									intent.putExtra(STR_JUMP_PAGE_UPDATA,
											JUMP_PAGE_UPDATA);
									startActivityForResult(intent,
											REQUESTTIMING); // 定时请求码
								}
								break;
							case 1:
								LogUtil.log("删除");
								// Deletion works from the adapter's own data list, passing both
								// the timer id and the row position to the adapter.
								String t_id = ((TimingBeen) adapter.getDatalist()
										.get(position)).getT_id();

								adapter.deletItem(t_id, position);
								break;
						}
						return false;
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Each tab method shows its panel, hides the other two and moves the green underline and text
	// colour to its tab. It does nothing when its panel is already shown; isShown is also false if
	// an ancestor is hidden.
	@OnClick(R.id.ll_time)
	public void showTime() {
		if (!include_left.isShown()) {
			include_left.setVisibility(View.VISIBLE);
			include_right.setVisibility(View.GONE);
			viewTimeOrder.setVisibility(View.GONE);

			ivTime.setBackgroundResource(R.drawable.line_mode_green);
			ivSence.setBackgroundResource(R.drawable.line_mode_transparent);
			ivTodo.setBackgroundResource(R.drawable.line_mode_transparent);

			tvTime.setTextColor(getResources().getColor(
					R.color.primary_green));
			tvSence.setTextColor(getResources().getColor(R.color.white));
			tvTodo.setTextColor(getResources().getColor(R.color.white));
		}
	}

	// Scene tab, with the same show-hide pattern as showTime.
	@OnClick(R.id.ll_sence)
	public void showSence() {
		if (!include_right.isShown()) {
			include_left.setVisibility(View.GONE);
			include_right.setVisibility(View.VISIBLE);
			viewTimeOrder.setVisibility(View.GONE);

			ivTime.setBackgroundResource(R.drawable.line_mode_transparent);
			ivSence.setBackgroundResource(R.drawable.line_mode_green);
			ivTodo.setBackgroundResource(R.drawable.line_mode_transparent);

			tvTime.setTextColor(getResources().getColor(R.color.white));
			tvSence.setTextColor(getResources().getColor(
					R.color.primary_green));
			tvTodo.setTextColor(getResources().getColor(R.color.white));
		}
	}

	// Timing-order tab; showTimeOrder reaches it through llTodo.performClick.
	@OnClick(R.id.ll_todo)
	public void showTodo() {
		if (!viewTimeOrder.isShown()) {
			include_left.setVisibility(View.GONE);
			include_right.setVisibility(View.GONE);
			viewTimeOrder.setVisibility(View.VISIBLE);

			ivTime.setBackgroundResource(R.drawable.line_mode_transparent);
			ivSence.setBackgroundResource(R.drawable.line_mode_transparent);
			ivTodo.setBackgroundResource(R.drawable.line_mode_green);

			tvTime.setTextColor(getResources().getColor(R.color.white));
			tvSence.setTextColor(getResources().getColor(R.color.white));
			tvTodo.setTextColor(getResources().getColor(
					R.color.primary_green));
		}
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {

			case R.id.tv_common_back:
				finish();
				break;
            // Clicks are ignored until the send dialog has been built once; after that the tag set
            // by checkAllStatus decides what happens.
            case R.id.btn_continue:
                if (customDialogSend != null) {
                    // Tag 1 means every device succeeded, so the click just closes the dialog. Tag
                    // 0 resends the scene, and -1 resends the timer, but only to the devices in
                    // failedDevices.
                    int tag = (int) btnContinue.getTag();
                    if (tag == 1) {
                        customDialogSend.dismiss();
                    } else if (tag == 0) {
                        Model2Been bb = model2list.get(selectedPosition);
                        String operGroup = bb.getOperGroup();
                        String startTime = "";
                        handleDevicesMode(operGroup, startTime, selectedPosition, mResutl, 0);
                    } else if (tag == -1) {
                        handleDevicesTime(tembBB, 0);
                    }
                }
                break;
			case R.id.stopAll:
				showDialog();
				break;
			case R.id.tv_yes:
				dismissDialog();
				// The orders selected in viewTimeOrder are cancelled as one range between the
				// first and last selected exeTime.
				cancleTimingOrder(viewTimeOrder.getSelectSection());
				break;
			case R.id.tv_false:
				dismissDialog();
				break;
			case R.id.rl_checkbox:
				if (t_list == null || t_list.size() == 0) {
				} else {
					// Flips the select-all box and applies the new state to every row; it does
					// nothing when there are no timers.
					model_checkbox.setChecked(!model_checkbox.isChecked() ? true
							: false);
					adapter.isCheckAll(model_checkbox.isChecked());
				}
				break;
			case R.id.tv_clear:
				if (t_list == null || t_list.size() == 0) {
				} else {
					// Clear only unchecks all rows; the timers themselves stay.
					model_checkbox.setChecked(false);
					adapter.isCheckAll(model_checkbox.isChecked());
				}

				break;

			case R.id.modelxml_delete01:
				adapter.deletItem();

				break;
			case R.id.modelxml_add:
				if (CommonUtil.canClickItem()) {
					Intent intent = new Intent(ModelActivity.this,
							SetTimeActivity.class);
					intent.putExtra(STR_JUMP_PAGE_UPDATA, "1");
					startActivityForResult(intent, REQUESTTIMING); // 定时请求码
				}
				break;
			case R.id.modelxml_yes:
				docmd();
				break;
			case R.id.modelxml_save:
				// The checked timers are copied now, so later check changes don't alter what the
				// name dialog saves.
				ArrayList<TimingBeen> indexArray = adapter.getIndexArray();
				selectedlist.clear();
				for (int i = 0; i < indexArray.size(); i++) {
					TimingBeen bb = indexArray.get(i);
					selectedlist.add(bb);
				}
				showfillinDialog("请命名和填写描述");

				break;

			default:
				break;
		}
	}

	// Nulls the dialog after dismissing it so showDialog builds a new one next time.
	private void dismissDialog() {
		if (customDialog != null) {
			customDialog.dismiss();
			customDialog = null;
		}
	}

	private void showDialog() {
		if (customDialog == null) {
			// Dialog width is six sevenths of the screen width in integer maths, e.g. 1080 px
			// gives 6480 / 7 = 925 px.
			int width = DensityUtil.getWidth(softApplication) * 6 / 7;
			customDialog = new CustomDialog(this, R.layout.dialog_logout,
					width, R.style.dialog);
			customDialog.setCanceledOnTouchOutside(false);
			((TextView) customDialog.findViewById(R.id.tv_content))
					.setText("确定要清除所有的定时任务!");

			TextView tv_yes = (TextView) customDialog.findViewById(R.id.tv_yes);
			tv_yes.setOnClickListener(this);
			tv_yes.setText("确认");

			TextView tv_false = (TextView) customDialog
					.findViewById(R.id.tv_false);
			tv_false.setOnClickListener(this);
			tv_false.setText("取消");

		}
		customDialog.show();
	}

	// Asks for a scene name and description; only the confirm button saves, and both texts are
	// trimmed first.
	private void showfillinDialog(String string) {

		View m_view = LayoutInflater.from(this)
				.inflate(R.layout.model_ev, null);
		final EditText model_ev_name = (EditText) m_view
				.findViewById(R.id.model_ev_name);
		final EditText model_ev_info = (EditText) m_view
				.findViewById(R.id.model_ev_info);

		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(string)
				.setView(m_view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						String name = model_ev_name.getText().toString().trim();
						String info = model_ev_info.getText().toString().trim();

						savemodeltoservce(name, info, selectedlist);
					}
				}).create();
		dialog.show();

	}

	// Saves the timers as a new scene: an ADA0 request whose instList has one entry per timer, or
	// two for a start-to-end timer. The request is posted on a worker, and the parsed reply
	// returns to the handler as SAVE_MODEL.
	protected void savemodeltoservce(final String name, final String info,
									 final List<TimingBeen> selectedlist2) {
		// A null list sends nothing, while an empty list still sends a request with an empty
		// instList.
		if (selectedlist2 != null) {
			Executors.newCachedThreadPool().execute(new Runnable() {

				@Override
				public void run() {
					JSONObject jb = new JSONObject();
					jb.put("CMD", "ADA0");
					jb.put("wifiMAC", softApplication.getWifimac());
					jb.put("sender", SoftApplication.softApplication
							.getUserInfo().user_id);
					jb.put("IMGroup", "");
					jb.put("devType", devType);
					jb.put("groupName", name);
					jb.put("note", info);
					JSONArray array = new JSONArray();

					try {
						for (int i = 0; i < selectedlist2.size(); i++) {
							TimingBeen bb = selectedlist2.get(i);
							String hoursandmin = bb.getTime1();
							String inst = "0";

							String duration = ""; // 过程长度
							String exeTime = ""; // 执行时间

							duration = bb.getTime2();

							// CERT timers become one entry with an absolute exeTime converted from
							// time1 by SimpleUtil.string2Timestamp4.
							if ("CERT".equals(bb.getTime2())) {
								// 绝对
								JSONObject ob = new JSONObject();
								ob.put("inst", bb.getCode());
								ob.put("exeTime",
										SimpleUtil.string2Timestamp4(bb
												.getTime1()));
								array.add(ob);

							} else if ("DELAY".equals(bb.getTime2())) {
								// 相对
								JSONObject ob = new JSONObject();
								ob.put("inst", bb.getCode());
								ob.put("exeTime", "");
								// duration is sent in seconds: a time1 that pairMinuteNum reads as
								// 15 gives "900".
								ob.put(
										"duration",
										CommonUtil.pairMinuteNum(bb.getTime1()) * 60
												+ "");
								array.add(ob);
							} else if ("IMME".equals(bb.getTime2())) {
								JSONObject ob = new JSONObject();
								ob.put("inst", bb.getCode());
								ob.put("exeTime", "");
								ob.put("duration", 0 + "");
								array.add(ob);
							} else {
								// Any other time2 is a range: one entry with the timer's code at
								// time1, then an entry with inst "0" at the end time worked out
								// below.
								exeTime = "";
								// 绝对
								JSONObject ob = new JSONObject();
								ob.put("inst", bb.getCode());
								ob.put("exeTime",
										SimpleUtil.string2Timestamp4(bb
												.getTime1()));
								array.add(ob);

								// A time2 with a colon is taken as the end time itself, minus the
								// colon, so "22:15" becomes "2215". An empty time1 leaves exeTime
								// as "".
								if (duration.contains(":")) {
									exeTime = duration.replace(":", "");
								} else if (hoursandmin == null
										|| "".equals(hoursandmin)) {
								} else {
									String[] ss = hoursandmin.split(":");
									// With no colon in time2, the end time is time1 plus time2
									// minutes, and time2 must be a whole number, "分钟" aside. For "08:50"
									// plus "20", `seconds` (which holds minutes) becomes 70,
									// giving hour 9, minute 10 and "0910".
									int hourss = Integer.parseInt(ss[0]);
									int seconds = Integer.parseInt(ss[1])
											+ Integer.parseInt(bb.getTime2().replace("分钟", ""));
									if (seconds > 59) {
										hourss = hourss + (seconds / 60);

										// The hour wraps once past midnight: "23:50" plus "30"
										// gives minutes 80, hour 24 becomes 0, and exeTime is
										// "0020".
										if (hourss >= 24) {
											hourss = hourss - 24;
										}
										seconds = seconds % 60;
									}
									exeTime = StringUtil
											.addZreoIfLessThanTen(hourss)
											+ StringUtil
											.addZreoIfLessThanTen(seconds);

								}
								JSONObject ob1 = new JSONObject();
								ob1.put("inst", inst);
								ob1.put("exeTime", exeTime);
								array.add(ob1);

							}

						}
					} catch (ParseException e) {
						// A ParseException from the timestamp conversion ends the loop; the
						// request below still goes out with the entries built so far.
						e.printStackTrace();
					}

					jb.put("instList", array);

					// The post blocks this worker. A null or empty reply is reported as a timeout
					// here, and any other reply goes to the handler.
					showProgress("保存情景");
					String requestPost = HttpRequestUtil.requestPost(jb
							.toJSONString());
					if (StringUtil.isNullOrEmpty(requestPost)) {
						dismissProgress();
						showToastHandle("请求超时");
					} else {
						GetAddModlesParser parser = new GetAddModlesParser();
						SubBaseResponse response = parser.parse(requestPost);
						mInterfaceHandler.obtainMessage(SAVE_MODEL, response)
								.sendToTarget();
					}
				}
			});
		}
	}

	// Sends one timer to one device. CERT, DELAY and IMME each give one AEA0 command; any other
	// time2 gives a start command and then an inst "0" command at the end time.
	private void docmd(TimingBeen bb, String devID) {
		if (bb != null) {
			String sender = softApplication.getUserInfo().user_id;
			String duration = bb.getTime2();
			String inst = bb.getCode();
			String exeTime = ""; // 执行时间
			if ("CERT".equals(duration)) {
				// 绝对
				exeTime = CommonUtil.checkExetime(bb.getTime1());
				sendExecuteCMD(devID, inst, exeTime, sender);
			} else if ("DELAY".equals(duration)) {
				// 相对
				int delay = CommonUtil.pairMinuteNum(bb.getTime1()) * 60;
				sendExecuteCMD(devID, inst, "", sender, delay);
			} else if ("IMME".equals(duration)) {
				sendExecuteCMD(devID, inst, "", sender, 0);
			} else {
				// 绝对
				exeTime = CommonUtil.checkExetime(bb.getTime1());
				sendExecuteCMD(devID, inst, exeTime, sender);

				// 在结束时间再发送一条 inst 为 "0" 的指令
				inst = "0";
				// The end time is built as unpadded "H:M" and normalised by checkExetime. For
				// example, "08:50" with time2 "20" gives minutes 70, hour 9 and "9:10"; an empty
				// time1 gives "0:0".
				exeTime = ""; // 执行时间
				if (duration.contains(":")) {
					exeTime = bb.getTime2();
				} else {
					String hoursandmin = bb.getTime1();
					if (hoursandmin == null || "".equals(hoursandmin)) {
						exeTime = "0:0";
					} else {
						String[] ss = hoursandmin.split(":");
						int hourss = Integer.parseInt(ss[0]);
						int seconds = Integer.parseInt(ss[1]) + Integer.parseInt(duration.replace("分钟", ""));
						if (seconds > 59) {
							hourss = hourss + (seconds / 60);
							seconds = seconds % 60;
						}
						exeTime = hourss + ":" + seconds;
					}

				}
				exeTime = CommonUtil.checkExetime(exeTime);
				sendExecuteCMD(devID, inst, exeTime, sender);
			}
		}
	}

	// Runs each checked timer. With no device list, each goes straight to the current device;
	// otherwise the send dialog is reopened and the timer goes to every listed device, with tembBB
	// ending as the last timer sent.
	private void docmd() {
		ArrayList<TimingBeen> indexArray = adapter.getIndexArray();
		if (indexArray == null || indexArray.size() == 0) {
			ToastUtil.showToast(softApplication, "请选择一个定时");
		} else {
			for (int i = 0; i < indexArray.size(); i++) {
				TimingBeen bb = indexArray.get(i);
				String devID = softApplication.getModelactivity_devID();
				if (mDevices == null || mDevices.isEmpty()) {
					docmd(bb, devID);
				} else {
					tembBB = bb;
					showSendDialog(1);
					handleDevicesTime(bb);
				}
			}
		}
	}

	// Without a delay, duration is put as null, and fastjson's toJSONString leaves null values out
	// by default. So CERT and range commands carry no duration field.
	private void sendExecuteCMD(final String devID, final String inst,
								final String exeTime, final String sender) {

		sendExecuteCMD(devID, inst, exeTime, sender, null);
	}

	private void sendExecuteCMD(final String devID, final String inst,
								final String exeTime, final String sender, final Integer delay) {
		Executors.newCachedThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				JSONObject jb = new JSONObject();
				jb.put("CMD", "AEA0");
				jb.put("wifiMAC", softApplication.getWifimac());
				jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
				jb.put("IMGroup", "");
				jb.put("devID", devID);
				jb.put("exeTime", exeTime);

				// jumppage decides where the instruction goes; for any value other than "1" or
				// "2", neither actionID nor inst is added.
				if ("1".equals(jumppage)) {
					jb.put("actionID", inst);
					jb.put("inst", "");
				} else if ("2".equals(jumppage)) {
					jb.put("inst", inst);
				}

				jb.put("duration", delay == null ? delay : delay.toString());

				showProgress("发送定时");
				String requestPost = HttpRequestUtil
						.requestPost(jb.toJSONString());
				// A missing reply fails the device in SendAdapter. A parsed reply first posts
				// SEND_TIME for the toast and tab switch, then a per-device success only when RTN
				// is "AEB0".
				if (StringUtil.isNullOrEmpty(requestPost)) {
					dismissProgress();
					showToastHandle("定时发送失败");
					mInterfaceHandler.obtainMessage(SEND_TIME_FAIL_DEVID, devID).sendToTarget();
				} else {
					GetExecuteCmdParser parser = new GetExecuteCmdParser();
					SubBaseResponse response = parser.parse(requestPost);
					mInterfaceHandler.obtainMessage(SEND_TIME, response)
							.sendToTarget();
					mInterfaceHandler.obtainMessage("AEB0".equals(response.RTN) ? SEND_TIME_SUCC_DEVID
							: SEND_TIME_FAIL_DEVID, devID).sendToTarget();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return reloads the timers; a cancelled SetTimeActivity leaves the list
		// as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUESTTIMING:
					t_list = appDataBaseHelper.getTimingList(db, "all",
							softApplication.getDeviceBeen().devType);
					adapter.setDatalist(t_list);
					adapter.notifyDataSetChanged();

					break;

				default:
					break;
			}
		}
	}

	// Opens or closes one scene on one device, depending on what. Offline, the failure messages
	// are posted at once without a request. Only openings post *_DEVID messages, because closing
	// never uses the send dialog.
	private void sendExecuteModelCMD(final String devID, final String operGroup, final String startTime,
									 final Object cycleList, final int what, final int position) {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			showToastHandle(R.string.network_is_not_available);
			if (what == OPEN_SCENE) {
				mInterfaceHandler.obtainMessage(OPEN_SCENE_FAIL, position).sendToTarget();
				mInterfaceHandler.obtainMessage(OPEN_SCENE_FAIL_DEVID, devID).sendToTarget();
			} else {
				mInterfaceHandler.obtainMessage(CLOSE_SCENE_FAIL, position).sendToTarget();
			}
		} else {
			Executors.newCachedThreadPool().execute(new Runnable() {

				@Override
				public void run() {
					if (what == OPEN_SCENE) {
						showProgress("努力打开中...");
					} else {
						showProgress("努力关闭中...");
					}
					JSONObject jb = new JSONObject();
					jb.put("CMD", "AFA0");
					jb.put("wifiMAC", softApplication.getWifimac());
					jb.put("sender", sharedp.getUserId());
					jb.put("IMGroup", "");
					jb.put("devID", devID);
					jb.put("operGroup", operGroup);
					jb.put("startTime", startTime);
					jb.put("cycleList", cycleList);

					String requestPost = HttpRequestUtil
							.requestPost(jb.toJSONString());
					// The progress indicator is dismissed before the reply is checked, so it
					// closes on success, error and timeout alike.
					dismissProgress();
					if (StringUtil.isNullOrEmpty(requestPost)) {
						showToastHandle("请求超时");
						if (what == OPEN_SCENE) {
							mInterfaceHandler.obtainMessage(OPEN_SCENE_FAIL, position)
									.sendToTarget();
							mInterfaceHandler.obtainMessage(OPEN_SCENE_FAIL_DEVID, devID).sendToTarget();
						} else {
							mInterfaceHandler.obtainMessage(CLOSE_SCENE_FAIL, position)
									.sendToTarget();
						}
					} else {
						GetExecuteModelParser parser = new GetExecuteModelParser();
						SubBaseResponse response = parser.parse(requestPost);
						// Only RTN "AFB0" counts as success; any other reply shows the server's
						// msg and is handled as a failure.
						if ("AFB0".equals(response.RTN)) {
							// --- 场景；
							if (what == OPEN_SCENE) {
								showToastHandle("打开情景成功");

								mInterfaceHandler.obtainMessage(OPEN_SCENE_SUCC, position)
										.sendToTarget();

								mInterfaceHandler.obtainMessage(OPEN_SCENE_SUCC_DEVID, devID).sendToTarget();
							} else {
								showToastHandle("关闭情景成功");
								mInterfaceHandler.obtainMessage(CLOSE_SCENE_SUCC, position)
										.sendToTarget();
							}
						} else {
							showToastHandle("情景请求发送失败：" + response.msg);
							if (what == OPEN_SCENE) {
								mInterfaceHandler.obtainMessage(OPEN_SCENE_FAIL, position).sendToTarget();
								mInterfaceHandler.obtainMessage(OPEN_SCENE_FAIL_DEVID, devID).sendToTarget();
							} else {
								mInterfaceHandler.obtainMessage(CLOSE_SCENE_FAIL, position).sendToTarget();
							}
						}
					}
				}
			});
		}
	}

	// Deletes a scene on the server. On success the handler removes the row by operGroup rather
	// than by position, because positions can change while the request runs.
	public void deletModel(final String operGroup, final String devType) {
		Executors.newCachedThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				JSONObject jb = new JSONObject();
				jb.put("CMD", "AHA0");
				jb.put("wifiMAC", softApplication.getWifimac());
				jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
				jb.put("IMGroup", "");
				jb.put("operGroup", operGroup);
				jb.put("devType", devType);


				String requestPost = HttpRequestUtil
						.requestPost(jb.toJSONString());
				if (StringUtil.isNullOrEmpty(requestPost)) {
					showToastHandle("请求超时");
				} else {
					SubBaseParser parser = new SubBaseParser();
					SubBaseResponse response = (SubBaseResponse) parser.parse(requestPost);
					if ("AHB0".equals(response.RTN)) {

						mInterfaceHandler.obtainMessage(DELE_MODEL, operGroup)
								.sendToTarget();

					} else {
						showToastHandle("删除失败");
					}
				}
			}
		});
	}

	// Cancels the selected timing orders in one ABA0 request. beforeTime comes from the last
	// selected order and afterTime from the first.
	private void cancleTimingOrder(
			final ArrayList<InstBean> selectedOrder) {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			showToastHandle(R.string.network_is_not_available);
		} else {
			Executors.newCachedThreadPool().execute(new Runnable() {

				@Override
				public void run() {
					showProgress("取消中", false);
					JSONObject jb = new JSONObject();
					jb.put("CMD", "ABA0");
					jb.put("devID", devID);
					jb.put("beforeTime",
							selectedOrder.get(selectedOrder.size() - 1)
									.getExeTime());
					jb.put("afterTime", selectedOrder.get(0).getExeTime());
					jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
					jb.put("userID", softApplication.getUserInfo().user_id);
					jb.put("wifiMAC", softApplication.getWifimac());
					jb.put("IMGroup", "");

					String requestPost = HttpRequestUtil
							.requestPost(jb.toJSONString());
					if (StringUtil.isNullOrEmpty(requestPost)) {
						dismissProgress();
						showToastHandle("请求超时");
					} else {
						TimingOrderParser parser = new TimingOrderParser();
						TimingOrderResponse response = parser.parse(requestPost);
						mInterfaceHandler.obtainMessage(CANCLE_ALL, response)
								.sendToTarget();
					}
				}
			});
		}
	}

	// Runs the UI side of every worker result posted with mInterfaceHandler.
	protected class SubInterfaceHandler extends InterfaceHandler {

		public SubInterfaceHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages are acted on only while canGoNext() holds; otherwise they are dropped
			// without reaching the switch.
			if (canGoNext()) {
				super.handleMessage(msg);
				switch (msg.what) {
					case OPEN_SCENE_SUCC_DEVID:
					case SEND_TIME_SUCC_DEVID:
						// Per-device results only change the send dialog if it has been created;
						// in single-device mode sendAdapter stays null and these messages are
						// ignored.
						String devId = (String) msg.obj;
						if (sendAdapter != null) {
							sendAdapter.showCompleteDevice(devId);
						}
						break;
					case OPEN_SCENE_FAIL_DEVID:
					case SEND_TIME_FAIL_DEVID:
						devId = (String) msg.obj;
						if (sendAdapter != null) {
							sendAdapter.showFailedDevice(devId);
						}
						break;
					// After a successful save, the checks are cleared and the scene list is
					// fetched again so the new scene appears.
					case SAVE_MODEL:
						dismissProgress();
						SubBaseResponse substrsrponse = (SubBaseResponse) msg.obj;
						if ("ADB0".equals(substrsrponse.RTN)) {
							ToastUtil.showToast(getApplicationContext(),
									"保存模式到服务器成功");
							adapter.clearIndexArray();
							getmodeCmd();
						} else {
							ToastUtil.showToast(getApplicationContext(),
									"保存模式到服务器失败");
						}
						break;

					case DELE_MODEL:
						String operGroup = (String) msg.obj;
						adapterScence.removeItem(operGroup);
						break;
					// Each successful timer command refreshes the timing orders and switches to
					// their tab, so a multi-device send does this once per reply.
					case SEND_TIME:
						dismissProgress();
						SubBaseResponse sendResult = (SubBaseResponse) msg.obj;
						if ("AEB0".equals(sendResult.RTN)) {
							ToastUtil.showToast(softApplication, "定时发送成功");
							adapter.clearIndexArray();

							showTimeOrder();
						} else {
							ToastUtil.showToast(softApplication, "发送失败："
									+ sendResult.Content);
						}

						break;
					// A successful opening logs an analytics event named "S_" plus the scene's
					// operGroup, refreshes the orders, tells the edit dialog, and marks the row
					// open.
					case OPEN_SCENE_SUCC:
						int position = (int) msg.obj;

						MobclickAgent.onEvent(softApplication, "S_" +
                                ((Model2Been) adapterScence
								.getItem(position)).getOperGroup());

						showTimeOrder();

						if (editDialog != null) {
							editDialog.showSucc();
						}

						adapterScence.setItemState(position, true);
						break;
					case CLOSE_SCENE_SUCC:
						position = (int) msg.obj;
						adapterScence.setItemState(position, false);
						break;
					// The position is read but not needed for the redraw below.
					case OPEN_SCENE_FAIL:
						position = (int) msg.obj;
						if (editDialog != null) {
							editDialog.showFail();
						}
						adapterScence.notifyDataSetChanged();
						// Reload so rows changed locally before the reply match the server again.
						getmodeCmd();
						break;
					case CLOSE_SCENE_FAIL:
						position = (int) msg.obj;
						if (editDialog != null) {
							editDialog.showFail();
						}

						adapterScence.notifyDataSetChanged();
						break;
					// On "ABB0", viewTimeOrder is told the cancellation succeeded; otherwise only
					// a toast is shown.
					case CANCLE_ALL:
						dismissProgress();
						TimingOrderResponse timingResponse = (TimingOrderResponse) msg.obj;
						if ("ABB0".equals(timingResponse.RTN)) {
							ToastUtil.showToast(getApplicationContext(), "取消成功");
							viewTimeOrder.cancleSucc();
						} else {
							ToastUtil.showToast(getApplicationContext(), "取消失败");
						}
						break;
					default:
						break;
				}
			}

		}
	}

	// The list is requested first, then the click on llTodo goes through its bound listener to
	// showTodo, so the orders tab shows while the list loads.
	private void showTimeOrder() {
		getTimeOrderList();
		llTodo.performClick();
	}

	// Nulled after dismissal so showEditdialogT builds a new dialog with a fresh listener.
	private void dismissEditDialog() {
		if (editDialog != null) {
			editDialog.dismiss();
			editDialog = null;
		}
	}

	// The edit dialog is built once and reused. setPosition stores the row, and the confirm
	// listener receives that position back, so it acts on the row last opened.
	private void showEditdialogT(int position, List<Integer> list) {
		if (editDialog == null) {
			editDialog = new ViewEditDialog(this, R.style.dialog);
			editDialog
					.setEditDialogButtonClickListener(new ViewEditDialog.OnEditDialogButtonClickListener() {

						@Override
						public void onConfirmClicked(List<Integer> result,
													 Object ja, int position) {
							Model2Been bb = (Model2Been) adapterScence
									.getItem(position);
							String devID = softApplication
									.getModelactivity_devID();
							String operGroup = bb.getOperGroup();
							String startTime = "";
							// Confirming sends the opening to the current device only, then
							// updates the row's cycle and open state before the reply arrives. A
							// failure later reloads the list from the server.
							sendExecuteModelCMD(devID, operGroup, startTime,
									ja, OPEN_SCENE, position);
							bb.setCycleList(result);
							bb.setOpen(true);
							adapterScence.notifyDataSetChanged();

							editDialog.showProgress();
						}
					});
		}
		editDialog.setPosition(position);
		editDialog.initDisplay(list);
		editDialog.show();
	}

	// Closes the two dialogs this activity nulls and cancels every pending Volley request carrying
	// requestTag, so their listeners don't run against the destroyed views.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissDialog();
		dismissEditDialog();
		VolleyHelper.cancelAllRequests(softApplication, requestTag);
	}

	// A type of -1 sends to every device in mDevices.
	public void handleDevicesTime(TimingBeen bb) {
		handleDevicesTime(bb, -1);
	}

	// Type 0 resends only to the device ids in sendAdapter.failedDevices; any other type goes to
	// all of mDevices.
	public void handleDevicesTime(TimingBeen bb, int type) {
		if (type == 0) {
			for (int i = 0; i < sendAdapter.failedDevices.size(); i++) {
				String devID = sendAdapter.failedDevices.get(i);
				docmd(bb, devID);
			}
		} else {
			for (int i = 0; i < mDevices.size(); i++) {
				FamilyInfoDevice familyInfoDevice = mDevices.get(i);
				docmd(bb, familyInfoDevice.devID);
			}
		}
	}

	// A type of -1 opens the scene on every device in mDevices.
	public void handleDevicesMode(String operGroup, String startTime, int position, Object result) {
		handleDevicesMode(operGroup, startTime, position, result, -1);
	}

	// Type 0 resends only to failed devices, and any other type goes to all of mDevices. Either
	// way each device gets an OPEN_SCENE request for the same row and cycle list.
	public void handleDevicesMode(String operGroup, String startTime, int position, Object result, int type) {
		if (type == 0) {
			for (int i = 0; i < sendAdapter.failedDevices.size(); i++) {
				String devID = sendAdapter.failedDevices.get(i);
				sendExecuteModelCMD(devID, operGroup, startTime, result, OPEN_SCENE, position);
			}
		} else {
			for (int i = 0; i < mDevices.size(); i++) {
				FamilyInfoDevice familyInfoDevice = mDevices.get(i);
				sendExecuteModelCMD(familyInfoDevice.devID, operGroup, startTime, result, OPEN_SCENE, position);
			}
		}
	}

	// The dialog and its adapter are created on first use and then reused. Each call clears both
	// status lists so every row reads as sending again, and disables the button until all results
	// are in.
	private void showSendDialog(int type) {
		if (customDialogSend == null) {
			customDialogSend = new CustomDialog(this, R.layout.activity_setmode, R.style.dialog);
			customDialogSend.setCanceledOnTouchOutside(false);
			ListView mListView = (ListView) customDialogSend.findViewById(R.id.listview);
			sendAdapter = new SendAdapter();
			mListView.setAdapter(sendAdapter);
			btnContinue = (Button) customDialogSend.findViewById(R.id.btn_continue);
			btnContinue.setOnClickListener(this);
		}
		sendAdapter.completedDevices.clear();
		sendAdapter.failedDevices.clear();
		sendAdapter.notifyDataSetChanged();
		sendAdapter.checkAllStatus();
		// The type is set after checkAllStatus; that's harmless, since it only matters once every
		// device has answered: 2 makes a scene resend, anything else a timer resend.
		sendAdapter.setType(type);
		customDialogSend.show();
	}

	// Fetches the saved scenes with an ACA0 request. Only an "ACB0" reply replaces model2list;
	// otherwise the previous list is shown again. The adapter is reattached on every reply.
	public void getmodeCmd() {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			showToastHandle(R.string.network_is_not_available);
			include_right.showError();
		} else {
			include_right.showLoading();
			String url = CommonUtil.getServerAddr();
			JSONObject commonRequest = CommonUtil.getCommonRequest("ACA0",
					sharedp.getUserId(), devID);
			commonRequest.put("devType", devType);
			String body = commonRequest.toJSONString();
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					include_right.showContent();
					GetModeParser mModeParser = new GetModeParser();
					GetModeResponse result = mModeParser.parse(response.toString());
					if ("ACB0".equals(result.RTN)) {
						model2list = result.model2list;
					}
					adapterScence.setModel2list(model2list);
					include_right.getListView().setAdapter(adapterScence);
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					include_right.showError();
				}
			};
			JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener);
			VolleyHelper.addRequest(softApplication, request, requestTag);
		}
	}

	// Fetches the device's pending timing orders with a D8A0 request asking for CMDList. Only a
	// "D8B0" reply refills viewTimeOrder, while a failed request shows its error state.
	public void getTimeOrderList() {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			showToastHandle(R.string.network_is_not_available);
			viewTimeOrder.showError();
		} else {
			viewTimeOrder.showLoading();
			String url = CommonUtil.getServerAddr();
			JSONObject commonRequest = CommonUtil.getCommonRequest("D8A0",
					sharedp.getUserId(), devID);
			commonRequest.put("return", "CMDList");
			String body = commonRequest.toJSONString();
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					viewTimeOrder.showContent();
					TimingOrderParser parser = new TimingOrderParser();
					TimingOrderResponse timeOrderResult = parser.parse(response.toJSONString());
					if ("D8B0".equals(timeOrderResult.RTN)) {
						viewTimeOrder.setAdapter(timeOrderResult, softApplication.getDeviceBeen().devType);
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					viewTimeOrder.showError();
				}
			};
			JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener);
			VolleyHelper.addRequest(softApplication, request, requestTag);
		}
	}

	// The dialog is built only when none exists. If one is still showing, a call for another row
	// keeps the first row's text and action, and either button nulls it so the next call rebuilds
	// it.
	private void showRemoveModeDialog(final int position) {
		if (mCustomDialog == null) {
			Model2Been bb = model2list.get(position);
			int width = DensityUtil.getWidth(softApplication) * 6 / 7;
			mCustomDialog = new CustomDialog(this, R.layout.dialog_logout, width, R.style.dialog);
			mCustomDialog.setCanceledOnTouchOutside(false);
			((TextView) mCustomDialog.findViewById(R.id.tv_content)).setText(String.format("您确定要删除情景【%s】?", bb.getGroupName()));
			mCustomDialog.findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row is read again at click time, so the delete uses whatever scene is at
					// that position in model2list then.
					Model2Been bb = model2list.get(position);
					String operGroup = bb.getOperGroup();
					deletModel(operGroup, devType);
					mCustomDialog.dismiss();
					mCustomDialog = null;
				}
			});

			mCustomDialog.findViewById(R.id.tv_false).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCustomDialog.dismiss();
					mCustomDialog = null;
				}
			});
		}
		if (!mCustomDialog.isShowing()) {
			mCustomDialog.show();
		}
	}

	// Lists one row per device in mDevices, showing done, failed or sending. A device id is never
	// in both lists at once: each show* method removes it from the other list first.
	class SendAdapter extends BaseAdapter {

		/**
		 * Ids are stored once each, so a device counts once however many commands it gets, and its
		 * row shows whichever result arrived last.
		 */
		private ArrayList<String> completedDevices = new ArrayList<>();
		private ArrayList<String> failedDevices = new ArrayList<>();
		/**
		 * Set by showSendDialog: 2 for a scene send, 1 for a timer send. checkAllStatus turns it
		 * into the button tag.
		 */
		private int type;

		@Override
		public int getCount() {
			return mDevices == null ? 0 : mDevices.size();
		}

		public void setType(int type) {
			this.type = type;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_send_model, parent, false);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FamilyInfoDevice familyInfoDevice = mDevices.get(position);
			holder.tvName.setText(familyInfoDevice.devName);
			if (completedDevices.contains(familyInfoDevice.devID)) {
				holder.tvStatus.setText("完成");
			} else if (failedDevices.contains(familyInfoDevice.devID)) {
				holder.tvStatus.setText("失败");
			} else {
				holder.tvStatus.setText("发送中...");
			}
			return convertView;
		}

		/**
		 * Moves the device to the completed list, redraws the rows and re-checks whether every
		 * device has answered.
		 */
		public void showCompleteDevice(String deviceId) {
			failedDevices.remove(deviceId);
			if (!completedDevices.contains(deviceId)) {
				completedDevices.add(deviceId);
			}
			notifyDataSetChanged();
			checkAllStatus();
		}

		public void showFailedDevice(String deviceId) {
			completedDevices.remove(deviceId);
			if (!failedDevices.contains(deviceId)) {
				failedDevices.add(deviceId);
			}
			notifyDataSetChanged();
			checkAllStatus();
		}

		/**
		 * The button is enabled only when every device has a result. For example, 3 devices with 2
		 * completed and 1 failed gives the resend label with tag 0 for scenes or -1 for timers; 3
		 * completed gives tag 1.
		 */
		public void checkAllStatus() {
			if (failedDevices.size() + completedDevices.size() == mDevices.size()) {
				btnContinue.setEnabled(true);
				if (failedDevices.size() == 0) {
					btnContinue.setText("完成");
					btnContinue.setTag(1);
				} else {
					btnContinue.setText("继续发送");
					if (type == 2) {
						btnContinue.setTag(0);
					} else {
						btnContinue.setTag(-1);
					}
				}
			} else {
				btnContinue.setEnabled(false);
				btnContinue.setText("发送中...");
			}
		}

		private class ViewHolder {
			TextView tvName, tvStatus;
		}
	}
}
