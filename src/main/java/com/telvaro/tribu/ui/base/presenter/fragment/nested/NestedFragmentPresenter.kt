/*
 * Adds no behaviour to BaseFragmentPresenter; it gives nested fragment presenters their own type,
 * with the same generics and subscription container.
 */
package com.telvaro.tribu.ui.base.presenter.fragment.nested

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView

import io.reactivex.disposables.CompositeDisposable

abstract class NestedFragmentPresenter<V : BaseFragmentView, R>(compositeDisposable: CompositeDisposable) : BaseFragmentPresenter<V, R>(compositeDisposable)
