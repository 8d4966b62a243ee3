/*
 * Builds the profile-creation screen of the onboarding flow as a passive view for an injected
 * presenter. Clicks and text edits are handed to the presenter as Rx streams, and the presenter
 * calls back into the show and set methods to change error tints, the hint, the submit button and
 * the avatar. Name and surname fields are checked as the user types, with the presenter validating
 * the text and re-evaluating the hint and button after each change. The router object sends the
 * user to the privacy, terms or location screens, or leaves onboarding once location is on.
 */
package com.telvaro.tribu.ui.fragment.login.profile

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.navigation.fragment.findNavController

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.hwangjr.rxbus.RxBus
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges
import com.telvaro.general.R
import com.telvaro.tribu.core.model.event.DeepLinkLoginEvent
import com.telvaro.tribu.core.processing.image.GlideApp
import com.telvaro.tribu.core.processing.image.MaskTransformation
import com.telvaro.tribu.core.util.isLocationEnabled
import com.telvaro.tribu.core.util.WindowNavigationBehaviour
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.home.profile.settings.about.SettingsAboutFragmentPresenter
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.tintDrawable
import com.telvaro.tribu.ui.view.WindowBehavior

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.ArrayList

import kotlinx.android.synthetic.main.create_profile_layout.*

import lv.chi.photopicker.MediaPickerFragment

import org.koin.android.ext.android.inject

