/*
 * Static SDK-level checks: hasLollipop compares Build.VERSION.SDK_INT with LOLLIPOP, while
 * hasKitKat returns true without checking.
 */
package com.telvaro.tribu.core.util;

import android.os.Build;

public class ApiLevelHelper {
    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasKitKat() {
        return true;
    }
}
