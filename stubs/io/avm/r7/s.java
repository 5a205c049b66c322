/*
 * Stand-in for an outside library that LauncherActivity.onCreate calls and no package registry
 * serves. Its caller shows no work it does, so it does nothing.
 */
package io.avm.r7;

import android.app.Activity;

public final class s {
    private s() {}

    public static void g(Activity activity) {}
}
