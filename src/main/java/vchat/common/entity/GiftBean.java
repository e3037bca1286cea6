/*
 * Carries a gift across an Android Parcel. writeToParcel writes id, name, image, price and
 * effect_url in that order. The Parcel constructor, reached through CREATOR, reads them back in
 * the same order.
 */
package vchat.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A gift that can be sent, with its price in diamonds and its effect animation.
 */
public class GiftBean implements Parcelable {

    public int id;
    public String name;
    public String image;
    public int price;
    public String effect_url;

    public GiftBean() {
    }

    /**
     * Reads must follow writeToParcel's order exactly; moving one read shifts every value after it
     * into the wrong field.
     */
    protected GiftBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        image = in.readString();
        price = in.readInt();
        effect_url = in.readString();
    }

    /**
     * The gift's picture is the image field itself.
     */
    public String getGiftUrl() {
        return image;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeInt(price);
        dest.writeString(effect_url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GiftBean> CREATOR = new Creator<GiftBean>() {
        @Override
        public GiftBean createFromParcel(Parcel in) {
            return new GiftBean(in);
        }

        @Override
        public GiftBean[] newArray(int size) {
            return new GiftBean[size];
        }
    };
}
