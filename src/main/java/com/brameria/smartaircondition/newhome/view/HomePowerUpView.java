/*
 * Card for electricity use. The top and bottom labels show the passed text. The center shows unit
 * price times power to two decimals followed by "元", with the digits in a large font and "元" in
 * the normal size. setColors switches to a white background with gray text and sets the top label
 * to "上月用电".
 */
package com.brameria.smartaircondition.newhome.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;

public class HomePowerUpView extends LinearLayout {

    private TextView tvCenter, tvBottom, tvTop;

    public HomePowerUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The labels are looked up after inflation, so setValue and setColors must only run after
        // onFinishInflate.
        tvCenter = (TextView) findViewById(R.id.tv_center);
        tvBottom = (TextView) findViewById(R.id.tv_bottom);
        tvTop = (TextView) findViewById(R.id.tv_top);
    }

    /**
     * 显示单价乘以用电量得到的金额，数字大号、"元"常规字号
     */
    public void setValue(String unit, float power, String powers) {
        tvTop.setText(powers);
        tvBottom.setText(powers);

        // unit must parse as a float, or Float.parseFloat throws. For example, unit "0.5" and
        // power 120 give "60.00元".
        String aul = String.format("%.2f", Float.parseFloat(unit) * power);
        aul = aul + "元";
        SpannableStringBuilder style = new SpannableStringBuilder(aul);

        AbsoluteSizeSpan hugeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.image_height40));
        // Everything except the final "元" gets the large size; in "60.00元" that is indices 0 to 5,
        // and index 5 to 6 gets font_normal.
        style.setSpan(hugeSpan, 0, aul.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        style.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_normal)), aul.length() - 1, aul.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCenter.setText(style);
    }

    public void setColors() {
        setBackgroundColor(Color.WHITE);

        int color = getResources().getColor(R.color.text_color_gray);
        tvTop.setTextColor(color);
        tvCenter.setTextColor(color);
        tvBottom.setTextColor(color);
        tvTop.setText("上月用电");
    }
}
