// Stand-in for the Fabric kit loader: there is no crash-report service to set up.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
