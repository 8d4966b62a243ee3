/*
 * Style resource IDs for a light picker theme and a light bottom-sheet dialog theme.
 */
package lv.chi.photopicker;

public final class R$style {
    public static final int ChiliPhotoPicker_Light = 2132082986;
    public static final int Theme_Design_Light_BottomSheetDialog = 2132083359;
}
