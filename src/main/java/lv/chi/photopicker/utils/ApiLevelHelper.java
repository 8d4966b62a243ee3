/*
 * hasKitKat returns true unconditionally, so every caller takes its KitKat-or-later branch.
 */
package lv.chi.photopicker.utils;

public class ApiLevelHelper {
    public static boolean hasKitKat() {
        return true;
    }
}
