/*
 * BaseFragment ties a fragment's lifecycle to a nullable presenter. Start, resume and view-created
 * events reach the presenter after super, while pause, stop, detach and destroy events reach it
 * before super. On attach, the presenter receives this view and a router from createRouter: the
 * parent fragment for a NestedFragmentPresenter, otherwise the activity. Back presses go to the
 * router only after setInterceptBackAction(true). Once the view exists, settings from
 * onSetupWindowBehavior are applied to the host activity's window.
 */
package com.telvaro.tribu.ui.base.view

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener as setFragmentResultListenerKt
import com.telvaro.general.R
import com.telvaro.tribu.core.util.WindowNavigationBehaviour
import com.telvaro.tribu.core.util.hideSoftKeyboard
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentRouter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.view.ResourcesUtils
import com.telvaro.tribu.ui.view.WindowBehavior

abstract class BaseFragment : Fragment(), BaseFragmentView {

    /**
     * May return null; every forwarding call below is then skipped.
     */
    abstract fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any>?
    @get:JvmName("currentPresenter") protected val presenter get() = getPresenter()

    private var parentActivity: BaseActivity? = null
    /**
     * Assigned in onCreate, so calling setInterceptBackAction before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mOnBackCallback: OnBackPressedCallback


    override fun hideKeyboard() {
        hideKeyboardInternal()
    }

    open fun hideKeyboardInternal() {
        hideSoftKeyboard()
    }

    @LayoutRes
    protected abstract fun layoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts disabled so back presses pass to other handlers until a subclass enables
        // interception; routers that are not BaseFragmentRouter ignore the press.
        mOnBackCallback = object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                val router = presenter?.router
                if (router is BaseFragmentRouter) {
                    router.onBackPressed()
                }
            }
        }
        // Registered with this fragment as lifecycle owner, so the dispatcher drops it
        // automatically when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, mOnBackCallback)
    }
    private fun isNestedFragment() = presenter != null && presenter is NestedFragmentPresenter

    fun setInterceptBackAction(intercept: Boolean) {
        mOnBackCallback.isEnabled = intercept
    }

    /**
     * Runs from onAttach, so the presenter gets its view and router before onCreate and before any
     * view is inflated.
     */
    private fun onAttachPresenter() {
        val router = createRouter()
        presenter?.onAttach(this, router)
    }

    override fun onStart() {
        super.onStart()
        presenter?.onStart()
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        presenter?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        presenter?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Example: a nested presenter in a fragment hosted directly by an activity gets a null router,
     * because parentFragment is null there.
     */
    protected open fun createRouter(): Any? {
        return if (isNestedFragment()) {
            parentFragment
        } else {
            activity
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseActivity) {
            parentActivity = context as BaseActivity
        }
        onAttachPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reuses an existing view; otherwise it inflates without attaching, since the fragment
        // manager adds the view to the container itself.
        return view ?: inflater.inflate(layoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A Z of 100 draws this view above sibling views with lower Z in the same container, such
        // as during overlapping transitions.
        ViewCompat.setTranslationZ(view, 100f)
        // Window settings are applied before presenter.onViewCreated, so the presenter runs
        // against the configured window.
        setupWindowBehavior(onSetupWindowBehavior())
        presenter?.onViewCreated()
    }

    /**
     * Subclasses may return null to leave the activity window untouched.
     */
    open fun onSetupWindowBehavior(): WindowBehavior? {
        return WindowBehavior.Builder()
            .windowNavigationBehavior(WindowNavigationBehaviour.colored(R.color.melon, null))
            .windowBackground(android.R.color.white)
            .build()
    }

    private fun setupWindowBehavior(windowBehavior: WindowBehavior?) {
        // Each setting is optional and is skipped on its own when null.
        windowBehavior?.let { windowBehavior.adjustSoftInputMode?.let { setAdjustSoftInputMode(it) }

        windowBehavior.navigationBehaviour?.apply(requireActivity(), requireActivity().window)

        // A resource id takes precedence, and the Drawable is used only when no id is set.
        windowBehavior.windowBackgroundDrawableRes?.let { decorateActivityWindow(it) }
            ?: windowBehavior.windowBackgroundDrawable?.let { decorateActivityWindow(it) }}
    }

    private fun setAdjustSoftInputMode(mode: Int) {
        // STATE_HIDDEN is OR'd into any adjust mode, e.g. ADJUST_RESIZE 0x10 | 0x2 = 0x12, so the
        // keyboard starts hidden.
        requireActivity().window.setSoftInputMode(mode or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    private fun decorateActivityWindow(@DrawableRes drawableRes: Int) {
        val drawable: Drawable = ResourcesUtils.getDrawableCompat(requireActivity(), drawableRes)
        decorateActivityWindow(drawable)
    }
    private fun decorateActivityWindow(drawable: Drawable) {
        requireActivity().window.setBackgroundDrawable(drawable)
    }


    /**
     * Casts the host directly, so a host that is not a BaseActivity throws ClassCastException
     * here.
     */
    override fun showLoading() {
        (requireActivity() as BaseActivity).showLoading()
    }

    override fun hideLoading() {
        (requireActivity() as BaseActivity).hideLoading()
    }

    /**
     * Needs an attached activity; the single OK button only dismisses.
     */
    override  fun showError(error: String) {
        val alertDialogBuilder = AlertDialog.Builder(requireActivity())
        alertDialogBuilder.setMessage(error)
        alertDialogBuilder.setPositiveButton(android.R.string.ok) { dialogInterface, id -> dialogInterface.dismiss() }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * Tear-down callbacks notify the presenter before super, the reverse of the start-up order.
     */
    override fun onPause() {
        presenter?.onPause()
        super.onPause()
    }

    override fun onStop() {
        presenter?.onStop()
        super.onStop()
    }

    override fun onDetach() {
        presenter?.onDetach()
        super.onDetach()
    }

    override fun onDestroyView() {
        presenter?.onDestroyView()
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter?.onDestroy()
        super.onDestroy()
    }

    /**
     * The listener receives results for requestKey from this fragment's manager and, when there is
     * a parent fragment, from that parent's manager; both registrations are bound to this
     * fragment's lifecycle.
     */
    fun setFragmentResultListener(requestKey: String, listener: (requestKey: String, result: Bundle) -> Unit) {
        // Listen in current fragment manager
        setFragmentResultListenerKt(requestKey, listener)
        // Listen in parent fragment manager
        parentFragment?.parentFragmentManager?.setFragmentResultListener(requestKey, this) { parentRequestKey, result ->
            listener(parentRequestKey, result)
        }
    }


    override fun showDataLoading() {
        super.showDataLoading()
    }

    override fun hideDataLoading() {
        super.hideDataLoading()
    }

    /**
     * Sends back handling to the presenter, unlike the dispatcher callback, which calls the
     * router.
     */
    fun onBackPressed() {
        presenter?.onBackPressed()
    }
}
