/*
 * Fragment that shows electricity use: a chart list of recent use with a price/power tab switch, a
 * second list of predicted use, and two header views for totals. The order of lifecycle calls
 * matters. onAttach stores the activity and computes priceStr, onCreateView binds the views, and
 * onActivityCreated builds the two UsedChartAdapter instances that the tab handlers and the add
 * and clear methods rely on. The host activity pushes data in through getElecValue, addItemValue,
 * setHeaderShow and show, and each device's city is looked up in the activity's database. onResume
 * recomputes the unit price and, if it changed, replays a click on the price tab.
 */
package com.brameria.smartaircondition.newhome.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.home.adapter.UsedChartAdapter;
import com.brameria.smartaircondition.home.chart.BarChartItem;
import com.brameria.smartaircondition.home.chart.LineChartItem;
import com.brameria.smartaircondition.home.chart.MultiLineChartItem;
import com.brameria.smartaircondition.login.bean.FamilyInfoDevice;
import com.brameria.smartaircondition.login.bean.FamilyPosition;
import com.brameria.smartaircondition.newhome.activity.HomeFragmentActivity;
import com.brameria.smartaircondition.newhome.view.HomePowerUpView;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 关于智能用电的fragment
 *
 */
@SuppressWarnings("deprecation")
public class CopyOfHomePowerFragment extends Fragment {

    /**
     * Host activity, set in onAttach; its database helper, db and softApplication are read
     * throughout this fragment.
     */
    private HomeFragmentActivity mActivity;

    @Bind(R.id.statistical_7_listview)
    ListView usedListView;
    @Bind(R.id.statistical_y_listview)
    XListView predictListView;
    @Bind(R.id.leftRootPowerHeader)
    HomePowerUpView leftRootPowerHeader;
    @Bind(R.id.rightRootPowerHeader)
    HomePowerUpView rightRootPowerHeader;

    @Bind(R.id.tv_seven_price)
    TextView tvSevenPrice;
    @Bind(R.id.iv_seven_price)
    ImageView ivSevenPrice;
    @Bind(R.id.tv_seven_power)
    TextView tvSevenPower;
    @Bind(R.id.iv_seven_power)
    ImageView ivSevenPower;

    @Bind(R.id.root_seven)
    LinearLayout rootSeven;

    @Bind(R.id.viewpager_fragment_home_power)
    ViewPager mViewPager;

    /**
     * Both adapters are created in onActivityCreated. Once any item is added, used7Adapter keeps a
     * MultiLineChartItem at position 0.
     */
    private UsedChartAdapter used7Adapter;
    private UsedChartAdapter predictAdapter;

    public static final int STATUS_GETTING = 0x2101;
    public static final int STATUS_GET_SUCC = 0x2101;

    private int year;

    private String today;

    public long lastUpdateTime = 0L;

