/*
 * Callback contract that is handed a status bar height as an int.
 */
package com.telvaro.tribu.core.util;

public interface StatusBarHeightHandler {
    void onHandleStatusBarHeight(final int height);
}
