/*
 * Top bar for the home screen that switches between a title row and a two-section row and forwards
 * taps to a single registered listener. Child views are bound in onFinishInflate, which also
 * attaches this view as click listener to the add icon, the friend icon and both section
 * containers. show(mode) picks the visible row; clicking a section highlights it through
 * showTopTwo(int) and reports its index.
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
import com.brameria.smartaircondition.widget.ImageWithDot;

import java.util.List;

public class HomeTopBarView extends LinearLayout implements View.OnClickListener {

	/**
	 * These codes lie above the section indexes 0 and 1 that onClick also passes as position, so a
	 * listener can tell icon taps from section taps.
	 */
	public final static int ACTION_TOP_ADD = 5;
	public final static int ACTION_TOP_FRIEND = 6;
	@Bind({ R.id.iv_use_seven, R.id.iv_section_two })
	List<ImageView> mImageViews;

	@Bind({ R.id.ll_use_seven, R.id.ll_section_two })
	List<LinearLayout> mLinearLayouts;

	@Bind({ R.id.tv_use_seven, R.id.tv_section_two })
	List<TextView> mTextViews;

	public HomeTopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Binding must come before the setOnClickListener calls below, since the fields stay null
		// until ButterKnife fills them.
		ButterKnife.bind(this);
		ivAdd.setOnClickListener(this);
		ivNewFriend.setOnClickListener(this);
		for (int i = 0; i < mLinearLayouts.size(); i++) {
			mLinearLayouts.get(i).setOnClickListener(this);
		}
	}

	@Bind(R.id.rl_top_1)
	RelativeLayout rlTop1;

	@Bind(R.id.rl_top_2)
	LinearLayout llTop2;

	@Bind(R.id.tv_title)
	TextView tvTitle;

	@Bind(R.id.iv_add)
	ImageView ivAdd;

	@Bind(R.id.iv_health_dot)
	ImageView ivHealthDot;

	@Bind(R.id.iv_new_friend)
	ImageWithDot ivNewFriend;

	private void showTopOne() {
		rlTop1.setVisibility(View.VISIBLE);
		llTop2.setVisibility(View.GONE);
		ivAdd.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.app_name);
	}

	private void showTopTwo() {
		rlTop1.setVisibility(View.GONE);
		llTop2.setVisibility(View.VISIBLE);
	}

	private void showTopThree() {
		rlTop1.setVisibility(View.VISIBLE);
		llTop2.setVisibility(View.GONE);
		ivAdd.setVisibility(View.INVISIBLE);
		tvTitle.setText(R.string._app_title_mime);
	}

	/**
	 * show top based mode
	 */
	public void show(int mode) {
		// Modes 0 and 1 both give the title row with the add icon, mode 2 the section row, and
		// mode 3 the title row with the add icon invisible; any other value leaves the bar
		// unchanged.
		switch (mode) {
		case 0:
		case 1:
			showTopOne();
			break;
		case 2:
			showTopTwo();
			break;
		case 3:
			showTopThree();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_add:
			if (listener != null) {
				listener.onTopBarClicked(v, ACTION_TOP_ADD);
			}
			break;
		case R.id.iv_new_friend:
			if (listener != null) {
				listener.onTopBarClicked(v, ACTION_TOP_FRIEND);
			}
			break;
		default:
            //if v in mLinearLayouts, then show that
            for(int i=0;i<mLinearLayouts.size();i++){
                // Matches by reference; a tap on the section_two container gives i = 1, highlights
                // that section and reports position 1.
                if(mLinearLayouts.get(i)==v){
                    showTopTwo(i);
                    if (listener != null) {
                        listener.onTopBarClicked(v, i);
                    }
                    break;
                }
            }
			break;
		}

	}

    /**
     * Container i is paired with text and image i, so current = 0 turns the first label green with
     * the green line and the second white with the transparent line. Only colors change here, not
     * which row is visible.
     */
    public void showTopTwo(int current){
        for(int i=0;i<mLinearLayouts.size();i++){
            if(i==current){
                mTextViews.get(i).setTextColor(getResources().getColor(R.color.text_color_green));
                mImageViews.get(i).setBackgroundResource(R.drawable.line_green);
            }else{
                mTextViews.get(i).setTextColor(getResources().getColor(R.color.white));
                mImageViews.get(i).setBackgroundResource(R.drawable.line_transparent);
            }
        }
    }

	private OnTopBarClickListener listener;

	public interface OnTopBarClickListener {
		void onTopBarClicked(View v, int position);
	}

	public void setOnTopBarClickListener(OnTopBarClickListener listener) {
		this.listener = listener;
	}

	public void hideHealthDot() {
		ivHealthDot.setVisibility(View.INVISIBLE);
	}

	public void showHealthDot() {
		ivHealthDot.setVisibility(View.VISIBLE);
	}

	public void setFriendDotEnable(boolean enable) {
		// The null check makes this a no-op if called before the view is bound.
		if (ivNewFriend != null) {
			ivNewFriend.setDotEnable(enable);
		}
	}

}
