/*
 * Shows a family contact list: a fixed header row for new family members, followed by
 * ContactAdapter rows that start from the host activity's friendInfoList. The lifecycle sets
 * things up in order. onAttach caches the host, onCreateView binds the views, onViewCreated adds
 * the header and adapter, and onActivityCreated wires the receiver and listeners. Pulling down to
 * refresh, or resuming more than two minutes after the last family update, calls
 * CommonUtil.queryFamily. A local failure broadcast, or an outside call to stopRefresh, ends the
 * spinner. refreshList swaps in new rows. Tapping the header opens NewFriend and clears the red
 * dots. Tapping another row opens device chat or friend info.
 */
package com.brameria.smartaircondition.newhome.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.activity.ChatDeviceActivity;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.friend.activity.FriendInfoActivity;
import com.brameria.smartaircondition.friend.activity.NewFriend;
import com.brameria.smartaircondition.home.adapter.ContactAdapter;
import com.brameria.smartaircondition.newhome.activity.HomeFragmentActivity;
import com.brameria.smartaircondition.newhome.view.HomeNavigationView;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;

import java.util.List;

public class HomeListFragment extends TabBaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Assigned by the generated binder during onCreateView, and null before that.
     */
    @Bind(R.id.home_talk_listview)
    ListView conListView;
    @Bind(R.id.home_talk_refreshlayout)
    SwipeRefreshLayout mRefreshLayout;

    /**
     * Created in onViewCreated, or lazily in refreshList if that method runs first after binding.
     */
    private ContactAdapter<FriendInfo> conAdapter;

    private HomeFragmentActivity mActivity;

    /**
     * Red dot inside the header row, found in onViewCreated. showDot and onItemClick dereference
     * it, so they require the view to exist.
     */
    private ImageView ivNewFriendDot;

    /**
     * Registered in onActivityCreated and unregistered in onDestroyView. It is nulled there so a
     * second onDestroyView does not unregister it twice.
     */
    private BroadcastReceiver queryFamilyFialedBroadCast;

    @Override
    public void onAttach(Activity activity) {
        LogUtil.e("HomeListFragment --- onAttach");
        super.onAttach(activity);
        // Throws ClassCastException unless the host is a HomeFragmentActivity. Later code relies
        // on that type's softApplication, friendInfoList and navigation view.
        mActivity = (HomeFragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.e("HomeListFragment --- onCreateView");
        View view = inflater.inflate(R.layout.fragment_home_list, container, false);
        // Fills conListView and mRefreshLayout, which onViewCreated and onActivityCreated use
        // right after.
        ButterKnife.bind(this, view);

        // progressBar is not declared here, so it is inherited from TabBaseFragment. It is set
        // from this layout's progressbar view.
        progressBar = view.findViewById(R.id.progressbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LogUtil.e("HomeListFragment --- onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // The header is inflated with no parent and added before setAdapter, which older ListView
        // versions require. Being the only header, it occupies position 0, which onItemClick
        // depends on.
        View header = LayoutInflater.from(mActivity).
                inflate(R.layout.item_home_contact_header, null);
        ((TextView) header.findViewById(R.id.tv_name)).setText("新的家人");
        ((ImageView) header.findViewById(R.id.iv_header)).setImageResource(R.drawable.homepage_new);
        ivNewFriendDot = ((ImageView) header.findViewById(R.id.tab_new_friend));
        conListView.addHeaderView(header);

        conAdapter = new ContactAdapter<>(mActivity);
        // 使用宿主页面已有的家人列表
        if (mActivity != null) {
            // If mActivity is null the adapter starts without data until refreshList supplies
            // some.
            conAdapter.setDataList(mActivity.friendInfoList);
        }
        conListView.setAdapter(conAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        LogUtil.e("HomeListFragment --- onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // 查询家庭信息失败， 取消其刷动画
        LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(mActivity);
        // Only broadcasts with exactly this action string reach the receiver, and its only action
        // is to stop the refresh spinner.
        IntentFilter filter = new IntentFilter("com.action.query.family.fail");
        queryFamilyFialedBroadCast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 隐藏下拉刷新动画
                stopRefresh();
            }
        };
        // A LocalBroadcastManager registration receives only in-process broadcasts. It must be
        // paired with the unregister in onDestroyView.
        lbManager.registerReceiver(queryFamilyFialedBroadCast, filter);

        // 下拉刷新的的刷新命令
        mRefreshLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        // Without a network, the spinner stops at once and a toast is shown. Otherwise the family
        // query starts, and the spinner keeps running until stopRefresh is called.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetUtil.isNetDeviceAvailable(mActivity.softApplication)) {
                    stopRefresh();
                    mActivity.showToastHandle(R.string.network_is_not_available);
                } else {
                    CommonUtil.queryFamily(mActivity.softApplication);
                }
            }
        });
        // Header clicks also arrive here as position 0.
        conListView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e("home lsit resume");
        // 距上次更新超过两分钟时请求家庭信息
        long lastUpdateTime = SharedPrefHelper.getInstance().getFamilyInfoLastUpdateTime();
        // Two minutes is 120000 ms. With a last update at T, a resume at T+90s gives 90000, so no
        // query runs. A resume at T+150s gives 150000, so the query runs.
        if (System.currentTimeMillis() - lastUpdateTime > 2 * 60 * 1000) {
            CommonUtil.queryFamily(mActivity.softApplication);
        }
    }

    @Override
    public void onDestroyView() {
        // Guards against an onDestroyView that runs without onActivityCreated having registered
        // the receiver, or one that runs twice.
        if (queryFamilyFialedBroadCast != null) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(queryFamilyFialedBroadCast);
            queryFamilyFialedBroadCast = null;
        }
        super.onDestroyView();
    }

    /**
     * 出现红点, 包括所在tab和左上角的箭头
     */
    public void showDot() {
        // Posting through the dot view moves the visibility changes onto its UI thread. The
        // left-top arrow dot is shown only when the host has a navigation view.
        ivNewFriendDot.post(new Runnable() {
            @Override
            public void run() {
                ivNewFriendDot.setVisibility(View.VISIBLE);

                // 显示左上角箭头
                HomeNavigationView mHomeNavigationView = mActivity.getHomeNavigationView();
                if (mHomeNavigationView != null) {
                    mHomeNavigationView.showListDot();
                }
            }
        });
    }

    /**
     * Returns null until onViewCreated or refreshList has created the adapter.
     */
    public ContactAdapter<FriendInfo> getAdapter() {
        return conAdapter;
    }

    /**
     * friendInfo must not be null. The method does nothing while the adapter is still null.
     */
    public void removeFriend(FriendInfo friendInfo) {
        if (conAdapter != null) {
            conAdapter.removeFriendById(friendInfo.friendId);
        }
    }

    /**
     * Does nothing while the adapter is still null.
     */
    public void removeFriendById(String friendId) {
        if (conAdapter != null) {
            conAdapter.removeFriendById(friendId);
        }
    }

    /**
     * The null check lets this run before binding; the receiver and the refresh listener both call
     * it.
     */
    public void stopRefresh() {
        dismissLoading();
        // 隐藏下拉刷新动画
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 刷新联系人列表
     * @param activity
     */
    public void refreshList(List<FriendInfo> friendInfoList, Context activity) {
        // Returns without doing anything when no context is given or the views are not bound yet,
        // so rows passed in that state are dropped.
        if (activity == null || conListView == null) {
            return;
        }

        // With no adapter, this builds one, fills it and attaches it. Otherwise it replaces the
        // data and notifies the list to redraw.
        if (conAdapter == null) {
            conAdapter = new ContactAdapter<>(activity);
            conAdapter.setDataList(friendInfoList);
            conListView.setAdapter(conAdapter);
        } else {
            conAdapter.setDataList(friendInfoList);
            conAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns without action whenever CommonUtil.canClickItem refuses the click.
        if (!CommonUtil.canClickItem()) {
            return;
        }

        // 进入新的家人
        if (position == 0) {
            // 隐藏所在tab的红点
            ivNewFriendDot.setVisibility(View.INVISIBLE);
            HomeNavigationView mHomeNavigationView = mActivity.getHomeNavigationView();
            if (mHomeNavigationView != null) {
                mHomeNavigationView.hideListDot();
            }

            Intent intent = new Intent(mActivity, NewFriend.class);
            startActivity(intent);
        } else {
            // ListView positions count header rows. With one header, a position of 3 maps to
            // adapter index 2.
            FriendInfo friendInfo = (FriendInfo) conAdapter.getItem(position - conListView.getHeaderViewsCount());
            if (friendInfo != null) {
                // 进入聊天界面
                if (friendInfo.getType() == FriendInfo.FRIEND_TYPE_DEVICE) {
                    String friendId = friendInfo.getFriendId();
                    if (friendId == null) {
                        mActivity.showToastHandle("设备信息错误");
                    } else {
                        // The literal is on the left, so a null bigType falls through and selects
                        // "1". Only "KGHW" selects "2".
                        if ("KGHW".equals(friendInfo.bigType)) {
                            mActivity.softApplication.setDevicetype_jump("2");
                        } else {
                            mActivity.softApplication.setDevicetype_jump("1");
                        }
                        mActivity.softApplication.setDeviceBeen(friendInfo);
                        Intent intent = new Intent(mActivity.softApplication, ChatDeviceActivity.class);
                        intent.putExtra("FriendInfo", friendInfo);
                        // Started through the activity, so the result returns to the host's
                        // onActivityResult with request code 8199, not to this fragment.
                        mActivity.startActivityForResult(intent, 8199);
                    }
                } else {
                    // Contacts that are not devices open their profile page without expecting a
                    // result.
                    Intent intent = new Intent(mActivity.softApplication, FriendInfoActivity.class);
                    intent.putExtra("FriendInfo", friendInfo);
                    startActivity(intent);
                }
            }
        }
    }

}
