package vchat.faceme.message.presenter;

/**
 * One of the meme panel's sticker pages (a catalog).
 */
public interface MemeStickerItemContract {

    interface View {
    }

    interface Presenter {
    }
}
