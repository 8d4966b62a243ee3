package com.telvaro.tribu.ui.fragment.home

import androidx.viewpager2.widget.ViewPager2
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.thread.EventThread
import com.telvaro.tribu.core.api.chat.IChatInteractor
import com.telvaro.tribu.core.api.device.IDeviceInteractor
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.model.UserStatus
import com.telvaro.tribu.core.model.event.ChatsCountChangedEvent
import com.telvaro.tribu.core.model.event.NavigateToChatsEvent
import com.telvaro.tribu.core.model.event.OrganizationStatusChangedEvent
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.fragment.home.adapter.OrgUserPages
import com.telvaro.tribu.ui.fragment.home.adapter.PendingUserPagerAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

/**
 * Home presenter and router: turns bottom navigation clicks into tab switches, keeps the unread
 * chats badge up to date and opens the chats tab on NavigateToChatsEvent. It outlives the view's
 * pager only through setPager, so HomeFragment can compare the old and the new adapter.
 */
class HomeFragmentPresenter(
    disposable: CompositeDisposable,
    private val iChatInteractor: IChatInteractor,
    private val iOrganizationInteractor: IOrganizationInteractor,
    private val iDeviceInteractor: IDeviceInteractor
) : BaseFragmentPresenter<HomeFragmentView, Any>(disposable), IHomeFragmentPresenter {

    private var pager: ViewPager2? = null

    override fun getPager(): ViewPager2? = pager

    override fun setPager(pager: ViewPager2?) {
        this.pager = pager
    }

    /**
     * True while the user's organization join is pending: no organization joined yet and at least
     * one request waiting for approval. Such users get the pager without the news feed.
     */
    override fun getCurrentOrgState(): Boolean {
        val organizations = ApplicationPreferences.userOrganizations
        return organizations.none { it.status == UserStatus.JOINED } &&
                organizations.any { it.status == UserStatus.PENDING }
    }

    override fun onViewCreated() {
        super.onViewCreated()
        // The server's configuration (update flags, chat file size) goes to preferences; MainActivity
        // shows the update prompt when the flags ask for it.
        iDeviceInteractor.getDeviceConfiguration()
        view?.run {
            // The index counts every menu item, the hidden news feed included, so it is the
            // OrgUserPages ordinal; the view maps it to the pending pager itself.
            addSubscription(onBottomNavigationItemClick().subscribe { index ->
                when (index) {
                    OrgUserPages.OPPORTUNITIES.ordinal -> showOpportunities()
                    OrgUserPages.NEWS.ordinal -> showNewsFeed()
                    OrgUserPages.CHATS.ordinal -> showChats()
                    OrgUserPages.PROFILE.ordinal -> showProfile()
                }
            })
        }
        // The counter stream follows the latest unread counts; ChatsCountChangedEvent refreshes
        // them.
        addSubscription(iChatInteractor.getUnreadCount()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view?.setNewMessagesCount(it.unread)
            }, {
                Timber.e(it)
            }))
        refreshOrganizations()
        // The chat's file uploads read the S3 keys this stores.
        iDeviceInteractor.getAwsConfig()
    }

    /**
     * The stored organizations may be stale; after a refresh the pager is rebuilt when the pending
     * state no longer matches the adapter shown.
     */
    private fun refreshOrganizations() {
        addSubscription(iOrganizationInteractor.getOwnOrganizations().subscribe({
            val shownAsPending = pager?.adapter is PendingUserPagerAdapter
            if (it.isSuccessful && pager?.adapter != null && shownAsPending != getCurrentOrgState()) {
                RxBus.get().post(OrganizationStatusChangedEvent(null))
            }
        }, {
            Timber.e(it)
        }))
    }

    override fun onStart() {
        super.onStart()
        // Bus events are delivered only between onStart and onStop.
        RxBus.get().register(this)
    }

    override fun onStop() {
        RxBus.get().unregister(this)
        super.onStop()
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun chatsCountChanged(event: ChatsCountChangedEvent) {
        addSubscription(iChatInteractor.updateUnreadMessagesCount())
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun navigateToChats(event: NavigateToChatsEvent) {
        view?.showChats()
    }

    // Back presses are handled by HomeFragment's own tab history callback.
    override fun onBackPressed() {
        super<BaseFragmentPresenter>.onBackPressed()
    }
}
