package vchat.video.faceunity.entity;

/**
 * A downloaded filter bundle: its file and when it was downloaded (seconds).
 */
public class EffectDownload {

    private String filePath;
    private long downloadTime;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }
}
