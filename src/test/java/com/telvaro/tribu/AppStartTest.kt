package com.telvaro.tribu

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telvaro.general.R
import com.telvaro.tribu.ui.fragment.login.phone.LoginPhoneFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start as its host does it: Robolectric creates TribuApplication and launches MainActivity from the
 * launcher intent, against the stand-in server. Prints what the screen shows, top to bottom, and saves a PNG of
 * it to target/app-start.png. README's start command runs this class alone.
 */
class AppStartTest : AppTest() {

    @Test
    fun newUserLandsOnThePhoneLogin() {
        launch()
        run {
            val root = activity.window.decorView
            println("Screen: " + screen()?.javaClass?.simpleName)
            visibleTexts(root).forEach { println("  $it") }
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target").mkdirs()
            FileOutputStream("target/app-start.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved target/app-start.png (${root.width}x${root.height})")

            assertTrue(screen() is LoginPhoneFragment)
            assertTrue(activity.findViewById<View>(R.id.signup_phone_fragment_phone).isShown)
        }
    }

    /** The texts of the shown text views (hints where empty), ordered by where they are on the screen. */
    private fun visibleTexts(root: View): List<String> {
        val found = mutableListOf<Pair<Rect, String>>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView) {
                val text = view.text?.toString()?.takeIf { it.isNotBlank() } ?: view.hint?.toString()
                val rect = Rect()
                if (!text.isNullOrBlank() && view.getGlobalVisibleRect(rect)) found += rect to text.trim()
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return found.sortedWith(compareBy({ it.first.top }, { it.first.left })).map { it.second }
    }
}
