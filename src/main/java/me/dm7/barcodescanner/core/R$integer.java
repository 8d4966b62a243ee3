/*
 * Integer resource IDs that give the viewfinder border's length and width.
 */
package me.dm7.barcodescanner.core;

public final class R$integer {
    public static final int viewfinder_border_length = 2131427418;
    public static final int viewfinder_border_width = 2131427419;
}
