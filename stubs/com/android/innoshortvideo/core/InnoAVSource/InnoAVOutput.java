/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * What a source hands a session: its picture, and the file a save makes from it.
 */
package com.android.innoshortvideo.core.InnoAVSource;

import android.graphics.Bitmap;

import com.android.innoshortvideo.core.InnoAVUtils.InnoAVExportConfig;

import java.io.File;
import java.io.IOException;

public interface InnoAVOutput {

    Bitmap picture();

    void writeTo(File out, InnoAVExportConfig config) throws IOException;
}