    /**
     * Values accepted by show(); any other value is only logged.
     */
    public static final int SHOW_USEDLISTVIEW = 1;
    public static final int SHOW_PREDICTLISTVIEW = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_power, container, false);
        ButterKnife.bind(this, v);

        // This call must come after ButterKnife.bind, because the header field is null until
        // binding.
        rightRootPowerHeader.setColors();
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (HomeFragmentActivity) activity;
        // mActivity is set just above, so initLocalElec computes the price from the data instead
        // of returning its no-activity fallback.
        priceStr = initLocalElec();
    }

    @Override
    public void onResume() {
        super.onResume();
        String temp = initLocalElec();
        // performClick runs changeToPrice through the bound listener. A changed price therefore
        // reloads both adapters' price maps and also switches to the price tab, even when the
        // power tab was showing.
        if (!temp.equals(priceStr)) {
            priceStr = temp;
            tvSevenPrice.performClick();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        year = CommonUtil.getYear();
        today = CommonUtil.getToday();
        // Both adapters receive priceStr as computed in onAttach; later price changes reach them
        // only through changeToPrice.
        used7Adapter = new UsedChartAdapter(mActivity.softApplication, priceStr);
        usedListView.setAdapter(used7Adapter);
        // Pull-to-load and pull-to-refresh are both turned off for the prediction list.
        predictListView.setPullLoadEnable(false);
        predictListView.setPullRefreshEnable(false);
        predictAdapter = new UsedChartAdapter(mActivity.softApplication, priceStr);
        predictListView.setAdapter(predictAdapter);
    }

    @OnClick(R.id.tv_seven_price)
    public void changeToPrice() {
        // Pushes the current unit price into both adapters, then colours the price tab green with
        // a green underline and greys the power tab with a transparent underline.
        used7Adapter.setPriceMap(priceStr);
        predictAdapter.setPredictPriceMap(priceStr);
        tvSevenPrice.setTextColor(getResources().getColor(R.color.primary_green));
        ivSevenPrice.setBackgroundResource(R.drawable.line_green);
        tvSevenPower.setTextColor(getResources().getColor(R.color.text_color_gray));
        ivSevenPower.setBackgroundResource(R.drawable.line_transparent);
    }

    @OnClick(R.id.tv_seven_power)
    public void changeToPower() {
        // The no-argument setters are the power-mode counterparts of the price setters used in
        // changeToPrice.
        used7Adapter.setPriceMap();
        predictAdapter.setPredictPriceMap();
        tvSevenPrice.setTextColor(getResources().getColor(R.color.text_color_gray));
        ivSevenPrice.setBackgroundResource(R.drawable.line_transparent);
        tvSevenPower.setTextColor(getResources().getColor(R.color.primary_green));
        ivSevenPower.setBackgroundResource(R.drawable.line_green);
    }

    private class FragmentHomePowerPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public void showLoading() {

    }

    public void getElecValue(ArrayList<String> hourList) {
        if (null != mActivity) {
            // The start key is the year followed by the first hour label with slashes removed, so
            // a label "a/b" gives the year plus "ab". The end is today, and the class's simple
            // name is passed as the caller tag. hourList must not be empty.
            mActivity.getElectricity(year + hourList.get(0).replace("/", ""), today, CopyOfHomePowerFragment.class.getSimpleName());
        }
    }

    public void clearDate() {
        // Position 0 is the MultiLineChartItem that addItemValue adds first, which is why the cast
        // holds. Its first y values are reset before every item is dropped.
        if (used7Adapter.getCount() > 0) {
            MultiLineChartItem multiLineChartItem = (MultiLineChartItem) used7Adapter.getItem(0);
            multiLineChartItem.createFirstYVaule();
            used7Adapter.clearAll();
        }
    }

    public void show(int what) {
        if (SHOW_USEDLISTVIEW == what) {
            rootSeven.setVisibility(View.VISIBLE);
            usedListView.setVisibility(View.VISIBLE);
            predictListView.setVisibility(View.GONE);
        } else if (SHOW_PREDICTLISTVIEW == what) {
            rootSeven.setVisibility(View.GONE);
            usedListView.setVisibility(View.GONE);
            predictListView.setVisibility(View.VISIBLE);
        } else {
            LogUtil.log("I do not care");
        }
    }

    public void addItemValue(ArrayList<String> hourList, LineChartItem lineChartItem) {
        // The combined chart is added only when the list is empty, so it stays the first item and
        // is created once after each clear.
        if (used7Adapter.getCount() == 0) {
            MultiLineChartItem multiLineChartItem = new MultiLineChartItem(hourList, mActivity.softApplication);
            used7Adapter.addMultiItem(multiLineChartItem);
        }

        String city = mActivity.appDataBaseHelper.getFamilyDeviceCity(mActivity.db, lineChartItem.getDevId());
        lineChartItem.setCity(city);
        MultiLineChartItem multiLineChartItem = used7Adapter.getMultiItem();
        if (null != multiLineChartItem) {
            // Each device's history power adds a line to the combined chart, and the device also
            // gets its own chart row after it.
            multiLineChartItem.addData(lineChartItem.getHistoryPower());
        }
        used7Adapter.addItem(lineChartItem);
    }

    public void addItemValue(BarChartItem barChartItem) {
        // Prediction rows get no combined chart: each bar chart is tagged with its device's city
        // and then appended.
        String city = mActivity.appDataBaseHelper.getFamilyDeviceCity(mActivity.db, barChartItem.getDevId());
        barChartItem.setCity(city);
        predictAdapter.addItem(barChartItem);
    }

    public String priceStr;

    /**
     * Both headers use the same unit price: the left one shows the first total and the right one
     * the second.
     */
    public void setHeaderShow(float totalTommonthUsed, float totalLastmonthUsed) {
        leftRootPowerHeader.setValue(priceStr, totalTommonthUsed, "");
        rightRootPowerHeader.setValue(priceStr, totalLastmonthUsed, "");
    }

    private String initLocalElec() {
        if (null != mActivity) {
            HashMap<String, String> priceMap = CommonUtil.getPrice(mActivity);
            List<Object> cityList = new ArrayList<>();
            ArrayList<FamilyInfoDevice> familyInfoFusionArrayList = mActivity.appDataBaseHelper.getFamilyInfoDevices(mActivity.db, null, SharedPrefHelper.getInstance().getUserId());
            // The loop stops at the first device with a non-empty city, so cityList ends up
            // holding at most one city and later devices are not consulted.
            for (int i = 0; i < familyInfoFusionArrayList.size(); i++) {
                FamilyInfoDevice familyInfoFusion = familyInfoFusionArrayList.get(i);
                FamilyPosition familyLocation = familyInfoFusion.position;
                if (null != familyLocation && StringUtil.isNotNull(familyLocation.city)) {
                    String city = familyLocation.city;
                    if (!cityList.contains(city)) {
                        cityList.add(city);
                        break;
                    }
                }
            }
            if (cityList.isEmpty()) {
                // When no device has a city, the "默认电价" key is used for the price lookup instead.
                cityList.add("默认电价");
            }
            String priceStr = priceMap.get(cityList.get(0));
            // A missing or empty price for the chosen key falls back to "0.35", the same value
            // returned when no activity is attached.
            if (!StringUtil.isNotNull(priceStr)) {
                priceStr = 0.35 + "";
            }
            return priceStr;
        }
        return 0.35 + "";
    }
}
