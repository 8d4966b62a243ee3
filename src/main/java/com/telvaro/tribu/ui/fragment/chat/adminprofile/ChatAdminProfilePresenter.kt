/*
 * Shows an admin's profile inside chat. It reads the admin and the current chat room from the
 * fragment arguments, shows the admin's photo and name, then loads everything the admin manages
 * and hands it to the view as one list. The message button either goes back to the existing chat
 * with this admin or creates a personal chat and routes to it. Every subscription is registered
 * through addSubscription on the CompositeDisposable given to the base presenter.
 */
package com.telvaro.tribu.ui.fragment.chat.adminprofile

import com.telvaro.general.R
import com.telvaro.tribu.core.api.chat.IChatInteractor
import com.telvaro.tribu.core.model.AdminManagesAdapterModel
import com.telvaro.tribu.core.model.AdminProfileModel
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import io.reactivex.disposables.CompositeDisposable

class ChatAdminProfilePresenter(
    disposable: CompositeDisposable,
    private val iChatInteractor: IChatInteractor
) : NestedFragmentPresenter<ChatAdminProfileView, ChatAdminProfileRouter>(disposable),
    IChatAdminProfilePresenter {
    /**
     * Both lateinit fields are assigned at the start of onViewCreated, and the click handlers read
     * them, so those handlers must not run before that point.
     */
    private lateinit var admin: AdminProfileModel
    private lateinit var chatRoom: ChatRoom

    override fun onViewCreated() {
        super.onViewCreated()
        // The keys "chat_admin" and "chat_room" must match what the opener stores. A missing entry
        // falls back to a default model, so the lateinit field is never left unset.
        arguments.getParcelable<AdminProfileModel>("chat_admin")?.let {
            admin = it
        } ?: run {
            admin = AdminProfileModel()
        }
        arguments.getParcelable<ChatRoom>("chat_room")?.let {
            chatRoom = it
        } ?: run {
            chatRoom = ChatRoom()
        }

        addSubscription(view?.onBackClick()?.subscribe {
            doBackPress()
        })

        addSubscription(view?.onMessageClick()?.subscribe {
            // An id of 0 counts as no real room. If this room already is the chat with this admin,
            // going back returns to it instead of creating a second chat.
            if (chatRoom.id != 0 && chatRoom.isChatWithAdmin) {
                doBackPress()
            } else {
                startChatWithAdmin()

            }
        })

        view?.setPhoto(admin.image)
        view?.setName(admin.fullName)

        // Items are appended in a fixed order: organizations, then opportunities, then groups, and
        // a null section is skipped. For example, 2 organizations, null opportunities and 3 groups
        // give a count of 5.
        addSubscription(iChatInteractor.getChatAdmin(admin.id).subscribe({ response ->
            val adminManagesList = ArrayList<AdminManagesAdapterModel>()
            response.body()?.let {
                it.organizations?.map { org ->
                    AdminManagesAdapterModel(
                        org.name,
                        org.image,
                        org.id,
                        AdminManagesAdapterModel.ManagesAdapterType.ORGANIZATION
                    )
                }?.let { organizationsList ->
                    adminManagesList.addAll(organizationsList)
                }
                it.opportunities?.map { voc ->
                    AdminManagesAdapterModel(
                        voc.name,
                        voc.image,
                        voc.id,
                        AdminManagesAdapterModel.ManagesAdapterType.OPPORTUNITY,
                        voc.status
                    )
                }?.let { vocList ->
                    adminManagesList.addAll(vocList)
                }
                // Group name and id are nullable and default to "" and 0, and no image is passed
                // for groups.
                it.groups?.map { group ->
                    AdminManagesAdapterModel(
                        group.name ?: "",
                        null,
                        group.id ?: 0,
                        AdminManagesAdapterModel.ManagesAdapterType.GROUP
                    )
                }?.let { groupList ->
                    adminManagesList.addAll(groupList)
                }
                // The count and the list reach the view only when the response body is non-null.
                view?.setManagesCount(adminManagesList.size)
                view?.setAdapter(adminManagesList)
            }

        }, { error ->
            view?.showError(error.localizedMessage ?: error.toString())
        }))
    }

    private fun startChatWithAdmin() {
        // Blocks creating a personal chat with the user's own profile.
        if (admin.id == ApplicationPreferences.currentProfileId) {
            view?.let {
                it.showError(context.getString(R.string.personal_room_with_one_user_error))
            }
        } else {
            // Loading is hidden on both the success and the error path. A null body hides loading
            // without navigating.
            view?.showLoading()
            addSubscription(iChatInteractor.createPersonalChat(admin.id).subscribe({ response ->
                response.body()?.let { personalRoom ->
                    router?.openPersonalChat(personalRoom)
                }
                view?.hideLoading()
            }, { error ->
                view?.hideLoading()
                view?.showError(error.localizedMessage ?: error.toString())
            }))
        }
    }
}
