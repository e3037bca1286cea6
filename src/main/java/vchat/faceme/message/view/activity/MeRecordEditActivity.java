/*
 * A screen for adding text over a recorded video. The activity only wires views and input to
 * MeRecordEditPresenter, which does video setup, click handling, edit mode, configuration changes
 * and release. Soft keyboard open and close events switch the presenter's edit mode and pass it
 * the keyboard height. A touch outside the focused edit text hides the keyboard, and a bottom bar
 * invites editing whenever the text field lacks focus.
 */
package vchat.faceme.message.view.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;
import com.blankj.utilcode.util.KeyboardUtils;
import com.innotech.deercommon.base.BaseActivity;
import com.kevin.core.utils.DensityUtil;

import vchat.common.util.SoftKeyboardStateHelper;
import vchat.faceme.message.R;
import vchat.faceme.message.presenter.MeRecordEditContract;
import vchat.faceme.message.presenter.MeRecordEditPresenter;
import vchat.faceme.message.view.widget.FaceEditText;
import vchat.faceme.message.view.widget.FaceTextView;

@Route(path = "/message/record_me_edit_fragment")
public class MeRecordEditActivity extends BaseActivity<MeRecordEditPresenter> implements MeRecordEditContract.View {
    @BindView(R.id.fv)
    public InnoMediaVideoView mVideoView;
    @BindView(R.id.iv_back)
    public View mBackView;
    @BindView(R.id.v_next)
    public View mSendView;
    @BindView(R.id.v_down)
    public View mDownView;
    @BindView(R.id.sv_content)
    public ScrollView mContentView;
    @BindView(R.id.fl_recentgame_sub_menu_toolbar)
    public View mToolBarView;
    @BindView(R.id.edittext)
    public FaceEditText mEditView;
    @BindView(R.id.iv_ab)
    public ImageView mHoriView;
    @BindView(R.id.atv_normal)
    public FaceTextView mNormalView;
    @BindView(R.id.atv_light)
    public FaceTextView mLightView;
    @BindView(R.id.iv_bc)
    public ImageView mVertView;
    @BindView(R.id.fbc)
    public View editBottomView;
    /**
     * Read from the launch intent and passed to the presenter as share mode.
     */
    private boolean isFromFind = false;

    @Override
    protected int getLayoutId() {
        return R.layout.me_record_edit_activity;//me_record_edit_activity
    }

    @Nullable
    @Override
    protected MeRecordEditPresenter createPresenter() {
        return new MeRecordEditPresenter();
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        // Forces the video view to the full screen height whatever the layout declares.
        int screenHeight = DensityUtil.getScreenHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        layoutParams.height = screenHeight;
        mVideoView.setLayoutParams(layoutParams);

        int dp10 = DensityUtil.dp2px(this, 10f);

        mLightView.setShadowRadius(dp10);
        // ARGB colour, a half-transparent red shadow with a 10dp radius.
        mLightView.setShadowColor(0x80ff0000);
        mLightView.setStyleMode(4);

        isFromFind = getIntent().getBooleanExtra("me_is_from_find",false);
        presenter.setShareMode(isFromFind);

        String meTxt = getIntent().getStringExtra("me_txt");
        // A missing extra becomes empty text. The bottom prompt shows only when there is no preset
        // text.
        mEditView.setText(TextUtils.isEmpty(meTxt) ? "" : meTxt);
        if (TextUtils.isEmpty(meTxt)) {
            editBottomView.setVisibility(View.VISIBLE);
        } else {
            editBottomView.setVisibility(View.GONE);
        }
        // Makes the edit text focusable, focuses it and opens the keyboard. The focus listener
        // below then hides this prompt.
        editBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditView.setFocusable(true);
                mEditView.setFocusableInTouchMode(true);
                mEditView.requestFocus();
                KeyboardUtils.showSoftInput(MeRecordEditActivity.this);
            }
        });
        // The prompt is always the inverse of the edit text's focus.
        mEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editBottomView.setVisibility(View.GONE);
                } else {
                    editBottomView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Enter is reported as handled, so that editor action goes no further. Any other key, or
        // the keyboard's action button (no key event), falls through.
        mEditView.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                return true;
            } else {
                return false;
            }
        });

        String videoPath = getIntent().getStringExtra("video_path");
        // Width and height default to 0 when absent. They go to the presenter with the video path.
        float w = getIntent().getFloatExtra("me_width", 0f);
        float h = getIntent().getFloatExtra("me_height", 0f);
        presenter.setupVideo(videoPath, w, h);

        // Watches the decor view for keyboard changes. Opening passes the height in pixels, and
        // closing resets edit mode with height 0.
        SoftKeyboardStateHelper helper = new SoftKeyboardStateHelper(getWindow().getDecorView());
        helper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                presenter.setEditMode(true, keyboardHeightInPx);
            }

            @Override
            public void onSoftKeyboardClosed() {
                presenter.setEditMode(false, 0);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, and every event still reaches the normal dispatch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Touches on the edit text itself never hide the keyboard.
            if (isTouchInsideEditView(event)) {
                return super.dispatchTouchEvent(event);
            }

            View view = getCurrentFocus();
            // getCurrentFocus may be null. In that case isTouchOutsideEditText returns false, so
            // getWindowToken is never called on null.
            if (isTouchOutsideEditText(view, event)) {
                hideKeyboard(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Compares the event coordinates with the edit text's window position using strict bounds. For
     * example, a view at (20, 300) that is 400 by 100 counts x = 20 as outside and x = 21 as
     * inside.
     */
    private boolean isTouchInsideEditView(MotionEvent event) {
        int[] loc = new int[2];
        mEditView.getLocationInWindow(loc);
        float x = event.getX();
        float y = event.getY();
        return x > loc[0] && x < loc[0] + mEditView.getWidth() && y > loc[1] && y < loc[1] + mEditView.getHeight();
    }

    /**
     * Only a focused EditText counts. top is set to the view's bottom edge, not its top.
     */
    protected boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int left = 0;
            int top = 0;
            int right = 0;
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            left = l[0];
            top = l[1] + v.getHeight();
            right = v.getWidth() + left;


            // A touch below the edit text within its horizontal bounds keeps the keyboard open
            if (event.getX() > left &&
                    event.getX() < right &&
                    event.getY() > top) {
                return false;
            } else {
                // True for any touch outside the strip below the view's horizontal bounds. That
                // includes touches above the bottom edge, such as ones above the view or beside
                // it.
                return true;
            }
        }

        return false;
    }

    private void hideKeyboard(IBinder token) {
        // Hides the soft input through this activity's window.
        KeyboardUtils.hideSoftInput(this);
    }

    @OnClick({R.id.v_down, R.id.atv_normal, R.id.iv_ab, R.id.iv_bc, R.id.atv_light, R.id.iv_back, R.id.v_next})
    public void handleOnClicked(View v) {
        // Every listed view goes to the presenter, which tells them apart by the view it receives.
        presenter.onClick(v);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The presenter gets the new configuration after the default handling.
        presenter.handleConfigChange(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released after the base class finishes its own teardown.
        presenter.release();
    }
}
