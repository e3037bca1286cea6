/*
 * Shows the home conversation list. initView sets up a RecyclerView with an empty adapter, and
 * each onResume asks the presenter to load conversations. The presenter hands the finished rows
 * back through showConversations, which replaces the adapter's data.
 */
package vchat.app;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.ArrayList;
import java.util.List;

import vchat.common.im.bean.DisplayConversation;
import vchat.common.mvp.ForegroundActivity;
import vchat.faceme.message.view.adapter.ConversationListAdapter;

/**
 * The launcher: the signed-in user's conversations.
 */
@Route(path = "/app/home")
public class HomeActivity extends ForegroundActivity<HomeContract.Presenter> implements HomeContract.View {

    private ConversationListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Nullable
    @Override
    protected HomeContract.Presenter createPresenter() {
        return new HomePresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        RecyclerView list = findViewById(R.id.conversation_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list, so the screen shows no rows until the presenter
        // has delivered its first result.
        adapter = new ConversationListAdapter(this, new ArrayList<>());
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen returns to the front. If the IM isn't connected yet, the
        // presenter does nothing here and loads later from onConnected.
        presenter.loadConversations();
    }

    @Override
    public void showConversations(List<DisplayConversation> conversations) {
        // setNewData swaps in the whole list, so each load replaces every row shown before.
        adapter.setNewData(conversations);
    }
}
