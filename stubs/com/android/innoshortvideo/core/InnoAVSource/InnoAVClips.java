/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * A source made of clips: a save writes the clips' bytes one after another; a missing clip file
 * fails it. Its picture is a solid 540x960 frame.
 */
package com.android.innoshortvideo.core.InnoAVSource;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.android.innoshortvideo.core.InnoAVUtils.InnoAVExportConfig;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVMediaClipInfo;
import com.android.innoshortvideo.core.InnoMediaTypeDef;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

class InnoAVClips implements InnoAVOutput {

    private final List<InnoAVMediaClipInfo> clips = new ArrayList<>();

    void set(List<InnoAVMediaClipInfo> list) {
        clips.clear();
        clips.addAll(list);
    }

    @Override
    public Bitmap picture() {
        InnoMediaTypeDef.EncodePresetLevel size = InnoMediaTypeDef.EncodePresetLevel.PRESET_540P_FILE;
        Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(0x33, 0x66, 0x99));
        return frame;
    }

    @Override
    public void writeTo(File out, InnoAVExportConfig config) throws IOException {
        if (clips.isEmpty()) {
            throw new IOException("no clip");
        }
        try (OutputStream stream = new FileOutputStream(out)) {
            for (InnoAVMediaClipInfo clip : clips) {
                stream.write(Files.readAllBytes(new File(clip.getPath()).toPath()));
            }
        }
    }
}
