package vchat.contacts.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import vchat.contacts.slide.Slide;

/**
 * A template's card in the slide carousel: its preview image with its name below; cards away from
 * the middle fade.
 */
public class SlideView extends FrameLayout {

    private final ImageView image;
    private final TextView name;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        name = new TextView(context);
        name.setTextColor(Color.WHITE);
        addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setData(Slide slide) {
        name.setText(slide == null ? "" : slide.getName());
        if (slide == null) {
            Glide.with(this).clear(image);
        } else {
            Glide.with(this).load(slide.getPreviewImage()).into(image);
        }
    }

    /** The card's distance from the middle of the carousel, in cards. */
    public void setProgress(float offset) {
        setAlpha(1f - 0.5f * Math.min(1f, Math.abs(offset)));
    }
}
