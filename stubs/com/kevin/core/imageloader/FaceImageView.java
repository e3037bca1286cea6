/*
 * Stand-in for the maker's core library (com.kevin.core), written from the app's callers: an image
 * view whose loader shows a resource or a URL (through Glide; a relative URL is the server's). Its
 * own load may round the corners and reports the image's size; it shows no loading animation, and
 * Glide's disk cache hands out no file (getCachePath is null).
 */
package com.kevin.core.imageloader;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import vchat.common.util.ServerUrl;

public class FaceImageView extends AppCompatImageView {

    private final Loader loader = new Loader();
    private int cornerRadius;
    private OnImageLoadedListener listener;

    public FaceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Loader getLoader() {
        return loader;
    }

    public static String getCachePath(String url) {
        return null;
    }

    public FaceImageView placeholderAnimation(String asset, float scale) {
        return this;
    }

    public FaceImageView cornerRadius(int radius) {
        cornerRadius = radius;
        return this;
    }

    public FaceImageView scaleType(ScaleType type) {
        setScaleType(type);
        return this;
    }

    public FaceImageView listener(OnImageLoadedListener listener) {
        this.listener = listener;
        return this;
    }

    public void load(String url) {
        RequestBuilder<Drawable> request = Glide.with(getContext()).load(ServerUrl.resolve(url));
        if (cornerRadius > 0) {
            request = request.transform(new RoundedCorners(cornerRadius));
        }
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (listener != null) {
                    listener.onFailed(e);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                           boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoaded(resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                }
                return false;
            }
        }).into(this);
    }

    public class Loader {

        public void loadResource(int resId) {
            Glide.with(getContext()).clear(FaceImageView.this);
            setImageResource(resId);
        }

        public void load(String url) {
            Glide.with(getContext()).load(ServerUrl.resolve(url)).into(FaceImageView.this);
        }
    }
}
