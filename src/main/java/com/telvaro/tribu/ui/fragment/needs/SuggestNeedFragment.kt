/*
 * Renders the suggest-a-need form and hands its widgets to the presenter as streams and setters.
 * Close and submit taps come out as click observables. Each text change clears the error tint on
 * the description field, and showNeedTextError sets that tint again. On success, the router moves
 * to the success screen through the navigation controller. The companion builds the argument
 * bundle that carries the organization, and the presenter reads it back under the same key.
 */
package com.telvaro.tribu.ui.fragment.needs

import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.navigation.fragment.findNavController
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges
import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.ExtendedEditText
import com.telvaro.tribu.ui.view.clearTint
import com.telvaro.tribu.ui.view.tintDrawable
import io.reactivex.disposables.Disposable
import org.koin.android.ext.android.inject

class SuggestNeedFragment : BaseFragment(), SuggestNeedFragmentView {

    /**
     * Gives the injected presenter to the base class under its generic signature so the base
     * fragment can drive it.
     */
    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> =
        mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>

    override fun layoutId() = R.layout.fragment_suggest_need

    val mPresenter: ISuggestNeedFragmentPresenter by inject()

    override fun createRouter() = object : SuggestNeedFragmentRouter {
        override fun showSuggestNeedSuccess() {
            findNavController().navigate(R.id.action_suggestNeedFragment_to_suggestNeedSuccessFragment)
        }
    }

    /**
     * Emits once per tap on the close icon; the presenter subscribes and handles the back
     * navigation.
     */
    override fun onCloseClick() = requireView().findViewById<AppCompatImageView>(R.id.suggest_need_close).clicks()

    /**
     * Returns the subscription so the presenter can keep it with its other subscriptions; each
     * keystroke removes the error tint.
     */
    override fun onTextChanged(): Disposable {
        return requireView().findViewById<ExtendedEditText>(R.id.suggest_need_description).textChanges().subscribe {
            requireView().findViewById<ExtendedEditText>(R.id.suggest_need_description).background.clearTint()
        }
    }

    override fun onSubmitClick() = requireView().findViewById<ExtendedButton>(R.id.suggest_need_create_btn).clicks()

    override fun showNeedTextError() {
        requireView().findViewById<ExtendedEditText>(R.id.suggest_need_description).background.tintDrawable(
            requireContext(),
            R.color.error_text_color
        )
    }

    override fun getNeedText() = requireView().findViewById<ExtendedEditText>(R.id.suggest_need_description).text.toString()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Builds the fragment arguments; the "organization" key must match the one the presenter
         * reads in onViewCreated.
         */
        fun newInstance(organization: Organization): Bundle {
            return Bundle().apply {
                putParcelable("organization", organization)
            }
        }
    }

}
