/*
 * Shows one chat room: its header, a paged list of messages, a text input and pickers for files
 * and media. The fragment is a passive view: the injected presenter subscribes to the click
 * streams it exposes and calls back into it to set up the adapter, add or remove messages, show
 * menus and open pickers. The chat room comes from the "chat" argument, which is read in
 * onViewCreated before any adapter is built. Clicks on the list are routed back to the presenter
 * through the adapter's listeners, and navigation goes through the router object.
 */
package com.telvaro.tribu.ui.fragment.chat.messages

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.PopupMenu
import androidx.core.app.NotificationManagerCompat
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.anggrayudi.storage.SimpleStorageHelper
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.api.chat.model.ChatFileStateModel
import com.telvaro.tribu.core.api.post.model.MediaItem
import com.telvaro.tribu.core.model.AdminProfileModel
import com.telvaro.tribu.core.model.room.chat.model.ChatFile
import com.telvaro.tribu.core.model.room.chat.model.ChatMessage
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom
import com.telvaro.tribu.core.model.room.chat.model.ChatType
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel
import com.telvaro.tribu.core.preference.PersistencePreference
import com.telvaro.tribu.core.processing.image.GlideApp
import com.telvaro.tribu.core.util.showChatAdminToolTip
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.chat.adminprofile.ChatAdminProfileFragment
import com.telvaro.tribu.ui.fragment.chat.adminslist.ChatAdminsListingFragment
import com.telvaro.tribu.ui.fragment.chat.messages.adapter.ChatFileActionListener
import com.telvaro.tribu.ui.fragment.chat.messages.adapter.ChatMessagesAdapter
import com.telvaro.tribu.ui.fragment.opportunity.calendar.AddToCalendarOpportunityFragment
import com.telvaro.tribu.ui.view.WindowBehavior
import com.telvaro.tribu.ui.view.adapter.NpaLinearLayoutManager
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataEndlessAdapterDataProvider
import com.telvaro.tribu.ui.view.adapter.interfaces.OnListEndReachedListener
import io.reactivex.Observable
import kotlinx.android.synthetic.main.chat_layout.*
import lv.chi.photopicker.MediaPickerFragment
import org.koin.android.ext.android.inject

