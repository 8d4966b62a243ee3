// Stand-in for Groupie's Section (com.xwray.groupie): a group made of an optional header, child
// groups and an optional footer, laid out in that order. It passes its children's changes on to
// its own observers with the positions shifted to its own.
package com.xwray.groupie;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Groupie's Section extends the abstract NestedGroup, but this stub implements Group directly, so
 * code that uses a Section as a NestedGroup does not compile against it.
 */
public class Section implements Group, GroupDataObserver {

    private final List<GroupDataObserver> observers = new ArrayList<>();
    private final List<Group> children = new ArrayList<>();
    @Nullable
    private Group header;
    @Nullable
    private Group footer;

    public Section() {
        this(null);
    }

    public Section(@Nullable Group header) {
        // set directly: a subclass's setHeader must not run before the subclass is built
        if (header != null) {
            this.header = header;
            header.registerGroupDataObserver(this);
        }
    }

    public void add(@NonNull Group group) {
        int start = headerCount() + childrenCount();
        children.add(group);
        group.registerGroupDataObserver(this);
        notifyInserted(start, group.getItemCount());
    }

    public void addAll(@NonNull Collection<? extends Group> groups) {
        if (groups.isEmpty()) return;
        int start = headerCount() + childrenCount();
        int count = 0;
        for (Group group : groups) {
            children.add(group);
            group.registerGroupDataObserver(this);
            count += group.getItemCount();
        }
        notifyInserted(start, count);
    }

    /** Replaces the header, if any, with this one. */
    public void setHeader(@NonNull Group header) {
        Group old = this.header;
        if (old != null) {
            old.unregisterGroupDataObserver(this);
            this.header = null;
            notifyRemoved(0, old.getItemCount());
        }
        this.header = header;
        header.registerGroupDataObserver(this);
        notifyInserted(0, header.getItemCount());
    }

    /** Replaces the footer, if any, with this one. */
    public void setFooter(@NonNull Group footer) {
        removeFooter();
        this.footer = footer;
        footer.registerGroupDataObserver(this);
        notifyInserted(headerCount() + childrenCount(), footer.getItemCount());
    }

    public void removeFooter() {
        Group old = footer;
        if (old == null) return;
        old.unregisterGroupDataObserver(this);
        footer = null;
        notifyRemoved(headerCount() + childrenCount(), old.getItemCount());
    }

    @Override
    public int getItemCount() {
        return headerCount() + childrenCount() + (footer == null ? 0 : footer.getItemCount());
    }

    @NonNull
    @Override
    public Item getItem(int position) {
        int p = position;
        if (header != null) {
            if (p < header.getItemCount()) return header.getItem(p);
            p -= header.getItemCount();
        }
        for (Group child : children) {
            if (p < child.getItemCount()) return child.getItem(p);
            p -= child.getItemCount();
        }
        if (footer != null && p < footer.getItemCount()) return footer.getItem(p);
        throw new IndexOutOfBoundsException("Wanted item at " + position + " but there are only " + getItemCount() + " items");
    }

    @Override
    public void registerGroupDataObserver(@NonNull GroupDataObserver groupDataObserver) {
        if (!observers.contains(groupDataObserver)) observers.add(groupDataObserver);
    }

    @Override
    public void unregisterGroupDataObserver(@NonNull GroupDataObserver groupDataObserver) {
        observers.remove(groupDataObserver);
    }

    // changes of a header, child or footer, passed on with this section's positions

    @Override
    public void onChanged(@NonNull Group group) {
        for (GroupDataObserver o : new ArrayList<>(observers)) o.onChanged(this);
    }

    @Override
    public void onItemRangeInserted(@NonNull Group group, int positionStart, int itemCount) {
        int offset = offsetOf(group);
        if (offset >= 0) notifyInserted(offset + positionStart, itemCount);
    }

    @Override
    public void onItemRangeRemoved(@NonNull Group group, int positionStart, int itemCount) {
        int offset = offsetOf(group);
        if (offset >= 0) notifyRemoved(offset + positionStart, itemCount);
    }

    @Override
    public void onItemRangeChanged(@NonNull Group group, int positionStart, int itemCount) {
        int offset = offsetOf(group);
        if (offset < 0) return;
        for (GroupDataObserver o : new ArrayList<>(observers)) {
            o.onItemRangeChanged(this, offset + positionStart, itemCount);
        }
    }

    private int headerCount() {
        return header == null ? 0 : header.getItemCount();
    }

    private int childrenCount() {
        int count = 0;
        for (Group child : children) count += child.getItemCount();
        return count;
    }

    /** Position of the first item of this header, child or footer, -1 if it is not in here. */
    private int offsetOf(Group group) {
        if (group == header) return 0;
        int offset = headerCount();
        for (Group child : children) {
            if (child == group) return offset;
            offset += child.getItemCount();
        }
        return group == footer ? offset : -1;
    }

    private void notifyInserted(int positionStart, int itemCount) {
        if (itemCount == 0) return;
        for (GroupDataObserver o : new ArrayList<>(observers)) o.onItemRangeInserted(this, positionStart, itemCount);
    }

    private void notifyRemoved(int positionStart, int itemCount) {
        if (itemCount == 0) return;
        for (GroupDataObserver o : new ArrayList<>(observers)) o.onItemRangeRemoved(this, positionStart, itemCount);
    }
}
