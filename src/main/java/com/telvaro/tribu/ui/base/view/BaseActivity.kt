/*
 * Base activity that ties a presenter to the Android lifecycle and handles shared UI chores.
 * onCreate sets the locale, layout and background, then attaches the presenter with this activity
 * as both view and router, hands it the launching intent and calls its onCreate. Later callbacks
 * are forwarded to the presenter, and onDestroy detaches it. Back presses, activity results and
 * permission results go to the deepest menu-visible fragment inside the navigation host. Touches
 * outside a focused EditText hide the keyboard on most screens, and one lazily built progress
 * dialog backs showLoading and hideLoading.
 */
package com.telvaro.tribu.ui.base.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

import com.telvaro.general.R
import com.telvaro.tribu.core.util.getCurrentLocale
import com.telvaro.tribu.core.util.hideSoftKeyboard
import com.telvaro.tribu.core.util.updateLocale
import com.telvaro.tribu.ui.base.presenter.BasePresenter
import com.telvaro.tribu.ui.fragment.chat.messages.ChatFragment
import com.telvaro.tribu.ui.fragment.home.newsfeed.comments.NewsPostCommentsFragment
import com.telvaro.tribu.ui.fragment.home.profile.events.base.EventScheduleFragment
import com.telvaro.tribu.ui.fragment.organization.join.JoinOrganizationFragment
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.ActivityResultObservableActivity
import com.telvaro.tribu.ui.view.ProgressDialog

import java.util.Locale

abstract class BaseActivity : ActivityResultObservableActivity(), BaseView {

    abstract fun getActivityLayout(): Int?
    abstract fun getPresenter(): BasePresenter<BaseView, Any>?
    @get:JvmName("currentPresenter") private val presenter get() = getPresenter()

    private var progressDialog: ProgressDialog? = null

    private fun onAttachPresenter() {
        presenter?.onAttach(this, this)
    }

    private fun onDetachPresenter() {
        presenter?.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the JVM default locale before the layout is inflated, matching the locale applied
        // to the base context in attachBaseContext.
        Locale.setDefault(getCurrentLocale(this))
        getActivityLayout()?.let { setContentView(it) }
        window.setBackgroundDrawableResource(R.color.white)
        // Attach must come before the intent assignment and onCreate, so the presenter has its
        // view and router when onCreate runs.
        onAttachPresenter()
        presenter?.intent = intent
        presenter?.onCreate()
    }

    override fun attachBaseContext(newBase: Context?) {
        // newBase is asserted non-null, so a null context throws here.
        super.attachBaseContext(updateLocale(newBase!!))
    }

    override fun onStart() {
        super.onStart()
        presenter?.onStart()
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume()
    }

    override fun showLoading() {
        // The dialog is created once and reused; a call while it is already showing does nothing.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this)
        }
        if (!progressDialog!!.isShowing) {
            progressDialog!!.show()
        }
    }

    override fun hideLoading() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    override fun showError(error: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(error)
        builder.setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
        builder.create().show()
    }

    override fun hideKeyboard() {
        hideKeyboardInternal()
    }

    fun hideKeyboardInternal() {
        hideSoftKeyboard()
    }

    override fun onBackPressed() {
        val topFragment = getCurrentFragment()
        if (topFragment is BaseFragment) {
            topFragment.onBackPressed()
        }
        // The top fragment handles the back press first. With one back stack entry left, the
        // activity finishes instead of letting super pop that entry.
        if (supportFragmentManager.backStackEntryCount == 1)
            finish()
        else
            super.onBackPressed()
    }

    open fun getTopFragment(): Fragment? = supportFragmentManager.primaryNavigationFragment

    override fun onPause() {
        presenter?.onPause()
        super.onPause()
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val topFragment = getTopFragment()
        // These two screens are left out of hiding the keyboard when the user taps outside the
        // field.
        if (topFragment !is JoinOrganizationFragment && topFragment !is EventScheduleFragment) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                val currentFocus = currentFocus
                if (currentFocus is EditText) {
                    val outRect = Rect()
                    // For chat and comment screens the hit area is the EditText's parent, so taps
                    // elsewhere in that container keep the keyboard open.
                    if (topFragment is ChatFragment || topFragment is NewsPostCommentsFragment) {
                        (currentFocus.parent as ViewGroup).getGlobalVisibleRect(outRect)
                    } else {
                        currentFocus.getGlobalVisibleRect(outRect)
                    }
                    // Raw screen coordinates are compared with the global visible rect. For
                    // example, a tap at y 1800 on a field spanning y 1600 to 1700 hides the
                    // keyboard.
                    if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                        hideKeyboardInternal()
                    }
                }
            }
        }
        // The event is always dispatched normally, whether or not the keyboard was hidden.
        return super.dispatchTouchEvent(event)
    }

    override fun onStop() {
        presenter?.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // The presenter's onDestroy runs while it is still attached. hideLoading then dismisses
        // any open progress dialog before super destroys the activity.
        presenter?.onDestroy()
        onDetachPresenter()
        hideLoading()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Does nothing when no menu-visible fragment is found in the navigation host.
        getCurrentFragment()?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        getCurrentFragment()?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    @SuppressLint("RestrictedApi")
    private fun getCurrentFragment(): Fragment? {
        // Yields null when nothing is registered under nav_host_fragment. Otherwise it starts from
        // the first menu-visible child.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?
        val topFragment =  navHostFragment?.let { it.childFragmentManager.fragments.find { fragment -> fragment.isMenuVisible } }
        return getTopFragment(topFragment)
    }

    @SuppressLint("RestrictedApi")
    private fun getTopFragment(fragment: Fragment?): Fragment? {
        // Recurses while a fragment has children, taking the first menu-visible child each time.
        // If children exist but none is menu-visible, the result is null, not the parent.
        return when {
            fragment == null -> null
            fragment.childFragmentManager.fragments.isNotEmpty() -> getTopFragment(fragment.childFragmentManager.fragments.find { it.isMenuVisible })
            else -> fragment
        }
    }
}
