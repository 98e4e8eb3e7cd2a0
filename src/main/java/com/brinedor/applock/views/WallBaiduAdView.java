/*
 * Fills the same kind of card as WallAdView, but bound from a b_2 ad object and inflated from
 * view_baidu_wall_ad. bindAd clears the cover image, copies each of three text values only when it
 * is not empty, and loads the image through the shared Universal Image Loader instance with
 * ImageUtils' default options.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.locker.applock.security.clean.master.R;

import com.duapps.ad.b_2;
import com.brinedor.locker.Utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WallBaiduAdView extends FrameLayout {

    RelativeLayout adContent;
    TextView titleView;
    TextView bodyView;
    ImageView imageView;
    Button ctaButton;

    public WallBaiduAdView(Context context) {
        super(context);

        initView();
    }

    public WallBaiduAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    public void initView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_baidu_wall_ad, this, true);

        adContent = (RelativeLayout) this.findViewById(R.id.lin_ad_content);
        titleView = (TextView) this.findViewById(R.id.native_ad_title);
        bodyView = (TextView) this.findViewById(R.id.native_ad_body);
        imageView = (ImageView) this.findViewById(R.id.native_ad_img);
        ctaButton = (Button) this.findViewById(R.id.native_ad_call_to_action);

    }

    public void bindAd(b_2 nativeAd) {

        try {

            imageView.setImageBitmap(null);

            // Empty values are skipped, so the view keeps whatever text it had, whether from the
            // layout or from an ad bound earlier.
            if (!TextUtils.isEmpty(nativeAd.g())) {
                ctaButton.setText(nativeAd.g());
            }

            if (!TextUtils.isEmpty(nativeAd.c())) {
                titleView.setText(nativeAd.c());
            }

            if (!TextUtils.isEmpty(nativeAd.d())) {
                bodyView.setText(nativeAd.d());
            }

            // The two null arguments mean no loading listener and no progress listener are
            // attached.
            ImageLoader.getInstance().displayImage(nativeAd.f(), imageView, ImageUtils.defaultOptions(), null, null);

        } catch (Exception e) {
            // Exceptions, including one from a null ad, are printed and swallowed.
            e.printStackTrace();
        }
    }

    public ImageView getNativeAdImg() {
        return imageView;
    }
}
