/*
 * Connects ShareActivity's annotated fields and click handler to its layout. The constructor looks
 * up each required view by id, checks its type and stores it in the activity. It attaches
 * debounced click listeners for the check, WhatsApp, in-app and system buttons, and all four
 * forward to onViewClicked. unbind nulls every field, removes the listeners and marks the binding
 * as cleared.
 */
package vchat.faceme.message.view.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.innotech.deercommon.ui.FaceToolbar;
import com.innotechx.player.monitor.PLVideoViewWrapper;
import com.kevin.core.imageloader.FaceImageView;

import vchat.faceme.message.R;

public class ShareActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which then serves as the "already cleared" marker.
   */
  private ShareActivity target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View ivCheckView;
  private View whatsappView;
  private View hypeView;
  private View sysView;

  @UiThread
  public ShareActivity_ViewBinding(ShareActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_check, "field 'ivCheck' and method 'onViewClicked'");
    target.ivCheck = Utils.castView(view, R.id.iv_check, "field 'ivCheck'", ImageView.class);
    ivCheckView = view;
    // Filters rapid repeated clicks before forwarding the view to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Throws if the view found is not of the requested class.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", FaceImageView.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", PLVideoViewWrapper.class);
    target.bgVideoView = Utils.findRequiredView(source, R.id.bg_video_view, "field 'bgVideoView'");
    target.toolBar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolBar'", FaceToolbar.class);
    target.textImage = Utils.findRequiredViewAsType(source, R.id.text_image, "field 'textImage'", ImageView.class);
    target.hypechatLogo = Utils.findRequiredViewAsType(source, R.id.hypechat_logo, "field 'hypechatLogo'", ImageView.class);
    target.placeHolder = Utils.findRequiredView(source, R.id.view_place_hold, "field 'placeHolder'");
    target.saveLayout = Utils.findRequiredViewAsType(source, R.id.save_layout, "field 'saveLayout'", LinearLayout.class);
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", FrameLayout.class);
    target.saveTolocalText = Utils.findRequiredViewAsType(source, R.id.savetolocal_text, "field 'saveTolocalText'", TextView.class);
    target.imageParent = Utils.findRequiredViewAsType(source, R.id.image_parent, "field 'imageParent'", RelativeLayout.class);
    target.textImageLayout = Utils.findRequiredViewAsType(source, R.id.text_image_layout, "field 'textImageLayout'", ScrollView.class);
    // These three buttons get only a listener; no field is assigned.
    view = Utils.findRequiredView(source, R.id.whatsapp, "method 'onViewClicked'");
    whatsappView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.hype, "method 'onViewClicked'");
    hypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sys, "method 'onViewClicked'");
    sysView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareActivity target = this.target;
    // A second call throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCheck = null;
    target.imageView = null;
    target.mVideoView = null;
    target.bgVideoView = null;
    target.toolBar = null;
    target.textImage = null;
    target.hypechatLogo = null;
    target.placeHolder = null;
    target.saveLayout = null;
    target.videoLayout = null;
    target.saveTolocalText = null;
    target.imageParent = null;
    target.textImageLayout = null;

    // Clearing the listeners drops the anonymous classes that hold the activity reference.
    ivCheckView.setOnClickListener(null);
    ivCheckView = null;
    whatsappView.setOnClickListener(null);
    whatsappView = null;
    hypeView.setOnClickListener(null);
    hypeView = null;
    sysView.setOnClickListener(null);
    sysView = null;
  }
}
