/*
 * Pairs the home view, which only displays a ready list of conversations, with a presenter that
 * must supply loadConversations. The view calls that method, and the rows come back through
 * showConversations.
 */
package vchat.app;

import java.util.List;

import vchat.common.im.bean.DisplayConversation;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.ForegroundView;

public interface HomeContract {

    interface View extends ForegroundView {
        void showConversations(List<DisplayConversation> conversations);
    }

    abstract class Presenter extends ForegroundPresenter<View> {
        abstract void loadConversations();
    }
}
