package com.telvaro.tribu.core.processing.image

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.ViewParent

object Utils {

    /**
     * Get a drawable from a specific maskId
     * @param context Context
     * @param maskId Int
     * @return Drawable
     */
    fun getMaskDrawable(context: Context, maskId: Int): Drawable {
        // Context.getDrawable exists from API 21 onward, so older versions use the Resources
        // method.
        val drawable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.getDrawable(maskId)
        } else {
            context.resources.getDrawable(maskId)
        }
        // Throws IllegalArgumentException when no drawable is resolved.
        require(drawable != null) { "maskId is invalid" }
        return drawable
    }

    /**
     * Function to get the left position with the left position of root view.
     * @param child Child view
     * @param root The last view of the process
     * @return The relative left position
     */
    fun getRelativeLeft(child: View?, root: View?): Int {
        // Returns 0 when child is root, unlike getRelativeRight, which returns the root's own
        // right.
        return if (child != null && root != null && child !== root) {
            getRelativeX(child, root, child.left)
        } else 0
    }

    /**
     * Function to get the top position with the top position of root view.
     * @param child Child view
     * @param root The last view of the process
     * @return The relative top position
     */
    fun getRelativeTop(child: View?, root: View?): Int {
        return if (child != null && root != null && child !== root) {
            getRelativeY(child, root, child.top)
        } else 0
    }

    /**
     * Function to get the right position with the right position of root view.
     * @param child Child view
     * @param root The last view of the process
     * @return The relative right position
     */
    fun getRelativeRight(child: View?, root: View?): Int {
        // When child is root, this is child.right, measured in the coordinates of root's parent.
        return if (child != null && root != null) {
            if (child === root) child.right else getRelativeX(child,
                    root, child.right
            )
        } else 0
    }

    /**
     * Function to get the bottom position with the bottom position of root view.
     * @param child Child view
     * @param root The last view of the process
     * @return The relative bottom position
     */
    fun getRelativeBottom(child: View?, root: View?): Int {
        return if (child != null && root != null) {
            if (child === root) child.bottom else getRelativeY(child,
                    root, child.bottom
            )
        } else 0
    }

    /**
     * Walks up the view hierarchy from the child's parent until root, adding the top
     * of every parent on the way.
     *
     * @param child Child view
     * @param root The last view of the process
     * @return The relative position for vertical movement
     */
    private fun getRelativeY(child: View, root: View, childTop: Int): Int {
        var top = childTop
        var traverseParent: ViewParent? = child.parent
        // Root is expected to be an ancestor of child. The loop stops only at root or at a null
        // parent, and root's own offset is never added.
        while (traverseParent != null && traverseParent !== root) {
            top += (traverseParent as View).top
            traverseParent = (traverseParent as View).parent
        }
        return top
    }

    /**
     * Same walk as getRelativeY, but using left. A child at left 10 inside a parent at left 20,
     * whose parent is root, gives 30.
     */
    private fun getRelativeX(child: View, root: View, childTop: Int): Int {
        var left = childTop
        var traverseParent: ViewParent? = child.parent
        while (traverseParent != null && traverseParent !== root) {
            left += (traverseParent as View).left
            traverseParent = (traverseParent as View).parent
        }
        return left
    }
}
