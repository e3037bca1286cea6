/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * A filter that lays watermarks over the frames.
 */
package com.android.innoshortvideo.core.InnoAVFilter;

import com.android.innoshortvideo.core.InnoAVUtils.InnoWaterMarkInfo;

import java.util.List;

public class WaterMarkFilter extends InnoEngineFilter {

    public void setWaterMarks(List<InnoWaterMarkInfo> marks) {
    }
}
