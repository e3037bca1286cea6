/*
 * Shows a dialog about a video match with the partner's avatar, nickname, duration and,
 * optionally, cost, then offers actions that depend on the match type. Apart from the MatchInfo
 * passed in, all match state is read from the VideoMatchManager singleton when the dialog is
 * constructed. Match type 1 or lower shows a tip and a VIP button that opens the VIP centre.
 * Higher types show a chat button that opens the conversation with the matched user, and a button
 * that requests a new match and opens the matching screen. Each action logs an analytics click and
 * then closes the dialog.
 */
package vchat.video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.imageloader.FaceImageView;

import vchat.common.analytics.Analytics;
import vchat.common.constant.Values;
import vchat.common.entity.matchvideo.MatchInfo;
import vchat.common.manager.LocalH5Provider;
import vchat.common.mvp.CenterFragmentDialog;
import vchat.common.util.TimeUtil;
import vchat.common.video.VideoMatchManager;
import vchat.video.R;

public class VipGuideDialog extends CenterFragmentDialog {

    private MatchInfo matchInfo;
    /**
     * These four values are copied at construction, so later changes in the manager do not reach a
     * dialog that is already open.
     */
    private boolean showCost = VideoMatchManager.getInstance().isShowCost();
    private int cost = VideoMatchManager.getInstance().getCost();
    private int matchType = VideoMatchManager.getInstance().getMatchType();
    private long duration = VideoMatchManager.getInstance().getDuration();

    public VipGuideDialog(MatchInfo matchInfo) {
        this.matchInfo = matchInfo;
        // The show event id follows the same match-type split used in onViewCreated, so each
        // variant is counted separately.
        if (matchType <= 1) {
            Analytics.getInstance().logShow("135");
        } else {
            Analytics.getInstance().logShow("134");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_ attributes on the layout's root are not
        // applied.
        return inflater.inflate(R.layout.vip_guide_dialog, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FaceImageView faceImageView = view.findViewById(R.id.face_image_view);
        TextView tips = (AppCompatTextView) view.findViewById(R.id.tips);
        TextView name = (AppCompatTextView) view.findViewById(R.id.name);
        TextView time = (AppCompatTextView) view.findViewById(R.id.time);
        TextView costValue = (AppCompatTextView) view.findViewById(R.id.cost_value);
        TextView toAction = (AppCompatTextView) view.findViewById(R.id.to_action);
        TextView toChat = (AppCompatTextView) view.findViewById(R.id.to_chat);
        ViewGroup beVip = (ConstraintLayout) view.findViewById(R.id.be_vip);
        faceImageView.getLoader().load(matchInfo.getUserBase().getAvatar());
        name.setText(matchInfo.getUserBase().getNickname());
        time.setText(getString(R.string.duration_time, TimeUtil.formatDuration(duration)));
        // When showCost is false, the cost view keeps whatever visibility the layout gives it.
        if (showCost) {
            costValue.setVisibility(View.VISIBLE);
            costValue.setText(getString(R.string.cost_value, cost + ""));
        }

        // Types 1 and below get the VIP path, and every other type gets the chat and rematch
        // buttons.
        if (matchType <= 1) {
            tips.setVisibility(View.VISIBLE);
            beVip.setVisibility(View.VISIBLE);
            toChat.setVisibility(View.GONE);
            toAction.setVisibility(View.GONE);
        } else {
            toAction.setVisibility(View.VISIBLE);
            toChat.setVisibility(View.VISIBLE);
            beVip.setVisibility(View.GONE);
            beVip.setVisibility(View.GONE);
        }

        view.findViewById(R.id.iv_close).setOnClickListener(it -> VipGuideDialog.this.dismiss());
        toChat.setOnClickListener(it -> {
            Analytics.getInstance().logClick("137");
            // Routes to the conversation screen with the matched user's getRyId value as targetId
            // and the fixed conversation type, using the hosting activity as the navigation
            // context.
            Postcard postcard = ARouter.getInstance().build("/message/conversation/detail");
            postcard.a("targetId", matchInfo.getUserBase().getRyId());
            postcard.a("type", Values.CONVERSATION_TYPE);
            postcard.navigation(getActivity());
            dismiss();
        });

        beVip.setOnClickListener(it -> {
            Analytics.getInstance().logClick("136");
            // Opens the VIP centre titled with the vip_center string, passing a fixed from query
            // parameter that marks this dialog as the source.
            LocalH5Provider.getInstance().openVipCenter(getContext(), getString(R.string.vip_center), "?from=31");
            dismiss();
        });

        toAction.setOnClickListener(it -> {
            Analytics.getInstance().logClick("138");
            // The flag is set on the shared manager before navigating, so it is already true when
            // the matching screen starts; the same intent also travels as the to_match extra.
            VideoMatchManager.getInstance().setToMatch(true);
            Postcard postcard = ARouter.getInstance().build("/video/match/matching");
            postcard.withBoolean("to_match", true);
            postcard.navigation(getActivity());
            dismiss();
        });
    }

    /**
     * Returning false means tapping outside does not close the dialog; it closes through the close
     * icon or one of the action buttons.
     */
    @Override
    protected boolean isCancelableOnTouchOutside() {
        return false;
    }
}
