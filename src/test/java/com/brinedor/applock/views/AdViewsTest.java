package com.brinedor.applock.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cm.locker.applock.security.clean.master.R;

import com.brinedor.TestSupport;
import com.brinedor.applock.activity.TWebRedirectViewActivity;
import com.duapps.ad.b_2;
import com.facebook.ads.NativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The ad views, the dialog and the redirect screen, as their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void mainWallAdViewOpensItsLinkInTheRedirectScreen() {
        // The view is never attached to an activity. Its click therefore starts the activity from
        // the application context, which Android allows only with FLAG_ACTIVITY_NEW_TASK, checked
        // below.
        new MainWallAdView(app).findViewById(R.id.img_local_ad).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TWebRedirectViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("webUriString").startsWith("https://"));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void wallAdViewsShowTheAdsTexts() {
        // The ad is never loaded, so the asserts compare against whatever its getters return
        // rather than fixed strings.
        NativeAd ad = new NativeAd(app, "placement");
        WallAdView wallAdView = new WallAdView(app);
        wallAdView.bindAd(ad);
        assertEquals(ad.getAdTitle(), text(wallAdView, R.id.native_ad_title));
        assertEquals(ad.getAdBody(), text(wallAdView, R.id.native_ad_body));
        assertEquals(ad.getAdCallToAction(), text(wallAdView, R.id.native_ad_call_to_action));

        WallBaiduAdView duAdView = new WallBaiduAdView(app);
        // Only c() and g() are overridden. The asserts below expect c() in the title, g() in the
        // call-to-action and an empty body.
        duAdView.bindAd(new b_2() {
            @Override
            public String c() {
                return "DU title";
            }

            @Override
            public String g() {
                return "Install";
            }
        });
        assertEquals("DU title", text(duAdView, R.id.native_ad_title));
        assertEquals("", text(duAdView, R.id.native_ad_body));
        assertEquals("Install", text(duAdView, R.id.native_ad_call_to_action));
    }

    @Test
    public void step3DialogButtonsCallTheirListenersAndAnUnsetButtonKeepsItsLabel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> clicks = new ArrayList<Object>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(dialog);
                clicks.add(which);
            }
        };
        // Only the positive button gets a label and a listener. The negative one must keep its
        // layout label, R.string.not_set.
        Step3Dialog dialog = new Step3Dialog.Builder(activity).setPositiveButton("Lock now", listener).create();
        dialog.show();
        Button positive = dialog.findViewById(R.id.btn_setNow);
        Button negative = dialog.findViewById(R.id.btn_notSet);
        assertEquals("Lock now", positive.getText().toString());
        assertEquals(activity.getString(R.string.not_set), negative.getText().toString());
        positive.performClick();
        // The negative button has no listener, so its click must add nothing. The two entries
        // therefore come from the positive click alone: the dialog itself, then BUTTON_POSITIVE.
        negative.performClick();
        assertEquals(2, clicks.size());
        assertSame(dialog, clicks.get(0));
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicks.get(1));
    }

    @Test
    public void redirectScreenLoadsItsLinkAndHandsAStoreLinkToTheStore() {
        Intent intent = new Intent(app, TWebRedirectViewActivity.class).putExtra("webUriString", "https://ad.example/click");
        TWebRedirectViewActivity activity = Robolectric.buildActivity(TWebRedirectViewActivity.class, intent).setup().get();
        WebView webView = TestSupport.find(activity.getWindow().getDecorView(), WebView.class);
        assertEquals("https://ad.example/click", shadowOf(webView).getLastLoadedUrl());

        // Returning false for an ordinary https link lets the WebView load it itself, and the
        // activity stays open.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://ad.example/next"));
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=com.example"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example", store.getDataString());
        assertTrue(activity.isFinishing());
    }
}
