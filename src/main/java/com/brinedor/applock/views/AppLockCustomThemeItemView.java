/*
 * Inflates its layout into itself, finds the thumbnail and forwards clicks on the whole item to
 * the listener along with the bound theme. A click does something only after setModel has bound a
 * theme. The thumbnail is just a ColorDrawable of the theme's background colour.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cm.locker.applock.security.clean.master.R;

import com.brinedor.applock.model.AppLockCustomThemeInfo;

/**
 * One theme on the themes screen: its thumbnail, which a tap picks.
 */
public class AppLockCustomThemeItemView extends FrameLayout {

    public interface ItemListener {
        void onItemClicked(AppLockCustomThemeInfo model, View item);
    }

    private final ImageView thumbView;
    private AppLockCustomThemeInfo model;
    private ItemListener itemListener;

    public AppLockCustomThemeItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_custom_theme, this, true);
        thumbView = (ImageView) findViewById(R.id.img_thumb);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setModel, or with no listener set, are dropped.
                if (itemListener != null && model != null) {
                    itemListener.onItemClicked(model, AppLockCustomThemeItemView.this);
                }
            }
        });
    }

    public void setModel(AppLockCustomThemeInfo model) {
        this.model = model;
        // A colorbg of 0 gives a fully transparent thumbnail.
        thumbView.setImageDrawable(new ColorDrawable(model.colorbg));
    }

    public void setItemLisener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }
}
