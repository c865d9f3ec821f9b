/*
 * Shows a two-page pager. The first page lists seven-day electricity charts under a pair of
 * monthly usage headers. The second lists health-report messages read from the local database,
 * with pull-to-refresh. Network fetches go to the host activity tagged with this class's simple
 * name, and public methods such as addItemValue, setHeaderShow, showHealthReport and showEmpty are
 * where results are pushed back in. The electricity price string is resolved in onAttach,
 * re-checked in onResume, and feeds both the chart adapter and the headers. Call order matters:
 * onCreateView builds the views, onActivityCreated attaches the chart adapter, and onResume may
 * click the price tab, which needs that adapter.
 */
package com.brameria.smartaircondition.newhome.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.mime.VolleyHelper;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.home.adapter.UsedChartAdapter;
import com.brameria.smartaircondition.home.chart.LineChartItem;
import com.brameria.smartaircondition.home.chart.MultiLineChartItem;
import com.brameria.smartaircondition.login.bean.FamilyInfoDevice;
import com.brameria.smartaircondition.login.bean.FamilyPosition;
import com.brameria.smartaircondition.newhome.activity.HomeFragmentActivity;
import com.brameria.smartaircondition.newhome.activity.WebActivity;
import com.brameria.smartaircondition.newhome.adapter.SystemMsgAdapter;
import com.brameria.smartaircondition.newhome.database.SystemMsgBean;
import com.brameria.smartaircondition.newhome.database.SystemMsgDao;
import com.brameria.smartaircondition.newhome.view.HomePowerUpView;
import com.brameria.smartaircondition.setting.activity.SettingActivity;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener for the two chart tabs and its own page listener, and forwards
 * page selections to an optional PageChangedListener.
 */
