/*
 * Presenter for editing an existing post. When the view is created, it reads the Post from the
 * arguments, takes its organization, turns its attachments into MediaItems for the base presenter,
 * and shows the caption. Each save tap, when the view reports media, builds a
 * PostBackgroundService task carrying the post id and starts it. Upload progress comes back as
 * PostUploadEvents on RxBus, and the presenter is registered for them only between onStart and
 * onStop.
 */
package com.telvaro.tribu.ui.fragment.post.edit

import android.net.Uri
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatDialog
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.thread.EventThread
import com.telvaro.general.R
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.api.post.PostBackgroundService
import com.telvaro.tribu.core.api.post.model.MediaItem
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.model.room.post.model.Post
import com.telvaro.tribu.core.model.room.post.model.PostAttachment
import com.telvaro.tribu.ui.fragment.post.base.BasePostEditCreatePresenter
import com.telvaro.tribu.ui.fragment.post.event.PostUploadEvent
import com.telvaro.tribu.ui.fragment.post.event.PostUploadEventType
import com.telvaro.tribu.ui.view.applyCustomParams
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.edit_post_create_dialog_layout.view.*

class EditPostFragmentPresenter(
    disposable: CompositeDisposable,
    iProfileInteractor: IProfileInteractor,
    iOrganizationInteractor: IOrganizationInteractor
) : BasePostEditCreatePresenter<EditPostFragmentView, Any>(
    disposable,
    iProfileInteractor,
    iOrganizationInteractor
), IEditPostFragmentPresenter {

    // Stays null until onViewCreated finds a post in the arguments, and its id goes into each save
    // task.
    var post: Post? = null
    private lateinit var discardDialog: AppCompatDialog

    override fun onViewCreated() {
        super.onViewCreated()

        val post = arguments.getParcelable<Post>("post")
        post?.let {
            this.post = it
            // A passed post without simpleOrganization throws here.
            organization = it.simpleOrganization!!
        }

        // Runs after the post is stored, because it reads this.post.
        loadPostMedia()

        view?.let { view ->

            this.post?.apply {
                caption?.let {
                    view.setPostText(it)
                }
            }

            setOrgData()

            // Taps are dropped when the view reports no media, and also when the view is gone,
            // because null never equals false.
            addSubscription(view.savePostClick()
                .filter { this.view?.hasNoMedia() == false }
                .map {
                    view.hideKeyboard()

                    val simplePost = this.createSimpleTextPost()

                    // The edited post's id travels with the task, and a missing media list becomes
                    // empty.
                    val task = PostBackgroundService.Task(
                        organization.id,
                        simplePost,
                        this.view?.getMediaList() ?: emptyList(),
                        this.post?.id
                    )
                    return@map task
                }
                .doOnNext { task ->
                    PostBackgroundService.createPost(context, task)
                }
                .subscribe({}, {
                    view.showError(it.toString())
                }))
        }
    }

    private fun loadPostMedia() {
        val mediaList: MutableList<MediaItem>? = post
            ?.attachments
            ?.map {
                // The attachment's file string becomes the media Uri, and any type other than
                // VIDEO is treated as an image.
                val media = MediaItem(Uri.parse(it.file))
                media.preview = it.preview
                media.attachmentId = it.id
                media.type = if (it.type == PostAttachment.AttachmentType.VIDEO) MediaItem.Type.VIDEO else MediaItem.Type.IMAGE

                return@map media
            }?.toMutableList()

        // A post without attachments still hands the base an empty list.
        this.onMediaSelected(mediaList ?: ArrayList(), false)
    }

    override fun showDiscardDialog() {

        // Built on the first call and reused after that, so the listeners are attached only once.
        if (!::discardDialog.isInitialized) {
            val createPost = LayoutInflater.from(context).inflate(R.layout.edit_post_create_dialog_layout, null)

            // This button only dismisses the dialog and keeps the screen open, while the other
            // button also closes the screen.
            createPost.discard_post_edit_confirm_btn.setOnClickListener {
                discardDialog.cancel()
            }

            createPost.discard_post_edit_cancel_btn.setOnClickListener {
                discardDialog.cancel()
                view?.closeItself()
            }

            discardDialog = AppCompatDialog(context, R.style.DefaultAlertDialogStyle).apply {
                setContentView(createPost)
                create()
                applyCustomParams(this)
            }
        }

        discardDialog.show()
    }

    // Runs on the main thread while registered. UPLOADED hides progress and closes the screen,
    // ERROR hides progress and shows a message, and other types are ignored.
    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun postEvent(postUploadEvent: PostUploadEvent) {
        when (postUploadEvent.type) {
            PostUploadEventType.UPLOADING -> {
                view?.showLoading()
            }
            PostUploadEventType.UPLOADED -> {
                view?.hideLoading()
                view?.closeItself()
            }
            PostUploadEventType.ERROR -> {
                view?.hideLoading()
                view?.showError(context.getString(R.string.error_sending_post))
            }
            else -> {
            }
        }
    }

    override fun onStart() {
        // Paired with unregistering in onStop, so events only reach a started presenter.
        RxBus.get().register(this)
        super.onStart()
    }

    override fun onStop() {
        RxBus.get().unregister(this)
        super.onStop()
    }
}
