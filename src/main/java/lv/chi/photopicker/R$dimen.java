/*
 * Integer ID of a dimension resource, resolved to a size through Android resources.
 */
package lv.chi.photopicker;

public final class R$dimen {
    public static final int margin_2dp = 2131165872;
}
