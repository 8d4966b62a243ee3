/*
 * Shows a radio group of languages where each button's tag holds a language code, and reports the
 * user's pick to the injected presenter. The presenter calls checkCurrentLanguage with the current
 * code; that method checks and bolds the matching button and only then attaches this fragment as
 * the checked-change listener. From then on, each change is resolved to a tag and passed to
 * onLanguageSelected. Back-button clicks are exposed as an Observable that the presenter
 * subscribes to.
 */
package com.telvaro.tribu.ui.fragment.language

import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.view.children
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.util.TypefaceUtils
import com.telvaro.tribu.core.util.WindowNavigationBehaviour
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.view.WindowBehavior
import io.reactivex.Observable
import kotlin.Unit
import kotlinx.android.synthetic.main.language_fragment_layout.*
import org.koin.android.ext.android.inject

class LanguageFragment : BaseFragment(), LanguageFragmentView,
    RadioGroup.OnCheckedChangeListener {

    override fun layoutId() = R.layout.language_fragment_layout

    override fun onSetupWindowBehavior(): WindowBehavior? {
        return WindowBehavior.Builder()
            .windowNavigationBehavior(
                WindowNavigationBehaviour.colored(
                    R.color.light_grey,
                    null
                )
            )
            .windowBackground(android.R.color.white)
            .build()
    }

    /**
     * Resolved lazily from Koin on first access, then kept for the life of this fragment.
     */
    val mPresenter: ILanguageFragmentPresenter by inject()

    @Suppress("UNCHECKED_CAST")
    override fun getPresenter() = mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>

    override fun onBackClick(): Observable<Unit> = language_back_btn.clicks()

    override fun checkCurrentLanguage(displayName: String) {
        val langSelectionList = language_fragment_radiogroup
        // Clearing and checking happen before the listener is attached, so restoring the current
        // language does not reach the presenter as a new selection.
        langSelectionList.clearCheck()
        language_fragment_radiogroup.children.forEach {
            // Every child is assumed to be a RadioButton, and its tag is compared with the
            // language code the presenter passes in.
            if ((it as RadioButton).tag == displayName) {
                // Bold marks the current language; the other buttons keep their typeface.
                it.typeface = TypefaceUtils.getTypeface(requireContext(), resources.getInteger(R.integer.typeface_bold))
                it.isChecked = true
            }
        }
        language_fragment_radiogroup.setOnCheckedChangeListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // The checked id is mapped back to its button, whose tag is the language code sent to the
        // presenter.
        val selectedLanguage = (language_fragment_radiogroup.findViewById<RadioButton>(checkedId)).tag as String
        mPresenter.onLanguageSelected(selectedLanguage)
    }
}
