/*
 * Plural string IDs that are formatted with a count for the selected-count and maximum-selection
 * messages.
 */
package lv.chi.photopicker;

public final class R$plurals {
    public static final int picker_max_selection_reached = 2131886108;
    public static final int picker_selected_count = 2131886109;
}
