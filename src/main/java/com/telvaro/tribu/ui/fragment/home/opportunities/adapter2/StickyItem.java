/*
 * Marks an item that reports whether it is sticky.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.adapter2;

public interface StickyItem {
    boolean isSticky();
}
