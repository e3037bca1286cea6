/*
 * Builds the chat message beans for calls, text, gifts, images, videos, voice, room games and log
 * monitoring, and hands them to RongyunUtily for sending. Each send method pairs a create method,
 * which fills a new bean with recipient, content, size and duration, with a RongyunUtily send
 * call. Image, video and gift beans go through sendMediaMessage with a pre-handler from
 * createPreHandler. That pre-handler runs preHandleMedia, which rewrites the bean's uri through
 * normalizeMediaUri in the background before the send goes on. Other beans go straight to
 * sendMessage, and the class keeps no state beyond its lazily created singleton.
 */
package vchat.common.im;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.kevin.core.app.KlCore;
import com.kevin.core.utils.LogUtil;
import com.kevin.core.utils.StringUtils;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.MessageContent;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import vchat.common.entity.RoomUser;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.im.ImFreeGiftBean;
import vchat.common.greendao.im.ImGiftBean;
import vchat.common.greendao.im.ImImageBean;
import vchat.common.greendao.im.ImLogMonitorMessageBean;
import vchat.common.greendao.im.ImMatchLikeBean;
import vchat.common.greendao.im.ImTextBean;
import vchat.common.greendao.im.ImVideoBean;
import vchat.common.greendao.im.ImVoiceBean;
import vchat.common.greendao.im.MessageExtra;
import vchat.common.greendao.im.base.BaseMediaMessageBean;
import vchat.common.greendao.im.room.ImDiceGameBean;
import vchat.common.greendao.im.room.ImFingerGuessingGameBean;
import vchat.common.greendao.im.room.ImRoomTextBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.SendMessageBean;
import vchat.common.manager.UserManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.util.ImageUtil;
import vchat.common.util.UriUtil;

/**
 * Instances come only from getInstance(), because the constructor is private.
 */
public class ImMessageUtily {

    private static ImMessageUtily instance;

    private ImMessageUtily() {

    }

    /**
     * The method is synchronized so that two threads calling it for the first time cannot each
     * create an instance.
     */
    public synchronized static ImMessageUtily getInstance() {
        if (instance == null) {
            instance = new ImMessageUtily();
        }
        return instance;
    }

    // Normalizes the media file in the background, then hands the bean back to the sender.
    private void preHandleMedia(BaseMediaMessageBean messageBean, RongyunUtily.RongMessagePreHandler.ActionResult result) {
        // The work in doInBackground() runs through RxTools2Kt.execute. The bean is handed back to
        // the sender from onSuccess() or onError(), which run after doInBackground() has returned.
        RxTools2Kt.execute(new IExec<Object>() {
            @Override
            public void onSuccess(Object o) {
                // By this point the bean's uri points at the processed file that normalizeMediaUri
                // produced.
                result.proceed(messageBean);
            }

            @Override
            public Object doInBackground() throws Exception {
                // The return value is ignored by onSuccess. Only the change normalizeMediaUri
                // makes to the bean matters.
                normalizeMediaUri(messageBean);
                return null;
            }

            // A failure in normalizeMediaUri leaves the bean's uri as it was, so the bean is sent
            // unchanged, as it is when there is no pre-handler.
            @Override
            public void onError(@NotNull LocaleException exception) {
                result.proceed(messageBean);
            }
        }, ImMessageUtily.class);
    }

    /**
     * The md5 digest becomes the call bean's channelId. sendToContact must be non-null, because
     * its getUserId() is read before createCallMessage's own type check runs.
     */
    public ImCallMessageBean buildCallMessage(ImCallMessageBean.CallType callType, UserBase sendToContact) {
        // The string passed to StringUtils.md5 joins the own user id, the peer id and the current
        // time with underscores, e.g. "12_34_1700000000000". Two calls for the same pair differ
        // only when the clock value differs.
        return createCallMessage(callType, sendToContact, StringUtils.md5(UserManager.getInstance().getCurrentUser().userId + "_" + sendToContact.getUserId() + "_" + System.currentTimeMillis()));
    }

