/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * One watermark: its picture, place and size.
 */
package com.android.innoshortvideo.core.InnoAVUtils;

import android.graphics.Bitmap;

public class InnoWaterMarkInfo {

    public InnoWaterMarkInfo(Bitmap bitmap, float x, float y, float weight) {
    }
}
