// Stand-in for Groupie's Item (com.xwray.groupie): one adapter row. It is a group of one (itself),
// inflates getLayout(), makes its holder in createViewHolder and fills it in bind.
package com.xwray.groupie;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class Item<VH extends RecyclerView.ViewHolder> implements Group {

    @LayoutRes
    public abstract int getLayout();

    public abstract void bind(@NonNull VH viewHolder, int position);

    /** Called when the holder is recycled; the item no longer shows in it. */
    public void unbind(@NonNull VH viewHolder) {
    }

    /** Items with the same view type share holders; by default one type per layout. */
    public int getViewType() {
        return getLayout();
    }

    /** Items whose VH is not GroupieViewHolder override this. */
    @SuppressWarnings("unchecked")
    @NonNull
    public VH createViewHolder(@NonNull View itemView) {
        return (VH) new GroupieViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @NonNull
    @Override
    public Item getItem(int position) {
        if (position != 0) {
            throw new IndexOutOfBoundsException("Wanted item at position " + position + " but an Item is a Group of size 1");
        }
        return this;
    }

    // An item is one fixed row: it has no inner changes to report, so it keeps no observers.
    @Override
    public void registerGroupDataObserver(@NonNull GroupDataObserver groupDataObserver) {
    }

    @Override
    public void unregisterGroupDataObserver(@NonNull GroupDataObserver groupDataObserver) {
    }
}
