/*
 * Lets a reward pass through an Android Parcel via CREATOR, writing and reading its two strings in
 * the same order: show_url, then show_message.
 */
package vchat.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reward the user has been given: the picture and the message that show it.
 */
public class GotRewardBean implements Parcelable {

    public String show_url;
    public String show_message;

    public GotRewardBean() {
    }

    /**
     * Must read in writeToParcel's order. Swapping these two reads would silently swap the url and
     * the message, since both are strings.
     */
    protected GotRewardBean(Parcel in) {
        show_url = in.readString();
        show_message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(show_url);
        dest.writeString(show_message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GotRewardBean> CREATOR = new Creator<GotRewardBean>() {
        @Override
        public GotRewardBean createFromParcel(Parcel in) {
            return new GotRewardBean(in);
        }

        @Override
        public GotRewardBean[] newArray(int size) {
            return new GotRewardBean[size];
        }
    };
}
