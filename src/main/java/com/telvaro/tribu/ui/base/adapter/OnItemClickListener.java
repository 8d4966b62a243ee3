/*
 * Generic callback for an adapter row tap, giving both the position and the item.
 */
package com.telvaro.tribu.ui.base.adapter;

public interface OnItemClickListener<T> {

    void onItemClick(int position, T item);
}
