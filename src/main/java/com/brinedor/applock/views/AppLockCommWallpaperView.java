/*
 * Stacks three layers: the frame's own background colour at the bottom, a full-size image view
 * above it, and a full-size mask view on top, each set separately.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The lock screen's background: a colour, an image over it, and a mask colour over both.
 */
public class AppLockCommWallpaperView extends FrameLayout {
    private static final int DEFAULT_BG_COLOR = 0xFF263238;

    private final ImageView bgImageView;
    private final View foreMask;

    public AppLockCommWallpaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgImageView = new ImageView(context);
        foreMask = new View(context);
        // Added in this order so the mask draws over the image; in the reverse order the image
        // would cover the mask.
        addView(bgImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(foreMask, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBgColor(int color) {
        setBackgroundColor(color);
    }

    public void setDefaultBg() {
        setBackgroundColor(DEFAULT_BG_COLOR);
    }

    public void setForeMaskColor(int color) {
        foreMask.setBackgroundColor(color);
    }

    /**
     * Callers set the picture on this view directly; it sits between the colour and the mask.
     */
    public ImageView getBgImageView() {
        return bgImageView;
    }
}
