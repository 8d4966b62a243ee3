/*
 * Drives the home chat list: it feeds the default paginated list to the view, and it switches the
 * view to a sectioned adapter when the user filters by chat type or types a search query. A filter
 * sends one filterChats request and shows its section right away. A search sends one request per
 * type other than ALL and holds the replies in searchData until requestCount shows that every type
 * has answered; the sorted, non-empty sections are then added together. Each section's footer
 * loads further pages into that same section through nextData and onChatFilterData. The chosen
 * filter and query are kept in the companion object, so they outlast this instance and are
 * reapplied in onViewCreated.
 */
package com.telvaro.tribu.ui.fragment.home.chats

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.thread.EventThread
import com.telvaro.general.R
import com.telvaro.tribu.core.api.chat.IChatInteractor
import com.telvaro.tribu.core.api.chat.IMessagesProvider
import com.telvaro.tribu.core.model.event.ChatsCountChangedEvent
import com.telvaro.tribu.core.model.event.OpportunityStatusChangedEvent
import com.telvaro.tribu.core.model.event.UpdateChatHistoryEvent
import com.telvaro.tribu.core.model.room.chat.model.ChatHeader
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.fragment.home.chats.adapter.ChatFilterType
import com.telvaro.tribu.ui.fragment.home.chats.adapter.base.ChatListAdapter
import com.telvaro.tribu.ui.fragment.home.chats.adapter.search.ChatGroupFooter
import com.telvaro.tribu.ui.fragment.home.chats.adapter.search.ChatGroupHeader
import com.telvaro.tribu.ui.fragment.home.chats.adapter.search.ChatRoomGroupItem
import com.telvaro.tribu.ui.fragment.home.chats.adapter.search.ChatSearchAdapter
import com.telvaro.tribu.ui.fragment.home.chats.adapter.search.ChatSection
import com.telvaro.tribu.ui.fragment.home.chats.adapter.search.SearchGroup
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataEndlessAdapterDataProvider
import com.telvaro.tribu.ui.view.adapter.interfaces.IPaginatedData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

/**
 * Also acts as the data provider for the endless default list through getData.
 */