    /**
     * type is stored as the game bean's result. sendToContact becomes from_user only when it is a
     * RoomUser. The message goes to the conversation identified by currentConversationIdentify,
     * not to a type and target pair.
     */
    public void sendFingerGuessingGame(Object sendToContact, String currentConversationIdentify, long roomID, int type,
                              IRongCallback.ISendMessageCallback callback) {
        ImFingerGuessingGameBean result = createFingerGuessingGame(type, sendToContact, roomID);
        RongyunUtily.getInstance().sendMessage(currentConversationIdentify, result, "", "", callback);
    }

    /**
     * Free gifts are sent through plain sendMessage, so they get no pre-handler and no
     * normalizeMediaUri step.
     */
    public void sendFreeGift(int type, Object sendToContact, String targetId, String giftPath, String giftName, RongyunUtily.RongMessageCallback callback) {
        ImFreeGiftBean result = createFreeGift(giftPath, giftName, sendToContact);
        RongyunUtily.getInstance().sendMessage(type, targetId, result, callback);
    }


    /**
     * Goes through createText, which marks the bean with free_message = 1. sendPlainText leaves
     * that field unset.
     */
    public void sendText(int type, Object sendToContact, String targetId, String text, RongyunUtily.RongMessageCallback callback) {
        ImTextBean result = createText(text, sendToContact);
        RongyunUtily.getInstance().sendMessage(type, targetId, result, callback);
    }

    /**
     * Does the same as sendGift, but also records where the gift came from (fromType, fromRoomId)
     * on the bean.
     */
    public void sendRoomGift(int type, Object sendToContact, String targetId, int giftId, String msg, String uriString,
                             int price, int isEffect, String giftEffectUrl, int fromType, int fromRoomId,final RongyunUtily.RongMessageCallback callback) {

        // msg is passed in the giftName position.
        ImGiftBean sendGift = createRoomGift(giftId, msg, uriString, price, isEffect, giftEffectUrl, sendToContact,fromType,fromRoomId);

        // The pre-handler compresses the file behind the gift's uri before the send continues.
        RongyunUtily.getInstance().sendMediaMessage(type, targetId, sendGift, null, callback,
                createPreHandler(sendGift));
    }

    public void sendGift(int type, Object sendToContact, String targetId, int giftId, String msg, String uriString,
                         int price, int isEffect, String giftEffectUrl, final RongyunUtily.RongMessageCallback callback) {

        ImGiftBean sendGift = createGift(giftId, msg, uriString, price, isEffect, giftEffectUrl, sendToContact);

        RongyunUtily.getInstance().sendMediaMessage(type, targetId, sendGift, null, callback,
                createPreHandler(sendGift));
    }


    /**
     * localPath is a plain file path. createImage reads its length, and the pre-handler later
     * replaces the uri with the compressed copy.
     */
    public void sendImage(int type, Object sendToContact, String targetId, String localPath, final RongyunUtily.RongMessageCallback callback) {
        ImImageBean sendMessage = createImage(localPath, sendToContact);

        RongyunUtily.getInstance().sendMediaMessage(type, targetId, sendMessage, null, callback,
                createPreHandler(sendMessage));
    }

    /**
     * A content uri is accepted here. normalizeMediaUri resolves or copies it before compressing,
     * depending on the Android version.
     */
    public void sendImageUri(int type, Object sendToContact, String targetId, Uri localPath, final RongyunUtily.RongMessageCallback callback) {
        ImImageBean sendMessage = createImageFromUri(localPath, sendToContact);

        RongyunUtily.getInstance().sendMediaMessage(type, targetId, sendMessage, null, callback,
                createPreHandler(sendMessage));
    }

    /**
     * messageUri becomes the media url. renderUrl becomes the uri only when it is non-empty. When
     * the uri stays null, the pre-handler still runs, but normalizeMediaUri leaves the bean as it
     * is.
     */
    public void sendImageUrl(int type, Object sendToContact, String targetId, String messageUri, String renderUrl, final RongyunUtily.RongMessageCallback callback) {
        ImImageBean sendMessage = createImageFromUrl(messageUri, renderUrl, sendToContact);

        RongyunUtily.getInstance().sendMediaMessage(type, targetId, sendMessage, null, callback,
                createPreHandler(sendMessage));
    }

