/*
 * Empty contract for the suggest-need presenter; it declares no methods.
 */
package com.telvaro.tribu.ui.fragment.needs;

public interface ISuggestNeedFragmentPresenter {
}
