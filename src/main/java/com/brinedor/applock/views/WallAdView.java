/*
 * Fills a native ad card from a Facebook NativeAd. bindAd clears the image, copies the
 * call-to-action, title and body text, and starts a download of the cover image into imageView. No
 * view is registered for interaction here.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.locker.applock.security.clean.master.R;

import com.facebook.ads.NativeAd;

public class WallAdView extends FrameLayout {

    RelativeLayout adContent;
    TextView titleView;
    TextView bodyView;
    ImageView imageView;
    Button ctaButton;

    public WallAdView(Context context) {
        super(context);

        initView();
    }

    public WallAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    public void initView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_wall_ad, this, true);

        adContent = (RelativeLayout) this.findViewById(R.id.lin_ad_content);
        titleView = (TextView) this.findViewById(R.id.native_ad_title);
        bodyView = (TextView) this.findViewById(R.id.native_ad_body);
        imageView = (ImageView) this.findViewById(R.id.native_ad_img);
        ctaButton = (Button) this.findViewById(R.id.native_ad_call_to_action);

    }

    /**
     * A null ad or a failing call is caught, printed and swallowed; fields set before the failure
     * keep their new values.
     */
    public void bindAd(NativeAd nativeAd) {

        try {

            imageView.setImageBitmap(null);

            ctaButton.setText(nativeAd.getAdCallToAction());
            titleView.setText(nativeAd.getAdTitle());
            bodyView.setText(nativeAd.getAdBody());

            NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), imageView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exposes the cover image view so callers can act on it directly.
     */
    public ImageView getNativeAdImg() {
        return imageView;
    }
}
