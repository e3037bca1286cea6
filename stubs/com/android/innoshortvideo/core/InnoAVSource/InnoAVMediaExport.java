/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * A clip list to export.
 */
package com.android.innoshortvideo.core.InnoAVSource;

import com.android.innoshortvideo.core.InnoAVUtils.InnoAVMediaClipInfo;
import com.android.innoshortvideo.core.InnoMediaTypeDef;

import java.util.List;

public class InnoAVMediaExport {

    private final InnoAVClips output = new InnoAVClips();

    public InnoAVMediaExport(InnoMediaTypeDef.SourceType type) {
    }

    public void init(List<InnoAVMediaClipInfo> clips, int audioTracks, int sampleRate) {
        output.set(clips);
    }

    public InnoAVOutput getOutput() {
        return output;
    }
}