class CreateProfileFragment : BaseFragment(),
    CreateProfileFragmentView, MediaPickerFragment.Callback {

    /**
     * Resolved lazily from Koin on first access, so it is only available after the fragment is
     * attached to a context.
     */
    val mPresenter: ICreateProfileFragmentPresenter by inject()

    /**
     * The base class expects a generic presenter type, so the injected interface is cast
     * unchecked; a presenter that does not extend BaseFragmentPresenter fails here with a
     * ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> =
        mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>

    override fun onSetupWindowBehavior(): WindowBehavior {
            // Resize mode lets the keyboard shrink the layout, so the scroll view can still bring
            // the create-account button into view.
            return WindowBehavior.Builder()
                .windowNavigationBehavior(WindowNavigationBehaviour.colored(R.color.melon, null))
                .windowBackground(android.R.color.white)
                .adjustSoftInput(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                .build()
    }

    override fun createRouter(): Any {
        // Both about-screen routes pass a Type under "ABOUT_TYPE" to the same destination, which
        // reads it to choose privacy or terms content.
        return object : CreateProfileFragmentRouter {
            override fun showPrivacyPolicy() {
                val bundle = Bundle()
                bundle.putSerializable("ABOUT_TYPE", SettingsAboutFragmentPresenter.Type.Privacy)

                findNavController().navigate(
                    R.id.action_createProfileFragment_to_settingsAboutFragment,
                    bundle
                )
            }

            override fun showTerms() {
                val bundle = Bundle()
                bundle.putSerializable("ABOUT_TYPE", SettingsAboutFragmentPresenter.Type.Terms)

                findNavController().navigate(
                    R.id.action_createProfileFragment_to_settingsAboutFragment,
                    bundle
                )
            }

            override fun showLocationEnableScreen() {
                // If location services are off, the user is sent to the enable screen first.
                // Otherwise the whole onboarding graph is popped, inclusive, and a
                // DeepLinkLoginEvent is posted on RxBus for whichever subscriber continues the
                // login.
                if (!requireContext().isLocationEnabled()) {
                    findNavController().navigate(
                        R.id.action_createProfileFragment_to_locationEnableFragment
                    )
                } else {
                    findNavController().popBackStack(R.id.onboarding_graph, true)
                    RxBus.get().post(DeepLinkLoginEvent())
                }
            }
        }
    }

    override fun onAddPhotoClick(): Observable<Unit> = create_profile_fragment_photo.clicks()

    override fun onBackClicks(): Observable<Unit> = back_btn.clicks()

    override fun getName(): String = create_profile_fragment_name.text.toString()

    override fun getSurname(): String = create_profile_fragment_surname.text.toString()

    override fun onCreateProfileClick(): Observable<Unit> = create_profile_fragment_create_account.clicks()

    /**
     * Each emission is judged on its own length. For example, "A" has length 1 and takes the else
     * branch, which clears the field state and hides the hint. "Al" is sent to isInputValid and
     * then to the hint and button checks, which read both fields again.
     */
    override fun onNameTextChange(): Disposable = create_profile_fragment_name.textChanges().subscribe {
        if (it.isNotEmpty() && it.length > 1) {
            if (mPresenter.isInputValid(it)) {
                create_profile_fragment_name.showCorrect()
            } else {
                create_profile_fragment_name.showError()
            }

            mPresenter.checkErrorHint(getName(), getSurname())
            mPresenter.checkCreateProfileButton()
        } else {
            // Short or empty input is treated as neutral rather than wrong, so no error tint is
            // shown while typing begins.
            create_profile_fragment_name.clearState()
            showErrorHint(true)
            mPresenter.checkCreateProfileButton()
        }
    }

    override fun showNameError() = create_profile_fragment_name.background.tintDrawable(
        requireContext(),
        R.color.error_text_color
    )

    /**
     * Follows the same rules as the name listener, but styles the surname field; both paths still
     * run the presenter checks with both current values.
     */
    override fun onSurnameTextChange(): Disposable = create_profile_fragment_surname.textChanges().subscribe {
        if (it.isNotEmpty() && it.length > 1) {
            if (mPresenter.isInputValid(it)) {
                create_profile_fragment_surname.showCorrect()
            } else {
                create_profile_fragment_surname.showError()
            }

            mPresenter.checkErrorHint(getName(), getSurname())
            mPresenter.checkCreateProfileButton()
        } else {
            create_profile_fragment_surname.clearState()
            showErrorHint(true)
            mPresenter.checkCreateProfileButton()
        }
    }

    override fun showCreateProfile(visible: Boolean) {
        create_profile_fragment_create_account.visibility = if (visible) View.VISIBLE else View.GONE

        if (visible)
            // Posting defers the scroll until after the next layout pass, so the newly visible
            // button is counted in the scroll range.
            create_profile_fragment_scroll.post {
                create_profile_fragment_scroll.fullScroll(View.FOCUS_DOWN)
            }
    }

    override fun showSurnameError() = create_profile_fragment_surname.background.tintDrawable(
        requireContext(),
        R.color.error_text_color
    )

    override fun showPhotoPicker() {
        MediaPickerFragment.newInstance(
            hasCapture = false,
            hasAdd = true,
            theme = R.style.PhotoPicker
        ).show(childFragmentManager, CreateProfileFragment::class.java.simpleName)
    }

    override fun setProfilePhoto(uri: Uri?) {
        // A null Uri loads the placeholder drawable instead. Both caches are skipped, so each call
        // decodes from the source. The image is center-cropped before the avatar mask is applied.
        GlideApp.with(this)
            .load(
                if (uri != null) {
                    uri
                } else R.drawable.ic_user_image_placeholder
            )
            .apply(
                RequestOptions()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(
                        CenterCrop(),
                        MaskTransformation(
                            requireContext(),
                            R.drawable.user_avatar_mask
                        )
                    )
            )
            .into(create_profile_fragment_photo)
    }

    override fun showErrorHint(isHidden: Boolean) {
        (create_profile_fragment_error_hint as ExtendedTextView).visibility =
            if (isHidden) View.GONE else View.VISIBLE
    }

    override fun setPrivacyPolicyText(spannable: SpannableStringBuilder) {
        (create_profile_fragment_privacy_view_text as TextView).apply {
            movementMethod = LinkMovementMethod.getInstance()
            text = spannable
            highlightColor = Color.TRANSPARENT
        }
    }

    override fun onMediaPicked(mediaItems: ArrayList<Uri>) {
        // first() throws on an empty list, so the picker must deliver at least one Uri; only the
        // first is shown and passed to the presenter.
        setProfilePhoto(mediaItems.first())
        mPresenter.onPhotoPicked(mediaItems.first())
    }

    override fun getPrivacyChecked(): Boolean = true

    override fun layoutId(): Int = R.layout.create_profile_layout

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Packs the phone number, which may be null, under "PHONE_NUMBER" for navigation to this
         * screen.
         */
        fun createExtras(phoneNumber: String?): Bundle {
            return Bundle().apply {
                putString(
                    "PHONE_NUMBER",
                    phoneNumber
                )
            }
        }
    }
}
