/*
 * A host for RecordFragment that is built from the launch extras. It listens on the default
 * EventBus between initView and onDestroy and closes when a SendImagesEvent arrives on the main
 * thread. When launched from main, finishing plays a slide-down animation.
 */
package vchat.faceme.message.view.activity;

import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.BarUtils;
import com.innotech.deercommon.base.BaseActivity;
import com.innotech.deercommon.basemvp.BasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.event.SendImagesEvent;
import vchat.faceme.message.R;
import vchat.faceme.message.view.fragment.RecordFragment;

@Route(path = "/message/record_fragment")
public class RecordFragmentActivity extends BaseActivity {
    private boolean isFromMain = false;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_record_fragment;
    }

    @Nullable
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Registers before the early return below, so a recreated instance also gets events and
        // unregisters in onDestroy.
        EventBus.getDefault().register(this);
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        BarUtils.setStatusBarLightMode(this, false);
        BarUtils.subtractMarginTopEqualStatusBarHeight(findViewById(android.R.id.content));

        // Read before the early return so finish still picks the right animation after recreation.
        isFromMain = getIntent().getBooleanExtra("is_from_main", false);

        // On a recreation the fragment manager restores the camera fragment itself.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        String username = getIntent().getStringExtra("conversation_username");
        // from defaults to 3 and first_start to false.
        int from = getIntent().getIntExtra("from", 3);
        boolean isFirstStart = getIntent().getBooleanExtra("first_start", false);
        RecordFragment fragment = RecordFragment.newInstance(username, from, isFirstStart);
        fragmentTransaction.add(R.id.container_fragment, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void finish() {
        super.finish();
        // The slide-out transition is applied only when the caller set is_from_main.
        if (isFromMain) {
            overridePendingTransition(R.anim.anim_bottom_slient, R.anim.anim_bottom_out);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendMediasMessage(SendImagesEvent event) {
        // Any SendImagesEvent closes the screen.
        finish();
    }
}
