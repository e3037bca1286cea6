/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * A beauty filter: its name, resource, description and type.
 */
package com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity;

public class Filter {

    private final String filterName;
    private final int resId;
    private final int description;
    private final int filterType;

    public Filter(String filterName, int resId, int description, int filterType) {
        this.filterName = filterName;
        this.resId = resId;
        this.description = description;
        this.filterType = filterType;
    }

    public String filterName() {
        return filterName;
    }

    public int resId() {
        return resId;
    }

    public int description() {
        return description;
    }

    public int filterType() {
        return filterType;
    }
}
