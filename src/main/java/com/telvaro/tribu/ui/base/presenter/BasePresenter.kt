/*
 * Base presenter that holds a view and a router of type R, owns a CompositeDisposable for Rx
 * subscriptions, and offers empty lifecycle hooks that a host calls. onAttach must run before any
 * hook that uses view or router. Both onDetach and onDestroy clear the disposable, so added
 * subscriptions are disposed when the host goes away. The presenter's Lifecycle is borrowed from
 * the attached view.
 */
package com.telvaro.tribu.ui.base.presenter

import android.app.Activity
import android.content.Intent

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.base.view.BaseView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BasePresenter<V : BaseView, R>(private val compositeDisposable: CompositeDisposable) :
        BaseViewPresenter<V>(),
        LifecycleOwner {

    open lateinit var intent: Intent

    var router: R? = null
        private set

    /**
     * Works only once a view is attached and that view is a BaseFragment; the cast throws
     * otherwise.
     */
    override fun getLifecycle(): Lifecycle = (view as BaseFragment).lifecycle

    fun onAttach(view: V, router: R?) {
        super.onAttach(view)
        this.router = router
    }

    /**
     * Subscriptions are cleared before the router is dropped and super detaches the view, so
     * disposed streams cannot emit into a half-detached presenter.
     */
    override fun onDetach() {
        compositeDisposable.clear()
        router = null
        super.onDetach()
    }

    open fun onCreate() {}
    open fun onDestroy() {
        compositeDisposable.clear()
    }
    open fun onStart() {}
    open fun onResume() {}
    open fun onPause() {}
    open fun onStop() {}

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {}

    /**
     * Null disposables are skipped. CompositeDisposable.clear leaves the container usable, so
     * subscriptions added after a clear are still tracked.
     */
    open fun addSubscription(disposable: Disposable?) {
        if (disposable != null) {
            compositeDisposable.add(disposable)
        }
    }

    open fun addSubscriptions(vararg subscriptions: Disposable?) {
        subscriptions.forEach {
            if (it != null) {
                compositeDisposable.add(it)
            }
        }
    }

    /**
     * Finishes only when the view is an Activity; for a fragment view this does nothing.
     */
    open fun finish() {
        (view as? Activity)?.finish()
    }
}
