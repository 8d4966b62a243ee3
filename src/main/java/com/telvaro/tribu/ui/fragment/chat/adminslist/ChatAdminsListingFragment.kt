/*
 * Shows a chat room's administrators: it draws the room image and title, lists the admins in a
 * RecyclerView, and turns back clicks and row taps into presenter calls. The injected presenter
 * drives the screen once the view exists by calling setChatImage, setChatTitle and setAdapter. The
 * router object it creates moves to an admin profile or a personal chat through the navigation
 * graph. The room arrives in the arguments as the "chat" Parcelable written by createExtras.
 */
package com.telvaro.tribu.ui.fragment.chat.adminslist

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.model.AdminProfileModel
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom
import com.telvaro.tribu.core.processing.image.GlideApp
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.chat.adminprofile.ChatAdminProfileFragment
import com.telvaro.tribu.ui.fragment.chat.messages.ChatFragment
import com.telvaro.tribu.ui.view.AdminProfilesListingAdapter
import com.telvaro.tribu.ui.view.AvatarImageView
import com.telvaro.tribu.ui.view.ExtendedTextView
import io.reactivex.Observable
import org.koin.android.ext.android.inject

class ChatAdminsListingFragment :
    BaseFragment(),
    ChatAdminsListingView {

    val mPresenter: IChatAdminsListingPresenter by inject()

    /**
     * The cast hands the presenter to the base class under its generic base type; the type
     * arguments are not checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): NestedFragmentPresenter<BaseFragmentView, Any> =
        mPresenter as NestedFragmentPresenter<BaseFragmentView, Any>

    override fun createRouter(): ChatAdminsListingRouter {
        return object : ChatAdminsListingRouter {

            /**
             * Passes on the same "chat" argument this fragment received, or null when it is
             * missing or is not a ChatRoom.
             */
            override fun openAdminProfile(it: AdminProfileModel) {
                findNavController().navigate(
                    R.id.action_chatAdminsFragment_to_to_chatAdminProfile,
                    ChatAdminProfileFragment.createExtras(it, arguments?.getParcelable<ChatRoom>("chat") as? ChatRoom)
                )
            }

            override fun openPersonalChat(chatRoom: ChatRoom) {
                findNavController().navigate(
                    R.id.action_chatAdminsFragment_to_chatFragment,
                    ChatFragment.createExtras(chatRoom)
                )
            }

        }
    }

    override fun onBackClick(): Observable<Unit> {
        // view!! means this may only be called after the view exists; each call returns a fresh
        // click stream.
        return view!!.findViewById<AppCompatImageView>(R.id.chat_back_btn).clicks()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the layout manager is set here; the adapter comes later, when the presenter
        // delivers data through setAdapter.
        view.findViewById<RecyclerView>(R.id.admins_listing_list).layoutManager = LinearLayoutManager(requireContext())
    }

    override fun setAdapter(list: List<AdminProfileModel>?) {
        // The section title is formatted with the list size, so a null list passes null as the
        // count argument.
        view!!.findViewById<ExtendedTextView>(R.id.admins_listing_list_title).text =
            getString(R.string.chat_list_section_administrators, list?.size)
        // Each call replaces the adapter, and a null list becomes an empty one. Profile taps go to
        // onAdminClick with the model, and chat taps go to onMessageWithAdminClick with an Int id.
        view!!.findViewById<RecyclerView>(R.id.admins_listing_list).adapter =
            AdminProfilesListingAdapter(
                list?.toMutableList() ?: mutableListOf(),
                showAdminLabel = false,
                showChatLabel = true,
                profileClickListener = { mPresenter.onAdminClick(it) },
                chatClickListener = { mPresenter.onMessageWithAdminClick(it) }
            )
    }

    override fun setChatImage(chatRoom: ChatRoom) {
        // The same image view ties the request to its lifecycle and receives the result; if
        // loading fails, the room's fallback from getChatErrorImage is shown.
        GlideApp
            .with(view!!.findViewById<AvatarImageView>(R.id.chat_room_image))
            .load(chatRoom.image)
            .error(chatRoom.getChatErrorImage())
            .circleCrop()
            .into(view!!.findViewById<AvatarImageView>(R.id.chat_room_image))
    }

    override fun setChatTitle(s: String?) {
        view!!.findViewById<ExtendedTextView>(R.id.chat_room_name).text = s
    }

    override fun layoutId() = R.layout.chat_admins_listing_layout

    companion object {

        /**
         * The "chat" key must match the one read by the router here and by the presenter.
         */
        fun createExtras(chat: ChatRoom): Bundle {
            val bundle = Bundle()
            bundle.putParcelable("chat", chat)
            return bundle
        }

    }

}
