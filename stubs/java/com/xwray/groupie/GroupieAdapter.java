// Stand-in for Groupie's GroupieAdapter (com.xwray.groupie): a RecyclerView adapter over a list of
// top-level groups, whose items are flattened into adapter positions. Each item gives its layout,
// view type and holder; changes reported by the groups become RecyclerView notifications.
package com.xwray.groupie;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groupie's adapter is typed to GroupieViewHolder, but this stub works on plain
 * RecyclerView.ViewHolder, so items are bound through raw Item calls, which is what these warnings
 * cover.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class GroupieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GroupDataObserver {

    private final List<Group> groups = new ArrayList<>();
    private final Map<RecyclerView.ViewHolder, Item> boundItems = new IdentityHashMap<>();
    private Item lastItemForViewTypeLookup;

    public void add(@NonNull Group group) {
        int start = getItemCount();
        groups.add(group);
        group.registerGroupDataObserver(this);
        int count = group.getItemCount();
        if (count > 0) notifyItemRangeInserted(start, count);
    }

    public void addAll(@NonNull Collection<? extends Group> groups) {
        int start = getItemCount();
        int count = 0;
        for (Group group : groups) {
            this.groups.add(group);
            group.registerGroupDataObserver(this);
            count += group.getItemCount();
        }
        if (count > 0) notifyItemRangeInserted(start, count);
    }

    public void clear() {
        int count = getItemCount();
        for (Group group : groups) group.unregisterGroupDataObserver(this);
        groups.clear();
        if (count > 0) notifyItemRangeRemoved(0, count);
    }

    public int getGroupCount() {
        return groups.size();
    }

    @NonNull
    public Group getTopLevelGroup(int position) {
        return groups.get(position);
    }

    /** The top-level group that holds the item at this adapter position. */
    @NonNull
    public Group getGroupAtAdapterPosition(int position) {
        int p = position;
        for (Group group : groups) {
            if (p < group.getItemCount()) return group;
            p -= group.getItemCount();
        }
        throw new IndexOutOfBoundsException("Requested position " + position + " in group adapter but there are only " + getItemCount() + " items");
    }

    @NonNull
    public Item getItem(int position) {
        int p = position;
        for (Group group : groups) {
            if (p < group.getItemCount()) return group.getItem(p);
            p -= group.getItemCount();
        }
        throw new IndexOutOfBoundsException("Requested position " + position + " in group adapter but there are only " + getItemCount() + " items");
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Group group : groups) count += group.getItemCount();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        lastItemForViewTypeLookup = getItem(position);
        return lastItemForViewTypeLookup.getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Item item = itemForViewType(viewType);
        View itemView = LayoutInflater.from(parent.getContext()).inflate(item.getLayout(), parent, false);
        return item.createViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Groupie binds through the bind variant that takes payloads and the adapter's click
        // listeners. This stub always binds without payloads or click handling, so a partial
        // change redraws the whole row.
        Item item = getItem(position);
        item.bind(holder, position);
        boundItems.put(holder, item);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        Item item = boundItems.remove(holder);
        if (item != null) item.unbind(holder);
    }

    private Item itemForViewType(int viewType) {
        if (lastItemForViewTypeLookup != null && lastItemForViewTypeLookup.getViewType() == viewType) {
            return lastItemForViewTypeLookup;
        }
        for (int i = 0; i < getItemCount(); i++) {
            Item item = getItem(i);
            if (item.getViewType() == viewType) return item;
        }
        throw new IllegalStateException("Could not find model for view type: " + viewType);
    }

    private int adapterPositionOf(Group group) {
        int offset = 0;
        for (Group g : groups) {
            if (g == group) return offset;
            offset += g.getItemCount();
        }
        return -1;
    }

    // changes reported by the top-level groups

    @Override
    public void onChanged(@NonNull Group group) {
        notifyDataSetChanged();
    }

    @Override
    public void onItemRangeInserted(@NonNull Group group, int positionStart, int itemCount) {
        int offset = adapterPositionOf(group);
        if (offset >= 0) notifyItemRangeInserted(offset + positionStart, itemCount);
    }

    @Override
    public void onItemRangeRemoved(@NonNull Group group, int positionStart, int itemCount) {
        int offset = adapterPositionOf(group);
        if (offset >= 0) notifyItemRangeRemoved(offset + positionStart, itemCount);
    }

    @Override
    public void onItemRangeChanged(@NonNull Group group, int positionStart, int itemCount) {
        int offset = adapterPositionOf(group);
        if (offset >= 0) notifyItemRangeChanged(offset + positionStart, itemCount);
    }
}
