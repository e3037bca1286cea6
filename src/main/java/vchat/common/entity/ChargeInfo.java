package vchat.common.entity;

/**
 * What talking to one contact costs the signed-in user, and what the user has.
 */
public class ChargeInfo {

    public boolean vip;
    public long diamond;
    public long normal_message_charge_num;
    public int free_message_count;
    public long video_charge_num;
    public long voice_charge_num;

    public boolean isVip() {
        return vip;
    }

    public long getDiamond() {
        return diamond;
    }

    public long getNormal_message_charge_num() {
        return normal_message_charge_num;
    }

    public int getFreeMessageCount() {
        return free_message_count;
    }
}
