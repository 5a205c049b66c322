/*
 * Stand-in for an outside library that LauncherActivity.onCreate calls and no package registry
 * serves. Its caller shows no work it does, so it does nothing.
 */
package com.android.support;

import android.content.Context;

public final class Main {
    private Main() {}

    public static void Start(Context context) {}
}
