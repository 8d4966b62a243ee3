/*
 * String resource IDs for the photo and video size-error messages and the select-photo and
 * select-video labels.
 */
package lv.chi.photopicker;

public final class R$string {
    public static final int create_post_photo_size_error = 2132018075;
    public static final int create_post_video_size_error = 2132018077;
    public static final int picker_select_photo = 2132018743;
    public static final int picker_select_video = 2132018744;
}
