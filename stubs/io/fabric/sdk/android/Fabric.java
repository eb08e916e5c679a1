// Stand-in for Fabric (not served by any registry here): there is no crash-report server to
// start the kits against, so with() does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    public static void with(Context context, Kit... kits) {
    }
}