class ChatFragment : BaseFragment(), ChatFragmentView, MediaPickerFragment.Callback,
    MediaPickerFragment.DismissInterceptor {

    /**
     * Resolved lazily by Koin. getPresenter hands this same instance to the base class, cast to
     * the base presenter type.
     */
    val mPresenter: IChatFragmentPresenter by inject()
    private lateinit var chatBottomSheetFragment: ChatBottomSheetFragment

    override fun getPresenter(): NestedFragmentPresenter<BaseFragmentView, Any> {
        @Suppress("UNCHECKED_CAST")
        return mPresenter as NestedFragmentPresenter<BaseFragmentView, Any>
    }
    
    /**
     * Created along with the fragment and handed to the presenter in onViewCreated, so the
     * presenter's file picking uses it.
     */
    private val storageHelper = SimpleStorageHelper(this)
    
    override fun onSetupWindowBehavior() = WindowBehavior.Builder()
        .adjustSoftInput(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        .build()

    override fun layoutId() = R.layout.chat_layout
    
    override fun onBackClick(): Observable<Unit> {
        return chat_back_btn.clicks()
    }
    
    private lateinit var chatRoom: ChatRoom

    /**
     * Navigation targets the presenter can trigger. Each method moves to another destination
     * through the nav graph, with the extras that destination's createExtras builds.
     */
    override fun createRouter(): Any = object : ChatFragmentRouter {

        override fun showChatAdmins(chatRoom: ChatRoom) {
            this@ChatFragment.findNavController()
                .navigate(
                    R.id.action_chatFragment_to_chatAdminsFragment,
                    ChatAdminsListingFragment.createExtras(chatRoom)
                )
        }

        override fun showAddToCalendar(opportunity: BaseOpportunityModel) {
            this@ChatFragment.findNavController()
                .navigate(
                    R.id.action_chatFragment_to_addToCalendarOpportunityFragment,
                    AddToCalendarOpportunityFragment.createExtras(opportunity)
                )
        }
    }

    override fun onFileClick(): Observable<Unit> = chat_file_btn.clicks()
    
    override fun onChatUsersClick(): Observable<Unit> = chat_users_info.clicks()
    
    override fun showFilePickerIcon(visible: Boolean) {
        chat_file_btn.visibility = if (visible) View.VISIBLE else View.GONE
    }
    
    override fun onSendMessageClick(): Observable<String> =
        chat_send_btn.clicks().map { chat_input_text.text.toString() }.doOnNext { clearTextInput() }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a "chat" argument the rest of the setup is skipped. createExtras is the matching
        // way to supply it.
        chatRoom = arguments?.getParcelable("chat") ?: return
        mPresenter.setStorageHelper(storageHelper)
        // For TRIBU chats every notification posted by the app is cancelled, not only those of
        // this room.
        if (chatRoom.type == ChatType.TRIBU) {
            context?.let {
                NotificationManagerCompat.from(it).cancelAll()
            }
        }
        chat_room_name.text = chatRoom.name

        GlideApp.with(chat_room_image)
            .load(chatRoom.image)
            .error(chatRoom.getChatErrorImage())
            .circleCrop()
            .into(chat_room_image)

        // Rooms that do not allow posting hide the whole input row, including the send and file
        // buttons.
        chat_input_container.visibility = if (chatRoom.isAllowPost()) View.VISIBLE else View.GONE
        if (chatRoom.isChatWithAdmin) {
            chat_user_count.visibility = View.GONE
        }

        // The true argument is passed as the manager's reverse-layout flag.
        chat_message_recycler.layoutManager =
            NpaLinearLayoutManager(requireContext(), RecyclerView.VERTICAL, true)

        chatBottomSheetFragment = ChatBottomSheetFragment.newInstance()

        // The bottom sheet only offers a choice. Files go to the presenter's picker, while media
        // opens the media picker dialog from this fragment.
        chatBottomSheetFragment.clickListener = object : ChatBottomDialogListener {
            override fun pickFile() {
                mPresenter.pickFilesForUpload()
            }

            override fun pickMedia() {
                showMediaPickerDialog()
            }
        }


        (chat_message_recycler.itemAnimator as? SimpleItemAnimator)?.apply {
            supportsChangeAnimations = false
            changeDuration = 0
        }
    }
    
    fun clearTextInput() {
        chat_input_text.setText("")
    }
    
    override fun setUserCount(count: Int?) {
        // A null count is treated as 0, so null, 0 or a negative value hides the label and 5 shows
        // it.
        chat_user_count.visibility = if ((count ?: 0) > 0) View.VISIBLE else View.GONE
        chat_user_count.text = getString(R.string.chat_number_of_users, count)
    }

    override fun showAdminsIcon(visible: Boolean) {
        chat_users_info.visibility = if (visible) View.VISIBLE else View.GONE
        // The admins tooltip is shown at most once. The persisted flag is cleared right after the
        // first display.
        if (visible && PersistencePreference.showAdminsTooltip) {
            chat_users_info.showChatAdminToolTip()
            PersistencePreference.showAdminsTooltip = false
        }
    }

    override fun setupChatMessagesAdapter(
        pageSize: Int,
        isPersonalChat: Boolean,
        model: AdminProfileModel?
    ) {
        chat_message_recycler.apply {
            // Listeners left from an earlier adapter are dropped first, so calling this again does
            // not stack end-of-list listeners.
            clearOnScrollListeners()

            val adapter = createAdapter(pageSize, isPersonalChat, model, chatRoom)
            // The adapter is null when the presenter is not an IDataEndlessAdapterDataProvider.
            // Then no listener is added, the recycler ends up with no adapter, and
            // checkAdapterCount keeps the empty view hidden.
            adapter?.let { dataAdapter ->
                addOnScrollListener(OnListEndReachedListener(dataAdapter))
            }

            this.adapter = adapter
        }
    }
    
    override fun hideDataLoading() {
    }
    
    override fun showDataLoading() {
    }
    
    override fun newMessage(message: ChatMessage) {
        getAdapter()?.addMessage(message)
        checkAdapterCount()
    }
    
    // The empty view is shown only once an adapter exists and holds no items
    private fun checkAdapterCount() {
        val adapter = getAdapter()
        chat_message_empty_view.visibility =
            if (adapter != null && adapter.itemCount == 0) View.VISIBLE else View.GONE
    }
    
    override fun deleteMessage(messageId: Int) {
        getAdapter()?.deleteMessage(messageId)
        checkAdapterCount()
    }

    override fun showMessageMenu(
        message: ChatMessage,
        alignEnd: Boolean,
        canDelete: Boolean,
        canCopy: Boolean,
        onCopy: () -> Unit,
        onDelete: () -> Unit
    ) {
        // When neither action is allowed, no menu appears and no item is highlighted.
        if (!canCopy && !canDelete) return

        // The menu is anchored to the message's row if its view holder is currently laid out.
        // Otherwise it is anchored to the whole recycler. The row stays highlighted until the menu
        // is dismissed.
        val anchorView = getAdapter()?.let { adapter ->
            val adapterPosition = adapter.getDataItemPosition(message)
            getAdapter()?.setHighlightedPosition(adapterPosition)
            chat_message_recycler
                .findViewHolderForAdapterPosition(adapterPosition)
                ?.itemView
        } ?: chat_message_recycler

        val gravity = if (alignEnd) Gravity.END else Gravity.START
        val menu = PopupMenu(requireContext(), anchorView, gravity)
        menu.menuInflater.inflate(R.menu.message_actions_menu, menu.menu)
        // NO_POSITION clears the highlight, whichever way the menu closes.
        menu.setOnDismissListener { getAdapter()?.setHighlightedPosition(RecyclerView.NO_POSITION) }
        menu.show()

        if (canDelete) menu.menu.findItem(R.id.chat_message_action_delete).isVisible = true
        if (!canCopy) menu.menu.findItem(R.id.chat_message_action_copy).isVisible = false

        // Returning true marks every click as handled, including ids other than copy and delete.
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.chat_message_action_copy -> onCopy()
                R.id.chat_message_action_delete -> onDelete()
            }
            true
        }
    }

    private fun getAdapter(): ChatMessagesAdapter? =
            chat_message_recycler.adapter as? ChatMessagesAdapter

    /**
     * Builds the adapter only when the presenter can supply paged ChatMessage data. Events from
     * the list, the calendar button and the file rows are all forwarded to the presenter.
     */
    private fun createAdapter(
        pageSize: Int,
        isPersonalChat: Boolean,
        model: AdminProfileModel?,
        room: ChatRoom
    ): ChatMessagesAdapter? {
        return (mPresenter as? IDataEndlessAdapterDataProvider<ChatMessage>)
            ?.let {
                ChatMessagesAdapter(it,
                    object : ChatMessagesAdapter.ChatsMessageEventsListener() {

                        override fun onStartDataLoad(position: Int) {
                            showDataLoading()
                        }

                        override fun onSuccessDataLoad(position: Int, size: Int) {
                            hideDataLoading()
                            // After the page at position 0 loads in a personal chat, a message
                            // with id -1 is added. After any other load, or in a non-personal
                            // chat, removal of id -1 is requested, so that entry is only asked for
                            // following a first-page load in a personal chat.
                            if (position == 0) {
                                if (isPersonalChat) {
                                    newMessage(ChatMessage(id = -1))
                                } else {
                                    deleteMessage(-1)
                                }
                            } else {
                                deleteMessage(-1)
                            }
                        }

                        override fun onErrorDataLoad(exception: Throwable?, position: Int) {
                            hideDataLoading()
                        }

                        override fun onMessageLongClick(messageId: Int): Boolean {
                            // Returning true consumes the long click. The item is looked up
                            // through getDataItem with the given value and passed to the
                            // presenter.
                            getAdapter()?.getDataItem(messageId)?.let { mPresenter.onMessageClick(it as ChatMessage) }
                            return true
                        }

                        override fun onAdminProfileClick(adminProfile: AdminProfileModel) {
                            // The room is read again from the fragment arguments here, rather than
                            // from the chatRoom field.
                            findNavController().navigate(
                                R.id.action_chatFragment_to_chatAdminProfile,
                                ChatAdminProfileFragment.createExtras(
                                    adminProfile = adminProfile,
                                    room = arguments?.getParcelable("chat")
                                )
                            )

                        }

                        override fun onAddToCalendarClick(position: Int) {
                            mPresenter.openAddToCalendar(position)
                        }
                    }, pageSize, isPersonalChat, object : ChatFileActionListener {
                        override fun cancelDownload(id: Long) {
                            mPresenter.cancelDownload(id)
                        }

                        override fun downloadFile(chatFile: ChatFile, position: Int) {
                            mPresenter.onFileDownloadClick(chatFile, position)
                        }

                        override fun cancelUploadFile(
                            chatFile: ChatFileStateModel,
                            position: Int,
                            itemPosition: Int
                        ) {
                            mPresenter.onCancelUploadFile(chatFile, position, itemPosition)
                        }

                        override fun openFile(chatFile: ChatFile, path: String, position: Int) {
                            mPresenter.openFile(chatFile, path, position)
                        }
                    }, chatAdminModel = model, chatRoom = room, lifecycleOwner = this
                )
            }
    }
    
    override fun showFilePicker() {
        // The bottom sheet is shown instead of a picker, and it decides between file and media
        // picking.
        chatBottomSheetFragment.show(childFragmentManager, ChatFragment::class.java.simpleName)
    }

    fun showMediaPickerDialog() {
        hideKeyboard()
        // Allows up to 10 items from photos or the camera. The picker stays open after completion,
        // and the results arrive through onMediaPicked.
        MediaPickerFragment.newInstance(
            multiple = true,
            allowCamera = true,
            maxSelection = 10,
            defaultTab = MediaPickerFragment.PickerType.PHOTO,
            theme = R.style.PhotoPicker,
            closeOnComplete = false
        ).show(childFragmentManager, ChatFragment::class.java.simpleName)
    }

    override fun onMediaPicked(mediaItems: ArrayList<Uri>) {
        // Each picked Uri is wrapped in a MediaItem, keeping the picker's order, and passed to the
        // presenter in a new list.
        mPresenter.onMediaSelected(ArrayList(mediaItems.map { MediaItem(it) }))
    }
    
    override fun interceptMediaPickerDismiss() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    companion object {
        
        /**
         * The "chat" key must match the one onViewCreated and onAdminProfileClick read back.
         */
        fun createExtras(chat: ChatRoom): Bundle = Bundle().apply {
            putParcelable("chat", chat)
        }
    }
}
