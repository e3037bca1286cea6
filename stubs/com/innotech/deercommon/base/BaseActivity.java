/*
 * Stand-in for the maker's common UI library (com.innotech.deercommon), written from the app's
 * callers: an activity that inflates getLayoutId() (below a FaceToolbar titled with the activity's
 * label unless isTitleBarAllowed() is false), calls initView, and owns the presenter that
 * createPresenter() gives.
 */
package com.innotech.deercommon.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.innotech.deercommon.basemvp.IBasePresenter;
import com.innotech.deercommon.ui.FaceToolbar;

public abstract class BaseActivity<P extends IBasePresenter> extends AppCompatActivity {

    protected P presenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attach(this);
        }
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            if (isTitleBarAllowed()) {
                LinearLayout root = new LinearLayout(this);
                root.setOrientation(LinearLayout.VERTICAL);
                FaceToolbar toolbar = new FaceToolbar(this);
                toolbar.setTitleText(String.valueOf(getTitle()));
                toolbar.setLeftClickListener(v -> finish());
                root.addView(toolbar);
                LayoutInflater.from(this).inflate(layoutId, root, true);
                setContentView(root);
            } else {
                setContentView(layoutId);
            }
            initView(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroy();
    }

    protected int getLayoutId() {
        return 0;
    }

    protected void initView(Bundle savedInstanceState) {
    }

    @Nullable
    protected P createPresenter() {
        return null;
    }

    protected boolean isTitleBarAllowed() {
        return true;
    }
}
