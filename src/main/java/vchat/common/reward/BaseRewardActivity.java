package vchat.common.reward;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

import vchat.common.R;
import vchat.common.util.ServerUrl;

/**
 * A reward's page: its picture, a title, the result that earned it (shown unless isResultEmpty())
 * and an action button, named by updateActionText(), that calls openRewardPage().
 */
public abstract class BaseRewardActivity extends AppCompatActivity {

    protected RewardImageView mRewardImageView;
    protected TextView mFirstTitle;
    protected TextView mActionTextView;
    private TextView mResultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        mRewardImageView = findViewById(R.id.reward_image);
        mFirstTitle = findViewById(R.id.reward_first_title);
        mResultView = findViewById(R.id.reward_result);
        mActionTextView = findViewById(R.id.reward_action);
        mResultView.setVisibility(isResultEmpty() ? View.GONE : View.VISIBLE);
        updateActionText();
        mActionTextView.setOnClickListener(v -> openRewardPage());
    }

    protected abstract void openRewardPage();

    protected abstract void updateActionText();

    protected abstract boolean isResultEmpty();

    public void showResult(String result) {
        mResultView.setText(result);
    }

    /** The reward's picture, loaded from a URL (a relative one is on the server). */
    public static class RewardImageView extends AppCompatImageView {

        public RewardImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void loadImage(String url) {
            Glide.with(this).load(ServerUrl.resolve(url)).into(this);
        }
    }
}
