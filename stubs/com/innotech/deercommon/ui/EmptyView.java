/*
 * Stand-in for the maker's common UI library (com.innotech.deercommon), written from the app's
 * callers: the centred hint a list shows when it has nothing to show.
 */
package com.innotech.deercommon.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class EmptyView extends AppCompatTextView {

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
    }

    public void setHintText(String text) {
        setText(text);
    }
}