public class HomePowerFragment extends Fragment implements
        View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * 近7天 用电
     */
    public static final int SHOW_USEDLISTVIEW = 0;

    public static final int SHOW_SECTION_TWO = 1;

    /**
     * 用电预测
     */
    public static final int SHOW_PREDICTLISTVIEW = 3;
    /**
     * Set as the action on the intent that opens WebActivity from a health-report item.
     */
    public static final String INTENT_ACTION_POWER = "com.selley.enter";

    public long lastUpdateTime = 0;
    /**
     * Page index 2; the pager holds only two pages, so show() with this value logs instead of
     * switching.
     */
    public static final int SHOW_SECTION_THREE = 2;

    @Bind(R.id.viewpager_fragment_home_power)
    ViewPager mViewPager;

    private HomeFragmentActivity mActivity;

    private UsedChartAdapter used7Adapter;
    private TextView tvSevenPrice;
    private TextView tvSevenPower;
    private TextView tvSetElec;
    private HomePowerUpView leftRootPowerHeader;
    private HomePowerUpView rightRootPowerHeader;
    /**
     * 7天 listView
     */
    private ListView usedListView;

    private String today;
    /**
     * 当前时间年份。
     */
    private int year;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mHealthReportListView;
    private ProgressBar mHealthReportProgressBar;
    private SystemMsgAdapter systemMsgAdapter;

    /**
     * 本月用电
     * <p/>
     * 上月用电
     */
    private float thisMonth = 0f;
    /**
     * Price string currently applied to the headers and chart; onResume compares a fresh lookup
     * against it to detect a change.
     */
    public String priceStr;
    /**
     * Both month totals are kept so onResume can redraw the headers with a new price without
     * refetching.
     */
    private float lastMonth = 0f;
    private ImageView ivSevenPrice;
    private ImageView ivSevenPower;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a HomeFragmentActivity, or this cast throws ClassCastException; later
        // code reads its db, softApplication and appDataBaseHelper.
        mActivity = (HomeFragmentActivity) activity;
        // mActivity is assigned first so initLocalElec takes its database lookup branch instead of
        // returning the default price.
        priceStr = initLocalElec();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_power, container, false);
        // Must run before initView, which uses the injected mViewPager to set the adapter.
        ButterKnife.bind(this, view);
        initView(inflater);
        return view;
    }

    /**
     * 用电页面 的初始化
     *
     * @param inflater
     */
    private void initView(@Nullable LayoutInflater inflater) {
        List<View> views = new ArrayList<>();
        // Inflated with no parent; the pager adapter adds it to the container when the page is
        // instantiated.
        LinearLayout rootSeven = (LinearLayout) inflater.inflate(R.layout.layout_fragment_home_power_left, null);
        usedListView = (ListView) rootSeven.findViewById(R.id.statistical_7_listview);
        leftRootPowerHeader = (HomePowerUpView) rootSeven.findViewById(R.id.leftRootPowerHeader);
        rightRootPowerHeader = (HomePowerUpView) rootSeven.findViewById(R.id.rightRootPowerHeader);

        tvSevenPrice = (TextView) rootSeven.findViewById(R.id.tv_seven_price);
        tvSevenPrice.setOnClickListener(this);
        ivSevenPrice = (ImageView) rootSeven.findViewById(R.id.iv_seven_price);
        tvSevenPower = (TextView) rootSeven.findViewById(R.id.tv_seven_power);
        tvSevenPower.setOnClickListener(this);
        ivSevenPower = (ImageView) rootSeven.findViewById(R.id.iv_seven_power);
        tvSetElec = (TextView) rootSeven.findViewById(R.id.tv_set_elec);
        // createPowerHeader reassigns leftRootPowerHeader and rightRootPowerHeader to newly
        // inflated views, so the two views found just above are no longer held by these fields.
        createPowerHeader();
        views.add(rootSeven);

        RelativeLayout mHealthReportGroup = (RelativeLayout) inflater.inflate(R.layout.layout_fragment_home_power_right, null);
        initSwipeRefreshLayout(mHealthReportGroup);

        mHealthReportProgressBar = (ProgressBar) mHealthReportGroup.findViewById(R.id.progressbar);
        mHealthReportListView = (ListView) mHealthReportGroup.findViewById(R.id.listview_health_report);
        // The empty view is added to the same group so ListView.setEmptyView can switch between it
        // and the list: the list shows when the adapter has items, the empty view when it has
        // none.
        View emptyView = LayoutInflater.from(mActivity).inflate(R.layout.view_empty, null);
        emptyView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHealthReportGroup.addView(emptyView);
        mHealthReportListView.setEmptyView(emptyView);
        views.add(mHealthReportGroup);
        mHealthReportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header is added to this list, so position indexes the adapter directly.
                final SystemMsgBean mSystemMsgBean = (SystemMsgBean) systemMsgAdapter.getItem(position);
                String url = mSystemMsgBean.getUrl();
                if (StringUtil.isNotNull(url)) {
                    Intent intent = new Intent(mActivity, WebActivity.class);
                    intent.putExtra("web_url", mSystemMsgBean.getUrl());
                    intent.setAction(INTENT_ACTION_POWER);
                    startActivity(intent);
                }
                // A message with status "2" is rewritten to "1" in the database and in the bean in
                // memory, so the row redraws without reloading the list.
                if ("2".equals(mSystemMsgBean.getStatus())) {
                    changeOneHealthMsgStatus(mSystemMsgBean);
                    mSystemMsgBean.setStatus("1");
                    systemMsgAdapter.notifyDataSetChanged();
                }
            }
        });

        FragmentHomePowerPagerAdapter fragmentHomePowerPagerAdapter = new FragmentHomePowerPagerAdapter(views);
        mViewPager.setAdapter(fragmentHomePowerPagerAdapter);
        rightRootPowerHeader.setColors();
        mViewPager.setOnPageChangeListener(this);
    }


    /**
     * Builds a horizontal row holding both headers and adds it as the seven-day list's header. It
     * must run after usedListView is found and before onActivityCreated sets the adapter, because
     * older Android versions reject addHeaderView after setAdapter.
     */
    private void createPowerHeader() {
        LinearLayout linearLayout = new LinearLayout(mActivity);
        // The row sits inside a ListView, so it needs AbsListView layout params.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(params);
        // Weight 1 on each child splits the width equally; the divide_width margins on the inner
        // sides leave a gap between the two headers.
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        LayoutInflater mInflater = LayoutInflater.from(mActivity);
        leftRootPowerHeader = (HomePowerUpView) mInflater.inflate(R.layout.view_fragment_home_power, null);
        childParams.setMargins(0, 0, getResources().getDimensionPixelOffset(R.dimen.divide_width), 0);
        leftRootPowerHeader.setLayoutParams(childParams);
        rightRootPowerHeader = (HomePowerUpView) mInflater.inflate(R.layout.view_fragment_home_power, null);
        childParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        childParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.divide_width), 0, 0, 0);
        rightRootPowerHeader.setLayoutParams(childParams);
        linearLayout.addView(leftRootPowerHeader);
        linearLayout.addView(rightRootPowerHeader);
        usedListView.addHeaderView(linearLayout);
    }


    private void initSwipeRefreshLayout(RelativeLayout mHealthReportGroup) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mHealthReportGroup.findViewById(R.id.home_health_refreshlayout);
        // Takes color resource ids, cycled by the refresh spinner.
        mSwipeRefreshLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHealthReport();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a price changed elsewhere, such as in SettingActivity, while this fragment was
        // paused.
        String localPrice = initLocalElec();
        if (!localPrice.equals(priceStr)) {
            priceStr = localPrice;
            // The click runs onClick, which pushes the new price into used7Adapter and selects the
            // price tab. used7Adapter already exists because onActivityCreated runs before
            // onResume.
            tvSevenPrice.performClick();
            setHeaderShow(thisMonth, lastMonth);
        }
        // Runs on every resume, so cached messages show at once and an empty cache starts a fetch.
        initHealthReport();
    }

    /**
     * activity 创建
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read once. getElecValue builds its date range from these values: the year of the first
        // of the seven days (six days ago, which early in January is last year) and today.
        Calendar firstDay = Calendar.getInstance();
        firstDay.add(Calendar.DAY_OF_MONTH, -6);
        year = firstDay.get(Calendar.YEAR);
        today = CommonUtil.getToday();
        // Uses the price resolved in onAttach; later price changes reach the adapter through
        // onClick.
        used7Adapter = new UsedChartAdapter(mActivity.softApplication, priceStr);
        usedListView.setAdapter(used7Adapter);

    }

    private void changeOneHealthMsgStatus(SystemMsgBean msgBean) {
        // Persists the new status "1" by message id.
        SystemMsgDao.modefySystemMsgState(mActivity.db, "1", msgBean.getMsgId());
    }


    /**
     * Reloads from the database rather than taking data as a parameter, so it shows whatever is
     * stored at call time. It stops the refresh spinner first in either outcome. The context is
     * used only when the adapter does not exist yet.
     */
    public void showHealthReport(Context context) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (mActivity != null) {
            // Messages are filtered by the current account and the type value "3";
            // initHealthReport uses the same filter.
            List<SystemMsgBean> systemMsgList = SystemMsgDao.getAll(mActivity.db, SharedPrefHelper.getInstance().getCurrentAccount(), "3");
            hiddenHealthLoading();
            if (!systemMsgList.isEmpty()) {
                setHealthAdapter(context, systemMsgList);
            } else {
                showEmpty();
            }
        }
    }

    private void initHealthReport() {
        List<SystemMsgBean> systemMsgList = SystemMsgDao.getAll(mActivity.db, SharedPrefHelper.getInstance().getCurrentAccount(), "3");
        // Nothing cached: show the progress bar and ask the activity to fetch.
        if (systemMsgList.isEmpty()) {
            showHealthLoading();
            getHealthReport();
        } else {
            if (mActivity != null) {
                setHealthAdapter(mActivity, systemMsgList);
            }
        }
    }

    public void setHealthAdapter(Context context, List<SystemMsgBean> systemMsgList) {
        // The adapter is created once and bound to the list; later calls only replace its data and
        // notify.
        if (systemMsgAdapter == null) {
            systemMsgAdapter = new SystemMsgAdapter(context, systemMsgList);
            mHealthReportListView.setAdapter(systemMsgAdapter);
        } else {
            systemMsgAdapter.setDataList(systemMsgList);
            systemMsgAdapter.notifyDataSetChanged();
        }
    }


    public void showHealthLoading() {
        mHealthReportProgressBar.setVisibility(View.VISIBLE);
        View emptyView = mHealthReportListView.getEmptyView();
        if (emptyView != null) {
            // INVISIBLE hides the empty view while loading, so only the progress bar shows;
            // showEmpty makes it visible again.
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    public void hiddenHealthLoading() {
        mHealthReportProgressBar.setVisibility(View.GONE);
    }

    public void showGetFailed() {
        // A failed fetch is shown the same way as an empty result.
        showEmpty();
    }

    public void showEmpty() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        hiddenHealthLoading();
        View emptyView = mHealthReportListView.getEmptyView();
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void showLoading() {

    }

    public void getHealthReport() {
        if (mActivity != null) {
            // The simple class name tags the request so onDestroy can cancel it.
            mActivity.getHealthReport(HomePowerFragment.class.getSimpleName());
        } else {
            // With no activity nothing is fetched, so the spinner is stopped here to keep it from
            // spinning indefinitely.
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }

    }

    public static final int STATUS_GET_SUCC = 0x2101;
    public static final int STATUS_GETTING = 0x2101;
    private PageChangedListener mPageChangedListener;

    /**
     * The start date is the stored year followed by the first x label without slashes. A label in
     * MM/DD form becomes MMDD, giving a yyyyMMdd string, and the end is today's date from
     * onActivityCreated. Throws if xValues is empty.
     */
    public void getElecValue(ArrayList<String> xValues) {
        if (mActivity != null) {
            mActivity.getElectricity(year + xValues.get(0).replace("/", ""), today, HomePowerFragment.class.getSimpleName());
        }
    }


    public void clearDate() {
        // Item 0 is the MultiLineChartItem, because addItemValue always adds it first into an
        // empty adapter; createFirstYVaule is called on it before every item is removed.
        if (used7Adapter.getCount() > 0) {
            MultiLineChartItem multiLineChartItem = (MultiLineChartItem) used7Adapter.getItem(0);
            multiLineChartItem.createFirstYVaule();
            used7Adapter.clearAll();
        }
    }

    public void show(int which) {
        // Entering page 0 increments a persisted counter; once it passes 3, that is on the fourth
        // entry, the set-price hint is hidden.
        if (which == 0) {
            SharedPrefHelper.getInstance().addEnterPowerTimes();
            if (SharedPrefHelper.getInstance().getEnterPowerTimes() > 3) {
                hideSettingText();
            }
        }
        // Only the two pages built in initView exist, so any which of 2 or more, including
        // SHOW_SECTION_THREE and SHOW_PREDICTLISTVIEW, leaves the pager where it is.
        if (which < mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(which, false);
        } else {
            LogUtil.log("I do not care");
        }

    }


    private void hideSettingText() {
        tvSetElec.setVisibility(View.GONE);
    }


    /**
     * The first call on an empty adapter creates the shared multi-line item from the x labels, so
     * the adapter holds it at index 0 followed by one line item per call, in call order.
     */
    public void addItemValue(ArrayList<String> xVaules, LineChartItem mLineChartItem) {
        if (used7Adapter.getCount() == 0) {
            MultiLineChartItem mMultiLineChartItem = new MultiLineChartItem(xVaules, mActivity.softApplication);
            used7Adapter.addMultiItem(mMultiLineChartItem);
            // The settings-opening listener is attached only if the item has none yet.
            if (mMultiLineChartItem.isListenerNull()) {
                mMultiLineChartItem.setOnElecPriceClickListener(new MultiLineChartItem.OnElecPriceClickListener() {
                    @Override
                    public void onElecPriceClicked() {
                        Intent intent = new Intent(mActivity, SettingActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }
        // The city is looked up by the line item's device id in the local database before the item
        // is added.
        String familyDeviceCity = mActivity.appDataBaseHelper.getFamilyDeviceCity(mActivity.db, mLineChartItem.getDevId());
        mLineChartItem.setCity(familyDeviceCity);
        MultiLineChartItem multiItem = used7Adapter.getMultiItem();
        if (multiItem != null) {
            // Each device's history power is also added to the combined chart, so both views show
            // every device added.
            multiItem.addData(mLineChartItem.getHistoryPower());
        }
        used7Adapter.addItem(mLineChartItem);
    }

    /**
     * Stores the totals so onResume can redraw them. Each label is formatted to two decimals, for
     * example 12.345 becomes "12.35" in a locale that uses a dot. Headers are skipped while still
     * null.
     */
    public void setHeaderShow(float thisMonth, float lastMonth) {
        this.thisMonth = thisMonth;
        this.lastMonth = lastMonth;
        if (leftRootPowerHeader != null) {
            leftRootPowerHeader.setValue(priceStr, thisMonth, String.format("本月用电%.2f度", thisMonth));
        }
        if (rightRootPowerHeader != null) {
            rightRootPowerHeader.setValue(priceStr, lastMonth, String.format("上月用电%.2f度", lastMonth));
        }
    }

    /**
     * Resolves a price string that is never null or empty. It falls back to "0.35" when there is
     * no activity, when no device has a city, or when the price map has no non-empty entry for the
     * chosen key.
     */
    private String initLocalElec() {

        String price = "0.35";
        if (mActivity != null) {
            HashMap<String, String> priceMap = CommonUtil.getPrice(mActivity);
            List<Object> cities = new ArrayList<>();
            ArrayList<FamilyInfoDevice> familyInfoDevices = mActivity.appDataBaseHelper.getFamilyInfoDevices(mActivity.db, null, SharedPrefHelper.getInstance().getUserId());
            for (int i = 0; i < familyInfoDevices.size(); i++) {
                FamilyInfoDevice familyInfoDevice = familyInfoDevices.get(i);
                FamilyPosition position = familyInfoDevice.position;

                if (position != null && StringUtil.isNotNull(position.city)) {
                    String city = position.city;
                    // The loop breaks after the first city it adds, so the list holds at most one
                    // city: that of the first device with a non-empty city.
                    if (!cities.contains(city)) {
                        cities.add(city);
                        break;
                    }
                }
            }
            // With no city, the price map's default-price key is looked up instead.
            if (cities.isEmpty()) {
                cities.add("默认电价");
            }
            price = priceMap.get(cities.get(0));
            // Covers a key missing from the map, where get returns null, as well as an empty
            // value.
            if (!StringUtil.isNotNull(price)) {
                price = "0.35";
            }
        }
        return price;
    }


    @Override
    public void onClick(View v) {
        // The two tabs are exclusive: each updates the adapter's price mode, then sets its own
        // text green with a green underline and the other's text gray with a transparent
        // underline.
        switch (v.getId()) {
            case R.id.tv_seven_price:
                used7Adapter.setPriceMap(priceStr);
                tvSevenPrice.setTextColor(getResources().getColor(R.color.primary_green));
                ivSevenPrice.setBackgroundResource(R.drawable.line_green);
                tvSevenPower.setTextColor(getResources().getColor(R.color.text_color_gray));
                ivSevenPower.setBackgroundResource(R.drawable.line_transparent);
                break;
            case R.id.tv_seven_power:
                used7Adapter.setPriceMap();
                tvSevenPrice.setTextColor(getResources().getColor(R.color.text_color_gray));
                ivSevenPrice.setBackgroundResource(R.drawable.line_transparent);
                tvSevenPower.setTextColor(getResources().getColor(R.color.primary_green));
                ivSevenPower.setBackgroundResource(R.drawable.line_green);
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mActivity != null) {
            // Cancels requests queued with the same tag used by getHealthReport and getElecValue,
            // so replies do not arrive after the fragment is gone.
            VolleyHelper.cancelAllRequests(mActivity, HomePowerFragment.class.getSimpleName());
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(int position) {
        // Page changes are reported only after setPageChangedListener has been called.
        if (mPageChangedListener != null) {
            mPageChangedListener.onPageChanged(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Serves a fixed list of views that were already built. Each page's view is its own key, so
     * isViewFromObject compares by identity.
     */
    private static class FragmentHomePowerPagerAdapter extends PagerAdapter {
        private List<View> views;

        public FragmentHomePowerPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view instance instantiateItem added; the view stays in the list for
            // reuse.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can be in only one parent, so it must have been removed from the container
            // before it is instantiated again.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    public interface PageChangedListener {
        void onPageChanged(int position);
    }

    /**
     * Replaces any earlier listener; passing null stops page notifications.
     */
    public void setPageChangedListener(PageChangedListener pageChangedListener) {
        this.mPageChangedListener = pageChangedListener;
    }


}
