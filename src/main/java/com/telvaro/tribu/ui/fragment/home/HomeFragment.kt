/*
 * Runs a bottom-navigation home screen over a ViewPager2 whose adapter depends on whether the
 * user's organization join is pending. prepareView builds the pager, the menu sync and the back
 * handling, and runs again when an OrganizationStatusChangedEvent arrives over RxBus. It hands the
 * pager to the presenter, so the next run can compare the old and new adapters. The show methods
 * move the pager, store the tab in ApplicationPreferences and push it onto a page history that the
 * back callback pops. RxBus registration starts in onViewCreated and ends in onDestroy.
 */
package com.telvaro.tribu.ui.fragment.home

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.core.view.iterator
import androidx.viewpager2.widget.ViewPager2
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.thread.EventThread
import com.jakewharton.rxbinding3.material.itemSelections
import com.telvaro.general.R
import com.telvaro.tribu.core.model.event.NavigationEvent
import com.telvaro.tribu.core.model.event.OrganizationStatusChangedEvent
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.ui.activity.main.InAppActions
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.home.adapter.OrgUserPagerAdapter
import com.telvaro.tribu.ui.fragment.home.adapter.OrgUserPages
import com.telvaro.tribu.ui.fragment.home.adapter.PendingUserPagerAdapter
import com.telvaro.tribu.ui.fragment.home.adapter.PendingUserPages
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.WindowBehavior
import com.telvaro.tribu.ui.view.applyCustomParams
import io.reactivex.Observable
import java.util.NoSuchElementException
import kotlinx.android.synthetic.main.home_fragment_layout.*
import org.koin.android.ext.android.inject
import timber.log.Timber

class HomeFragment : BaseFragment(), HomeFragmentView {

    /**
     * Resolved lazily from Koin, where the presenter is a factory, so each fragment instance gets
     * its own presenter.
     */
    val mPresenter: IHomeFragmentPresenter by inject()

    /**
     * The cast is unchecked, so the injected presenter must really be a BaseFragmentPresenter for
     * the base class to use it.
     */
    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> {
        @Suppress("UNCHECKED_CAST")
        return mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>
    }

    override fun layoutId(): Int = R.layout.home_fragment_layout

