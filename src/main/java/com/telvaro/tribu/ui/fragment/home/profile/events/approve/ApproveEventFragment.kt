/*
 * Shows the screen where a manager approves an attendance event by typing a name and an ID and
 * then signing on a pad. The fragment is a passive view: the presenter injected by Koin fills it
 * through the setters and listens to its click and text streams. The signature button appears only
 * while both fields pass the presenter's checks. A signature on the pad enables the approve
 * button, and clearing the pad disables it again. The presenter then reads the name, the ID and
 * the signature bitmap.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.approve

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.github.gcacace.signaturepad.views.SignaturePad
import com.jakewharton.rxbinding3.InitialValueObservable
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges
import com.telvaro.general.R
import com.telvaro.tribu.core.api.report.model.AttendanceReport
import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization
import com.telvaro.tribu.core.processing.image.ImageUrlProcessor
import com.telvaro.tribu.core.processing.rx.RxCombine
import com.telvaro.tribu.core.util.WindowNavigationBehaviour
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.view.toggle
import com.telvaro.tribu.ui.view.WindowBehavior

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction

import kotlinx.android.synthetic.main.approve_event_fragment_layout.*

import org.koin.android.ext.android.inject

class ApproveEventFragment : BaseFragment(), ApproveEventFragmentView {

    /**
     * Resolved lazily by Koin on first access; getPresenter hands the same instance to the base
     * class under a generic type through an unchecked cast.
     */
    val mPresenter: IApproveEventFragmentPresenter by inject()

    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> =
        mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>

    override fun layoutId() = R.layout.approve_event_fragment_layout

    /**
     * SOFT_INPUT_ADJUST_PAN pans the window when the keyboard opens instead of resizing it, so the
     * layout keeps its size while the fields are edited.
     */
    override fun onSetupWindowBehavior() =
        WindowBehavior.Builder()
            .windowNavigationBehavior(WindowNavigationBehaviour.colored(R.color.blue_blue, null))
            .windowBackground(R.color.blue_blue)
            .adjustSoftInput(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            .build()

    /**
     * These click streams are only exposed here; the presenter subscribes to them.
     */
    override fun closeClick(): Observable<Unit> = back_btn.clicks()

    override fun signatureClick(): Observable<Unit> = approve_event_fragment_signature_button.clicks()

    override fun approveClick(): Observable<Unit> = approve_event_fragment_approve_button.clicks()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The approve button's enabled state follows the pad: onSigned enables it and onClear
        // disables it, and that includes the clears run by hideSignatureView and
        // clearSignaturePad.
        approve_event_fragment_signature_pad.setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onStartSigning() {
            }

            override fun onSigned() {
                approve_event_fragment_approve_button.isEnabled = true
            }

            override fun onClear() {
                approve_event_fragment_approve_button.isEnabled = false
            }
        })
    }

    @SuppressLint("SetTextI18n")
    override fun setProfileName(firstName: String?, lastName: String?) {
        approve_event_fragment_text.text = getString(R.string.approve_event_manager_text, firstName)
        vo_title.text = "$firstName $lastName"
    }

    override fun setUpInfo(title: String?, iconUrl: String?, date: String, time: String) {
        vo_extra_title.visibility = View.VISIBLE
        vo_extra_title.text = title
        vo_icon.setUrl(iconUrl, false)
        add_event_text_date.text = date
        add_event_text_time.text = time
    }

    @SuppressLint("SetTextI18n")
    override fun setUpDurationPlural(quantity: Int, pluralRes: Int) {
        // The quantity is passed twice, once to choose the plural form and once as the format
        // argument, so 2 with an hours plural gives the other form with 2 filled in.
        add_event_text_duration.text = resources.getQuantityString(pluralRes, quantity, quantity)
    }

    override fun setUpMinutesDurationPlural(quantity: Int, pluralRes: Int) {
        // Here the plural text takes no format argument; the number is put in front, so 45 gives
        // "45 " followed by the chosen form.
        add_event_text_duration.text = "$quantity ${resources.getQuantityString(pluralRes, quantity)}"
    }

    override fun setOrganization(organization: SimpleOrganization?) {
        // A null organization passes a null image and a null name through unchanged.
        vo_org_icon.setUrl(ImageUrlProcessor.addTypeToUrl(organization?.image, 0), false)
        vo_org.text = organization?.name
    }

    /**
     * An InitialValueObservable emits the current text as soon as it is subscribed, so
     * combineLatest below fires at once without waiting for typing.
     */
    fun onManagerNameChanges(): InitialValueObservable<CharSequence> = approve_event_fragment_name.textChanges()

    fun onManagerPasswordChanges(): InitialValueObservable<CharSequence> = approve_event_fragment_id.textChanges()

    /**
     * The caller owns the returned Disposable. Each change in either field re-runs both presenter
     * checks on the live text and updates the field marks. For example, with a valid name and an
     * empty ID, c2 is empty and the button is GONE.
     */
    override fun showSignatureButton(): Disposable =
        Observable.combineLatest<CharSequence, CharSequence, RxCombine.Combine2<CharSequence, CharSequence>>(
            onManagerNameChanges(),
            onManagerPasswordChanges(),
            BiFunction { c1, c2 -> RxCombine.Combine2(c1, c2) }
        )
            .subscribe { combine ->
                showIdCorrect(mPresenter.checkId(this.getIsraelId()))
                showNameCorrect(mPresenter.checkName(this.getName()))
                // The signature button is shown only when both fields are filled and valid
                approve_event_fragment_signature_button.visibility =
                    if (combine.c1.isNotEmpty()
                            && combine.c2.isNotEmpty()
                            && mPresenter.checkId(this.getIsraelId())
                            && mPresenter.checkName(this.getName())
                    ) View.VISIBLE else View.GONE
            }

    /**
     * An invalid name only clears the field's state; no error mark is shown.
     */
    private fun showNameCorrect(correct: Boolean) {
        if (correct) {
            approve_event_fragment_name.showCorrect(true)
        } else {
            approve_event_fragment_name.clearState()
        }
    }

    override fun getName(): String {
        return approve_event_fragment_name.text.toString()

    }

    override fun getIsraelId(): String {
        return approve_event_fragment_id.text.toString()

    }

    fun showIdCorrect(correct: Boolean) {
        if (correct) {
            approve_event_fragment_id.showCorrect(true)
        } else {
            approve_event_fragment_id.clearState()
        }
    }

    override fun showSignatureView() {
        approve_event_fragment_pad_background.toggle(true)
    }

    /**
     * A tap on the dimmed background or on the close button emits on the same merged stream.
     */
    override fun closeSignatureView(): Observable<Unit> {
        return approve_event_fragment_pad_background.clicks()
            .mergeWith(approve_event_fragment_close.clicks())

    }

    override fun clearSignatureView(): Observable<Unit> {
        return approve_event_fragment_clear.clicks()
    }

    /**
     * Clearing before hiding fires onClear, so the approve button is disabled before the overlay
     * goes away.
     */
    override fun hideSignatureView() {
        approve_event_fragment_signature_pad.clear()
        approve_event_fragment_pad_background.toggle(false)
    }

    override fun clearSignaturePad() {
        approve_event_fragment_signature_pad.clear()
    }

    /**
     * Returns the pad's current drawing as a bitmap, typed as nullable.
     */
    override fun getSignature(): Bitmap? = approve_event_fragment_signature_pad.signatureBitmap

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The key used for the AttendanceReport argument; createExtras writes under the same
         * literal "REPORT".
         */
        const val REPORT = "REPORT"

        fun createExtras(attendanceReport: AttendanceReport) = Bundle().apply {
            putParcelable("REPORT", attendanceReport)
        }
    }
}
