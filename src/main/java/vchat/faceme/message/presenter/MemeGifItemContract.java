package vchat.faceme.message.presenter;

/**
 * The meme panel's GIF page.
 */
public interface MemeGifItemContract {

    interface View {
    }

    interface Presenter {
        void search(String key);

        void detach();
    }
}
