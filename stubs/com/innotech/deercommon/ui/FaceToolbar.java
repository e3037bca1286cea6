/*
 * Stand-in for the maker's common UI library (com.innotech.deercommon), written from the app's
 * callers: a 48dp title bar with a back image on the left, a centred title and an optional text
 * action on the right (hidden until a screen shows it).
 */
package com.innotech.deercommon.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class FaceToolbar extends RelativeLayout {

    private final ImageView leftImage;
    private final TextView titleText;
    private final TextView rightText;

    public FaceToolbar(Context context) {
        this(context, null);
    }

    public FaceToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = dp(48);
        setMinimumHeight(height);

        leftImage = new ImageView(context);
        leftImage.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams left = new LayoutParams(height, height);
        left.addRule(ALIGN_PARENT_START);
        left.addRule(CENTER_VERTICAL);
        addView(leftImage, left);

        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleText.setTextColor(Color.BLACK);
        titleText.setGravity(Gravity.CENTER);
        LayoutParams title = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        title.addRule(CENTER_IN_PARENT);
        addView(titleText, title);

        rightText = new TextView(context);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightText.setGravity(Gravity.CENTER);
        rightText.setVisibility(View.GONE);
        LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        right.addRule(ALIGN_PARENT_END);
        right.addRule(CENTER_VERTICAL);
        right.setMarginEnd(dp(12));
        addView(rightText, right);
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setTitleColorRes(int colorRes) {
        titleText.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setLeftImage(int resId) {
        leftImage.setImageResource(resId);
    }

    public ImageView getLeftImage() {
        return leftImage;
    }

    public TextView getRightText() {
        return rightText;
    }

    public void setLeftClickListener(OnClickListener listener) {
        leftImage.setOnClickListener(listener);
    }

    public FaceToolbar setRightClickListener(OnClickListener listener) {
        rightText.setOnClickListener(listener);
        return this;
    }
}
