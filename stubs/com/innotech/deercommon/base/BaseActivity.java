/*
 * Stand-in for the maker's common UI library (com.innotech.deercommon), written from the app's
 * callers: an activity that inflates getLayoutId() (below a FaceToolbar titled with the activity's
 * label unless isTitleBarAllowed() is false), binds its ButterKnife views, calls initView, and owns
 * the presenter that createPresenter() gives.
 */
package com.innotech.deercommon.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.innotech.deercommon.basemvp.IBasePresenter;
import com.innotech.deercommon.ui.FaceToolbar;

public abstract class BaseActivity<P extends IBasePresenter> extends AppCompatActivity {

    protected P presenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int statusBarColor = getStatusBarColor();
        if (statusBarColor != 0) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, statusBarColor));
        }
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
            ButterKnife.bind(this);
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

    /** Dims (or restores, at 1) the window, as behind a modal box. */
    public void setBackgroundAlpha(float alpha) {
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    /** The status bar's colour resource; 0 leaves the theme's. */
    protected int getStatusBarColor() {
        return 0;
    }

    protected boolean isTitleBarAllowed() {
        return true;
    }
}
