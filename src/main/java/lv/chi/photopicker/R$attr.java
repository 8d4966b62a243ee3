/*
 * Integer IDs of theme attributes, used to look up attribute values through Android resources.
 */
package lv.chi.photopicker;

public final class R$attr {
    public static final int bottomSheetDialogTheme = 2130968707;
    public static final int pickerCornerRadius = 2130969645;
}
