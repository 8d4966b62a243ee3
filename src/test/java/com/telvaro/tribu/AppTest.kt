package com.telvaro.tribu

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import org.robolectric.RuntimeEnvironment
import com.telvaro.general.R
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.preference.AutofillPreference
import com.telvaro.tribu.core.preference.PersistencePreference
import com.telvaro.tribu.ui.activity.main.MainActivity
import com.telvaro.tribu.ui.fragment.home.HomeFragment
import com.telvaro.tribu.ui.fragment.home.chats.ChatsFragmentPresenter
import com.telvaro.tribu.ui.fragment.home.chats.adapter.ChatFilterType
import com.telvaro.tribu.ui.fragment.login.code.LoginCodeFragment
import com.telvaro.tribu.ui.fragment.login.location.LocationEnableFragment
import com.telvaro.tribu.ui.fragment.login.profile.CreateProfileFragment
import com.telvaro.tribu.ui.view.code.PinCodeView
import io.branch.referral.Branch
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/**
 * Base of the jobs' tests: the app as its host starts it (TribuApplication, then MainActivity from the launcher
 * intent), pointed at the stand-in server, with helpers that drive the screens the way a user does.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {

    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    /** Every activity the test started, each ended by [stopApp]. */
    private val controllers = mutableListOf<ActivityController<MainActivity>>()

    fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { controllers += it }
        idle()
        return activity
    }

    /** In the background (Branch closes its session), the app is brought back by [intent]: a link's VIEW or the QR scanner's relaunch. */
    fun reopen(intent: Intent) {
        controller.pause().stop()
        untilServerQuiet { Thread.sleep(300); idle() }
        controller.newIntent(intent).restart().resume()
        idle()
    }

    /** Runs the main looper until [done] holds, letting the app's background calls to the server finish. */
    fun waitFor(what: String, seconds: Int = 15, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("Timed out waiting for $what; screen: ${screen()?.javaClass?.simpleName}; last server lines: " +
                server.logLines().takeLast(5))
    }

    fun idle() = ShadowLooper.idleMainLooper()

    /** The fragment the nav host shows. */
    fun screen(): Fragment? =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    inline fun <reified F : Fragment> waitForScreen(seconds: Int = 15): F {
        waitFor(F::class.java.simpleName, seconds) { screen() is F && screen()!!.view != null }
        return screen() as F
    }

    /** The window of the showing dialog fragment [P] (a date or time picker), once it shows. */
    inline fun <reified P : androidx.fragment.app.DialogFragment> pickerView(): View {
        waitFor(P::class.java.simpleName) { activity.supportFragmentManager.fragments.any { it is P && it.dialog?.isShowing == true } }
        return activity.supportFragmentManager.fragments.last { it is P }.let { (it as P).dialog!!.window!!.decorView }
    }

    /**
     * The shown popups' (and dialogs') windows, newest first: a share tooltip that a late list shows may be the
     * latest popup, so menus are looked up in all, and an older menu still shown loses to the one just opened.
     */
    fun popups(): List<View> = WindowManagerGlobal.getInstance().run { viewRootNames.map { getRootView(it) } }
        .filter { it !== activity.window.decorView && it.isShown }.asReversed()

    /** The row of a shown "+" popup menu whose label is [label]. */
    fun popupRow(label: String): View = popups().flatMap { rows(it) }
        .first { it.hasOnClickListeners() && it.findViewById<TextView>(R.id.menu_item_view_label)?.text?.toString() == label }

    /** [v] and every view inside it. */
    fun rows(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { rows(v.getChildAt(it)) } else emptyList()

    fun <V : View> view(id: Int): V = activity.findViewById<V>(id) ?: throw AssertionError("no view ${activity.resources.getResourceEntryName(id)}")

    fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    fun type(id: Int, text: String) {
        view<TextView>(id).text = text
        idle()
    }

    /** The last code the server "texted" to [phone] (e.g. "+972501111111"). */
    fun smsCode(phone: String): String = server.logLines().mapNotNull {
        Regex("(SMS|WhatsApp) to \\Q$phone\\E: code (\\d+)").find(it)?.groupValues?.get(2)
    }.lastOrNull() ?: throw AssertionError("no code sent to $phone")

    /** From the phone screen: the Israeli number [local] (e.g. "501111111"), consent, send, then the code. */
    fun enterPhoneAndCode(local: String) {
        type(R.id.signup_phone_fragment_phone, local)
        view<android.widget.CheckBox>(R.id.create_profile_fragment_privacy_view_checkbox).isChecked = true
        click(R.id.signup_phone_fragment_next_btn)
        waitForScreen<LoginCodeFragment>()
        val pin = view<PinCodeView>(R.id.login_code_fragment_otp)
        (pin.getChildAt(0) as EditText).setText(smsCode("+972$local"))
        idle()
    }

    /** From a new install: a new number, its code, then the names on the profile screen and "create". */
    fun createProfile(local: String, first: String, last: String): LocationEnableFragment {
        launch()
        enterPhoneAndCode(local)
        waitForScreen<CreateProfileFragment>()
        type(R.id.create_profile_fragment_name, first)
        type(R.id.create_profile_fragment_surname, last)
        assertEquals(View.VISIBLE, view<View>(R.id.create_profile_fragment_create_account).visibility)
        click(R.id.create_profile_fragment_create_account)
        return waitForScreen()
    }

    /** Starts the app as a new install and logs in as the seed user with the Israeli number [local]. */
    fun loginAs(local: String = DANA): HomeFragment {
        launch()
        enterPhoneAndCode(local)
        return waitForScreen()
    }

    /** Runs [step] until the server's log stops growing (the app's calls are answered), or until [deadline]. */
    fun untilServerQuiet(deadline: Long = Long.MAX_VALUE, step: () -> Unit) {
        var lines = -1
        while (System.currentTimeMillis() < deadline && server.logLines().size != lines) {
            lines = server.logLines().size
            step()
        }
    }

    /**
     * Koin is global: stopped after each test, once the app has what its onTerminate reads and its activities have
     * ended (paused, stopped and destroyed, as a user leaving ends them), so that none of its screens outlives the
     * test on the bus or a socket. Kotpref's models keep their stores for the whole JVM, so they are cleared too:
     * each test starts as a new install.
     */
    @After
    fun stopApp() {
        try {
            // Lets the app's last calls finish first, so that no late answer reaches the next test's app.
            untilServerQuiet(System.currentTimeMillis() + 5000) { Thread.sleep(300) }
            (RuntimeEnvironment.getApplication() as TribuApplication).compositeDisposable
            controllers.forEach { it.close() }
        } finally {
            stopKoin()
            listOf(ApplicationPreferences, PersistencePreference, AutofillPreference).forEach { it.clear() }
            // The chats' filter and search live as long as the process: reset as a new process has them.
            ChatsFragmentPresenter::class.java.getDeclaredField("chatSearch").apply { isAccessible = true }.set(null, "")
            ChatsFragmentPresenter::class.java.getDeclaredField("chatFilterType").apply { isAccessible = true }.set(null, ChatFilterType.ALL)
            // Branch keeps its instance, bound to the first test's app and its activity callbacks, for the whole JVM.
            Branch::class.java.getDeclaredMethod("shutDown").apply { isAccessible = true }.invoke(null)
        }
    }

    companion object {
        /** Seed users (stubs/server/data/seed.json): Dana is an admin, the others are members. */
        const val DANA = "501111111"
        const val MEMBER = "502222222"

        lateinit var server: StubServer

        /** A fresh server for each test class, so that no class meets another's data or code limits. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StubServer.start()
            System.setProperty("tribu.server", server.url())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.close()
    }
}
