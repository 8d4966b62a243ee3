/*
 * A success screen whose close button emits a click stream that the presenter subscribes to in
 * order to go back. The fragment also paints the window background and navigation bar white.
 */
package com.telvaro.tribu.ui.fragment.needs.success

import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.R.id
import com.telvaro.tribu.core.util.WindowNavigationBehaviour
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.WindowBehavior
import io.reactivex.Observable
import org.koin.android.ext.android.inject

class SuggestNeedSuccessFragment : BaseFragment(), SuggestNeedSuccessFragmentView {

  /**
   * Koin's inject() resolves the presenter lazily, on first access.
   */
  private val mPresenter: ISuggestNeedSuccessFragmentPresenter by inject()

  /**
   * The superclass wants the generic base presenter type. Only the class is checked at runtime,
   * not its type arguments.
   */
  @Suppress("UNCHECKED_CAST")
  override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> =
          mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>

  override fun onSetupWindowBehavior(): WindowBehavior {
    return WindowBehavior.Builder()
            .windowNavigationBehavior(
                    WindowNavigationBehaviour.colored(android.R.color.white, null)
            )
            .windowBackground(android.R.color.white)
            .build()
  }

  fun onCloseClick(): Observable<Unit> {
    // requireView() throws if no view exists yet or it was destroyed, so this must be called only
    // while the view is alive, as from onViewCreated.
    val button = requireView().findViewById<ExtendedButton>(R.id.suggest_need_close_btn)
    return button.clicks()
  }

  override fun layoutId(): Int {
    return R.layout.fragment_suggest_need_succsess
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
