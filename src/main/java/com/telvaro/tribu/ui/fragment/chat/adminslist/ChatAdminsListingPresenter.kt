/*
 * Backs the admin-listing screen by loading a room's admins and opening profiles or personal
 * chats. onViewCreated reads the "chat" argument, fills the header, listens for back clicks and
 * requests the admin list. Every subscription goes through addSubscription into the
 * CompositeDisposable passed to the base class. Row taps return through onAdminClick and
 * onMessageWithAdminClick.
 */
package com.telvaro.tribu.ui.fragment.chat.adminslist

import com.telvaro.general.R
import com.telvaro.tribu.core.api.chat.IChatInteractor
import com.telvaro.tribu.core.model.AdminProfileModel
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import io.reactivex.disposables.CompositeDisposable

class ChatAdminsListingPresenter(
    disposable: CompositeDisposable,
    private val iChatInteractor: IChatInteractor
) : NestedFragmentPresenter<ChatAdminsListingView, ChatAdminsListingRouter>(disposable),
    IChatAdminsListingPresenter {

    /**
     * Set only in onViewCreated; reading it before that call throws.
     */
    private lateinit var chatRoom: ChatRoom

    override fun onViewCreated() {
        super.onViewCreated()
        // Without a chat argument an empty room (id 0) is used and the screen is left
        chatRoom = arguments.getParcelable<ChatRoom>("chat") ?: ChatRoom()
        if (chatRoom.id == 0) doBackPress()
        addSubscription(getView()?.onBackClick()?.subscribe {
            doBackPress()
        })
        getView()?.setChatImage(chatRoom)
        getView()?.setChatTitle(chatRoom.name)
        // On success the response's data goes to the view, where null becomes an empty list. On
        // error, the localized message is shown, or toString when there is none.
        addSubscription(
            iChatInteractor.getChatAdmins(chatRoom.id)
                .subscribe(
                    {
                        getView()?.setAdapter(it.data)
                    },
                    {
                        getView()?.showError(it.localizedMessage ?: it.toString())
                    }
                )
        )
    }

    override fun onAdminClick(profileModel: AdminProfileModel) {
        router?.openAdminProfile(profileModel)
    }

    override fun onMessageWithAdminClick(userId: Int) {
        startChatWithAdmin(userId)
    }

    private fun startChatWithAdmin(userId: Int) {
        // A user cannot open a personal chat with themself, so tapping the current profile's id
        // shows an error and sends no request.
        if (userId == ApplicationPreferences.currentProfileId) {
            getView()?.showError(context.getString(R.string.personal_room_with_one_user_error))
            return
        }
        // Loading is shown before the request and hidden on both success and error. A null body
        // opens no chat but still hides the loader.
        getView()?.showLoading()
        addSubscription(iChatInteractor.createPersonalChat(id = userId)
            .subscribe(
                {
                    it.body()?.let {
                        router?.openPersonalChat(it)
                    }
                    getView()?.hideLoading()
                },
                {
                    getView()?.hideLoading()
                    getView()?.showError(it.localizedMessage ?: it.toString())
                }
            ))
    }
}
