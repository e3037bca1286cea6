package vchat.faceme.message.presenter;

/**
 * The meme panel: its GIF, emoji and record tabs.
 */
public interface MemeContract {

    interface Presenter {
        void onClick(android.view.View view);
    }
}
