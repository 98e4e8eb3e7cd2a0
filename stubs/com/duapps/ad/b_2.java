// Stand-in for the DU ad SDK's native ad (obfuscated names as its callers use them). Nothing in
// this app creates one, so the getters of the ad managers return null and no DU ad is shown.
package com.duapps.ad;

import android.view.View;

public class b_2 {
    /** Whether the ad is loaded. */
    public boolean a() {
        return isLoaded();
    }

    /** Registers the view for taps. */
    public void a(View view) {
    }

    /** Title. */
    public String c() {
        return null;
    }

    /** Body. */
    public String d() {
        return null;
    }

    /** Icon URL. */
    public String e() {
        return null;
    }

    /** Cover image URL. */
    public String f() {
        return null;
    }

    /** Call to action. */
    public String g() {
        return null;
    }

    public boolean isLoaded() {
        return false;
    }
}
