/*
 * Shows the home screen's chat list with a search bar, a filter bottom sheet and pull-to-refresh,
 * driven by a Koin-injected presenter. The fragment turns taps and text edits into Rx observables
 * for the presenter to subscribe to, and the presenter calls back the display methods to toggle
 * search, tint icons, swap adapters and show loading or empty states. The recycler holds either a
 * paging ChatListAdapter for the normal list or a GroupieAdapter for search results, and the
 * adapter's type decides whether refresh and reload work and which empty message appears. Most
 * methods look views up through requireView(), so they must run only while the fragment's view
 * exists.
 */
package com.telvaro.tribu.ui.fragment.home.chats

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.hwangjr.rxbus.RxBus
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges
import com.telvaro.general.R
import com.telvaro.tribu.core.model.event.ChatsCountChangedEvent
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom
import com.telvaro.tribu.core.util.convertDpToPixel
import com.telvaro.tribu.core.util.hideSoftKeyboard
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.chat.messages.ChatFragment
import com.telvaro.tribu.ui.fragment.home.chats.adapter.base.ChatListAdapter
import com.telvaro.tribu.ui.view.ExtendedEditText
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.adapter.NpaLinearLayoutManager
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataEndlessAdapterDataProvider
import com.telvaro.tribu.ui.view.adapter.interfaces.OnListEndReachedListener
import com.xwray.groupie.GroupieAdapter

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import kotlin.LazyThreadSafetyMode

import org.koin.android.ext.android.inject

import timber.log.Timber

class ChatsFragment : BaseFragment(), ChatsFragmentView {

    /**
     * Resolved lazily by Koin; getPresenter and createAdapter cast it to other interfaces, so the
     * bound implementation must also implement those or the cast throws ClassCastException.
     */
    val mPresenter: IChatsFragmentPresenter by inject()
    /**
     * Reassigned by the open and hide filter methods; BottomSheetBehavior.from reads the behavior
     * stored in the sheet's layout params, so each lookup drives the same sheet.
     */
    private var sheetBehavior: BottomSheetBehavior<LinearLayout>? = null

    override fun getPresenter() = mPresenter as NestedFragmentPresenter<BaseFragmentView, Any>
    override fun layoutId() = R.layout.chats_layout

