package vchat.faceme.message.provider.base;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.widget.ConversationActionPopupWindow;

/**
 * A row of a media message that binds its parts itself, in its own order (convert() here binds
 * nothing; the subclass calls bindTimeView, bindUserInfo, bindSendStatus, its content and
 * bindCommonState). Its menu members are the base class's under the names media rows use:
 * dataGet, menuItems, MENU_*, onMenuAction, addMenuItems; popupWindow is its own open menu.
 */
public abstract class BaseMediaMessageItemProvider extends BaseMessageItemProvider {

    public static final String MENU_DELETE = ACTION_DELETE;
    public static final String MENU_COLLECT = ACTION_COLLECT;

    protected IDataGet dataGet;
    /** The same list as actionList. */
    protected final List<String> menuItems = actionList;
    protected ConversationActionPopupWindow popupWindow;

    protected BaseMediaMessageItemProvider() {
    }

    @Override
    protected void initAdapter(ConversationAdapter adapter) {
        super.initAdapter(adapter);
        dataGet = adapter;
    }

    @Override
    public void convert(BaseViewHolder holder, DisplayMessage message, int position) {
    }

    /** The same as onActionClick. */
    public boolean onMenuAction(String action, BaseViewHolder holder, DisplayMessage message, int position, int from) {
        return onActionClick(action, holder, message, position, from);
    }

    /** The same as addSendActions. */
    protected void addMenuItems(DisplayMessage message) {
        addSendActions(message);
    }

    @Override
    public void release() {
        super.release();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
