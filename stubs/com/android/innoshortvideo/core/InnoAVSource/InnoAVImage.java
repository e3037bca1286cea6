/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * A still image from a file: its picture is the decoded file.
 */
package com.android.innoshortvideo.core.InnoAVSource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.innoshortvideo.core.InnoAVUtils.InnoAVExportConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class InnoAVImage {

    private final String path;
    private final InnoAVOutput output = new InnoAVOutput() {
        @Override
        public Bitmap picture() {
            return BitmapFactory.decodeFile(path);
        }

        @Override
        public void writeTo(File out, InnoAVExportConfig config) throws IOException {
            Files.copy(new File(path).toPath(), out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    };

    public InnoAVImage(String path) {
        this.path = path;
    }

    public InnoAVOutput getOutput() {
        return output;
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }
}
