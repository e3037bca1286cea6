/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * The preview surface; it draws nothing but a dark background.
 */
package com.android.innoshortvideo.core.InnoMediaView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.android.innoshortvideo.core.InnoMediaTypeDef;

public class InnoMediaVideoView extends View {

    public InnoMediaVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x21, 0x21, 0x21));
    }

    public void setViewType(int type) {
    }

    public void setRenderMode(InnoMediaTypeDef.RenderMode mode) {
    }
}
