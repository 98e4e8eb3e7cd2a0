/*
 * Shows a fixed drawable in a FrameLayout and, when tapped, opens the fixed adUrl through
 * TWebRedirectViewActivity. Every constructor runs initView, which inflates the layout into this
 * view and wires the click. openUrl builds and starts the intent, and exceptions from both the
 * click and the launch are swallowed.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cm.locker.applock.security.clean.master.R;

import com.brinedor.applock.activity.TWebRedirectViewActivity;

public class MainWallAdView extends FrameLayout {

    ImageView adImageView;

    final String adUrl = "https://ad.apps.fm/oG3gubQO84nEUw7Rh3LhftcjdJqfMHDd86lvpKmReX-PjoyolkKlTAlxEDmTzOEngSBBZUsSS6tmLTe-FfI_44fd-efSFOnuALQUPA77i_ZDwksGbC9PK1zEZX0b7W_8Cu0y8306kZtgY8lU-JHOEA";

    public MainWallAdView(Context context) {
        super(context);

        initView();
    }

    public MainWallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public MainWallAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    public void initView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this FrameLayout and
        // findViewById can reach img_local_ad.
        inflater.inflate(R.layout.view_main_wall_ad, this, true);

        adImageView = (ImageView) this.findViewById(R.id.img_local_ad);

        adImageView.setBackgroundResource(R.drawable.pip_launch_ad);

        adImageView.setOnClickListener(new OnClickListener() {

            @Override

            public void onClick(View v) {

                try {

                    openUrl(adUrl);

                } catch (Throwable e) {

                }
            }

        });
    }

    /**
     * An empty or null url does nothing. NEW_TASK is needed because getContext() may not be an
     * Activity, and starting an activity from a non-Activity context without that flag throws.
     */
    private void openUrl(String url) {

        if (!TextUtils.isEmpty(url)) {

            Intent intent = new Intent(getContext(), TWebRedirectViewActivity.class);

            intent.putExtra("webUriString", url);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {

                getContext().startActivity(intent);

            } catch (Throwable e) {

            }

        }

    }

}