class ChatsFragmentPresenter(
    private val iChatInteractor: IChatInteractor,
    private val iMessageProvider: IMessagesProvider,
    disposable: CompositeDisposable
) :
    NestedFragmentPresenter<ChatsFragmentView, ChatsFragmentRouter>(disposable),
    IChatsFragmentPresenter,
    IDataEndlessAdapterDataProvider<ChatRoom> {

    companion object {
        /**
         * Companion-level state, so it is shared by every presenter instance and survives
         * recreation of the fragment; onViewCreated reads it back to restore the filter and the
         * search text.
         */
        private var chatFilterType = ChatFilterType.ALL
        /**
         * Last debounced search text; an empty string means no search is active.
         */
        private var chatSearch = ""
    }

    /**
     * Opens a personal chat with the given admin, creating it first. The loading indicator is
     * hidden on success and on error. If the response body is null, no screen is opened.
     */
    private fun loadAdminChat(adminId: Int) {
        view?.showLoading()
        addSubscription(iChatInteractor.createPersonalChat(adminId).subscribe({
            if (it.body() != null) {
                router?.showChat(it.body()!!)
            }
            view?.hideLoading()
        }, {
            view?.hideLoading()
        }))
    }

    /**
     * Listener given to every ChatRoomGroupItem in the search and filter sections. Its three load
     * callbacks are empty, so only chat selection has an effect.
     */
    private val eventsListener = object : ChatListAdapter.ChatListEventsListener() {
        override fun onStartDataLoad(dataAmount: Int) {
        }

        override fun onSuccessDataLoad(totalAmount: Int, page: Int) {
        }

        override fun onErrorDataLoad(e: Throwable, page: Int) {
        }

        override fun onChatRoomSelected(chat: ChatRoom) {
            // A room with id 0 has no chat yet, such as the placeholder rooms built from admin
            // results in nextData and performChatSearch. Its headerUserId carries the admin id, so
            // a personal chat is created before the chat is opened.
            if (chat.id == 0)
                loadAdminChat(chat.chatHeader?.headerUserId ?: 0)
            else
                this@ChatsFragmentPresenter.onChatRoomSelected(chat)
        }
    }

    override fun onViewCreated() {
        // Chat events of the listed types update the unread count through RxBus and force a reload
        // of the list; errors are swallowed.
        addSubscription(
            iMessageProvider.getChatSubject()
                .filter { event -> listOf(1, 7, 5, 6).contains(event.type) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    RxBus.get().post(ChatsCountChangedEvent())
                    view?.forceReload(true)
                }, {

                })
        )
        // Requests the first chat page only to read totalAmount, so the filter button is shown
        // only when the user has at least one chat.
        addSubscription(iChatInteractor.getChats(listOf(0, 1, 2, 3, 4), 0, 0).observeOn(AndroidSchedulers.mainThread()).subscribe({
            view?.showFilterButton(it.totalAmount > 0)
        }, {

        }))

        // Wires the view's click and text streams. Each filter choice stores its type in the
        // companion, closes the search and the bottom sheet, and reloads.
        view?.run {
            addSubscription(onFilterClick().subscribe {
                openBottomSheetFilter()
            })
            // Opening the search drops any active filter, because searching always covers all
            // types.
            addSubscription(onSearchClick().subscribe {
                chatFilterType = ChatFilterType.ALL
                setDefaultAdapter()
                view?.showFilterTint(false)
                toggleSearch(true)
            })
            // Closing the sheet without a choice keeps the current filter; the tint shows whether
            // a filter other than ALL is active.
            addSubscription(onBottomSheetBgClick().subscribe {
                hideBottomSheetFilter()
                view?.showFilterTint(chatFilterType != ChatFilterType.ALL)

            })
            addSubscription(onFilterAdminClick().subscribe {
                chatFilterType = ChatFilterType.ADMINS
                view?.hideSearch()
                view?.hideBottomSheetFilter()
                performChatFilter()
            })
            // Choosing ALL brings back the plain paginated adapter instead of a filtered one.
            addSubscription(onFilterAllClick().subscribe {
                chatFilterType = ChatFilterType.ALL
                view?.hideSearch()
                view?.hideBottomSheetFilter()
                setDefaultAdapter()
                view?.showFilterTint(false)
            })
            addSubscription(onFilterGroupClick().subscribe {
                chatFilterType = ChatFilterType.GROUPS
                view?.hideSearch()
                view?.hideBottomSheetFilter()
                performChatFilter()
            })
            addSubscription(onFilterOrgClick().subscribe {
                chatFilterType = ChatFilterType.ORGANIZATIONS
                view?.hideSearch()
                view?.hideBottomSheetFilter()
                performChatFilter()
            })
            addSubscription(onFilterVoClick().subscribe {
                chatFilterType = ChatFilterType.OPPORTUNITIES
                view?.hideSearch()
                view?.hideBottomSheetFilter()
                performChatFilter()
            })
            addSubscription(onSearchClearClick())
            // Debounced by 500 ms, so typing fires one search after the user pauses. The result is
            // delivered on the main thread because it touches the view.
            addSubscription(searchEvents().debounce(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                view?.showTotalCount(null)
                chatSearch = it.toString()
                // When the query is emptied while a filter other than ALL is active, nothing is
                // done, so the filtered list stays on screen.
                if (chatSearch.isNotEmpty())
                    performChatSearch()
                else if (chatFilterType == ChatFilterType.ALL)
                    setDefaultAdapter()
            })
        }

        // Restores a filter or query kept from an earlier instance. Setting the text lets the
        // view's searchEvents stream run the search again.
        if (chatFilterType != ChatFilterType.ALL)
            performChatFilter()
        if (chatSearch.isNotEmpty()) {
            view?.setSearchText(chatSearch)
        }
    }

    /**
     * Sections collected for the current search or filter. onSearchData replaces it with a
     * filtered copy, and it is cleared when a new request starts or a chat is opened.
     */
    private var searchData: MutableList<ChatSection> = mutableListOf()

    /**
     * Search always runs across every type, so the filter is reset to ALL and its tint removed
     * first.
     */
    private fun performChatSearch() {
        chatFilterType = ChatFilterType.ALL
        view?.showFilterTint(false)
        performChatSearch(chatSearch)
    }

    /**
     * Number of search requests answered, counting successes and failures. It stays 0 in filter
     * mode, which makes onSearchData show each section at once.
     */
    private var requestCount = 0

    /**
     * Loads the single section of the chosen type into a new ChatSearchAdapter that the view
     * shows.
     */
    private fun performChatFilter() {
        requestCount = 0
        searchData.clear()

        view?.showFilterTint(chatFilterType != ChatFilterType.ALL)

        addSubscription(iChatInteractor.filterChats(chatFilterType).subscribe({
            val adapter = ChatSearchAdapter { _, _ -> }

            if (it.data.isNotEmpty()) {
                onChatFilterData(adapter, it.data, it.next, it.totalAmount, chatFilterType, null)
                // This runs after onChatFilterData, so the total from the response, rather than
                // the flag set in onSearchData, decides the empty view.
                view?.showEmptyView(it.totalAmount)
            } else
                view?.showEmptyView(0)

            view?.setSearchAdapter(adapter)
        }, {

        }))

    }

    private fun setDefaultAdapter() {
        view?.createAdapter()
    }

    /**
     * Merges a page of rooms into the section of the given type. On the first page it builds that
     * section and passes it to onSearchData.
     */
    private fun onChatFilterData(
        adapter: ChatSearchAdapter,
        data: List<ChatRoom>,
        next: String?,
        totalAmount: Int,
        type: ChatFilterType,
        chatRequest: String?
    ) {
        // The when covers every ChatFilterType value, so the enum has exactly these five. ALL has
        // no section title.
        val sectionTitle = when (type) {
            ChatFilterType.ALL -> 0
            ChatFilterType.ORGANIZATIONS -> R.string.chat_list_section_organizations
            ChatFilterType.OPPORTUNITIES -> R.string.chat_list_section_opportunities
            ChatFilterType.GROUPS -> R.string.chat_list_section_groups
            ChatFilterType.ADMINS -> R.string.chat_list_section_administrators
        }

        // Looks for an existing section of this type among the adapter's positions. Positions that
        // throw IndexOutOfBoundsException are skipped.
        if (adapter.groupCount > 0) {
            for (index in 0..adapter.itemCount) {
                try {
                    val section = adapter.getGroupAtAdapterPosition(index) as ChatSection
                    if (section.sectionType == type) {
                        section.addAll(data.map { ChatRoomGroupItem(it, eventsListener) })
                        if (next != null)
                            // The page offset is read when the footer is clicked, from the
                            // section's item count minus 2 at that moment. Without a next link,
                            // the footer is removed.
                            section.setFooter(ChatGroupFooter {
                                nextData(adapter, type, chatRequest, section.itemCount - 2)
                            })
                        else
                            section.removeFooter()

                        return
                    }
                } catch (ex: IndexOutOfBoundsException) {
                }
            }
        }

        // Builds a new section whose header shows the formatted title and total, with one group
        // holding the rooms. Its footer asks nextData for offset 2.
        val section = ChatSection(type).apply {
            this.setHeader(ChatGroupHeader(context.getString(sectionTitle, totalAmount), totalAmount))
            this.add(SearchGroup(data.map { ChatRoomGroupItem(it, eventsListener) }))

            if (next != null) {
                this.setFooter(ChatGroupFooter {
                    nextData(
                        adapter,
                        type,
                        chatRequest,
                        2
                    )
                })
            } else
                this.removeFooter()
        }

        // Only new sections go through onSearchData; pages for an existing section returned early
        // above.
        onSearchData(adapter, section)
    }

    /**
     * Fetches one more page of 10 for a section and feeds it back into onChatFilterData.
     */
    private fun nextData(adapter: ChatSearchAdapter, type: ChatFilterType, chatRequest: String?, nextPage: Int) {
        if (type != ChatFilterType.ADMINS) {
            // In filter mode the first footer click, which passes 2, is sent as offset 10. Any
            // other value, and every value in search mode, is sent unchanged.
            addSubscription(iChatInteractor.searchForChats(
                chatRequest ?: "",
                type,
                offset = if (chatFilterType != ChatFilterType.ALL && nextPage == 2) 10 else nextPage,
                limit = 10
            )
                .subscribe({
                    onChatFilterData(
                        adapter,
                        it.data,
                        it.next,
                        it.totalAmount,
                        type,
                        chatRequest
                    )
                }, {

                }))
        } else {
            // Admin results are paged with nextPage as given and a limit of 10.
            addSubscription(
                iChatInteractor.getAdminsChats(chatRequest ?: "", nextPage, 10).subscribe({
                    onChatFilterData(
                        adapter,
                        it.data.map {
                            // An admin who already has a chat brings its room. Otherwise a
                            // placeholder room is made from the admin's name and image, with
                            // headerUserId set to the admin id, for loadAdminChat to use later.
                            if (it.chatRoom != null) it.chatRoom!! else ChatRoom(
                                chatHeader = ChatHeader(
                                    null,
                                    it.firstName,
                                    it.image,
                                    true,
                                    it.lastName,
                                    null
                                ).apply {
                                    this.headerUserId = it.id
                                }
                            )
                        },
                        it.next,
                        it.totalAmount,
                        type,
                        chatRequest
                    )
                }, {

                })
            )
        }
    }

    /**
     * Starts a new search: resets the counters, puts an empty adapter on screen, then fires one
     * request per type.
     */
    private fun performChatSearch(request: String) {
        view?.showTotalCount(0)
        requestCount = 0
        searchData.clear()

        // Callback the adapter calls with an adapter and a value passed on to showEmptyView.
        // totalSearchCount is rebuilt from zero as the sum of the header totals of every top-level
        // section.
        val adapter = ChatSearchAdapter { firstAdapter, emptyTitle ->
            totalSearchCount = 0
            view?.showEmptyView(emptyTitle)
            if (firstAdapter.groupCount > 0) {
                for (index in 0 until firstAdapter.groupCount) {
                    try {
                        val section = firstAdapter.getTopLevelGroup(index) as ChatSection
                        totalSearchCount += section.getHeader()?.totalItemCount ?: 0
                    } catch (ex: IndexOutOfBoundsException) {

                    }
                }
            }

            view?.showTotalCount(totalSearchCount)
        }

        // The adapter is attached before any request answers, so sections appear in it once
        // onSearchData releases them.
        view?.setSearchAdapter(adapter)

        // Every type except ALL gets its own request. Each reply, success or error, increments
        // requestCount so the gate in onSearchData can open.
        ChatFilterType.values().filter { it != ChatFilterType.ALL }.forEach {
            if (it != ChatFilterType.ADMINS) {
                // A failed type adds an empty section, so the count still reaches its target; the
                // empty section is later dropped by the filter.
                addSubscription(iChatInteractor.searchForChats(request, it).subscribe({ data ->
                    requestCount++
                    onChatFilterData(adapter, data.data, data.next, data.totalAmount, it, request)
                }, { _ ->
                    requestCount++
                    onSearchData(adapter, ChatSection(it))
                }))
            } else {
                addSubscription(iChatInteractor.getAdminsChats(request).subscribe({

                    requestCount++
                    onChatFilterData(
                        adapter,
                        it.data.map {
                            if (it.chatRoom != null) it.chatRoom!! else ChatRoom(
                                chatHeader = ChatHeader(
                                    null,
                                    it.firstName,
                                    it.image,
                                    true,
                                    it.lastName,
                                    null
                                ).apply {
                                    this.headerUserId = it.id
                                }
                            )
                        },
                        it.next,
                        it.totalAmount,
                        ChatFilterType.ADMINS,
                        request
                    )
                }, {
                    // Same as above for admins, so one failing request does not hold back the
                    // other sections.
                    requestCount++
                    onSearchData(adapter, ChatSection(ChatFilterType.ADMINS))
                }))
            }
        }
    }

    /**
     * Sum of section header totals, rebuilt by the adapter callback in performChatSearch.
     */
    private var totalSearchCount: Int = 0

    /**
     * Collects a section. The collected sections are shown only when requestCount reaches the
     * target for the current mode.
     */
    private fun onSearchData(adapter: ChatSearchAdapter, section: ChatSection) {
        searchData.add(section)

        // In search mode the sections are shown only once all four type requests have answered
        if (requestCount == if (chatFilterType == ChatFilterType.ALL) 4 else 0) {
            if (searchData.size > 1)
                searchData.sortBy { it.sectionType.adapterOrder }

            // Sections with one item or none are dropped, so only sections that hold results reach
            // the adapter.
            searchData = searchData.filter { it.itemCount > 1 }.toMutableList()
            adapter.addAll(
                searchData
            )

            // After the filter above, every kept section has more than one item, so this is true
            // only when no section is left. In that case the empty view gets 0.
            if (searchData.all { it.itemCount == 1 })
                view?.showEmptyView(0)
            else
                view?.showEmptyView(1)
        }
    }

    /**
     * Page source for the default endless list, using the same type list as the first-page check
     * in onViewCreated.
     */
    override fun getData(page: Int, direction: Int): Observable<out IPaginatedData<ChatRoom>> {
        return iChatInteractor.getChats(
            listOf(0, 1, 2, 3, 4), page, direction
        )
    }

    /**
     * Clears the collected sections when leaving for a chat.
     */
    override fun onChatRoomSelected(chat: ChatRoom) {
        router?.showChat(chat)
        searchData.clear()
    }

    /**
     * Delivered only while registered between onStart and onStop.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun voStatusEvent(opportunityStatusChangedEvent: OpportunityStatusChangedEvent) {
        view?.forceReload(true)
    }

    /**
     * Same as above for chat history updates, which reload with false.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun chatEvent(updateChatHistoryEvent: UpdateChatHistoryEvent) {
        view?.forceReload(false)
    }

    /**
     * Registers with RxBus so the subscribed methods receive events while the fragment is started.
     */
    override fun onStart() {
        super.onStart()
        RxBus.get().register(this)
    }

    /**
     * Unregisters before the base stop runs; this pairs with the registration in onStart.
     */
    override fun onStop() {
        RxBus.get().unregister(this)
        super.onStop()
    }
}
