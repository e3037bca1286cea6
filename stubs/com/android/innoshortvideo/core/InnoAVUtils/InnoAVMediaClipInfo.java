/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * One clip of a clip list: its file, start, longest length and speed.
 */
package com.android.innoshortvideo.core.InnoAVUtils;

public class InnoAVMediaClipInfo {

    private final String path;

    public InnoAVMediaClipInfo(String path, long start, long maxLength, float speed) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
