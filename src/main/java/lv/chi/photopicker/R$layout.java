/*
 * Layout resource IDs to inflate for the picker fragment, the photo and video items, the snackbar
 * and the error toast.
 */
package lv.chi.photopicker;

public final class R$layout {
    public static final int error_toast_view = 2131558503;
    public static final int fragment_media_picker = 2131558536;
    public static final int view_pickable_item_photo = 2131558859;
    public static final int view_pickable_item_video = 2131558860;
    public static final int view_snackbar = 2131558861;
}
