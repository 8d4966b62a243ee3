/*
 * Shows the home news feed list and serves as the view side of a presenter pair. The injected
 * presenter drives it through the view callbacks, supplies the list adapter, and handles post
 * deletion, inappropriate-content marks and reason lists. Navigation comes back through the router
 * object from createRouter, which maps each request to a nav-graph action. The recycler is set up
 * once in setNewsAdapter, and pull-to-refresh, the "POST_DELETED" fragment result and
 * reloadAdapterData all reload through that same adapter. createPopupMenu must run before showMenu
 * or hideMenu can do anything.
 */
package com.telvaro.tribu.ui.fragment.home.newsfeed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatDialog
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.model.UserStatus
import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization
import com.telvaro.tribu.core.model.room.post.model.Post
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.util.RecyclerUtils
import com.telvaro.tribu.core.util.changeNodeDestination
import com.telvaro.tribu.core.util.convertDpToPixel
import com.telvaro.tribu.core.util.isRTL
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.home.HomeFragment
import com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.inapproritate.InappropriateAdapter
import com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.posts.NewsFeedAdapter
import com.telvaro.tribu.ui.fragment.home.newsfeed.comments.NewsPostCommentsFragment
import com.telvaro.tribu.ui.fragment.organization.select.OrganizationsSelectFragment
import com.telvaro.tribu.ui.fragment.post.base.BasePostEditCreateFragment
import com.telvaro.tribu.ui.fragment.post.edit.EditPostFragment
import com.telvaro.tribu.ui.view.FeedItemDecorator
import com.telvaro.tribu.ui.view.adapter.NpaLinearLayoutManager
import com.telvaro.tribu.ui.view.adapter.interfaces.EndReachableList
import com.telvaro.tribu.ui.view.adapter.interfaces.OnListEndReachedListener
import com.telvaro.tribu.ui.view.applyCustomParams
import com.telvaro.tribu.ui.view.getDialogAdapter
import io.reactivex.Observable
import kotlinx.android.synthetic.main.delete_post_dialog_layout.view.*
import kotlinx.android.synthetic.main.inappropriate_post_dialog_layout.view.*
import kotlinx.android.synthetic.main.news_feed_layout.*
import org.koin.android.ext.android.inject

class NewsFeedFragment : BaseFragment(), NewsFeedFragmentView {

    /**
     * Resolved lazily through Koin, so the presenter is looked up on first access rather than at
     * construction.
     */
    val mPresenter by inject<INewsFeedFragmentPresenter>()

    /**
     * Exposes the injected presenter to the base fragment under its generic nested-presenter type.
     */
    override fun getPresenter(): NestedFragmentPresenter<BaseFragmentView, Any> =
        mPresenter as NestedFragmentPresenter<BaseFragmentView, Any>

    override fun onMenuClick(): Observable<Unit> = newsfeed_menu_button.clicks()

    /**
     * Tapping the logo smooth-scrolls the feed back to the first item; the Disposable from
     * subscribe is returned to the caller.
     */
    override fun onLogoClick() = newsfeed_logo.clicks()
        .subscribe { newsfeed_recycler_view.smoothScrollToPosition(0) }

