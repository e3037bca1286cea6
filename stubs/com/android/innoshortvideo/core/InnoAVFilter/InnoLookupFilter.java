/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * A colour lookup (LUT) filter: the lookup file it was given.
 */
package com.android.innoshortvideo.core.InnoAVFilter;

import android.content.Context;

public class InnoLookupFilter extends InnoEngineFilter {

    private String lookupPath;

    public InnoLookupFilter(Context context) {
    }

    public void setLookup(String path) {
        lookupPath = path;
    }

    public String getLookupPath() {
        return lookupPath;
    }
}
