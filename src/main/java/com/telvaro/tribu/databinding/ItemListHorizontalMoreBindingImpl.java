/*
 * Concrete binding for the load-more row. The static table gives each view id a slot in the
 * bindings array. mapBindings fills that array from the root view, and the private constructor
 * hands slots 1 to 3 to the parent's fields and keeps slot 0 as the root RelativeLayout. The
 * layout declares no variables and observes no fields. Binding is therefore only a dirty-flag
 * cycle: invalidateAll sets the flag and requests a rebind, executeBindings clears it, and
 * hasPendingBindings reports it.
 */
package com.telvaro.tribu.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.telvaro.general.R;

public class ItemListHorizontalMoreBindingImpl extends ItemListHorizontalMoreBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slots 1 to 3 match the bindings indexes cast in the constructor; the size 4 passed to
        // mapBindings also covers slot 0.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.item_list_vertical_more_progress, 1);
        sViewsWithIds.put(R.id.item_list_vertical_more_error_label, 2);
        sViewsWithIds.put(R.id.item_list_vertical_more_try_again, 3);
    }

    // views
    @NonNull
    private final RelativeLayout mboundView0;
    /**
     * Starts at -1 so the binding reads as pending until the first executeBindings clears it.
     */
    private long mDirtyFlags = -1L;

    public ItemListHorizontalMoreBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ItemListHorizontalMoreBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (com.telvaro.tribu.ui.view.ExtendedTextView) bindings[2], (android.view.View) bindings[1],
                (com.telvaro.tribu.ui.view.ExtendedButton) bindings[3]);
        this.mboundView0 = (RelativeLayout) bindings[0];
        // The tag is cleared once mapping has used it, and setRootTag then links the root view to
        // this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any non-zero value, including the initial -1, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables, so no id is taken.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With no variables to push into views, executing a rebind only clears the flag.
            mDirtyFlags = 0;
        }
        // Batch Finished
    }
}