    /**
     * Sent to the conversation identified by currentConversationIdentify, with the two empty
     * strings passed on to that sendMessage overload.
     */
    public void sendLogMonitor(String currentConversationIdentify, long uid, String nickname, String tag, String value, IRongCallback.ISendMessageCallback callback) {
        ImLogMonitorMessageBean logMonitorMessageBean = createLogMonitor(uid, nickname, tag, value);
        RongyunUtily.getInstance().sendMessage(currentConversationIdentify, logMonitorMessageBean, "", "", callback);
    }

    /**
     * The room text is stamped with roomID and carries sendToContact as from_user only when it is
     * a RoomUser.
     */
    public void sendRoomText(Object sendToContact, String currentConversationIdentify, long roomID, String msg,
                             IRongCallback.ISendMessageCallback callback) {
        ImRoomTextBean result = createRoomText(msg, sendToContact, roomID);
        RongyunUtily.getInstance().sendMessage(currentConversationIdentify, result, "", "", callback);
    }

    /**
     * The same as sendText except that the bean comes from createPlainText, so free_message is not
     * set.
     */
    public void sendPlainText(int type, Object sendToContact, String targetId, String msg, RongyunUtily.RongMessageCallback callback) {
        ImTextBean sendTextMessage = createPlainText(msg, sendToContact);
        RongyunUtily.getInstance().sendMessage(type, targetId, sendTextMessage, callback);
    }

    /**
     * The caller supplies a ready MessageContent, so no bean is built here and no pre-handler is
     * attached.
     */
    public void sendRawMessage(int type, String targetId, MessageContent content, RongyunUtily.RongMessageCallback callback) {
        RongyunUtily.getInstance().sendMessage(type, targetId, content, callback);
    }

    /**
     * createVideo puts videoImagePath in the bean's uri and localPath in its local path. The
     * pre-handler therefore compresses the cover image, not the video file.
     */
    public void sendVideo(int type, Object sendToContact, String targetId, String localPath, String videoImagePath, long videoDuration, RongyunUtily.RongMessageCallback callback) {

        ImVideoBean videoMessage = createVideo(localPath, videoImagePath, videoDuration, sendToContact);

        RongyunUtily.getInstance().sendMediaMessage(type, targetId, videoMessage, null, callback,
                createPreHandler(videoMessage));
    }

    /**
     * As sendVideo, but both the video and the cover come in as uris. The cover uri is what
     * normalizeMediaUri processes.
     */
    public void sendVideoUri(int type, Object sendToContact, String targetId, Uri localPath,  Uri videoImagePath, long videoDuration, RongyunUtily.RongMessageCallback callback) {

        ImVideoBean videoMessage = createVideoFromUri(localPath, videoImagePath, videoDuration, sendToContact);

        RongyunUtily.getInstance().sendMediaMessage(type, targetId, videoMessage, null, callback,
                createPreHandler(videoMessage));
    }

    /**
     * mediaUrl becomes the media url. A non-empty localPath becomes the uri that the pre-handler
     * compresses.
     */
    public void sendVideoUrl(int type, Object sendToContact, String targetId, String mediaUrl,String localPath,  long videoDuration, RongyunUtily.RongMessageCallback callback) {

        ImVideoBean videoMessage = createVideoFromUrl(mediaUrl, localPath, videoDuration, sendToContact);

        RongyunUtily.getInstance().sendMediaMessage(type, targetId, videoMessage, null, callback,
                createPreHandler(videoMessage));
    }

    /** The same image to each recipient, each in its own conversation. */
    public void sendImageMessages(List<SendMessageBean> recipients, String localPath, RongyunUtily.RongMessageCallback callback) {
        // Each pass builds a fresh bean with its own pre-handler, so the same file is compressed
        // once per recipient. An empty list sends nothing, and callback is invoked by each
        // separate send.
        for (SendMessageBean recipient : recipients) {
            sendImage(recipient.type, recipient.receiveContact, recipient.targetId, localPath, callback);
        }
    }

