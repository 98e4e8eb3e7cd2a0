// Stand-in for the maker's house-ad container (not served by a registry): a plain FrameLayout
// that shows the ad view it is given, a local house ad, or the server's house ad as text.
package com.brinedor.adbuttonlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinedor.adbuttonlib.model.FotoAdStrategy;

public class THomewallView extends FrameLayout {
    private int adPosition;

    public THomewallView(Context context) {
        super(context);
    }

    public THomewallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    public void addAdView(View adView) {
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        addView(adView);
    }

    public void removeAdViews() {
        removeAllViews();
    }

    public void showAdView(View adView) {
        removeAllViews();
        addAdView(adView);
    }

    public void showLocalAd() {
        showText("House ad " + adPosition);
    }

    public void onAdInReterund(boolean fromServer) {
        if (fromServer) {
            showText(FotoAdStrategy.getMadWallInfo());
        }
    }

    private void showText(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setBackgroundColor(0xFFFFFFFF);
        textView.setTextColor(0xFF222222);
        showAdView(textView);
    }
}
