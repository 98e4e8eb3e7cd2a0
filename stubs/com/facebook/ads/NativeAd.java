// Stand-in for the Facebook Audience Network SDK's native ad. No ad server is reached: a load
// answers on the calling thread's Looper, loaded while a network is connected and failed when not.
// The ad it holds is a plain house text with no image; a tap on a registered view is a click.
package com.facebook.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.brinedor.comlib.TCommUtil;

public class NativeAd implements Ad {
    private final Context context;
    private final String placementId;
    private AdListener listener;
    private boolean loaded = false;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean connected = TCommUtil.checkNetWorkConnection(context);
        new Handler(Looper.myLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = connected;
                if (listener == null) {
                    return;
                }
                if (connected) {
                    listener.onAdLoaded(NativeAd.this);
                } else {
                    listener.onError(NativeAd.this, AdError.NETWORK_ERROR);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdTitle() {
        return "Sponsored";
    }

    public String getAdBody() {
        return "Ad for placement " + placementId;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    /** The stand-in's ads carry no pictures. */
    public String getAdCoverImage() {
        return null;
    }

    public String getAdIcon() {
        return null;
    }

    public static void downloadAndDisplayImage(String imageUrl, ImageView imageView) {
        imageView.setImageURI(imageUrl == null ? null : Uri.parse(imageUrl));
    }

    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        });
    }
}
