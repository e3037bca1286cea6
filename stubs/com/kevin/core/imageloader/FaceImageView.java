/*
 * Stand-in for the maker's core library (com.kevin.core), written from the app's callers: an image
 * view whose loader shows a resource or a URL (through Glide; a relative URL is the server's).
 */
package com.kevin.core.imageloader;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

import vchat.common.util.ServerUrl;

public class FaceImageView extends AppCompatImageView {

    private final Loader loader = new Loader();

    public FaceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Loader getLoader() {
        return loader;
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
