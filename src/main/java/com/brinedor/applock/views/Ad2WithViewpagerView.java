/*
 * Registers with the default EventBus and asks FacebookAdManager2 to load ads. On the main thread
 * it reacts to a type-1 message addressed to LockViewAd_FB. It then binds the wall ad page,
 * creating it once, adds and binds the DU page only when that ad is loaded, and posts its own
 * type-1 message under its name. Registration lasts until the view is detached.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.brinedor.applock.ad.FacebookAdManager2;
import com.brinedor.applock.model.MessageEventBus;
import com.duapps.ad.b_2;
import com.facebook.ads.NativeAd;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The lock screen's two ad pages: the wall ad from FacebookAdManager2, and a DU ad when there is
 * one.
 */
public class Ad2WithViewpagerView extends FrameLayout {
    public WallAdView firstAdView;
    public WallBaiduAdView secondAdView;

    public Ad2WithViewpagerView(Context context) {
        super(context);
    }

    public void loadAd() {
        // The check lets loadAd run more than once, since EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        FacebookAdManager2.getInstance().loadAds(getContext());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventBus event) {
        // Messages for other receivers or of other types are ignored; the receiver name is
        // compared without regard to case.
        if (TextUtils.isEmpty(event.receiveName) || !event.receiveName.equalsIgnoreCase("LockViewAd_FB") || event.type != 1) {
            return;
        }
        NativeAd wallAd = FacebookAdManager2.getInstance().getWallAd();
        // Without a loaded wall ad nothing is shown and no message is posted, even when a DU ad is
        // ready.
        if (wallAd == null || !wallAd.isAdLoaded()) {
            return;
        }
        // Each page view is created once and reused, so later messages rebind the same views.
        if (firstAdView == null) {
            firstAdView = new WallAdView(getContext());
            addView(firstAdView);
        }
        firstAdView.bindAd(wallAd);
        wallAd.registerViewForInteraction(firstAdView);

        b_2 bdAd = FacebookAdManager2.getInstance().getBdAd();
        if (bdAd != null && bdAd.isLoaded()) {
            if (secondAdView == null) {
                secondAdView = new WallBaiduAdView(getContext());
                addView(secondAdView);
            }
            secondAdView.bindAd(bdAd);
            bdAd.a(secondAdView);
        }

        // Posted only after the wall page, and the DU page when present, are bound.
        MessageEventBus loaded = new MessageEventBus();
        loaded.receiveName = "Ad2WithViewpagerView";
        loaded.type = 1;
        EventBus.getDefault().post(loaded);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistered on detach so the bus stops delivering to a removed view; loadAd registers
        // it again if it is reattached.
        EventBus.getDefault().unregister(this);
    }
}
