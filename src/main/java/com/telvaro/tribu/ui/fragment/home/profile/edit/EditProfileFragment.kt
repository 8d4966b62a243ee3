/*
 * Hosts the profile edit screen: name, surname, email, gender, address and birth date fields plus
 * an avatar photo, driven by an injected presenter. Taps and field edits go to the presenter as Rx
 * streams. The presenter calls back here to fill fields, flag errors, swap the save button image,
 * open the photo picker or show the delete account dialog. Every method looks up its views by id
 * through requireView, so it may only run between onViewCreated and onDestroyView. Each
 * field-change subscription clears that field's error state and, except for address, asks the
 * presenter to re-check validity.
 */
package com.telvaro.tribu.ui.fragment.home.profile.edit

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.libraries.places.api.Places
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.focusChanges
import com.jakewharton.rxbinding3.widget.textChanges
import com.telvaro.general.R
import com.telvaro.tribu.core.processing.image.GlideApp
import com.telvaro.tribu.core.processing.image.MaskTransformation
import com.telvaro.tribu.core.util.WindowNavigationBehaviour
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.organization.join.adapter.PlacesAutoCompleteAdapter
import com.telvaro.tribu.ui.view.ExtendedAutoCompleteTextView
import com.telvaro.tribu.ui.view.ExtendedEditText
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.WindowBehavior
import com.telvaro.tribu.ui.view.animateHint
import com.telvaro.tribu.ui.view.applyCustomParams
import com.telvaro.tribu.ui.view.autoShowClear
import com.telvaro.tribu.ui.view.setMotionListener
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import lv.chi.photopicker.MediaPickerFragment
import org.koin.android.ext.android.inject

/**
 * Implements the view contract the presenter talks to, and the media picker callback so a chosen
 * photo comes back through onMediaPicked.
 */
class EditProfileFragment : BaseFragment(), EditProfileFragmentView, MediaPickerFragment.Callback {
    /**
     * obtiene referencia al presentador
     */
    val mPresenter: IEditProfileFragmentPresenter by inject()

    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> {
        // The cast is unchecked: generics are erased at runtime, so it only fails if the injected
        // object is not a BaseFragmentPresenter at all.
        return mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>
    }

