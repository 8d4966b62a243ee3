/*
 * Callback contract for data loads that reports start, success with an item count and failure,
 * each tagged with the page offset.
 */
package com.telvaro.tribu.ui.view.adapter.interfaces;

public interface IDataAdapterEventsListener {

    void onStartDataLoad(int offset);

    void onSuccessDataLoad(int offset, int itemCount);

    void onErrorDataLoad(Throwable error, int offset);

}
