// Stand-in for StickyHeaders of the sticky-layoutmanager library (com.jay.widget): implemented by
// an adapter to say which positions are headers that StickyHeadersLinearLayoutManager pins.
package com.jay.widget;

public interface StickyHeaders {

    boolean isStickyHeader(int position);
}
