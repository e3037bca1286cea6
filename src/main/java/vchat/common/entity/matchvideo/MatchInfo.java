package vchat.common.entity.matchvideo;

import vchat.common.greendao.user.UserBase;

/**
 * One random video match: the channel both users join, the matched user, the scene (0: a normal
 * match) and, for a recorded match, its video.
 */
public class MatchInfo {

    public String channel_id;
    public String video_url;
    public int scene;
    public MatchUser user_base;

    public String getChannelId() {
        return channel_id;
    }

    public String getVideoUrl() {
        return video_url;
    }

    public int getScene() {
        return scene;
    }

    public MatchUser getUserBase() {
        return user_base;
    }

    /** The matched user, with the price per minute of a call with them. */
    public static class MatchUser extends UserBase {
        public int video_charge_num;

        public int getVideoChargeNum() {
            return video_charge_num;
        }
    }
}
