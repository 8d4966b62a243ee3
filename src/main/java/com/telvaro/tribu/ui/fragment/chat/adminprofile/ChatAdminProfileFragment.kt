/*
 * Shows an admin's profile screen: photo, name, a count label and a list of managed items, filled
 * in through the setters of ChatAdminProfileView. Back and message button taps are exposed as Rx
 * click streams. The presenter is injected through Koin. The router opens the personal chat by
 * navigating with extras built for a ChatRoom. All setters touch synthetic view references, so
 * they only work while the fragment's view exists.
 */
package com.telvaro.tribu.ui.fragment.chat.adminprofile

import android.os.Bundle
import android.view.View

import androidx.core.widget.NestedScrollView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.model.AdminManagesAdapterModel
import com.telvaro.tribu.core.model.AdminProfileModel
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom
import com.telvaro.tribu.core.processing.image.GlideApp
import com.telvaro.tribu.core.processing.image.MaskTransformation
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.chat.adminprofile.adapter.AdminProfileManagedAdapter
import com.telvaro.tribu.ui.fragment.chat.messages.ChatFragment

import io.reactivex.Observable

import kotlinx.android.synthetic.main.chat_admin_profile_layout.*

import org.koin.android.ext.android.inject

class ChatAdminProfileFragment : BaseFragment(), ChatAdminProfileView {

    /**
     * The cast fails with ClassCastException if the injected implementation is not a
     * BaseFragmentPresenter; its generic arguments are not checked at runtime.
     */
    override fun getPresenter() = mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>

    override fun createRouter() : ChatAdminProfileRouter {
        // Anonymous router: builds ChatFragment extras from the room and follows the navigation
        // action to the chat screen.
        return object : ChatAdminProfileRouter {
            override fun openPersonalChat(chatRoom: ChatRoom) {
                val extras = ChatFragment.createExtras(chatRoom)
                this@ChatAdminProfileFragment.findNavController().navigate(
                    R.id.action_chatAdminProfile_to_chatFragment, extras)
            }
        }
    }

    /**
     * Resolved lazily on first access; the module registers it as a factory, so each fragment gets
     * its own presenter.
     */
    private val mPresenter : IChatAdminProfilePresenter by inject()

    override fun layoutId() = R.layout.chat_admin_profile_layout

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set here because synthetic view references exist only once the view is created.
        admin_manages_recycler.layoutManager = LinearLayoutManager(this.context)
    }

    override fun onBackClick(): Observable<Unit>
    = back_btn.clicks()

    override fun onMessageClick(): Observable<Unit>
    = admin_profile_send_message.clicks()

    override fun setManagesCount(count: Int) {
        profile_opportunities_title.text = getString(R.string.admin_profile_manages_count_label,
            count)
    }

    override fun setAdapter(data: MutableList<AdminManagesAdapterModel>) {
        // The container is shown only for a non-empty list and is never hidden again here.
        if(data.isNotEmpty()) admin_manages_container.visibility = NestedScrollView.VISIBLE
        // Each call replaces the previous adapter with a new one built from this list.
        admin_manages_recycler.adapter = AdminProfileManagedAdapter(data) {
            // No action on item click
        }
    }

    override fun setPhoto(path: String?) {
        // A null path falls back to the placeholder drawable; CenterCrop runs before the avatar
        // mask.
        GlideApp.with(profile_fragment_image)
            .load(path ?: R.drawable.ic_user_image_placeholder)
            .apply(
                RequestOptions().transform(
                CenterCrop(), MaskTransformation(requireContext(), R.drawable.user_avatar_mask))
            )
            .into(profile_fragment_image)
    }

    override fun setName(name: String?) {
        profile_fragment_name.text = name
    }

    companion object {
        fun createExtras(adminProfile: AdminProfileModel, room: ChatRoom?) : Bundle {
            return Bundle().apply {
                // Stored under the keys "chat_admin" and "chat_room"; room may be null.
                putParcelable("chat_admin", adminProfile)
                putParcelable("chat_room", room)
            }
        }
    }
}
