/*
 * Describes one page of results: its items, their offset, the total amount, whether more follow
 * and where the next page starts.
 */
package com.telvaro.tribu.ui.view.adapter.interfaces;

import java.util.List;

public interface IPaginatedData<D> {

    int getOffset();

    int getTotalAmount();

    int size();

    boolean hasAfter();

    int nextOffset();

    List<D> getData();

}