    override fun onSetupWindowBehavior(): WindowBehavior {
        val windowNavigationBehaviour = WindowNavigationBehaviour.colored(R.color.light_grey, null)
        // With SOFT_INPUT_ADJUST_RESIZE the window shrinks when the keyboard opens, so the scroll
        // view can still reach fields that would otherwise sit under the keyboard.
        return WindowBehavior.Builder()
                .windowNavigationBehavior(windowNavigationBehaviour)
                .windowBackground(android.R.color.white)
                .adjustSoftInput(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                .build()
    }

    override fun layoutId(): Int {
        return R.layout.edit_profile_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, so the Places SDK is set up before onViewCreated attaches the address
        // autocomplete adapter.
        Places.initialize(requireContext(),getString(R.string.google_maps_key))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The trailing asterisk marks the field as required. The same text is set on both the
        // in-field hint and the separate hint label that animateHint moves.
        requireView().findViewById<ExtendedEditText>(R.id.edit_profile_fragment_name).hint = "${resources.getString(R.string.edit_profile_name_placeholder)} *"
        requireView().findViewById<ExtendedEditText>(R.id.edit_profile_fragment_surname).hint = "${resources.getString(R.string.edit_profile_surname_placeholder)} *"
        requireView().findViewById<ExtendedTextView>(R.id.edit_profile_fragment_name_hint).text = "${resources.getString(R.string.edit_profile_name_placeholder)} *"
        requireView().findViewById<ExtendedTextView>(R.id.edit_profile_fragment_surname_hint).text = "${resources.getString(R.string.edit_profile_surname_placeholder)} *"
        val scrollView: NestedScrollView = requireView().findViewById(R.id.edit_profile_fragment_scroll)
        scrollView.setMotionListener(view, requireActivity())
        // The address dropdown gets the same rounded green-bordered background and zero vertical
        // offset as the gender dropdown set up in setGendersAdapter.
        requireView().findViewById<ExtendedAutoCompleteTextView>(R.id.edit_profile_fragment_address).setDropDownBackgroundResource(R.drawable.dialog_white_rounded_bg_green_border)
        requireView().findViewById<ExtendedAutoCompleteTextView>(R.id.edit_profile_fragment_address).setAdapter(PlacesAutoCompleteAdapter(requireContext()))
        requireView().findViewById<ExtendedAutoCompleteTextView>(R.id.edit_profile_fragment_address).setDropDownVerticalOffset(0)
    }

    override fun backClick(): Observable<Unit> {
        return requireView().findViewById<AppCompatImageView>(R.id.back_btn).clicks()
    }

    override fun saveClick(): Observable<Unit> {
        return requireView().findViewById<AppCompatImageButton>(R.id.edit_profile_fragment_complete_button).clicks()
    }

    override fun deleteAccountClick(): Observable<Unit> {
        return requireView().findViewById<ExtendedTextView>(R.id.edit_profile_fragment_delete_account).clicks()
    }

    override fun photoClick(): Observable<Unit> {
        // Taps on the add-photo icon and on the photo itself are merged, so the presenter sees one
        // stream for both.
        return requireView().findViewById<AppCompatImageView>(R.id.edit_profile_fragment_add_photo).clicks()
                .mergeWith(requireView().findViewById<AppCompatImageView>(R.id.edit_profile_fragment_photo).clicks())
    }

    override fun nameChanges(): Disposable {
        // combineLatest emits only after both sources have emitted. RxBinding's textChanges and
        // focusChanges each emit their current value on subscribe, so this block runs once right
        // away. For example, typing "A" while focused gives ("A", true), which raises the hint.
        // Clearing the text and leaving the field gives ("", false), which lowers it.
        return Observables.combineLatest(requireView().findViewById<ExtendedEditText>(R.id.edit_profile_fragment_name).textChanges(),
                requireView().findViewById<ExtendedEditText>(R.id.edit_profile_fragment_name).focusChanges()) { text, hasFocus -> text to hasFocus }.subscribe {
            val name = it.first
            // Every emission resets the error state, and below the hint colour goes back to dark
            // grey. An error set by showNameError therefore lasts only until the next keystroke or
            // focus change.
            requireView().findViewById<ExtendedEditText>(R.id.edit_profile_fragment_name).clearState()
            val focus = it.second
            requireView().findViewById<ExtendedEditText>(R.id.edit_profile_fragment_name).autoShowClear(name, focus)
            requireView().findViewById<ExtendedTextView>(R.id.edit_profile_fragment_name_hint).animateHint(focus || name.isNotEmpty())
            requireView().findViewById<ExtendedTextView>(R.id.edit_profile_fragment_name_hint).setTextColor(ContextCompat.getColor(requireContext(), R.color.dark_grey))
            checkValidFields()
        }
    }

    override fun surnameChanges(): Disposable {
        // Same pattern as nameChanges. Here the hint is animated before the clear button is
        // updated; the two steps do not depend on each other.
        return Observables.combineLatest(requireView().findViewById<ExtendedEditText>(R.id.edit_profile_fragment_surname).textChanges(),
                requireView().findViewById<ExtendedEditText>(R.id.edit_profile_fragment_surname).focusChanges()) { text, hasFocus -> text to hasFocus }.subscribe {
            val name = it.first
            requireView().findViewById<ExtendedEditText>(R.id.edit_profile_fragment_surname).clearState()
            val focus = it.second
            requireView().findViewById<ExtendedTextView>(R.id.edit_profile_fragment_surname_hint).animateHint(focus || name.isNotEmpty())
            requireView().findViewById<ExtendedEditText>(R.id.edit_profile_fragment_surname).autoShowClear(name, focus)
            requireView().findViewById<ExtendedTextView>(R.id.edit_profile_fragment_surname_hint).setTextColor(ContextCompat.getColor(requireContext(), R.color.dark_grey))
            checkValidFields()
        }
    }

    override fun emailChanges(): Disposable {
        // Same pattern as nameChanges, applied to the email field and its hint label.
        return Observables.combineLatest(requireView().findViewById<ExtendedEditText>(R.id.edit_profile_fragment_email).textChanges(),
                requireView().findViewById<ExtendedEditText>(R.id.edit_profile_fragment_email).focusChanges()) { text, hasFocus -> text to hasFocus }.subscribe {
            val name = it.first
            requireView().findViewById<ExtendedEditText>(R.id.edit_profile_fragment_email).clearState()
            val focus = it.second
            requireView().findViewById<ExtendedEditText>(R.id.edit_profile_fragment_email).autoShowClear(name, focus)
            requireView().findViewById<ExtendedTextView>(R.id.edit_profile_fragment_email_hint).animateHint(focus || name.isNotEmpty())
            requireView().findViewById<ExtendedTextView>(R.id.edit_profile_fragment_email_hint).setTextColor(ContextCompat.getColor(requireContext(), R.color.dark_grey))
            checkValidFields()
        }
    }

    override fun genderChanges(): Disposable {
        // Same text-and-focus pattern as the other fields. Choosing an item from the gender
        // dropdown sets the text, so it also passes through here.
        return Observables.combineLatest(requireView().findViewById<ExtendedAutoCompleteTextView>(R.id.edit_profile_fragment_gender).textChanges(),
                requireView().findViewById<ExtendedAutoCompleteTextView>(R.id.edit_profile_fragment_gender).focusChanges()) { text, hasFocus -> text to hasFocus }.subscribe {
            val gender = it.first
            val focus = it.second
            requireView().findViewById<ExtendedAutoCompleteTextView>(R.id.edit_profile_fragment_gender).clearState()
            requireView().findViewById<ExtendedTextView>(R.id.edit_profile_fragment_gender_hint).animateHint(focus || gender.isNotEmpty())
            requireView().findViewById<ExtendedAutoCompleteTextView>(R.id.edit_profile_fragment_gender).autoShowClear(gender, focus)
            requireView().findViewById<ExtendedTextView>(R.id.edit_profile_fragment_gender_hint).setTextColor(ContextCompat.getColor(requireContext(), R.color.dark_grey))
            // The validity check runs before clearGenderSelection. On an emission with empty text,
            // the presenter therefore still holds the previous selection while checkValidFields
            // runs.
            checkValidFields()
            // An empty gender text drops the presenter's stored selection, so a cleared field does
            // not keep an earlier choice.
            if(gender.isEmpty()){
                mPresenter.clearGenderSelection()
            }
        }
    }

    override fun addressChanges(): Disposable {
        // Unlike the other field streams, address edits only update the hint, clear button and
        // error state; they never trigger a validity check.
        return Observables.combineLatest(requireView().findViewById<ExtendedAutoCompleteTextView>(R.id.edit_profile_fragment_address).textChanges(),
                requireView().findViewById<ExtendedAutoCompleteTextView>(R.id.edit_profile_fragment_address).focusChanges()) { text, hasFocus -> text to hasFocus }.subscribe {
            val address = it.first
            val focus = it.second
            requireView().findViewById<ExtendedAutoCompleteTextView>(R.id.edit_profile_fragment_address).clearState()
            requireView().findViewById<ExtendedTextView>(R.id.edit_profile_fragment_address_hint).animateHint(focus || address.isNotEmpty())
            requireView().findViewById<ExtendedAutoCompleteTextView>(R.id.edit_profile_fragment_address).autoShowClear(address, focus)
            requireView().findViewById<ExtendedTextView>(R.id.edit_profile_fragment_address_hint).setTextColor(ContextCompat.getColor(requireContext(), R.color.dark_grey))
        }
    }

    /**
     * Validation rules live in the presenter; the field streams call this on each emission.
     */
    private fun checkValidFields() {
        mPresenter.checkValidFields()
    }

    override fun setSaveButtonState(valid: Boolean) {
        // Only the drawable changes. The button stays clickable, so saveClick still emits while
        // the disabled image is shown.
        requireView().findViewById<AppCompatImageButton>(R.id.edit_profile_fragment_complete_button).setImageResource(if (valid) R.drawable.edit_post_action_button else R.drawable.edit_post_action_button_disabled)
    }

    override fun showNameError() {
        // The error is undone by the next emission of nameChanges, which calls clearState and
        // resets the hint colour.
        requireView().findViewById<ExtendedEditText>(R.id.edit_profile_fragment_name).showError(false)
        requireView().findViewById<ExtendedTextView>(R.id.edit_profile_fragment_name_hint).setTextColor(ContextCompat.getColor(requireContext(), R.color.error_text_color))
    }

    override fun showSurnameError() {
        requireView().findViewById<ExtendedEditText>(R.id.edit_profile_fragment_surname).showError(false)
        requireView().findViewById<ExtendedTextView>(R.id.edit_profile_fragment_surname_hint).setTextColor(ContextCompat.getColor(requireContext(), R.color.error_text_color))
    }

    override fun showEmailError() {
        requireView().findViewById<ExtendedEditText>(R.id.edit_profile_fragment_email).showError(false)
        requireView().findViewById<ExtendedTextView>(R.id.edit_profile_fragment_email_hint).setTextColor(ContextCompat.getColor(requireContext(), R.color.error_text_color))
    }

    override fun showAddressError() {
        requireView().findViewById<ExtendedAutoCompleteTextView>(R.id.edit_profile_fragment_address).showError(false)
        requireView().findViewById<ExtendedTextView>(R.id.edit_profile_fragment_address_hint).setTextColor(ContextCompat.getColor(requireContext(), R.color.error_text_color))
    }

    override fun showBirthError() {
        // The date field has no change stream, so this error state is cleared only by
        // setBirthdayDate.
        requireView().findViewById<ExtendedTextView>(R.id.edit_profile_fragment_date).showError(false)
        requireView().findViewById<ExtendedTextView>(R.id.edit_profile_fragment_date_hint).setTextColor(ContextCompat.getColor(requireContext(), R.color.error_text_color))
    }

    override fun dateOfBirthClicks(): Observable<Unit> {
        // The birth date is a plain text view, not an input field; the presenter receives taps on
        // it from here.
        return requireView().findViewById<ExtendedTextView>(R.id.edit_profile_fragment_date).clicks()
    }

    override fun getName(): String {
        // Reads the live field text at call time, returning an empty string when the field is
        // empty.
        return requireView().findViewById<ExtendedEditText>(R.id.edit_profile_fragment_name).text.toString()
    }

    override fun getSurname(): String {
        return requireView().findViewById<ExtendedEditText>(R.id.edit_profile_fragment_surname).text.toString()
    }

    override fun getAddress(): String {
        return requireView().findViewById<ExtendedAutoCompleteTextView>(R.id.edit_profile_fragment_address).text.toString()
    }

    override fun getEmail(): String {
        return requireView().findViewById<ExtendedEditText>(R.id.edit_profile_fragment_email).text.toString()
    }

    override fun loadProfileImage(profileImage: String?) {
        // A null image URL falls back to the placeholder drawable. CenterCrop is applied before
        // the mask, so the avatar mask cuts the image after it has been cropped to the view.
        GlideApp.with(this)
                .load(profileImage ?: R.drawable.ic_user_image_placeholder)
                .apply(RequestOptions().transform(CenterCrop(), MaskTransformation(requireContext(), R.drawable.user_avatar_mask)))
                .into(requireView().findViewById<AppCompatImageView>(R.id.edit_profile_fragment_photo))
    }

    /**
     * Shows a picked local image with the same crop and mask as the URL overload. onMediaPicked
     * calls it before handing the Uri to the presenter, so the photo appears at once.
     */
    private fun loadProfileImage(profileImage: Uri) {
        GlideApp.with(this)
                .load(profileImage)
                .apply(RequestOptions().transform(CenterCrop(), MaskTransformation(requireContext(), R.drawable.user_avatar_mask)))
                .into(requireView().findViewById<AppCompatImageView>(R.id.edit_profile_fragment_photo))
    }

    override fun setUserName(name: String?) {
        // If nameChanges is subscribed, setText emits through textChanges, so the hint and
        // validity check update as though the user had typed.
        requireView().findViewById<ExtendedEditText>(R.id.edit_profile_fragment_name).setText(name)
    }

    override fun setUserEmail(email: String?) {
        requireView().findViewById<ExtendedEditText>(R.id.edit_profile_fragment_email).setText(email)
    }

    override fun setUserAddress(address: String?) {
        requireView().findViewById<ExtendedAutoCompleteTextView>(R.id.edit_profile_fragment_address).setText(address)
    }

    /**
     * The boolean parameter is not read here. The hint label is animated using the date string,
     * the date text is set, and then clearState removes any error shown by showBirthError.
     */
    override fun setBirthdayDate(date: String?, b: Boolean) {
        requireView().findViewById<ExtendedTextView>(R.id.edit_profile_fragment_date_hint).animateHint(date)
        requireView().findViewById<ExtendedTextView>(R.id.edit_profile_fragment_date).text = date
        requireView().findViewById<ExtendedTextView>(R.id.edit_profile_fragment_date).clearState()
    }

    override fun setUserSurname(surname: String?) {
        requireView().findViewById<ExtendedEditText>(R.id.edit_profile_fragment_surname).setText(surname)
    }

    override fun showPhotoPicker() {
        // The picker is limited to a single image, and the fragment's class name is used as the
        // transaction tag on the child fragment manager.
        MediaPickerFragment.newInstance(isMultiSelect = false, isImagesOnly = true, theme = R.style.PhotoPicker).show(childFragmentManager, EditProfileFragment::class.java.simpleName)
    }

    override fun onMediaPicked(mediaItems: ArrayList<Uri>) {
        // first() throws NoSuchElementException on an empty list, so this relies on the picker
        // returning at least one item.
        loadProfileImage(mediaItems.first())
        mPresenter.onPhotoPicked(mediaItems.first())
    }

    override fun showDeleteAccountDialog(admin: Boolean) {
        // A new dialog is built on each call; the confirm layout is inflated without a parent and
        // then set as the dialog's content.
        val view: View = LayoutInflater.from(requireContext()).inflate(R.layout.delete_account_confirm_dialog, null, false)
        val dialog = AppCompatDialog(requireContext(), R.style.DefaultAlertDialogStyle)
        dialog.setContentView(view)
        dialog.create()
        applyCustomParams(dialog)
        // For admins the title and subtitle change to the admin texts; otherwise the layout's own
        // texts stay.
        if (admin) {
            view.findViewById<ExtendedTextView>(R.id.delete_account_confirm_dialog_title).setText(R.string.admin_account_delete_modal_title)
            view.findViewById<ExtendedTextView>(R.id.delete_account_confirm_dialog_subtitle).setText(R.string.admin_account_delete_modal_message)
        }
        // Cancel closes the dialog. Confirm only asks the presenter to delete the account and does
        // not close the dialog itself.
        view.findViewById<View>(R.id.delete_account_confirm_dialog_cancel_btn).setOnClickListener { dialog.cancel() }
        view.findViewById<View>(R.id.delete_account_confirm_dialog_confirm_btn).setOnClickListener { mPresenter.deleteAccount() }
        dialog.show()
    }

    override fun setGender(gender: String) {
        requireView().findViewById<ExtendedAutoCompleteTextView>(R.id.edit_profile_fragment_gender).setText(gender)
    }

    override fun getGenderText(): String {
        return requireView().findViewById<ExtendedAutoCompleteTextView>(R.id.edit_profile_fragment_gender).text.toString()
    }

    override fun showGenderError() {
        requireView().findViewById<ExtendedAutoCompleteTextView>(R.id.edit_profile_fragment_gender).showError(true)
        requireView().findViewById<ExtendedTextView>(R.id.edit_profile_fragment_gender_hint).setTextColor(ContextCompat.getColor(requireContext(), R.color.error_text_color))
    }

    override fun setGendersAdapter(data: Array<String>) {
        // Each dropdown row inflates popup_list_item, and ArrayAdapter writes the gender string
        // into the view with id popup_list_item_title.
        val adapter: ArrayAdapter<String> = ArrayAdapter<String>(requireContext(), R.layout.popup_list_item, R.id.popup_list_item_title, data)
        requireView().findViewById<ExtendedAutoCompleteTextView>(R.id.edit_profile_fragment_gender)
                .setDropDownBackgroundResource(R.drawable.dialog_white_rounded_bg_green_border)
        requireView().findViewById<ExtendedAutoCompleteTextView>(R.id.edit_profile_fragment_gender).setAdapter(adapter)
        requireView().findViewById<ExtendedAutoCompleteTextView>(R.id.edit_profile_fragment_gender).setDropDownVerticalOffset(0)
        // The clicked row view is cast to TextView. This holds only if the root of popup_list_item
        // is that TextView. The row text is then passed to the presenter as the selected gender.
        requireView().findViewById<ExtendedAutoCompleteTextView>(R.id.edit_profile_fragment_gender).onItemClickListener = AdapterView.OnItemClickListener { parent, obj, position, id ->
            val textView = obj as TextView
            mPresenter.onGenderSelected(textView.text)
        }
    }

    /**
     * Once the view is destroyed, requireView throws. Any field-change subscription still active
     * would fail on its next emission, so whoever holds those Disposables must dispose them first.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
