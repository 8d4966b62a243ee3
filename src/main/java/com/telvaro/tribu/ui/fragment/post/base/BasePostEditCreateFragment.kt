/*
 * Shared screen logic for writing or editing a post with up to five media items, with the
 * presenter supplied by subclasses. Media sit in a ViewPager2 whose PostMediaAdapter is created
 * lazily by getAdapter, and each list update is followed by onListSizeChanged to toggle the pager,
 * the size hint and the add button. Picker and editor results go back to the presenter: one picked
 * Uri goes through getPickItPath, several become MediaItems at once, and an edited item returns
 * through onActivityResult. Back presses and picker dismissals both end in the presenter's
 * onBackPressed.
 */
package com.telvaro.tribu.ui.fragment.post.base

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.tribu.R
import com.telvaro.tribu.core.api.post.model.MediaItem
import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization
import com.telvaro.tribu.core.util.convertDpToPixel
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.post.media.adapter.PostMediaAdapter
import com.telvaro.tribu.ui.view.AvatarImageView
import com.telvaro.tribu.ui.view.ExtendedEditText
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.WindowBehavior
import io.reactivex.Observable
import lv.chi.photopicker.MediaPickerFragment
import me.relex.circleindicator.CircleIndicator3

abstract class BasePostEditCreateFragment : BaseFragment(
), BasePostEditCreateFragmentView, MediaPickerFragment.Callback,
    MediaPickerFragment.DismissInterceptor {

    /**
     * Subclasses provide the presenter, and every user action in this fragment is forwarded to it.
     */
    abstract val mPresenter: IBasePostEditCreatePresenter

    override fun onSetupWindowBehavior(): WindowBehavior =
        WindowBehavior.Builder().adjustSoftInput(SOFT_INPUT_ADJUST_RESIZE).build()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listIndicator = requireView().findViewById<CircleIndicator3>(R.id.post_media_list_indicator)
        val mediaList = requireView().findViewById<ViewPager2>(R.id.post_media_list)
        listIndicator.setViewPager(mediaList)
        // getAdapter() registers the indicator's data observer on the adapter it creates.

        mPresenter.setListener()

        // Back presses go to the presenter instead of popping directly. Because the callback is
        // tied to viewLifecycleOwner, it is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    mPresenter.onBackPressed()
                }
            }
        )
    }

    /**
     * Emits one Unit per tap on the add button. It needs a created view, because requireView
     * throws otherwise.
     */
    override fun selectMediaClick(): Observable<Unit> =
        requireView().findViewById<FrameLayout>(R.id.post_media_add_button).clicks()


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getPostText(): String =
        requireView().findViewById<ExtendedEditText>(R.id.post_text).text.toString()

    override fun showMediaPickerDialog(isVideoSelectionAllowed: Boolean) {
        hideKeyboard()

        // Picker limit is whatever remains of five: with 3 items present the user may pick 2 more,
        // and with no adapter yet the count is 0, so the limit is 5.
        val mediaListSize =
            (requireView().findViewById<ViewPager2>(R.id.post_media_list)).adapter?.itemCount ?: 0
        // A post holds at most 5 media items
        MediaPickerFragment.newInstance(
            true,
            true,
            (5 - (mediaListSize)),
            MediaPickerFragment.PickerType.ANY,
            com.telvaro.general.R.style.PhotoPicker,
            isVideoSelectionAllowed
        ).show(childFragmentManager, javaClass.simpleName)
    }

    /**
     * Both overloads push items into the adapter, creating it if needed, then re-sync the
     * visibility of the dependent views.
     */
    override fun showMedia(mediaItems: List<MediaItem>) {
        getAdapter()?.update(mediaItems)
        onListSizeChanged()
    }

    override fun showMedia(mediaItems: MediaItem) {
        getAdapter()?.update(mediaItems)
        onListSizeChanged()
    }

    /**
     * Nullable result: it is null when no adapter is available and true when the adapter holds no
     * items.
     */
    override fun hasNoMedia() = getAdapter()?.getItems()?.isEmpty()

    override fun getMediaList() = getAdapter()?.getItems()

    override fun onListSizeChanged() {
        val mediaList = requireView().findViewById<ViewPager2>(R.id.post_media_list)
        // Returns early when the pager has no adapter yet, which leaves all visibilities
        // untouched.
        val mediaListSize = mediaList.adapter?.itemCount ?: return

        // Example: 0 items hide the pager and show the size info and add button, 3 items show the
        // pager and add button, and 5 items hide the add button.
        mediaList.visibility = if (mediaListSize > 0) View.VISIBLE else View.GONE

        requireView().findViewById<ConstraintLayout>(R.id.post_size_info_view).visibility =
            if (mediaListSize <= 0) View.VISIBLE else View.GONE


        requireView().findViewById<FrameLayout>(R.id.post_media_add_button).visibility =
            if (mediaListSize < 5) View.VISIBLE else View.GONE
    }

    override fun setUserPhoto(url: String?) {
        requireView().findViewById<AvatarImageView>(R.id.post_user_avatar).setUrl(url, true)
    }

    override fun setUserName(name: String) {
        requireView().findViewById<ExtendedTextView>(R.id.post_user_name).text = name
    }

    override fun onMediaPicked(photos: ArrayList<Uri>) {
        // A single pick first goes through the presenter's path lookup, while several picks are
        // wrapped as MediaItems and passed straight on.
        if (photos.count() == 1) {
            mPresenter.getPickItPath(photos.first())
        } else mPresenter.onMediaSelected(ArrayList(photos.map { MediaItem(it) }), false)
    }

    /**
     * Dismissing the picker is handled like a back press, so the presenter decides what happens
     * next.
     */
    override fun interceptMediaPickerDismiss() {
        mPresenter.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 106 with RESULT_OK and non-null data is handled; the edited item is
        // read from the "media_item" extra. The super call still runs for every result.
        if (requestCode == 106 && resultCode == Activity.RESULT_OK && data != null) {
            data.getParcelableExtra<MediaItem>("media_item")?.let {
                mPresenter.onMediaEdited(it)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * On first use this sets a 10dp margin between pages, installs an empty adapter and registers
     * the indicator's observer so its dots follow item changes. Later calls return the same
     * adapter.
     */
    override fun getAdapter(): PostMediaAdapter? {
        val mediaList = requireView().findViewById<ViewPager2>(R.id.post_media_list)
        if (mediaList.adapter == null) {
            mediaList.setPageTransformer(
                MarginPageTransformer(convertDpToPixel(10f))
            )
            mediaList.adapter = PostMediaAdapter(arrayListOf()).also {
                it.registerAdapterDataObserver(
                    requireView().findViewById<CircleIndicator3>(R.id.post_media_list_indicator).adapterDataObserver
                )
            }
        }
        return mediaList.adapter as PostMediaAdapter?
    }

    companion object {
        /**
         * Despite its name, this returns only the argument bundle, with the organization stored
         * under the "organization" key.
         */
        fun newInstance(simpleOrganization: SimpleOrganization): Bundle {
            return Bundle().apply {
                putParcelable("organization", simpleOrganization)
            }
        }
    }

    override fun closeItself() {
        // Leaves the screen by popping it from the navigation back stack.
        findNavController().popBackStack()
    }

    override fun setOrgName(name: String) {
        requireView().findViewById<ExtendedTextView>(R.id.post_organization).text = name
    }
}
