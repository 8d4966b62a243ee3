/*
 * Drives the create-post screen. When the view is created, taps on the complete button become a
 * background upload task. Upload progress comes back as PostUploadEvents on RxBus, and the
 * presenter listens only between onStart and onStop, switching the loading state and closing the
 * screen. A discard dialog is built on first use and reused.
 */
package com.telvaro.tribu.ui.fragment.post.create

import android.annotation.SuppressLint
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatDialog
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.thread.EventThread
import com.telvaro.general.R
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.api.post.PostBackgroundService
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.ui.fragment.post.base.BasePostEditCreatePresenter
import com.telvaro.tribu.ui.fragment.post.event.PostUploadEvent
import com.telvaro.tribu.ui.fragment.post.event.PostUploadEventType
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.applyCustomParams
import io.reactivex.disposables.CompositeDisposable

class CreatePostFragmentPresenter(
    disposable: CompositeDisposable,
    iProfileInteractor: IProfileInteractor,
    iOrganizationInteractor: IOrganizationInteractor
) : BasePostEditCreatePresenter<CreatePostFragmentView, Any>(disposable, iProfileInteractor, iOrganizationInteractor),
    ICreatePostFragmentPresenter {

    /**
     * Built on the first showDiscardDialog call and reused afterwards.
     */
    private lateinit var discardDialog: AppCompatDialog

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        addSubscription(
            view?.let { v ->
                v.createPostClick()
                    .filter { val view = view; view?.hasNoMedia() == false }
                    .map {
                        view?.hideKeyboard()
                        val s = createSimpleTextPost()
                        // The task bundles the organization id, the text and the media list, which
                        // is empty if the view is gone.
                        PostBackgroundService.Task(organization.id ,s,
                            view?.mediaList ?: emptyList()
                        )
                    }
                    .doOnNext {t ->
                        PostBackgroundService.createPost(context, t)
                    }
                    .subscribe({

                    }, {
                        // An error ends the click stream, so taps after a failure are no longer
                        // handled.
                        v.showError(it.toString())
                    })
            }
        )
        setOrgData()
    }

    override fun showDiscardDialog() {
        // The isInitialized check builds the dialog and its listeners once.
        if (!::discardDialog.isInitialized) {
            val dialogView = LayoutInflater.from(context).inflate(R.layout.discard_post_create_dialog_layout, null)
            // This button only dismisses the dialog and leaves the user on the screen.
            dialogView.findViewById<ExtendedButton>(com.telvaro.tribu.R.id.discard_post_create_confirm_btn).setOnClickListener {
                discardDialog.cancel()
            }
            // This button dismisses the dialog and also closes the screen, discarding the post.
            dialogView.findViewById<ExtendedButton>(com.telvaro.tribu.R.id.discard_post_create_cancel_btn).setOnClickListener {
                discardDialog.cancel()
                view?.closeItself()
            }
            discardDialog = AppCompatDialog(context, R.style.DefaultAlertDialogStyle).apply {
                setContentView(dialogView)
                // create() builds the dialog before applyCustomParams adjusts it.
                create()
                applyCustomParams()
            }
        }
        discardDialog.show()
    }


    /**
     * Delivered on the main thread, so the view calls below run on the UI thread.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun postEvent(postUploadEvent: PostUploadEvent) {
        when(postUploadEvent.type) {
            PostUploadEventType.UPLOADING -> view?.showLoading()
            PostUploadEventType.UPLOADED -> {
                view?.hideLoading()
                view?.closeItself()
            }
            PostUploadEventType.ERROR -> {
                view?.hideLoading()
                // The screen stays open after an error, so the user can tap complete again.
                view?.showError(context.getString(R.string.error_sending_post))
            }
            else -> {
            }
        }
    }

    override fun onStart() {
        // Registering here and unregistering in onStop means upload events reach this presenter
        // only while the screen is started.
        RxBus.get().register(this)
        super.onStart()
    }

    override fun onStop() {
        RxBus.get().unregister(this)
        super.onStop()
    }

}