    /** The same video to each recipient, each in its own conversation. */
    public void sendVideoMessages(List<SendMessageBean> recipients, String localPath, String videoImagePath, long videoDuration,
                                  RongyunUtily.RongMessageCallback callback) {
        // As in sendImageMessages, each recipient gets its own bean and its own background
        // processing of the cover image.
        for (SendMessageBean recipient : recipients) {
            sendVideo(recipient.type, recipient.receiveContact, recipient.targetId, localPath, videoImagePath, videoDuration, callback);
        }
    }

    public void sendVoice(int type, Object sendToContact, String targetId, String localPath, long duration, RongyunUtily.RongMessageCallback callback) {

        ImVoiceBean voiceMessage = createVoice(localPath, duration, sendToContact);
        // Voice goes through sendMessage without a pre-handler, so its file is sent without
        // normalizeMediaUri.
        RongyunUtily.getInstance().sendMessage(type, targetId, voiceMessage, callback);
    }

    // Replaces the bean's uri with a file uri pointing to the processed local copy.
    public void normalizeMediaUri( BaseMediaMessageBean messageBean ){
        // A null uri leaves the bean untouched. This happens, for example, for createImageFromUrl
        // with an empty renderUrl.
        if (messageBean.uri != null) {
            // Only content uris need resolving. Any other uri is treated as a file path and
            // compressed directly.
            if(UriUtil.isContentUri(messageBean.uri)){
                // From Android Q on, the uri content is first copied into a new local file named
                // after the current time. On older versions, UriUtil.getPath resolves the uri to a
                // path, and ImageUtil.compressImage works on that path directly.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    String file =null;
                    try {
                        // The copy is named after the current millisecond, so two copies made in
                        // the same millisecond would get the same path.
                        file = ImageUtil.buildImagePath(String.valueOf(System.currentTimeMillis()));
                        ImageUtil.saveUriToFile(KlCore.getAppContext(),messageBean.uri , file);
                    } catch (IOException e) {
                        // Wrapping the checked exception lets it escape. The bean's uri is not
                        // assigned before this point, so it keeps its old value.
                        throw new UncheckedIOException(e);
                    }
                    File oldFile = new File(file);
                    File newFile = ImageUtil.compressImage(oldFile);
                    // The intermediate copy is deleted only when ImageUtil.compressImage returned a different
                    // file. The file the bean ends up pointing to is never deleted here.
                    if(!oldFile.getAbsolutePath().equals(newFile.getAbsolutePath())){
                        oldFile.delete();
                    }
                    messageBean.uri = Uri.fromFile(newFile);
                }else {
                    // The compressed file's uri replaces the content uri. Nothing is deleted in
                    // this branch, because the source belongs to the content provider.
                    String file = UriUtil.getPath(KlCore.getAppContext(), messageBean.uri);
                    messageBean.uri = Uri.fromFile(ImageUtil.compressImage(new File(file)));
                }
            }else {
                messageBean.uri = Uri.fromFile(ImageUtil.compressImage(new File(messageBean.uri.getPath())));
            }
        }
    }

    /**
     * A pre-handler is returned only when messageExtra is null. With any extra, the caller gets
     * null and the media is sent without normalizeMediaUri.
     */
    public RongyunUtily.RongMessagePreHandler getPreHandler(BaseMediaMessageBean messageBean, MessageExtra messageExtra) {
        return messageExtra == null ? createPreHandler(messageBean) : null;
    }


    /**
     * The start type is copied from callType, the hang-up type starts as USER_CLOSE, and the
     * starting user is the current user. sendToContact is kept only when it is a UserBase, so any
     * other object leaves the bean's recipient unset.
     */
    public ImCallMessageBean createCallMessage(ImCallMessageBean.CallType callType, Object sendToContact, String channelId) {
        ImCallMessageBean result = new ImCallMessageBean();
        result.callType = callType;
        if (sendToContact != null && sendToContact instanceof UserBase) {
            result.sendToContact = (UserBase) sendToContact;
        }
        result.channelId = channelId;
        result.hang_up_type = ImCallMessageBean.HangUpType.USER_CLOSE;
        result.start_call_type = callType;
        result.start_user_id = UserManager.getInstance().getCurrentUser().userId;

        return result;
    }


    public void sendDiceGame(Object sendToContact, String currentConversationIdentify, long roomID, int type,
                              IRongCallback.ISendMessageCallback callback) {
        ImDiceGameBean result = createDiceGame(type, sendToContact, roomID);
        RongyunUtily.getInstance().sendMessage(currentConversationIdentify, result, "", "", callback);
    }

    /**
     * type becomes the dice result and roomID the room. sendToContact is used as the sender only
     * when it is a RoomUser.
     */
    public ImDiceGameBean createDiceGame(int type, Object sendToContact, long roomID) {
        ImDiceGameBean result = new ImDiceGameBean();
        result.setResult(type);
        result.setRoom_id(roomID);
        if (sendToContact != null && sendToContact instanceof RoomUser) {
            result.setFrom_user((RoomUser) sendToContact);
        }
        return result;
    }

    /**
     * Built the same way as createDiceGame, but on a finger-guessing bean: type is the result and
     * a RoomUser sendToContact becomes from_user.
     */
    public ImFingerGuessingGameBean createFingerGuessingGame(int type, Object sendToContact, long roomID) {
        ImFingerGuessingGameBean result = new ImFingerGuessingGameBean();
        result.setResult(type);
        result.setRoom_id(roomID);
        if (sendToContact != null && sendToContact instanceof RoomUser) {
            result.setFrom_user((RoomUser) sendToContact);
        }
        return result;
    }

    /**
     * Only the image and effect url are stored, and the recipient is kept when it is a UserBase.
     * No uri or local path is set.
     */
    public ImFreeGiftBean createFreeGift(String image, String effectUrl, Object sendToContact) {
        ImFreeGiftBean sendMessage = new ImFreeGiftBean();
        if (sendToContact != null && sendToContact instanceof UserBase) {
            sendMessage.sendToContact = (UserBase) sendToContact;
        }

        sendMessage.effectUrl = effectUrl;
        sendMessage.image = image;

        return sendMessage;
    }

    /**
     * free_message = 1 is the only difference from createPlainText.
     */
    public ImTextBean createText(String content, Object sendToContact) {

        ImTextBean sendMessage = new ImTextBean();
        sendMessage.content = content;
        sendMessage.free_message = 1;
        if (sendToContact != null && sendToContact instanceof UserBase) {
            sendMessage.sendToContact = (UserBase) sendToContact;
        }
        return sendMessage;
    }

    public ImGiftBean createGift(int giftId, String giftName, String uriString, int price, int isEffect, String effectUrl, Object sendToContact) {
        ImGiftBean sendMessage = new ImGiftBean();
        if (sendToContact != null && sendToContact instanceof UserBase) {
            sendMessage.sendToContact = (UserBase) sendToContact;
        }
        sendMessage.price = price;
        sendMessage.giftId = giftId;
        sendMessage.isEffect = isEffect;
        sendMessage.effectUrl = effectUrl;
        sendMessage.giftName = giftName;
        sendMessage.uri = Uri.parse(uriString);
        sendMessage.setLocalPath(Uri.parse("file://" + uriString));

        return sendMessage;
    }

    /**
     * Fills the same fields as createGift, plus from_type and from_room_id.
     */
    public ImGiftBean createRoomGift(int giftId, String giftName, String uriString, int price, int isEffect, String effectUrl, Object sendToContact, int fromType, int fromRoomId) {
        ImGiftBean sendMessage = new ImGiftBean();
        if (sendToContact != null && sendToContact instanceof UserBase) {
            sendMessage.sendToContact = (UserBase) sendToContact;
        }
        sendMessage.price = price;
        sendMessage.giftId = giftId;
        sendMessage.isEffect = isEffect;
        sendMessage.effectUrl = effectUrl;
        sendMessage.from_type = fromType;
        sendMessage.from_room_id = fromRoomId;
        sendMessage.giftName = giftName;
        sendMessage.uri = Uri.parse(uriString);
        sendMessage.setLocalPath(Uri.parse("file://" + uriString));

        return sendMessage;
    }

    public ImImageBean createImage(String localPath, Object sendToContact) {
        ImImageBean sendMessage = new ImImageBean();
        if (sendToContact != null && sendToContact instanceof UserBase) {
            sendMessage.sendToContact = (UserBase) sendToContact;
        }
        sendMessage.size = FileUtils.getLength(new File(localPath));
        sendMessage.uri = Uri.parse(localPath);
        sendMessage.setLocalPath(Uri.parse("file://" + localPath));
        return sendMessage;
    }

    /**
     * The same Uri object is used for both uri and local path, and no size is recorded.
     * normalizeMediaUri later replaces only the uri.
     */
    public ImImageBean createImageFromUri(Uri localPath, Object sendToContact) {
        ImImageBean sendMessage = new ImImageBean();
        if (sendToContact != null && sendToContact instanceof UserBase) {
            sendMessage.sendToContact = (UserBase) sendToContact;
        }
        sendMessage.uri = localPath;
        sendMessage.setLocalPath(localPath);
        // Logs both paths so that the uri and the local path can be compared when debugging.
        LogUtil.log("kevin_image", "uri:" + localPath.getPath() + " localPath 1 :" + sendMessage.getLocalPath().getPath());
        return sendMessage;
    }

    /**
     * No size or local path is set. The image is known only by its media url and, optionally, a
     * render url in uri.
     */
    public ImImageBean createImageFromUrl(String messageUri, String renderUrl,  Object sendToContact) {
        ImImageBean sendMessage = new ImImageBean();
        if (sendToContact != null && sendToContact instanceof UserBase) {
            sendMessage.sendToContact = (UserBase) sendToContact;
        }
        if(!TextUtils.isEmpty(renderUrl)){
            sendMessage.uri = Uri.parse(renderUrl);
        }
        sendMessage.setMediaUrl(Uri.parse(messageUri));
        return sendMessage;
    }

    /**
     * Only the four given fields are set. No recipient is attached, because sendLogMonitor sends
     * by conversation identifier.
     */
    public ImLogMonitorMessageBean createLogMonitor(long uid, String nickname, String tag, String value) {
        ImLogMonitorMessageBean logMonitorMessageBean = new ImLogMonitorMessageBean();
        logMonitorMessageBean.setTag(tag);
        logMonitorMessageBean.setNickname(nickname);
        logMonitorMessageBean.setUid(uid);
        logMonitorMessageBean.setValue(value);

        return logMonitorMessageBean;
    }

    /**
     * Holds only the content and, when it is a UserBase, the recipient.
     */
    public ImMatchLikeBean createMatchLike(String content, Object sendToContact) {
        ImMatchLikeBean sendMessage = new ImMatchLikeBean();
        if (sendToContact != null && sendToContact instanceof UserBase) {
            sendMessage.sendToContact = (UserBase) sendToContact;
        }
        sendMessage.content = content;
        return sendMessage;
    }

    /**
     * roomID is stored as the room id. sendToContact is the sender here, and it is kept only when
     * it is a RoomUser.
     */
    public ImRoomTextBean createRoomText(String msg, Object sendToContact, long roomID) {

        ImRoomTextBean sendMessage = new ImRoomTextBean();
        sendMessage.setContent(msg);
        sendMessage.setRoom_id(roomID);
        if (sendToContact != null && sendToContact instanceof RoomUser) {
            sendMessage.setFrom_user((RoomUser) sendToContact);
        }
        return sendMessage;
    }

    /**
     * Unlike createText, this leaves free_message at the bean's default.
     */
    public ImTextBean createPlainText(String content, Object sendToContact) {

        ImTextBean sendMessage = new ImTextBean();
        sendMessage.content = content;
        if (sendToContact != null && sendToContact instanceof UserBase) {
            sendMessage.sendToContact = (UserBase) sendToContact;
        }
        return sendMessage;
    }

    /**
     * The name comes from localPath.hashCode(), which can be negative, for example "-123.mp4".
     * videoDuration is in milliseconds and is narrowed to int before dividing, so 2500 gives 2 and
     * 400 gives 0, which is then raised to 1. Values above Integer.MAX_VALUE milliseconds do not
     * keep their value.
     */
    public ImVideoBean createVideo(String localPath, String videoImagePath, long videoDuration, Object sendToContact) {
        File file = new File(localPath);

        ImVideoBean videoMessage = new ImVideoBean();
        if (sendToContact != null && sendToContact instanceof UserBase) {
            videoMessage.sendToContact = (UserBase) sendToContact;
        }
        videoMessage.uri = Uri.parse(videoImagePath);

        videoMessage.setName(localPath.hashCode() + ".mp4");
        videoMessage.setLocalPath(Uri.parse("file://" + localPath));
        videoMessage.size = FileUtils.getLength(file);
        videoMessage.duration = Math.max(((int) videoDuration) / 1000, 1);
        return videoMessage;
    }


    /**
     * No name is set here. The duration rule is the same as in createVideo: milliseconds to whole
     * seconds, at least 1.
     */
    public ImVideoBean createVideoFromUri(Uri localPath, Uri videoImagePath, long videoDuration, Object sendToContact) {

        ImVideoBean videoMessage = new ImVideoBean();
        if (sendToContact != null && sendToContact instanceof UserBase) {
            videoMessage.sendToContact = (UserBase) sendToContact;
        }
        videoMessage.uri = videoImagePath;

        videoMessage.setLocalPath(localPath);
        // The size comes from the path that UriUtil.getPath resolves for the uri, not from the uri
        // itself.
        videoMessage.size = FileUtils.getFileLength(UriUtil.getPath(KlCore.getAppContext(),localPath));
        videoMessage.duration = Math.max(((int) videoDuration) / 1000, 1);
        return videoMessage;
    }

    /**
     * No size or local path is recorded, because the video is known only by its media url. The uri
     * stays null when localPath is empty.
     */
    public ImVideoBean createVideoFromUrl(String mediaUrl, String localPath, long videoDuration, Object sendToContact) {

        ImVideoBean videoMessage = new ImVideoBean();
        if (sendToContact != null && sendToContact instanceof UserBase) {
            videoMessage.sendToContact = (UserBase) sendToContact;
        }
        if(!TextUtils.isEmpty(localPath)){
            videoMessage.uri = Uri.parse(localPath);
        }

        videoMessage.setMediaUrl(Uri.parse(mediaUrl));
        videoMessage.duration = Math.max(((int) videoDuration) / 1000, 1);
        return videoMessage;
    }

    /**
     * duration is converted like the video durations: 1800 milliseconds gives 1, and 0 gives 1.
     * The third constructor argument is an empty string.
     */
    public ImVoiceBean createVoice(String localPath, long duration, Object sendToContact) {

        ImVoiceBean voiceMessage = new ImVoiceBean(localPath, Math.max(((int) duration) / 1000, 1), "");
        if (sendToContact != null && sendToContact instanceof UserBase) {
            voiceMessage.sendToContact = (UserBase) sendToContact;
        }
        return voiceMessage;
    }

    /**
     * Only image, video and gift beans get a pre-handler. For any other media bean it returns
     * null, so sendMediaMessage sends it without normalization. The lambda captures the bean, and
     * preHandleMedia calls result.proceed once the background work ends.
     */
    public RongyunUtily.RongMessagePreHandler createPreHandler(BaseMediaMessageBean mediaMessage) {
        if (mediaMessage instanceof ImImageBean
                || mediaMessage instanceof ImVideoBean
                || mediaMessage instanceof ImGiftBean) {
            return result -> {
                preHandleMedia(mediaMessage, result);
            };
        } else
            return null;
    }

}
