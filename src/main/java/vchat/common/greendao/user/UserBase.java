/*
 * Holds a user's server-side fields and makes them Parcelable, so a UserBase can travel in an
 * Intent or Bundle. writeToParcel and the Parcel constructor handle the same nine fields in the
 * same order. CREATOR rebuilds the object through that constructor, so the two must always change
 * together.
 */
package vchat.common.greendao.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user as the server describes it; screens hand one to another in an Intent.
 */
public class UserBase implements Parcelable {

    public long userId;
    public String ryId;
    public String nickname;
    public String avatar;
    public String nation;
    public int sex;
    public boolean friend;
    public boolean mcn;
    public String telephone;

    public UserBase() {
    }

    protected UserBase(Parcel in) {
        userId = in.readLong();
        ryId = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        nation = in.readString();
        sex = in.readInt();
        // Booleans travel as ints, 1 for true and 0 for false, matching writeToParcel.
        friend = in.readInt() != 0;
        mcn = in.readInt() != 0;
        telephone = in.readString();
    }

    public static final Creator<UserBase> CREATOR = new Creator<UserBase>() {
        @Override
        public UserBase createFromParcel(Parcel in) {
            return new UserBase(in);
        }

        @Override
        public UserBase[] newArray(int size) {
            return new UserBase[size];
        }
    };

    /**
     * Writes only UserBase's own fields, in the constructor's order; a field out of place would
     * shift every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(ryId);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(nation);
        dest.writeInt(sex);
        dest.writeInt(friend ? 1 : 0);
        dest.writeInt(mcn ? 1 : 0);
        dest.writeString(telephone);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public long getUserId() {
        return userId;
    }

    public String getRyId() {
        return ryId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getSex() {
        return sex;
    }

    public boolean isFriend() {
        return friend;
    }

    public boolean isMcnUser() {
        return mcn;
    }

    public String getTelephone() {
        return telephone;
    }
}
