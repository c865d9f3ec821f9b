/*
 * Shows the album screen: a list with an extra header row, both pull gestures turned off, and an
 * album adapter behind it. The back button closes the screen, and tapping a row past the first
 * positions opens the album detail screen. initView must run before dealLogicAfterInitView,
 * because the latter uses the list it finds.
 */
package com.brameria.smartaircondition.mime.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.mime.adapter.MimeAlbumAdapter;
import com.brameria.smartaircondition.widget.xlistview.XListView;

/**
 * 我的相册
 */
public class MimeAlbum extends BaseActivity implements AdapterView.OnItemClickListener {

    private XListView mListView;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.layout_mime_album);
    }

    @Override
    public void dealLogicBeforeInitView() {

    }

    @Override
    public void initView() {
        // The activity is the listener, and onClickEvent tells the back button apart by its id.
        findViewById(R.id.tv_common_back).setOnClickListener(this);

        mListView = (XListView) findViewById(R.id.listview);
        View header = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_mime_album_header, null);
        // The header is added before the adapter is set; from then on, click positions count it as
        // a row.
        mListView.addHeaderView(header);
    }

    @Override
    public void dealLogicAfterInitView() {
        setTitle("我的相册");

        // With refresh and load-more both off, the list shows only what the adapter holds.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        MimeAlbumAdapter mAdapter = new MimeAlbumAdapter(getApplicationContext());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_common_back:
                this.finish();
                break;

            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include header rows, so only positions 2 and up open the detail. Nothing about
        // the tapped row goes into the intent.
        if (position > 1) {
            Intent intent = new Intent(getApplicationContext(), MimeAlbumDetail.class);
            startActivity(intent);
        }
    }

}
