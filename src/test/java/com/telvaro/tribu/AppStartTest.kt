package com.telvaro.tribu

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.telvaro.general.R
import com.telvaro.tribu.ui.activity.main.MainActivity
import com.telvaro.tribu.ui.fragment.login.phone.LoginPhoneFragment
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start as its host does it: Robolectric creates TribuApplication and launches MainActivity from the
 * launcher intent, against the stand-in server. Prints what the screen shows, top to bottom, and saves a PNG of
 * it to target/app-start.png. README's start command runs this class alone.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun newUserLandsOnThePhoneLogin() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        Robolectric.buildActivity(MainActivity::class.java, launch).setup().use { controller ->
            ShadowLooper.idleMainLooper()
            val activity = controller.get()
            val root = activity.window.decorView
            println("Screen: " + currentFragment(activity)?.javaClass?.simpleName)
            visibleTexts(root).forEach { println("  $it") }
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target").mkdirs()
            FileOutputStream("target/app-start.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved target/app-start.png (${root.width}x${root.height})")

            assertTrue(currentFragment(activity) is LoginPhoneFragment)
            assertTrue(activity.findViewById<View>(R.id.signup_phone_fragment_phone).isShown)
        }
    }

    private fun currentFragment(activity: MainActivity): Fragment? =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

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

    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubServer.start()
            System.setProperty("tribu.server", server.url())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.close()
        }
    }
}
