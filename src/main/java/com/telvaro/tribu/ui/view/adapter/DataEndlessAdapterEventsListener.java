/*
 * Abstract listener whose three more-data callbacks are final no-ops. Subclasses can't override
 * them and only supply the three data-load callbacks from IDataAdapterEventsListener.
 */
package com.telvaro.tribu.ui.view.adapter;

import com.telvaro.tribu.ui.view.adapter.interfaces.IDataAdapterEventsListener;

public abstract class DataEndlessAdapterEventsListener implements IDataAdapterEventsListener {

    public final void onStartMoreDataLoad() {
    }

    public final void onSuccessMoreDataLoad(int itemCount) {
    }

    public final void onErrorMoreDataLoad(Throwable error) {
    }
}
