// Stand-in for ArrowDrawable of android-simple-tooltip (io.github.douglasjunior.androidSimpleTooltip):
// here only the arrow directions that SimpleTooltip.Builder.arrowDirection takes.
package io.github.douglasjunior.androidSimpleTooltip;

public final class ArrowDrawable {

    public static final int LEFT = 0, TOP = 1, RIGHT = 2, BOTTOM = 3;

    private ArrowDrawable() {
    }
}
