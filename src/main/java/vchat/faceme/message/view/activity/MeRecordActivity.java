/*
 * A full-screen host for MeRecordFragment behind a transparent status bar. It passes the launch
 * intent's extras to the fragment and forwards every activity result to all attached fragments.
 */
package vchat.faceme.message.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.BarUtils;
import com.innotech.deercommon.base.BaseActivity;
import com.innotech.deercommon.basemvp.BasePresenter;

import java.util.List;

import vchat.faceme.message.view.fragment.MeRecordFragment;
import vchat.video.R;

@Route(path = "/message/record_me_fragment")
public class MeRecordActivity extends BaseActivity {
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
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        BarUtils.setStatusBarLightMode(this, false);
        // Pulls the content up by the status bar height so it draws under the transparent bar.
        BarUtils.subtractMarginTopEqualStatusBarHeight(findViewById(android.R.id.content));
        FragmentManager manager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        // from defaults to 3, and both flags default to false when the launcher omits them.
        int from = getIntent().getIntExtra("from", 3);
        boolean isFirstStart = getIntent().getBooleanExtra("first_start", false);
        boolean isFromFind = getIntent().getBooleanExtra("me_is_from_find",false);
        String meTxt = getIntent().getStringExtra("me_txt");
        MeRecordFragment f = MeRecordFragment.newInstance(from, isFirstStart,meTxt,isFromFind);
        // Mounts the fragment in container_fragment on each initView call.
        fragmentTransaction.add(R.id.container_fragment, f);
        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        Fragment f;
        // Each attached fragment receives the result, so the fragment that started the request can
        // handle it.
        for (int i = 0; i < fragments.size(); i++) {
            f = fragments.get(i);
            f.onActivityResult(requestCode, resultCode, data);
        }
    }
}
