/*
 * Integer view IDs used to find the picker's containers, buttons, checkbox, text and progress
 * views in its layouts. The values come from the compiled resource table, so change the resources
 * rather than these numbers.
 */
package lv.chi.photopicker;

public final class R$id {
    public static final int camera_container = 2131362102;
    public static final int cancel = 2131362103;
    public static final int checkbox = 2131362197;
    public static final int coordinator = 2131362248;
    public static final int count = 2131362250;
    public static final int design_bottom_sheet = 2131362375;
    public static final int duration = 2131362415;
    public static final int empty_text = 2131362451;
    public static final int error_toast_message = 2131362472;
    public static final int gallery_container = 2131362616;
    public static final int grant = 2131362626;
    public static final int invalid_item = 2131362790;
    /**
     * mediaItems and media_item are separate IDs, and a lookup with one will not find a view
     * tagged with the other.
     */
    public static final int mediaItems = 2131362994;
    public static final int media_item = 2131362997;
    public static final int permission_text = 2131363320;
    public static final int progressbar = 2131363407;
    public static final int select = 2131363523;
    public static final int video_container = 2131363723;
}
