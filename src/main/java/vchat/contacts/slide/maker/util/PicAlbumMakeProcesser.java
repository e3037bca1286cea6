package vchat.contacts.slide.maker.util;

import android.content.Context;

import com.android.innoshortvideo.core.InnoAVInterface.IInnoCommonSession;
import com.android.innoshortvideo.core.InnoAVKitCore;
import com.android.innoshortvideo.core.InnoAVSource.InnoAVMediaExport;
import com.android.innoshortvideo.core.InnoAVSource.InnoAVMediaFile;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVExportConfig;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVMediaClipInfo;
import com.android.innoshortvideo.core.InnoMediaTypeDef;
import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes a slideshow of a template and the user's photos. The template's configuration lists its
 * scenes ({"scenes": [{"background": "<image in the template's folder>"}, ...]}); scene i shows
 * photo i after its background. The preview plays these clips; an export writes the configuration
 * filled in with the photos, then the video made of the clips.
 */
public class PicAlbumMakeProcesser {

    /** An export's status: 4000 progress (out of maxProgress), 4001 done, -4001 failed. */
    public interface ExportListener {
        void onStatus(int taskId, long progress, long maxProgress);
    }

    private final String templateDir;
    private final String configPath;
    private ArrayList<String> photos;
    private JsonArray scenes = new JsonArray();
    private InnoAVMediaFile preview;
    private IInnoCommonSession previewSession;
    private IInnoCommonSession exportSession;

    public PicAlbumMakeProcesser(String templateDir, String configPath, ArrayList<String> photos) {
        this.templateDir = templateDir;
        this.configPath = configPath;
        this.photos = photos;
    }

    /** Reads the template and starts the preview of the slideshow. */
    public void prepare(Context context) throws IOException {
        try (Reader in = Files.newBufferedReader(new File(configPath).toPath(), StandardCharsets.UTF_8)) {
            scenes = JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("scenes");
        }
        preview = new InnoAVMediaFile(InnoMediaTypeDef.SourceType.SRC_VIDEO);
        preview.init(clips());
        previewSession = InnoAVKitCore.createAVSession(context, InnoMediaTypeDef.SessionType.MEDIA_EDIT);
        previewSession.setDataSource(preview.getOutput());
        preview.start();
    }

    public void attachPreview(InnoMediaVideoView view) {
        previewSession.setDataPreview(view);
    }

    public void setPhotos(ArrayList<String> photos) {
        this.photos = photos;
        if (preview != null) {
            preview.init(clips());
        }
    }

    public void pause() {
        if (preview != null) {
            preview.pause();
        }
    }

    public void resume() {
        if (preview != null) {
            preview.resume();
        }
    }

    /**
     * Writes the filled-in configuration to configPath and starts the export to mp4Path, whose
     * statuses reach the listener (progress out of 100); false when it could not start.
     */
    public boolean export(Context context, String configPath, String mp4Path, ExportListener listener) {
        JsonArray filled = new JsonArray();
        for (int i = 0; i < scenes.size(); i++) {
            JsonObject scene = new JsonObject();
            scene.addProperty("background", background(i));
            scene.addProperty("photo", photo(i));
            filled.add(scene);
        }
        JsonObject config = new JsonObject();
        config.add("scenes", filled);
        try {
            Files.write(new File(configPath).toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return false;
        }
        InnoAVMediaExport export = new InnoAVMediaExport(InnoMediaTypeDef.SourceType.SRC_VIDEO);
        export.init(clips(), 1, 44100);
        exportSession = InnoAVKitCore.createAVSession(context, InnoMediaTypeDef.SessionType.MEDIA_EDIT);
        exportSession.setDataSource(export.getOutput());
        InnoAVExportConfig exportConfig = new InnoAVExportConfig(InnoMediaTypeDef.EncodePresetLevel.PRESET_540P_FILE);
        exportConfig.setOutPath(mp4Path);
        exportSession.startToSave(exportConfig, (status, value, unused) -> listener.onStatus(status, value, 100));
        return true;
    }

    public void stopExport() {
        if (exportSession != null) {
            exportSession.stopSave();
            exportSession.destroy();
            exportSession = null;
        }
    }

    public void release() {
        stopExport();
        if (previewSession != null) {
            previewSession.destroy();
            preview.release();
        }
    }

    private String background(int scene) {
        return new File(templateDir, scenes.get(scene).getAsJsonObject().get("background").getAsString()).getPath();
    }

    private String photo(int scene) {
        return scene < photos.size() ? photos.get(scene) : null;
    }

    /** Each scene's background, then its photo. */
    private List<InnoAVMediaClipInfo> clips() {
        List<InnoAVMediaClipInfo> clips = new ArrayList<>();
        for (int i = 0; i < scenes.size(); i++) {
            clips.add(new InnoAVMediaClipInfo(background(i), 0, 0, 1f));
            if (photo(i) != null) {
                clips.add(new InnoAVMediaClipInfo(photo(i), 0, 0, 1f));
            }
        }
        return clips;
    }
}
