// Stand-in for Groupie's GroupieViewHolder (com.xwray.groupie): the default holder of an Item,
// a plain RecyclerView holder around the inflated layout (itemView).
package com.xwray.groupie;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GroupieViewHolder extends RecyclerView.ViewHolder {

    public GroupieViewHolder(@NonNull View rootView) {
        super(rootView);
    }
}
