/*
 * Shows photos full screen in a swipeable pager, with a top bar and a bottom bar that slide in and
 * out together. Tapping a photo toggles both bars, any page scroll hides them if they are shown,
 * and selecting a page sets the title to that photo's text. The more button toggles a popup menu
 * whose entries report clicks to onClickEvent. dealLogicAfterInitView depends on the views found
 * in initView and builds the photo list that both the pager and onPageSelected read.
 */
package com.brameria.smartaircondition.mime.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.mime.adapter.ImagePagerAdapter;
import com.brameria.smartaircondition.mime.bean.CloudPhoto;
import com.brameria.smartaircondition.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册详情
 */
public class MimeAlbumDetail extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private View common_more;
    /**
     * Created when the more button opens the popup and cleared when that button closes it again.
     * The button toggles on whether this is non-null and showing.
     */
    private PopupWindow pw;

    /**
     * Shared by the pager adapter and onPageSelected, so the index of an entry equals its pager
     * position.
     */
    private List<CloudPhoto> images;
    private Animation animIn;
    private Animation animOut;
    private Animation animTopIn;
    private Animation animTopOut;
    /**
     * The two bars are always shown and hidden as a pair, and the top bar's state decides for
     * both.
     */
    private View ll_bottom;
    private View ll_top;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.layout_mime_album_detail);
    }

    @Override
    public void dealLogicBeforeInitView() {
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_common_back).setOnClickListener(this);
        ll_bottom = findViewById(R.id.ll_bottom);
        ll_top = findViewById(R.id.ll_top);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        common_more = findViewById(R.id.iv_common_more);
    }

    @Override
    public void dealLogicAfterInitView() {

        // Each entry pairs an image address with the text that later becomes the page title.
        images = new ArrayList<CloudPhoto>();
        images.add(new CloudPhoto("http://d.hiphotos.baidu.com/image/pic/item/ac345982b2b7d0a217886280c9ef76094b369a6d.jpg", "12月27日 12:55"));
        images.add(new CloudPhoto("http://c.hiphotos.baidu.com/image/pic/item/8694a4c27d1ed21b2cd2b4ecaf6eddc451da3f9b.jpg", "11月27日 12:55"));
        images.add(new CloudPhoto("http://h.hiphotos.baidu.com/image/pic/item/c83d70cf3bc79f3d3f442939b8a1cd11728b2916.jpg", "10月7日 12:55"));
        images.add(new CloudPhoto("http://e.hiphotos.baidu.com/image/pic/item/0b46f21fbe096b63623fdb590e338744ebf8ac91.jpg", "9月18日 12:55"));
        images.add(new CloudPhoto("http://b.hiphotos.baidu.com/image/pic/item/c75c10385343fbf2dba26b2ab27eca8065388f29.jpg", "5月20日 12:55"));

        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(images, getApplicationContext());
        mViewPager.setAdapter(imagePagerAdapter);
        // onPageSelected fires only when the page changes, so it does not set a title for the
        // first photo when the adapter is attached.
        mViewPager.setOnPageChangeListener(this);
        imagePagerAdapter.setClickCallBack(new ImagePagerAdapter.ClickCallBack() {
            @Override
            public void onImageClicked() {
                // isShown on the top bar alone decides the branch, since both bars change state
                // together.
                if (ll_top.isShown()) {
                    ll_top.startAnimation(animTopOut);
                    ll_bottom.startAnimation(animOut);
                    ll_top.setVisibility(View.GONE);
                    ll_bottom.setVisibility(View.GONE);
                } else {
                    // The bars are made visible before their slide-in starts, so the animation
                    // plays on views that are drawn.
                    ll_top.setVisibility(View.VISIBLE);
                    ll_bottom.setVisibility(View.VISIBLE);
                    ll_top.startAnimation(animTopIn);
                    ll_bottom.startAnimation(animIn);
                }
            }
        });

        // These load after the click callback is registered, which works because the callback
        // reads them only when a tap arrives, after this method has finished.
        animIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.chat_bottom_in);
        animOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.chat_bottom_out);
        animTopIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_in);
        animTopOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_out);

        common_more.setVisibility(View.VISIBLE);
        common_more.setOnClickListener(this);
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_common_back:
                this.finish();
                break;

            case R.id.iv_common_more:
                showMorePopuwindow();
                break;

            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // This runs many times during one swipe, but the isShown check means only the first call
        // starts the out animations and hides the bars.
        if (ll_top.isShown()) {
            ll_top.startAnimation(animTopOut);
            ll_bottom.startAnimation(animOut);
            ll_top.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Indexes the same list the adapter was built from, so every valid page position has an
        // entry.
        CloudPhoto cloudPhoto = images.get(position);
        setTitle(cloudPhoto.fileName);
    }

    /**
     * 显示更多弹窗
     */
    private void showMorePopuwindow() {
        // If an outside tap closed the popup, pw is still set but not showing, so this goes to the
        // else branch and builds a fresh popup.
        if (pw != null && pw.isShowing()) {
            pw.dismiss();
            pw = null;
        } else {
            View pwView = View.inflate(getApplicationContext(), R.layout.pw_more_album, null);
            pw = new PopupWindow(pwView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // PopupWindow needs a background for outside touches to dismiss it on older platforms,
            // and a transparent color keeps that background invisible.
            pw.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
            pw.setOutsideTouchable(true);
            // Focusable, so a tap on the more button that closes the popup is not passed on to
            // the button, which would open it again.
            pw.setFocusable(true);
            // Dropped below the more button and shifted 70 dp to the left, converted to pixels
            // through DensityUtil.
            pw.showAsDropDown(common_more,
                    -DensityUtil.dip2px(getApplicationContext(), 70), 0);
            // Each menu entry sends its click to this activity's onClickEvent.
            pwView.findViewById(R.id.tv_mime_album).setOnClickListener(this);
            pwView.findViewById(R.id.tv_setting).setOnClickListener(this);
            pwView.findViewById(R.id.tv_service).setOnClickListener(this);
        }
    }

}
