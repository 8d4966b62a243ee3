/*
 * Shared presenter logic for the create and edit post screens. On view creation it reads an
 * optional organization argument, wires the close and media-picker clicks, and loads the profile
 * name and photo into the view. Picked media arrives either directly through onMediaSelected or
 * through PickiT, whose completion callback turns a resolved path into a file Uri and passes it to
 * onMediaSelected. Items are validated, failures are reported by type in a custom toast, and the
 * rest are typed as image or video. A lone auto-selected item goes through itemSelected, where
 * images open the photo editor and videos go straight to onMediaEdited.
 */
package com.telvaro.tribu.ui.fragment.post.base

import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.hbisoft.pickit.PickiT
import com.hbisoft.pickit.PickiTCallbacks
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.api.post.model.MediaItem
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization
import com.telvaro.tribu.core.model.room.post.model.PostTextData
import com.telvaro.tribu.core.util.FileUtils
import com.telvaro.tribu.ui.activity.photoeditor.PhotoEditorActivity
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.fragment.post.create.CreatePostFragmentPresenter
import com.telvaro.tribu.ui.fragment.post.create.CreatePostFragmentView
import com.telvaro.tribu.ui.fragment.post.media.adapter.PostMediaAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.io.File

abstract class BasePostEditCreatePresenter<V : BasePostEditCreateFragmentView, R> constructor(
    private val disposable: CompositeDisposable,
    val iProfileInteractor: IProfileInteractor,
    private val iOrganizationInteractor: IOrganizationInteractor,
) : BaseFragmentPresenter<V, R>(disposable), IBasePostEditCreatePresenter,
    PostMediaAdapter.OnItemRemovedListener, PickiTCallbacks {

    /**
     * Assigned in onViewCreated, so getPickItPath must not run before that or the lateinit access
     * throws.
     */
    private lateinit var pickiT: PickiT
    /**
     * Stays uninitialized when the arguments lack "organization"; setOrgData checks isInitialized
     * before reading it.
     */
    lateinit var organization: SimpleOrganization

    override fun onViewCreated() {
        super.onViewCreated()
        pickiT = PickiT(context, this, activity)
        if (arguments.containsKey("organization")) {
            // The `!!` throws if the key maps to null, and the cast throws if the value is not a
            // SimpleOrganization.
            organization =
                arguments.getParcelable<Parcelable>("organization")!! as SimpleOrganization
        }
        view?.let { view ->
            addSubscription(view.closeClick().subscribe { onBackPressed() })
            addSubscription(view.selectMediaClick().subscribe {
                view.showMediaPickerDialog(false)
            })
            // The empty error handler drops profile failures, leaving name and photo unset;
            // observeOn keeps the view setters on the main thread.
            addSubscription(
                iProfileInteractor
                    .getProfile()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { profile ->
                            view.setUserName("${profile.firstName} ${profile.lastName}")
                            view.setUserPhoto(profile.image)
                        },
                        { }
                    )
            )
        }
    }

    fun setOrgData() {
        if (::organization.isInitialized) {
            view?.setOrgName(organization.name)
        }
    }

    override fun setListener() {
        view?.adapter?.onItemRemovedListener = this
    }

    override fun onBackPressed() {
        // Only the create presenter may close without confirmation, and only when the text is null
        // or empty and there is no media; every other case shows the discard dialog.
        if (this is CreatePostFragmentPresenter) {
            if ((this.view as CreatePostFragmentView?)?.postText.isNullOrEmpty() && (this.view as CreatePostFragmentView?)?.hasNoMedia() == true) {
                (this.view as CreatePostFragmentView?)?.closeItself()
                return
            }
        }
        showDiscardDialog()
    }

    override fun onMediaSelected(mediaItems: List<MediaItem>, autoSelect: Boolean) {

        // Example: three items where one image fails validation leaves two here, and one photo
        // error toast is shown below.
        val convertedMediaItems = mutableListOf<MediaItem>()
        //Filter valid files
        mediaItems.forEach {
            if (FileUtils.validateMediaItem(context, it.uri)) {
                convertedMediaItems.add(it)
            }
        }

        //Show error toast for invalid files
        if (mediaItems.size != convertedMediaItems.size) {
            val removedItems = mutableListOf<MediaItem>()
            mediaItems.forEach {
                // Validation runs again here only for the items that failed, rebuilding the
                // rejected list.
                if (!FileUtils.validateMediaItem(context, it.uri)) {
                    removedItems.add(it)
                }
            }

            //Show toast for removed items
            if (removedItems.any { it.type == MediaItem.Type.IMAGE }) {
                showErrorToast(context.getString(com.telvaro.general.R.string.create_post_photo_size_error))
            }
            if (removedItems.any { it.type == MediaItem.Type.VIDEO }) {
                showErrorToast(context.getString(com.telvaro.general.R.string.create_post_video_size_error))
            }
        }

        //Mark image files
        convertedMediaItems.forEach { mediaItem ->
            if (FileUtils.isImageFile(mediaItem.uri)) {
                mediaItem.type = MediaItem.Type.IMAGE
            } else {
                mediaItem.type = MediaItem.Type.VIDEO
            }
        }

        // With autoSelect and exactly one valid item, it goes to itemSelected with position -1;
        // two items or autoSelect false send the list to showMedia, which gets an empty list if
        // everything failed.
        if (convertedMediaItems.size == 1 && autoSelect) {
            itemSelected(convertedMediaItems.first(), -1)
        } else {
            view?.showMedia(convertedMediaItems.toMutableList())
        }
    }

    private fun showErrorToast(string: String) {
        val inflater = LayoutInflater.from(context)
        // Inflated with a null parent, so the layout is used detached as the toast's custom view.
        val layout: View = inflater.inflate(
            com.telvaro.general.R.layout.error_toast_view,
            null
        )

        val text: TextView = layout.findViewById(com.telvaro.general.R.id.error_toast_message)
        text.text = string

        val toast = Toast(context)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = layout
        toast.show()
    }

    override fun onMediaEdited(mediaItem: MediaItem) {
        view?.showMedia(mediaItem)
    }

    open fun itemSelected(item: MediaItem, position: Int) {
        //Image --> Photo editor, video --> added directly
        if (FileUtils.isImageFile(item.uri)) {
            // Requires the view to be a Fragment, since the editor is launched for a result with
            // request code 106.
            val fragment = view as Fragment
            item.selectionIndex = position
            item.type = MediaItem.Type.IMAGE
            PhotoEditorActivity.startForResult(
                fragment,
                item,
                106
            )
        } else {
            // Videos always get selectionIndex -1, whatever position was passed.
            item.selectionIndex = -1
            item.type = MediaItem.Type.VIDEO
            onMediaEdited(item)
        }
    }

    override fun itemRemoved(mediaItem: MediaItem) {
        view?.onListSizeChanged()
    }

    /**
     * Returns an empty string for null or empty text, otherwise a one-element JSON array holding a
     * PostTextData with that text.
     */
    protected fun createSimpleTextPost(): String {
        val text = view?.postText
        val postDataList =
            listOf(PostTextData(value = text))
        val gson = Gson()
        return if (text.isNullOrEmpty()) ""
        else gson.toJson(postDataList)
    }

    override fun getPickItPath(uri: Uri) {
        // Resolution is asynchronous; the outcome arrives in PickiTonCompleteListener.
        pickiT.getPath(uri, Build.VERSION.SDK_INT)
    }

    override fun PickiTonUriReturned() {}

    override fun PickiTonStartListener() {}

    override fun PickiTonProgressUpdate(progress: Int) {}

    override fun PickiTonCompleteListener(
        path: String?,
        wasDriveFile: Boolean,
        wasUnknownProvider: Boolean,
        wasSuccessful: Boolean,
        Reason: String?
    ) {
        // A failed pick or a null path is dropped silently. A successful path becomes a file Uri
        // and still goes through validation, with autoSelect true, so a single picked image opens
        // the photo editor (a video is added directly).
        if (wasSuccessful) {
            path?.let {
                // Wraps the resolved path as a file Uri so it passes through the same validation
                // as picker results.
                val file = Uri.fromFile(
                    File(
                        it
                    )
                )
                onMediaSelected(mutableListOf(MediaItem(file)), true)
            }
        }
    }

    override fun PickiTonMultipleCompleteListener(
        paths: ArrayList<String>?,
        wasSuccessful: Boolean,
        Reason: String?
    ) {
    }
}
