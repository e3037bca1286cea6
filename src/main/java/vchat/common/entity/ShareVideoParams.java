package vchat.common.entity;

import java.io.Serializable;

/**
 * What the share screen gets of a video to share: the video, the file name to export it under,
 * and, for a meme clip, its caption with the caption's place and width (fractions of the video's
 * width) and the video's size in pixels.
 */
public class ShareVideoParams implements Serializable {

    public String videoPath;

    public String outputName;

    public String content;

    public float x;

    public float y;

    public float width;

    public int mVideoWidth;

    public int mVideoHeight;
}
