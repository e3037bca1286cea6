package vchat.faceme.message.view.viewholder;

import android.content.Context;

/**
 * What the conversation list gives its rows.
 */
public interface IConversationListDataGet {

    Context onGetContext();
}
