/*
 * Color resource IDs for the barcode viewfinder's border, its laser line and the mask around it.
 */
package me.dm7.barcodescanner.core;

public final class R$color {
    public static final int viewfinder_border = 2131100946;
    public static final int viewfinder_laser = 2131100947;
    public static final int viewfinder_mask = 2131100948;
}
