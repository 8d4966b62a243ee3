/*
 * Fragment presenter base that maps fragment hooks onto BasePresenter: onCreate runs
 * onViewCreated, and onDestroyView runs onDestroy, which clears subscriptions. Arguments, activity
 * and context are read through the attached view cast to Fragment, and doBackPress pops the
 * navigation back stack.
 */
package com.telvaro.tribu.ui.base.presenter.fragment

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment

import com.telvaro.tribu.ui.base.presenter.BasePresenter

import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragmentPresenter<V : BaseFragmentView, R>(compositeDisposable: CompositeDisposable) : BasePresenter<V, R>(compositeDisposable) {

    open fun onViewCreated() {}

    open fun onBackPressed() {}
    open fun onDestroyView() {
        onDestroy()
    }

    override fun onCreate() {
        onViewCreated()
    }

    /**
     * Returns an empty Bundle when no view is attached or the fragment has no arguments, so
     * callers never get null.
     */
    val arguments: Bundle get() = when {
        (view as Fragment?)?.arguments == null -> Bundle()
        else -> (view as Fragment).requireArguments()
    }

    fun doBackPress() {
        NavHostFragment.findNavController(view as Fragment).popBackStack()
    }

    /**
     * Null only when no view is attached; requireActivity throws if the fragment has no activity.
     */
    val activity: FragmentActivity?
        get() = (view as Fragment?)?.requireActivity()

    /**
     * Throws when no view is attached, because the cast is non-null.
     */
    val context: Context
        get() = (view as Fragment).requireContext()
}
