package vchat.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * An image with a loading spinner and a progress text over it (a message's picture while it is
 * sent or fetched). The image is loaded through getIvContent().
 */
public class ProcessImageView extends FrameLayout {

    private final ContentImageView content;
    private final ProgressBar spinner;
    private final TextView progressText;
    private boolean loading;

    public ProcessImageView(Context context) {
        this(context, null);
    }

    public ProcessImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        content = new ContentImageView(context);
        content.setScaleType(AppCompatImageView.ScaleType.CENTER_CROP);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(GONE);
        addView(spinner, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        progressText = new TextView(context);
        progressText.setTextColor(0xFFFFFFFF);
        progressText.setVisibility(GONE);
        addView(progressText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    /** The image inside, which loads pictures. */
    public ContentImageView getIvContent() {
        return content;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Shows the spinner. */
    public void startLoading() {
        spinner.setVisibility(VISIBLE);
    }

    /** Hides the spinner. */
    public void stopLoading() {
        spinner.setVisibility(GONE);
    }

    /** Shows "n%" over the image for 0 < n < 100, and nothing otherwise. */
    public void setProgress(int percent) {
        if (percent > 0 && percent < 100) {
            progressText.setText(percent + "%");
            progressText.setVisibility(VISIBLE);
        } else {
            progressText.setVisibility(GONE);
        }
    }

    /**
     * The picture. The calls before load() describe one load (size, placeholder, padding, round
     * corners or circle); load() runs it through Glide and forgets them.
     */
    public static class ContentImageView extends AppCompatImageView {

        private int width;
        private int height;
        private Drawable placeholder;
        private boolean circle;
        private float[] radii;

        public ContentImageView(Context context) {
            super(context);
        }

        /** Loads the picture at this size in pixels. */
        public ContentImageView size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** The same as size. */
        public ContentImageView override(int width, int height) {
            return size(width, height);
        }

        public ContentImageView placeholder(Drawable placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        /** Space in pixels around the picture. */
        public ContentImageView padding(int left, int top, int right, int bottom) {
            setPadding(left, top, right, bottom);
            return this;
        }

        /** Cuts the picture to a circle. */
        public ContentImageView circle(boolean circle) {
            this.circle = circle;
            return this;
        }

        /** Round corners in pixels: top left, top right, bottom right, bottom left. */
        public ContentImageView radius(int topLeft, int topRight, int bottomRight, int bottomLeft) {
            radii = new float[]{topLeft, topRight, bottomRight, bottomLeft};
            return this;
        }

        /** Loads a URL or a file path; nothing for null. */
        public void load(String source) {
            RequestBuilder<Drawable> request = Glide.with(this).load(source);
            if (placeholder != null) {
                request = request.placeholder(placeholder).error(placeholder);
            }
            if (width > 0 && height > 0) {
                request = request.override(width, height);
            }
            List<Transformation<Bitmap>> transforms = new ArrayList<>();
            transforms.add(new CenterCrop());
            if (circle) {
                transforms.add(new CircleCrop());
            } else if (radii != null) {
                transforms.add(new GranularRoundedCorners(radii[0], radii[1], radii[2], radii[3]));
            }
            if (transforms.size() == 1) {
                request = request.transform(transforms.get(0));
            } else {
                @SuppressWarnings("unchecked")
                Transformation<Bitmap>[] array = transforms.toArray(new Transformation[0]);
                request = request.transform(array);
            }
            request.into(this);
            width = 0;
            height = 0;
            placeholder = null;
            circle = false;
            radii = null;
        }
    }
}
