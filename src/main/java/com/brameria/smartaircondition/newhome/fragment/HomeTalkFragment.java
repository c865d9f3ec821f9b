/*
 * Shows the chat conversation list on a home tab. The host activity pushes BoxinItem conversations
 * through refreshList, which feeds a MessageAdapter behind a ListView that has an empty view and
 * pull-to-refresh. refreshList may run before the views exist, so it stores the list and activity
 * first, and onActivityCreated replays the stored list once the views are bound. Tapping a row
 * first copies values into the shared SoftApplication, then opens a device chat, a one-to-one chat
 * or a group chat, chosen from the row's friendInfo. removeItem and removeItemById delete rows
 * through the adapter.
 */
package com.brameria.smartaircondition.newhome.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.action.ActionHelper;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity.ChatActivity;
import com.brameria.smartaircondition.chat.activity.ChatDeviceActivity;
import com.brameria.smartaircondition.chat.activity.GroupChatActivity;
import com.brameria.smartaircondition.chat.bean.BoxinItem;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.home.adapter.MessageAdapter;
import com.brameria.smartaircondition.newhome.activity.HomeFragmentActivity;
import com.brameria.smartaircondition.newhome.view.SwipeListViewOnScrollListener;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.StringUtil;

import java.util.List;

/**
 * 聊天Fragment
 */
public class HomeTalkFragment extends TabBaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Holds the list from the last refreshList call, so onActivityCreated can show data that
     * arrived before the views were bound.
     */
    private List<BoxinItem> boxinList;

    //聊天列表
    @Bind(R.id.home_talk_listview)
    ListView msgListView;

    private MessageAdapter msgAdapter;

    /**
     * Set in onAttach and overwritten by every refreshList call with the activity passed in.
     */
    private HomeFragmentActivity mActivity;

    @Bind(R.id.root_swipe_view)
    SwipeRefreshLayout mRefreshLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a HomeFragmentActivity; any other host fails here.
        mActivity = (HomeFragmentActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_talk, container, false);
        ButterKnife.bind(this, view);

        // progressBar is a field inherited from TabBaseFragment and is filled from this layout.
        progressBar = view.findViewById(R.id.progressbar);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        showLoading();

        // setEmptyView only toggles visibility, so the empty view is first added to the list's
        // parent to be in the hierarchy; the ListView then shows it whenever the adapter has no
        // rows.
        View empty = LayoutInflater.from(mActivity).inflate(R.layout.view_empty, null);
        empty.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) msgListView.getParent()).addView(empty);
        msgListView.setEmptyView(empty);
        msgListView.setOnItemClickListener(this);

        msgListView.setOnScrollListener(new SwipeListViewOnScrollListener(mRefreshLayout));

        mRefreshLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pulling down fetches nothing here; the spinner is cleared after 3000 ms on the
                // list view's handler.
                msgListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(false);
                    }
                }, 3000);
            }
        });

        // Replays whatever list an earlier refreshList call stored, which is null if none came
        // yet.
        refreshList(boxinList, mActivity);
    }

    public void refreshList(List<BoxinItem> boxinList, HomeFragmentActivity mActivity) {

        //防止出现空指针异常
        this.mActivity = mActivity;
        this.boxinList = boxinList;
        // The early return happens when the call comes before onAttach with a null activity or
        // before the views are bound. The list is still stored, so onActivityCreated can apply it
        // later.
        if (this.mActivity == null || msgListView == null)
            return;

        // The adapter is built once, on the first call with views present; later calls swap the
        // data and notify, attaching the adapter again if the list view was recreated.
        if (msgAdapter == null) {
            msgAdapter = new MessageAdapter(mActivity, mActivity.getUserId_2());
            msgAdapter.setDataList(boxinList);
            msgListView.setAdapter(msgAdapter);
        } else {
            msgAdapter.setDataList(boxinList);
            if (msgListView.getAdapter() != msgAdapter)
                msgListView.setAdapter(msgAdapter);
            msgAdapter.notifyDataSetChanged();
        }
    }

    public MessageAdapter getAdapter() {
        return msgAdapter;
    }


    /**
     * 删除聊天列表中对应好友的消息
     */
    public void removeItem(FriendInfo friendInfo) {
        // Unlike removeItemById, this calls the adapter without a check, so refreshList must
        // already have created it.
        msgAdapter.removeItem(friendInfo);
    }

    /**
     * 根据设备id删除聊天记录中对应的通知
     */
    public void removeItemById(String devId) {
        // Does nothing before the adapter exists or when StringUtil.isNotNull rejects devId.
        if (msgAdapter != null && StringUtil.isNotNull(devId)) {
            msgAdapter.removeItem(devId);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (CommonUtil.canClickItem()) {
            SoftApplication softApplication = mActivity.softApplication;
            // No header views are added to this list, so position indexes the adapter directly.
            FriendInfo friend =
                    ((BoxinItem) msgAdapter.getItem(position)).friendInfo;

            if (friend != null) {
                // Rows whose friend mood is "1101" open ChatDeviceActivity. Before that, the jump
                // flag is set to "2" when bigType is "KGHW" and to "1" otherwise, the friend is
                // stored in SoftApplication, and the friend is also passed as the "FriendInfo"
                // extra.
                if ("1101".equals(friend.mood)) { // 设备聊天
                    if ("KGHW".equals(friend.bigType))
                        softApplication.setDevicetype_jump("2");
                    else
                        softApplication.setDevicetype_jump("1");
                    softApplication.setDeviceBeen(friend);
                    Intent intent = new Intent(mActivity,
                            ChatDeviceActivity.class);
                    intent.putExtra("FriendInfo", friend);
                    startActivity(intent);
                } else {
                    // Every other friend opens ChatActivity, built on the application context. The
                    // jid from SharedPrefHelper goes in as both "FRIENDID" and "user", and the
                    // nickname as "username".
                    Intent intent = new Intent(softApplication,
                            ChatActivity.class);
                    intent.putExtra("FRIENDID",
                            friend.getJid(SharedPrefHelper.getInstance()));
                    intent.putExtra("user",
                            friend.getJid(SharedPrefHelper.getInstance()));
                    intent.putExtra("username",
                            friend.getNickname());
                    startActivity(intent);
                }

            } else {
                // A row without friendInfo is a group conversation. Its name, jid, nickname and
                // maximum member count reach GroupChatActivity only through SoftApplication, since
                // the intent carries no extras.
                ActionHelper.buttonAction("button_groupchat");
                BoxinItem bb = ((BoxinItem) msgAdapter.getItem(position));
                softApplication.setGroupName2(bb.groupName);
                softApplication.setJumptogroupchat("2");
                softApplication.setGroupjid(bb.g_jid);
                softApplication.setNaturalname(bb.groupnickname);
                softApplication.setGroupmaxnumbers(bb.gmaxnumber);
                Intent intent = new Intent(mActivity, GroupChatActivity.class);
                startActivity(intent);
            }
        }
    }
}