    /**
     * Opening a chat passes the room to the chat screen as navigation arguments built by
     * ChatFragment.createExtras.
     */
    override fun createRouter(): ChatsFragmentRouter {
        return object : ChatsFragmentRouter {

            override fun showChat(chat: ChatRoom) {
                val args = ChatFragment.createExtras(chat)
                findNavController().navigate(R.id.action_homeFragment_to_chatFragment, args)
            }

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sheetBehavior = BottomSheetBehavior.from(requireView().findViewById(R.id.chat_filter_bottom_sheet))
        // The sheet must be hideable for the STATE_HIDDEN start state on the next line to be
        // accepted.
        sheetBehavior?.isHideable = true
        sheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN


        sheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }

            // The slide offset runs from -1 when hidden through 0 when collapsed to 1 when
            // expanded, so the dim layer appears only above collapsed and fades with the offset,
            // e.g. a half-expanded sheet at 0.5 gives alpha 0.5.
            override fun onSlide(v: View, slide: Float) {
                if (slide > 0) {
                    requireView().findViewById<View>(R.id.bottomSheetBackgroundLayer)
                        .visibility = View.VISIBLE
                } else {
                    requireView().findViewById<View>(R.id.bottomSheetBackgroundLayer)
                        .visibility = View.GONE
                }
                requireView().findViewById<View>(R.id.bottomSheetBackgroundLayer)
                    .alpha = slide
            }

        })

        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.chat_refresh_layout)
        // A swipe reloads only when a ChatListAdapter is installed, and the posted
        // ChatsCountChangedEvent lets RxBus subscribers recount chats.
        refreshLayout.setOnRefreshListener {
            getAdapter()?.apply {
                refreshLayout.isRefreshing = true
                reload()
                RxBus.get().post(ChatsCountChangedEvent())
            }
        }

        // The spinner shows from the start and is cleared by the first load callback from the
        // adapter.
        refreshLayout.isRefreshing = true

        requireView().findViewById<RecyclerView>(R.id.chat_list_recycler).layoutManager = NpaLinearLayoutManager(requireContext())

        // Done, search or an Enter key press closes the keyboard; every other key and Shift+Enter
        // return false so the edit text handles them normally.
        requireView().findViewById<ExtendedEditText>(R.id.chats_fragment_search)
            .setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, event ->
                return@OnEditorActionListener if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_SEARCH
                    || event != null
                    && event.action == KeyEvent.ACTION_DOWN
                    && event.keyCode == KeyEvent.KEYCODE_ENTER
                ) {
                    // IME actions arrive with a null event, so they count as finishing input.
                    if (event == null || !event.isShiftPressed) {
                        // the user is done typing.
                        hideKeyboard()
                        true // consume.
                    } else {
                        false
                    }
                } else { // the user is typing
                    false // pass on to other listeners.
                }
            })

    }

    /**
     * The caller owns the returned Disposable; clearing the text also fires searchEvents, which
     * hides the clear button again.
     */
    override fun onSearchClearClick(): Disposable {
        return requireView().findViewById<View>(R.id.chats_fragment_search_clear).clicks()
            .subscribe {
                requireView().findViewById<ExtendedEditText>(R.id.chats_fragment_search).setText("")
                showTotalCount(null)
            }
    }

    /**
     * A null count hides the result label and shows the divider instead; a count of 3 picks the
     * plural form for 3 and formats 3 into it.
     */
    override fun showTotalCount(count: Int?) {
        requireView().findViewById<ExtendedTextView>(R.id.chats_fragment_search_count).visibility =
            if (count != null) View.VISIBLE else View.GONE

        requireView().findViewById<View>(R.id.search_divider).visibility =
            if (count == null) View.VISIBLE else View.GONE

        if (count != null) {
            requireView().findViewById<ExtendedTextView>(R.id.chats_fragment_search_count).text =
                String.format(
                    resources.getQuantityString(R.plurals.opportunities_results_count, count),
                    count
                )
        }
    }

    /**
     * Before each text value reaches the presenter, the clear button is shown only for non-empty
     * text and the end padding grows from 16dp to 48dp so typed text does not run under the
     * button.
     */
    override fun searchEvents(): Observable<CharSequence> {
        return requireView().findViewById<ExtendedEditText>(R.id.chats_fragment_search).textChanges()
            .doOnNext {
                requireView().findViewById<View>(R.id.chats_fragment_search_clear).visibility =
                    if (it.isEmpty()) {
                        ViewCompat.setPaddingRelative(
                            requireView().findViewById(R.id.chats_fragment_search),
                            convertDpToPixel(16f), 0,
                            convertDpToPixel(16f), 0
                        )
                        View.GONE
                    } else {
                        ViewCompat.setPaddingRelative(
                            requireView().findViewById(R.id.chats_fragment_search),
                            convertDpToPixel(16f), 0,
                            convertDpToPixel(48f), 0
                        )
                        View.VISIBLE
                    }
            }
    }

    override fun onFilterClick(): Observable<Unit> =
        requireView().findViewById<View>(R.id.chat_filter_btn)
            .clicks()

    override fun onSearchClick(): Observable<Unit> =
        requireView().findViewById<View>(R.id.chat_search_btn)
            .clicks()


    override fun onFilterVoClick(): Observable<Unit> =
        requireView().findViewById<View>(R.id.chat_bottom_sheet_vo_filter)
            .clicks()

    override fun onFilterGroupClick(): Observable<Unit> =
        requireView().findViewById<View>(R.id.chat_bottom_sheet_groups_filter)
            .clicks()

    override fun onFilterOrgClick(): Observable<Unit> =
        requireView().findViewById<View>(R.id.chat_bottom_sheet_org_filter)
            .clicks()

    override fun onFilterAdminClick(): Observable<Unit> =
        requireView().findViewById<View>(R.id.chat_bottom_sheet_admin_filter)
            .clicks()

    override fun onFilterAllClick(): Observable<Unit> =
        requireView().findViewById<View>(R.id.chat_bottom_sheet_all_filter)
            .clicks()

    override fun onBottomSheetBgClick(): Observable<Unit> =
        requireView().findViewById<View>(R.id.bottomSheetBackgroundLayer).clicks()

    /**
     * Opens the search bar and tints its icon dark blue when it is hidden; otherwise closes it,
     * clearing the text only when asked and always hiding the result count.
     */
    override fun toggleSearch(clearText: Boolean) {
        if (requireView().findViewById<ConstraintLayout>(R.id.chats_fragment_search_layout).visibility == View.GONE) {
            requireView().findViewById<AppCompatImageView>(R.id.chat_search_btn)
                .setColorFilter(
                    ContextCompat.getColor(requireContext(), R.color.dark_blue),
                    android.graphics.PorterDuff.Mode.SRC_IN
                )
            requireView().findViewById<ConstraintLayout>(R.id.chats_fragment_search_layout).visibility =
                View.VISIBLE
        } else {
            if (clearText) {
                requireView().findViewById<ExtendedEditText>(R.id.chats_fragment_search)
                    .setText("")
            }
            showTotalCount(null)
            hideSearch()
        }
    }

    /**
     * Resets the search icon to white and hides the keyboard even when the bar is already gone.
     */
    override fun hideSearch() {
        requireView().findViewById<AppCompatImageView>(R.id.chat_search_btn)
            .setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.white),
                android.graphics.PorterDuff.Mode.SRC_IN
            )
        hideSoftKeyboard()
        if (requireView().findViewById<ConstraintLayout>(R.id.chats_fragment_search_layout).visibility != View.GONE) {
            requireView().findViewById<ConstraintLayout>(R.id.chats_fragment_search_layout).visibility =
                View.GONE
        }
    }

    override fun showFilterTint(show: Boolean) {
        requireView().findViewById<AppCompatImageView>(R.id.chat_filter_btn)
            .setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    if (show) R.color.dark_blue else R.color.white
                ),
                android.graphics.PorterDuff.Mode.SRC_IN
            )
    }

    /**
     * The text is set first, so toggleSearch(false) either opens a hidden bar showing that text or
     * closes an open bar without erasing it.
     */
    override fun setSearchText(text: String) {
        requireView().findViewById<ExtendedEditText>(R.id.chats_fragment_search).setText(text)
        toggleSearch(false)
    }

    /**
     * Filter and search buttons always share the same visibility.
     */
    override fun showFilterButton(show: Boolean) {
        requireView().findViewById<AppCompatImageView>(R.id.chat_filter_btn).visibility =
            if (show) View.VISIBLE else View.GONE

        requireView().findViewById<AppCompatImageView>(R.id.chat_search_btn).visibility =
            if (show) View.VISIBLE else View.GONE
    }

    /**
     * The simulated tap on the clear button empties the search only while the subscription from
     * onSearchClearClick is active.
     */
    override fun openBottomSheetFilter() {
        hideSearch()
        requireView().findViewById<AppCompatImageView>(R.id.chats_fragment_search_clear)
            .performClick()
        sheetBehavior = BottomSheetBehavior.from(requireView().findViewById(R.id.chat_filter_bottom_sheet))
        sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        showFilterTint(true)
    }

    /**
     * Moves the sheet to STATE_COLLAPSED, not the STATE_HIDDEN it starts in.
     */
    override fun hideBottomSheetFilter() {
        sheetBehavior = BottomSheetBehavior.from(requireView().findViewById(R.id.chat_filter_bottom_sheet))
        sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    override fun showDataLoading() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.chat_refresh_layout).isRefreshing = true
    }

    /**
     * Uses the nullable view so a load callback arriving after the view is destroyed does nothing
     * instead of throwing from requireView.
     */
    override fun hideDataLoading() {
        view?.findViewById<SwipeRefreshLayout>(R.id.chat_refresh_layout)?.apply {
            isRefreshing = false
        }
    }

    /**
     * Passing false disables pull-to-refresh until a later successful load or createAdapter
     * enables it again; the reload runs only with a ChatListAdapter installed.
     */
    override fun forceReload(allowRefresh: Boolean) {
        if (!allowRefresh) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.chat_refresh_layout).isEnabled =
                false
        }
        getAdapter()?.apply {
            reload()
        }
    }

    /**
     * Returns null while the recycler shows the search GroupieAdapter.
     */
    private fun getAdapter(): ChatListAdapter? =
        requireView().findViewById<RecyclerView>(R.id.chat_list_recycler).adapter as? ChatListAdapter

    /**
     * Replacing the adapter makes getAdapter return null, so refresh and forceReload do nothing
     * until createAdapter installs a ChatListAdapter again.
     */
    override fun setSearchAdapter(adapter: GroupieAdapter) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.chat_refresh_layout).isEnabled = false
        requireView().findViewById<RecyclerView>(R.id.chat_list_recycler).adapter = adapter
    }

    /**
     * The argument is an item count and the empty view shows only for 0; e.g. a search with 0
     * results shows the no-results text, while an empty chat list shows the chats empty-state
     * text.
     */
    override fun showEmptyView(show: Int) {
        if (view?.findViewById<RecyclerView>(R.id.chat_list_recycler)?.adapter is ChatListAdapter) {
            view?.findViewById<ExtendedTextView>(R.id.no_chats_subtitle)?.text =
                requireContext().getString(R.string.chats_list_empty_state)
        } else {
            view?.findViewById<ExtendedTextView>(R.id.no_chats_subtitle)?.text =
                requireContext().getString(R.string.opportunity_list_no_results)
        }
        view?.findViewById<ConstraintLayout>(R.id.chat_empty_view)?.visibility =
            if (show == 0) View.VISIBLE else View.GONE
    }

    /**
     * Refresh is re-enabled before the check so returning from search restores swiping even when
     * the adapter is kept.
     */
    override fun createAdapter() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.chat_refresh_layout).isEnabled = true
        // An existing ChatListAdapter is kept, so its pages and scroll listener are not rebuilt on
        // every call.
        if (requireView().findViewById<RecyclerView>(R.id.chat_list_recycler)?.adapter != null
            && requireView().findViewById<RecyclerView>(R.id.chat_list_recycler)?.adapter is ChatListAdapter
        ) {
            return
        }
        val chatListAdapter = ChatListAdapter(mPresenter as IDataEndlessAdapterDataProvider<ChatRoom>, object :
            ChatListAdapter.ChatListEventsListener() {
            override fun onStartDataLoad(page: Int) {
                showDataLoading()
            }

            // A successful page re-enables swiping, undoing forceReload(false), and passes its
            // item count to the empty-view check.
            override fun onSuccessDataLoad(items: Int, page: Int) {
                hideDataLoading()
                view?.findViewById<SwipeRefreshLayout>(R.id.chat_refresh_layout)?.apply {
                    isEnabled = true
                }
                showEmptyView(items)
            }

            // Errors only stop the spinner and are logged; the list and empty view stay as they
            // were.
            override fun onErrorDataLoad(error: Throwable, page: Int) {
                hideDataLoading()
                Timber.e(error, "Error loading data in chats adapter")
            }

            override fun onChatRoomSelected(chat: ChatRoom) {
                mPresenter.onChatRoomSelected(chat)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.chat_list_recycler).apply {
            // The listener receives the new adapter, so reaching the end of the list while
            // scrolling is reported to that adapter.
            addOnScrollListener(OnListEndReachedListener(chatListAdapter))
            adapter = chatListAdapter
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
