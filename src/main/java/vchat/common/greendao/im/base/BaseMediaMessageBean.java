package vchat.common.greendao.im.base;

import android.net.Uri;

import io.rong.message.MediaMessageContent;

import vchat.common.greendao.user.UserBase;

/**
 * A message with a media file; uri is the file (or thumbnail) shown for it.
 */
public abstract class BaseMediaMessageBean extends MediaMessageContent {

    public Uri uri;
    public UserBase sendToContact;
}
