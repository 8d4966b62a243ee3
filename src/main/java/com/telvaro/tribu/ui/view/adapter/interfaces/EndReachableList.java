/*
 * Callback contract that is invoked when a list reaches its end.
 */
package com.telvaro.tribu.ui.view.adapter.interfaces;

public interface EndReachableList {

    void onReachListEnd();

}
