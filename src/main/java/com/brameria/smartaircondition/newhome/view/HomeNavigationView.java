/*
 * Bottom navigation bar with four tabs: talk, list, power and mime. Selecting a tab marks its icon
 * selected and colors its label, and remembers that tab so the next selection resets only it. A
 * click on a tab's container calls show(index), which also notifies the registered listener.
 * init(index) applies the same highlight silently, for setting the starting tab. The list, power
 * and mime dots have show and hide methods; the talk dot has none.
 */
package com.brameria.smartaircondition.newhome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galdarix.uhome.ukong.R;

public class HomeNavigationView extends LinearLayout implements View.OnClickListener {

    @Bind(R.id.rl_talk)
    RelativeLayout rlTalk;
    @Bind(R.id.iv_talk)
    ImageView ivTalk;
    @Bind(R.id.tv_talk)
    TextView tvTalk;
    @Bind(R.id.iv_talk_dot)
    ImageView ivTalkDot;

    @Bind(R.id.rl_list)
    RelativeLayout rlList;
    @Bind(R.id.iv_list)
    ImageView ivList;
    @Bind(R.id.tv_list)
    TextView tvList;
    @Bind(R.id.iv_list_dot)
    ImageView ivListDot;

    @Bind(R.id.rl_power)
    RelativeLayout rlPower;
    @Bind(R.id.iv_power)
    ImageView ivPower;
    @Bind(R.id.tv_power)
    TextView tvPower;
    @Bind(R.id.iv_power_dot)
    ImageView ivPowerDot;

    @Bind(R.id.rl_mime)
    RelativeLayout rl_mime;
    @Bind(R.id.iv_mime)
    ImageView ivMime;
    @Bind(R.id.tv_mime)
    TextView tvMime;
    @Bind(R.id.iv_mime_dot)
    ImageView ivMimeDot;


    /**
     * Read once in init from resources: the selected color is used for the active label, the
     * default for the others.
     */
    private int colorSelected,colorDefault;

    /**
     * -1 means no tab has been highlighted yet. The first show call then resets all four tabs, and
     * later calls reset only lastImage and lastText.
     */
    private int lastWhich = -1;
    private ImageView lastImage;
    private TextView lastText;

    public HomeNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Binding waits until inflation finishes because the child views exist only then, and init
        // needs the bound containers to attach click listeners.
        ButterKnife.bind(this);


        init();
    }

    private void init() {
        colorSelected = getResources().getColor(R.color.primary_green);
        colorDefault =  getResources().getColor(R.color.home_bottom_text_color);

        rlTalk.setOnClickListener(this);
        rlList.setOnClickListener(this);
        rlPower.setOnClickListener(this);
        rl_mime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Container ids map to indices 0 to 3, which match the branches in show and the position
        // the listener receives.
        switch (v.getId()) {
            case R.id.rl_talk:
                show(0);
                break;
            case R.id.rl_list:
                show(1);
                break;
            case R.id.rl_power:
                show(2);
                break;
            case R.id.rl_mime:
                show(3);
                break;
        }
    }

    /**
     * For example, after init(0), tapping rl_power runs show(2): it clears ivTalk and tvTalk,
     * selects ivPower, colors tvPower, and calls the listener with 2.
     */
    private void show(int which, boolean canListener) {

        if (lastWhich == -1) {
            ivTalk.setSelected(false);
            tvTalk.setTextColor(colorDefault);
            ivList.setSelected(false);
            tvList.setTextColor(colorDefault);
            ivPower.setSelected(false);
            tvPower.setTextColor(colorDefault);
            ivMime.setSelected(false);
            tvMime.setTextColor(colorDefault);
        } else {
            lastImage.setSelected(false);
            lastText.setTextColor(colorDefault);
        }

        if (which == 0) {
            lastWhich = 0;
            ivTalk.setSelected(true);
            tvTalk.setTextColor(colorSelected);
            lastImage = ivTalk;
            lastText = tvTalk;
        } else if (which == 1) {
            lastWhich = 1;
            ivList.setSelected(true);
            tvList.setTextColor(colorSelected);
            lastImage = ivList;
            lastText = tvList;
        } else if (which == 2) {
            lastWhich = 2;
            ivPower.setSelected(true);
            tvPower.setTextColor(colorSelected);
            lastImage = ivPower;
            lastText = tvPower;
        } else if (which == 3) {
            lastWhich = 3;
            ivMime.setSelected(true);
            tvMime.setTextColor(colorSelected);
            lastImage = ivMime;
            lastText = tvMime;
        } else {
            new IllegalArgumentException("传的啥?");
        }

        // canListener is false only on the path through init(int), so setting the starting tab
        // does not fire the callback.
        if (canListener && listener != null) {
            listener.onBottomNavigationClicked(which);
        }
    }

    public void show(int which) {
        show(which, true);
    }


    public void init(int which) {
        show(which, false);
    }

    /**
     * The hide methods use INVISIBLE, so a dot keeps its layout space. The null checks let these
     * run before binding or after unbind.
     */
    public void showListDot() {
        if (ivListDot != null) {
            ivListDot.setVisibility(View.VISIBLE);
        }

    }

    public void hideListDot() {
        if (ivListDot != null) {
            ivListDot.setVisibility(View.INVISIBLE);
        }
    }

    public void showPowerDot() {
        if (ivPowerDot != null) {
            ivPowerDot.setVisibility(View.VISIBLE);
        }

    }

    public void hidePowerDot() {
        if (ivPowerDot != null) {
            ivPowerDot.setVisibility(View.INVISIBLE);
        }
    }

    public void showMimeDot() {
        if (ivMimeDot != null) {
            ivMimeDot.setVisibility(View.VISIBLE);
        }

    }

    public void hideMimeDot() {
        if (ivMimeDot != null) {
            ivMimeDot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holds a single listener that each set call replaces; while it is null, clicks only change
     * the highlight.
     */
    private OnBottomNavigationClickListener listener;

    public void setOnBottomNavigationClickListener(OnBottomNavigationClickListener listener) {
        this.listener = listener;
    }

    public interface OnBottomNavigationClickListener {
        void onBottomNavigationClicked(int position);
    }
}