    /**
     * SOFT_INPUT_ADJUST_NOTHING stops the keyboard from resizing or panning this window.
     */
    override fun onSetupWindowBehavior(): WindowBehavior {
        return WindowBehavior.Builder()
            .adjustSoftInput(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            .build()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An IllegalArgumentException from registration is ignored, so prepareView still runs.
        try {
            RxBus.get().register(this)
        } catch (ex: IllegalArgumentException) {
        }
        prepareView()
    }

    private fun prepareView() {
        val isOrgJoinPending = mPresenter.getCurrentOrgState()
        val bottomNavigation = home_navigation
        // A limit of page count minus one keeps every page alive; for example, with four pages the
        // limit is three.
        pager.offscreenPageLimit = if (isOrgJoinPending) PendingUserPages.values().size - 1 else OrgUserPages.values().size - 1
        // Without this, each rerun of prepareView on a status change would stack another callback
        // on the same pager.
        pageChangeCallback?.let { pager.unregisterOnPageChangeCallback(it) }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Pending users have no news feed page, so pages after the first are shifted by one menu item
                val itemPosition = if (pager.adapter is PendingUserPagerAdapter && position >= 1) {
                    // For example, pending position 1 maps to menu item 2 and position 2 to item
                    // 3, while position 0 stays 0.
                    position + 1
                } else {
                    position
                }
                home_navigation.menu.getItem(itemPosition).isChecked = true
            }
        }.also { pageChangeCallback = it })
        // Swiping is off, so pages change only through the navigation menu and the show methods.
        pager.isUserInputEnabled = false
        // Hiding the news item matches the pending adapter, which has no news page.
        bottomNavigation.menu.findItem(R.id.menu_newsfeed).isVisible = isOrgJoinPending.not()
        // Read before setPager at the end, so these describe the pager from the previous run.
        val previousAdapter = mPresenter.getPager()?.adapter
        val previousItem = mPresenter.getPager()?.currentItem
        pager.adapter = if (isOrgJoinPending) PendingUserPagerAdapter(this) else OrgUserPagerAdapter(this)
        // Uses the same position-to-menu-item shift as onPageSelected.
        bottomNavigation.selectedItemId = bottomNavigation.menu.getItem(
            if (pager.adapter is PendingUserPagerAdapter && pager.currentItem >= 1) pager.currentItem + 1 else pager.currentItem
        ).itemId
        // Bound to viewLifecycleOwner, so the callback is dropped when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back walks the history. With pages [0, 2] on page 2, it removes 2, moves to
                    // 0 and removes 0, leaving []. The next back finishes the activity.
                    if (pages.size == 1 && pager.currentItem == 0) {
                        requireActivity().finish()
                    } else {
                        if (pages.isNotEmpty()) {
                            try {
                                if (pager.currentItem == pages.last()) {
                                    pages.removeAt(pages.lastIndex)
                                }
                                pager.setCurrentItem(pages.last(), false)
                                pages.removeAt(pages.lastIndex)
                            } catch (ex: NoSuchElementException) {
                                Timber.e(ex)
                            }
                        } else {
                            requireActivity().finish()
                        }
                    }
                }
            }
        )
        // The adapter and page of the pager held by the presenter are read before the new adapter
        // is set. If the user was on the pending
        // profile page and is now a full member, the profile is reopened once the new pager has
        // laid out.
        if (mPresenter.getPager() != null) {
            if (previousAdapter is PendingUserPagerAdapter && pager.adapter is OrgUserPagerAdapter) {
                // previousItem is a position in the pending adapter, so it is compared with the
                // pending PROFILE ordinal.
                val isProfile = previousItem == PendingUserPages.PROFILE.ordinal
                if (isProfile) {
                    // Posted so showProfile runs after the new adapter has laid out, and it then
                    // picks the member PROFILE page.
                    pager.post { showProfile() }
                }
            }
        }
        // Stored for the comparison in the next prepareView run.
        mPresenter.setPager(pager)
    }

    /**
     * The index counts hidden menu items too, so the news item still takes a slot for pending
     * users.
     */
    override fun onBottomNavigationItemClick(): Observable<Int> {
        return home_navigation.itemSelections().map { menuItem ->
            home_navigation.menu.iterator().asSequence().indexOf(menuItem)
        }
    }

    /**
     * Pager positions the user visited, newest last, and popped by the back callback.
     */
    private var pages = mutableListOf<Int>()

    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    private fun addPageToHistory(page: Int) {
        // Only an immediate repeat is dropped. For example, adding 2 to [0, 2] leaves it
        // unchanged, while adding 0 gives [0, 2, 0].
        if (pages.isNotEmpty() && pages[pages.lastIndex] == page) {
            return
        }
        pages.add(page)
    }

    override fun showOpportunities() {
        val page = OrgUserPages.OPPORTUNITIES
        // The stored tab is the enum ordinal, which is also the pager position.
        ApplicationPreferences.currentTabPosition = page.ordinal
        addPageToHistory(page.ordinal)
        pager.setCurrentItem(page.ordinal, false)
    }

    override fun showNewsFeed() {
        val page = OrgUserPages.NEWS
        ApplicationPreferences.currentTabPosition = page.ordinal
        addPageToHistory(page.ordinal)
        pager.setCurrentItem(page.ordinal, false)
    }

    override fun showChats() {
        // Chats and profile choose between the pending and member enums based on the current
        // adapter type.
        val isPending = pager.adapter is PendingUserPagerAdapter
        val page = if (isPending) PendingUserPages.CHATS else OrgUserPages.CHATS
        ApplicationPreferences.currentTabPosition = page.ordinal
        addPageToHistory(page.ordinal)
        pager.setCurrentItem(page.ordinal, false)
    }

    override fun showProfile() {
        val isPending = pager.adapter is PendingUserPagerAdapter
        val page = if (isPending) PendingUserPages.PROFILE else OrgUserPages.PROFILE
        ApplicationPreferences.currentTabPosition = page.ordinal
        addPageToHistory(page.ordinal)
        pager.setCurrentItem(page.ordinal, false)
    }

    override fun setNewMessagesCount(count: Int) {
        // A zero or negative count removes the badge. With maxCharacterCount 3, counts above 99
        // show as 99+.
        if (count > 0) {
            val menu = home_navigation
            menu.getOrCreateBadge(R.id.menu_chats).maxCharacterCount = 3
            menu.getOrCreateBadge(R.id.menu_chats).number = count
            menu.getOrCreateBadge(R.id.menu_chats).backgroundColor = ContextCompat.getColor(requireContext(), R.color.melon)
        } else {
            val menu = home_navigation
            menu.removeBadge(R.id.menu_chats)
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun postEvent(event: OrganizationStatusChangedEvent) {
        // An event that arrives after the view is gone makes the synthetic view lookups throw a
        // NullPointerException. It is ignored, and nothing is rebuilt.
        try {
            prepareView()
        } catch (ex: NullPointerException) {
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun postEvent(navigationEvent: NavigationEvent) {
        // Before the adapter is set, the action is retried once after 2000 ms without checking the
        // adapter again, if the view still exists.
        if (pager.adapter == null) {
            Handler(Looper.getMainLooper()).postDelayed({
                if (view != null) parseNavigationAction(navigationEvent.navigation)
            }, 2000)
        } else {
            parseNavigationAction(navigationEvent.navigation)
        }
    }

    /**
     * Only HOME and PROFILE move the pager, and every other action is ignored.
     */
    private fun parseNavigationAction(actions: InAppActions) {
        when (actions) {
            InAppActions.HOME -> showOpportunities()
            InAppActions.PROFILE -> showProfile()
            else -> Unit
        }
    }

    /**
     * Unregistering happens in onDestroy rather than with the view, so events can arrive while the
     * view is gone. This is why the event handlers check for a missing view.
     */
    override fun onDestroy() {
        try {
            RxBus.get().unregister(this)
        } catch (ex: IllegalArgumentException) {
        }
        super.onDestroy()
    }

    override fun showUserInfoDialog(message: String) {
        val content = LayoutInflater.from(requireContext()).inflate(R.layout.user_popup_info_dialog, null)
        val builder = AppCompatDialog(requireContext(), R.style.DefaultAlertDialogStyle)
        builder.setContentView(content)
        // create() builds the dialog before applyCustomParams receives it, and the confirm button
        // cancels it.
        builder.create()
        applyCustomParams(builder)
        content.findViewById<ExtendedTextView>(R.id.user_popup_info_dialog_subtitle).text = message
        content.findViewById<View>(R.id.user_popup_info_dialog_confirm_btn).setOnClickListener { builder.cancel() }
        builder.show()
    }

}
