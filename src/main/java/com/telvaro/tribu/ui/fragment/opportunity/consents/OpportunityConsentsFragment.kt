/*
 * Shows an opportunity's consents as checkboxes and lets the user go on only once every box is
 * ticked. Each addConsent call, made through the view interface, adds one checkbox to
 * opportunity_consent_list. Toggling any box restyles the continue button through checkConsents. A
 * continue click scans the list again, tints unticked boxes, reports the result to the presenter
 * and, if all are ticked, asks it to continue. The router then navigates to the joined screen.
 */
package com.telvaro.tribu.ui.fragment.opportunity.consents

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.model.UserStatus
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel
import com.telvaro.tribu.core.model.room.opportunity.OpportunityConsent
import com.telvaro.tribu.core.util.convertDpToPixel
import com.telvaro.tribu.core.util.isRTL
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.opportunity.joined.OpportunityJoinedFragment
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.opportunity_consents_fragemt_layout.*
import org.koin.android.ext.android.inject

class OpportunityConsentsFragment : BaseFragment(), OpportunityConsentsFragmentView {

    val mPresenter: IOpportunityConsentsFragmentPresenter by inject()

    /**
     * Casts the injected presenter to the base type BaseFragment works with; this holds only while
     * the bound implementation extends BaseFragmentPresenter.
     */
    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> {
        return mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>
    }

    override fun layoutId(): Int {
        return R.layout.opportunity_consents_fragemt_layout
    }

    /**
     * The returned anonymous router carries the opportunity and status into the joined screen's
     * arguments via its own createExtras.
     */
    override fun createRouter(): Any {
        return object : OpportunityConsentsFragmentRouter {
            override fun showUserJoined(opportunity: BaseOpportunityModel, status: UserStatus?){
                findNavController().navigate(R.id.action_opportunityConsentsFragment_to_opportunityJoined, OpportunityJoinedFragment.createExtras(opportunity, status) )
            }
        }
    }

    override fun backClick(): Observable<Unit> {
        return back_btn.clicks()
    }

    /**
     * The caller owns the returned subscription and must dispose it to stop listening for continue
     * clicks.
     */
    override fun continueClick(): Disposable {
        return opportunity_consent_continue
            .clicks()
            .subscribe {
                val checkList: LinearLayoutCompat = opportunity_consent_list
                var checked = true
                // The range includes childCount itself; getChildAt returns null there, which fails
                // the type check and is skipped along with any non-checkbox child.
                for (i in 0..checkList.childCount) {
                    if (checkList.getChildAt(i) is AppCompatCheckBox) {
                        val checkbox = checkList.getChildAt(i) as AppCompatCheckBox
                        if (!checkbox.isChecked) {
                            // Unticked boxes turn melon; the checked-change listener from
                            // addConsent restores the normal tint once the user ticks them.
                            checkbox.buttonTintList = ContextCompat.getColorStateList(
                                requireContext(),
                                R.color.melon
                            )
                            checked = false
                        }
                    }
                }
                // The presenter hears the result on every click; with no checkboxes, checked stays
                // true and continuing proceeds.
                mPresenter.onConsentClick(checked)
                if (checked) mPresenter.onContinueClick()
            }
    }

    override fun addConsent(it: OpportunityConsent) {
        val colorStateList = ContextCompat.getColorStateList(requireContext(),R.color.consnent_checkbox_selector)
        val checkbox = AppCompatCheckBox(requireContext())
        // Resets any melon error tint and recomputes the button look on every toggle, so the
        // button always reflects the current list.
        checkbox.setOnCheckedChangeListener { compoundButton, _ ->
            compoundButton.buttonTintList = colorStateList
            checkConsents()
        }

        checkbox.buttonTintList = colorStateList
        checkbox.text = it.description
        // The listener is already attached, so an approved consent (false to true) fires it and
        // updates the button at once; an unapproved one fires nothing.
        checkbox.isChecked = it.approved
        checkbox.setTextColor(ContextCompat.getColor(requireContext(),R.color.dark_blue))
        // Puts 16dp on the leading side, left in LTR and right in RTL, and 6dp on top.
        checkbox.setPadding(
            if (checkbox.context.isRTL().not()) convertDpToPixel(16f) else 0,
            convertDpToPixel(6f),
            if (checkbox.context.isRTL()) convertDpToPixel(16f) else 0,
            0
        )
        checkbox.gravity = Gravity.TOP
        val checkList: LinearLayoutCompat = opportunity_consent_list
        checkList.addView(checkbox)
    }

    /**
     * Only restyles the continue button, blue with white text when all are ticked and
     * disabled-looking otherwise; it does not block clicks, which continueClick checks again
     * itself.
     */
    private fun checkConsents() {
        var allChecked = true
        val checkList: LinearLayoutCompat = opportunity_consent_list
            for (i in 0..checkList.childCount) {
                if (checkList.getChildAt(i) is AppCompatCheckBox) {
                    val checkbox = checkList.getChildAt(i) as AppCompatCheckBox
                    if (!checkbox.isChecked) {
                        allChecked = false
                        // Stops at the first unticked box, since one is enough to show the
                        // disabled style.
                        break
                    }
                }
            }
        val continueButton = opportunity_consent_continue
            if (allChecked) {
                continueButton.background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.blue_button_bg)
                continueButton.setTextColor(Color.WHITE)
            } else {
                continueButton.background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.dissabled_button_bg)
                continueButton.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.disabled_button_text_color
                    )
                )
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Builds the arguments for this screen under the keys OPPORTUNITY and CONSENTS; the list
         * is copied into an ArrayList because putParcelableArrayList requires that type.
         */
        fun createExtras(
            baseOpportunityModel: BaseOpportunityModel,
            consents: List<OpportunityConsent>
        ): Bundle {
            val retVal = Bundle()
            retVal.putParcelable("OPPORTUNITY", baseOpportunityModel)
            retVal.putParcelableArrayList("CONSENTS", ArrayList(consents))
            return retVal
        }
    }
}