    /**
     * Each router method turns a presenter request into a nav action from the home destination, so
     * all of them need the home fragment's NavController to be current.
     */
    override fun createRouter(): Any {
        return object : NewsFeedFragmentRouter {
            override fun showCreateVO() {
                findNavController().navigate(
                    R.id.action_homeFragment_to_organizationsSelectFragment,
                    OrganizationsSelectFragment.createExtras(OrganizationsSelectFragment.Companion.SelectOrganizationFlow.CREATE_OPPORTUNITY)
                )
            }

            /**
             * The organizations are copied into an ArrayList, the collection type handed to
             * createExtras for the suggest-need flow.
             */
            override fun showSuggestNeed(suggestNeedOrgsList: List<SimpleOrganization>) {
                findNavController().navigate(
                    R.id.action_homeFragment_to_organizationsSelectFragment,
                    OrganizationsSelectFragment.createExtras(
                        OrganizationsSelectFragment.Companion.SelectOrganizationFlow.SUGGEST_NEED,
                        ArrayList(suggestNeedOrgsList)
                    )
                )
            }

            override fun showPostComments(post: Post) =
                findNavController().navigate(
                    R.id.action_homeFragment_to_newsPostCommentsFragment,
                    NewsPostCommentsFragment.createExtras(post)
                )

            override fun showCratePost() {
                // With two or more joined organizations the user picks one on the selection
                // screen. With exactly one, the create-post screen opens directly for it. With
                // none, firstOrNull yields null and nothing is navigated.
                val organizations = ApplicationPreferences.userOrganizations.filter { it.status == UserStatus.JOINED }
                if (organizations.size > 1) {
                    findNavController().navigate(
                        R.id.action_homeFragment_to_organizationsSelectFragment,
                        OrganizationsSelectFragment.createExtras(OrganizationsSelectFragment.Companion.SelectOrganizationFlow.CREATE_POST)
                    )
                } else {
                    ApplicationPreferences.userOrganizations.firstOrNull { it.status == UserStatus.JOINED }?.apply {
                        findNavController().navigate(
                            R.id.action_homeFragment_to_newsCreatePostFragment,
                            BasePostEditCreateFragment.newInstance(SimpleOrganization(this.id, this.name, image))
                        )
                    }
                }
            }

            override fun showEditPost(post: Post) = findNavController().navigate(
                R.id.action_homeFragment_to_newsEditPostFragment,
                EditPostFragment.createExtras(post)
            )

            override fun showInappropriateDialogSuccess() = findNavController().navigate(
                R.id.action_homeFragment_to_postInappropriateSuccessDialog
            )

            /**
             * The event graph's start node is switched to the VO selection screen before
             * navigating into it.
             */
            override fun showCreateReport() = findNavController()
                .changeNodeDestination(R.id.event_graph, R.id.addEventSelectVoFragment)
                .navigate(
                    R.id.action_homeFragment_to_addEventSelectVoFragment
                )

            /**
             * Assumes this fragment is nested directly in HomeFragment; any other parent fails the
             * cast.
             */
            override fun showOpportunitiesScreen() {
                (parentFragment as HomeFragment).showOpportunities()
            }

            override fun onBackPressed() {
                // Back presses intercepted by the scroll listener in setNewsAdapter end here,
                // returning the list to the top instead of leaving the screen.
                RecyclerUtils.scrollContentOnTop(newsfeed_recycler_view)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate rather than onViewCreated so the listener exists before any view
        // is built. The key must match the one the deleting screen sends.
        setFragmentResultListener("POST_DELETED") { _, _ ->
            reloadAdapterData()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        newsfeed_refrash_layout.apply {
            setOnRefreshListener {
                // The spinner is dropped at once; the reload itself runs inside the adapter.
                isRefreshing = false
                reloadAdapterData()
            }
        }
    }

    private var menuPopup: PopupWindow? = null

    override fun createPopupMenu(popupView: View) {
        // Built only on the first call; later calls with a different popupView keep the original
        // content.
        if (menuPopup == null) {
            menuPopup = PopupWindow(context).apply {
                elevation = convertDpToPixel(10F).toFloat()
                isOutsideTouchable = true
                setBackgroundDrawable(null)
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                width = ViewGroup.LayoutParams.WRAP_CONTENT
                contentView = popupView
            }
        }
    }

    override fun showMenuButton() {
        newsfeed_menu_button?.visibility = View.VISIBLE
    }

    override fun showDataLoading() {
        newsfeed_refrash_layout?.isRefreshing = false
    }

    override fun hideDataLoading() {
        newsfeed_refrash_layout?.isRefreshing = false
    }

    override fun showMenu() {
        menuPopup?.apply {
            if (isShowing.not()) {
                // Drops 8dp below the menu button. In right-to-left layouts it is shifted 145dp
                // toward the start so it stays under the button.
                showAsDropDown(
                    newsfeed_menu_button,
                    convertDpToPixel(if (requireContext().isRTL()) -145F else 0F),
                    convertDpToPixel(8F)
                )
            }
        }
    }

    override fun hideMenu() {
        menuPopup?.apply {
            if (isShowing) {
                dismiss()
            }
        }
    }

    override fun showEmptyState(isVisible: Boolean) {
        newsfeed_empty_layout?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun setNewsAdapter() {
        with(newsfeed_recycler_view) {
            // Returning early when an adapter exists keeps repeated calls from stacking extra
            // scroll listeners and item decorations.
            if (adapter != null) return
            clearOnScrollListeners()
            // set new adapter and add end reached listener
            adapter = mPresenter.createAdapter()?.also {
                // Pagination is wired only when createAdapter returns non-null, and that adapter
                // must implement EndReachableList.
                addOnScrollListener(OnListEndReachedListener(it as EndReachableList))
            }
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // While RecyclerUtils reports the list is not at its scrolled end, back is
                    // intercepted and routed to the router's onBackPressed.
                    setInterceptBackAction(!RecyclerUtils.isScrolledEnd(recyclerView))
                }
            })
            // layout manager
            layoutManager = NpaLinearLayoutManager(requireContext())
            // Called once per adapter setup because of the guard above; each extra call would add
            // another decorator and double the spacing.
            addItemDecoration(FeedItemDecorator(requireContext()))
            (itemAnimator as? SimpleItemAnimator)?.apply {
                // With change animations off and zero duration, item updates are redrawn in place
                // without a cross-fade.
                supportsChangeAnimations = false
                changeDuration = 0L
            }
        }
    }

    override fun reloadAdapterData() {
        // Does nothing when the view is gone or no adapter has been set.
        getNewsFeedAdapter()?.reload()
    }

    override fun showInappropriatePostDialog(post: Post) {
        // Inflated without a parent, so the dialog supplies the layout parameters when the content
        // view is set.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.inappropriate_post_dialog_layout, null)
        val inappropriateDialog = AppCompatDialog(requireContext(), R.style.DefaultAlertDialogStyle).apply {
            setContentView(view)
            // create() builds the dialog window before applyCustomParams adjusts it.
            create()
            applyCustomParams()
        }
        view.inappropriate_post_confirm_btn.setOnClickListener {
            // Confirming with no reason ticked does nothing and leaves the dialog open. Otherwise
            // the dialog closes and every selected reason goes to the presenter in a single call.
            inappropriateDialog.getDialogAdapter<InappropriateAdapter>(R.id.inappropriate_post_reason_list)?.also {
                if (it.anySelected()) {
                    inappropriateDialog.cancel()
                    mPresenter.updateInappropriateMark(post, it.getAllSelected())
                }
            }
        }
        view.inappropriate_post_cancel_btn.setOnClickListener {
            inappropriateDialog.cancel()
        }
        // The dialog is shown only from this callback, after the reasons arrive and the list view
        // is found. A null reason list becomes an empty adapter, so the dialog still opens.
        mPresenter.getInappropriateReason { reasonList ->
            inappropriateDialog.delegate.findViewById<ListView>(R.id.inappropriate_post_reason_list)?.apply {
                adapter = InappropriateAdapter(context, 0, reasonList ?: emptyList())
                // Each row tap passes its index to the adapter's update, which holds the selection
                // state read back on confirm.
                setOnItemClickListener { parent, _, index, _ ->
                    (parent.adapter as InappropriateAdapter).update(index)
                }
                inappropriateDialog.show()
            }
        }
    }

    override fun showDeletePostDialog(post: Post) {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.delete_post_dialog_layout, null)
        val postDeleteDialog = AppCompatDialog(requireContext(), R.style.DefaultAlertDialogStyle).apply {
            setContentView(view)
            create()
            applyCustomParams()
        }
        // The dialog is cancelled before the presenter deletes the post; the list refresh arrives
        // later through the "POST_DELETED" result or other presenter callbacks.
        view.delete_post_confirm_btn.setOnClickListener {
            postDeleteDialog.cancel()
            mPresenter.deletePost(post.id)
        }
        view.delete_post_cancel_btn.setOnClickListener {
            postDeleteDialog.cancel()
        }
        postDeleteDialog.show()
    }

    // =============================================================================================
    // Privates
    // =============================================================================================

    private fun getNewsFeedAdapter(): NewsFeedAdapter? {
        // Returns null when the synthetic view lookup finds no recycler (after the view is
        // destroyed) or no adapter is attached.
        return newsfeed_recycler_view?.let { it.adapter as NewsFeedAdapter? }
    }

    override fun onPause() {
        // Forwarded before super so the adapter pauses its own work while the fragment is still
        // fully started.
        getNewsFeedAdapter()?.onPause()
        super.onPause()
    }

    override fun onResume() {
        // Forwarded before super, so the adapter resumes before the base fragment's resume logic
        // runs.
        getNewsFeedAdapter()?.onResume()
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun layoutId(): Int = R.layout.news_feed_layout
}
