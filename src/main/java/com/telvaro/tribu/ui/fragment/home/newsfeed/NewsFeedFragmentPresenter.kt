/*
 * Presenter for the news feed screen. It loads the profile, then has the view set up the feed
 * adapter and builds a popup action menu whose options depend on the profile's feed actions. Post
 * actions from the adapter (like, comments, edit, delete, inappropriate marking) either go to the
 * router for navigation or go to the post interactor, with loading indicators shown around those
 * calls. Between onStart and onStop it listens on the event bus, reloading the feed after an
 * upload and retrying the profile load when connectivity returns. Most Rx subscriptions are handed
 * to the base presenter through addSubscription or addSubscriptions.
 */
package com.telvaro.tribu.ui.fragment.home.newsfeed

import android.annotation.SuppressLint
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.thread.EventThread
import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.api.post.IPostInteractor
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.model.event.InternetAvailableEvent
import com.telvaro.tribu.core.model.event.PostUploadedEvent
import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization
import com.telvaro.tribu.core.model.room.post.model.Post
import com.telvaro.tribu.core.model.room.profile.model.Profile
import com.telvaro.tribu.core.util.convertDpToPixel
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.inapproritate.InappropriateModel
import com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.posts.NewsFeedAdapter
import com.telvaro.tribu.ui.view.NewsFeedPopupMenu
import com.telvaro.tribu.ui.view.adapter.interfaces.IPaginatedData

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import timber.log.Timber

class NewsFeedFragmentPresenter(
    disposable: CompositeDisposable,
    private val iOrganizationInteractor: IOrganizationInteractor,
    private val iProfileInteractor: IProfileInteractor,
    private val iOpportunityInteractor: IOpportunityInteractor,
    val iPostInteractor: IPostInteractor
) : NestedFragmentPresenter<NewsFeedFragmentView, NewsFeedFragmentRouter>(disposable), INewsFeedFragmentPresenter {

    /**
     * Built lazily by createAdapter and kept, so repeated calls return the same adapter instance.
     */
    private var adapter: NewsFeedAdapter? = null

    /**
     * Stays null until getProfile succeeds, and reloadFragment uses that null to decide whether to
     * retry the load.
     */
    private var profile: Profile? = null

    /**
     * Handed unchanged to the suggest-need screen when SUGGEST_A_NEED is clicked.
     */
    private var suggestNeedOrgsList: List<SimpleOrganization> = emptyList()
    /**
     * Created on the first createMenu call, and later calls reuse it instead of building a new
     * container.
     */
    private var menu: NewsFeedPopupMenu? = null

    /**
     * Set to true once the feed-actions request finishes, whether it succeeds or fails.
     */
    private var canOpenHoursGauge = false


    /**
     * Loads the profile again when connectivity returns and no profile has been loaded yet.
     * Bus events arrive only while registered, between onStart and onStop.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun reloadFragment(internetAvailableEvent: InternetAvailableEvent) {
        if (profile == null) {
            loadProfile()
        }
    }

    override fun onViewCreated() {
        super.onViewCreated()
        // The menu-click stream opens the popup, and the logo-click stream is registered as a
        // subscription. Both are wired only when a view is attached.
        getView()?.let { view ->
            addSubscription(view.onMenuClick().subscribe {
                view.showMenu()
            })
            addSubscription(view.onLogoClick())
        }

        loadProfile()
    }

    /**
     * Fetches the profile on the IO scheduler and handles the result on the main thread. On
     * success it stores the profile, asks the view to set its adapter and builds the menu. On
     * error the message is shown and profile stays null, so the next InternetAvailableEvent
     * triggers another attempt.
     */
    private fun loadProfile() {
        addSubscription(iProfileInteractor.getProfile()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    this.profile = it
                    getView()?.setNewsAdapter()

                    createMenu()
                },
                { e ->
                    getView()?.showError(e.toString())
                }
            ))
    }

    override fun onStart() {
        super.onStart()
        // Registered after super.onStart and unregistered in onStop, so the @Subscribe methods
        // receive events only while the fragment is started.
        RxBus.get().register(this)
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun onPostUploaded(event: PostUploadedEvent) {
        // Reloads the feed so a newly uploaded post appears.
        getView()?.reloadAdapterData()
    }

    @SuppressLint("CheckResult")
    private fun createMenu() {
        if (menu == null) {
            val context = context
            val containerView = CardView(context)
            containerView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            containerView.elevation = 0f
            containerView.radius = convertDpToPixel(4f).toFloat()

            menu = NewsFeedPopupMenu(context, containerView)

            // Only post creation depends on the available feed actions
            iProfileInteractor.getFeedActions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {feedOptions ->
                        canOpenHoursGauge = true
                        val listOfMenuOptions = ArrayList<NewsFeedPopupMenu.FabAction>()
                        // CREATE_POST is the only option that can be added here. For example, an
                        // empty newPostFor leaves the list empty, so the menu button is never
                        // shown.
                        if (feedOptions.newPostFor.isNotEmpty()) {
                            listOfMenuOptions.add(NewsFeedPopupMenu.FabAction.CREATE_POST)
                        }

                        // Storing the list lets a later createMenu call decide visibility without
                        // fetching feed actions again.
                        menu!!.availableAction = listOfMenuOptions
                        if (!listOfMenuOptions.isEmpty()) {
                            getView()?.showMenuButton()
                            getView()?.createPopupMenu(menu!!.containerView)
                        }
                    },
                    {e ->
                        canOpenHoursGauge = true
                        Timber.e(e, "Error on organizationSettings changes")
                    }
                )
        } else if (!menu!!.availableAction.isEmpty()) {
            getView()?.showMenuButton()
            getView()?.createPopupMenu(menu!!.containerView)
        }

        // Each action's click stream, if btnClicks has one, navigates through the router and then
        // hides the menu. The empty error handlers ignore stream errors.
        addSubscriptions(
            menu!!.btnClicks.get(NewsFeedPopupMenu.FabAction.CREATE_POST)?.subscribe({
                router?.showCratePost()
                getView()?.hideMenu()
            }, {}),
            menu!!.btnClicks.get(NewsFeedPopupMenu.FabAction.JOIN_OPPORTUNITY)?.subscribe({
                router?.showOpportunitiesScreen()
                getView()?.hideMenu()
            }, {}),
            menu!!.btnClicks.get(NewsFeedPopupMenu.FabAction.CREATE_REPORT)?.subscribe({
                router?.showCreateReport()
                getView()?.hideMenu()
            }, {}),
            menu!!.btnClicks.get(NewsFeedPopupMenu.FabAction.CREATE_VO)?.subscribe({
                router?.showCreateVO()
                getView()?.hideMenu()
            }, {}),
            menu!!.btnClicks.get(NewsFeedPopupMenu.FabAction.SUGGEST_A_NEED)?.subscribe({
                router?.showSuggestNeed(suggestNeedOrgsList)
                getView()?.hideMenu()
            }, {})
        )

    }

    /**
     * Paging source for the adapter, passing page and pageSize straight to the post interactor.
     */
    override fun getData(page: Int, pageSize: Int): Observable<out IPaginatedData<Post>> {
        return iPostInteractor.getPosts(page, pageSize)
    }

    /**
     * Toggles the post's favourite state, ignoring both the result and any error. A null post does
     * nothing.
     */
    fun onLikeClicked(post: Post?) {
        if (post != null) {
            addSubscription(iPostInteractor.changePostFavState(post).subscribe({}, {}))
        }
    }

    fun showPostComments(post: Post?) {
        if (post != null) {
            router?.showPostComments(post)
        }
    }

    fun showDeletePostDialog(post: Post?) {
        if (post != null) {
            getView()?.showDeletePostDialog(post)
        }
    }

    fun showEditPost(post: Post?) {
        if (post != null) {
            router?.showEditPost(post)
        }
    }

    /**
     * An unmarked post opens the reason-picking dialog. An already marked post is unmarked
     * directly by sending an empty reason list, and the local flag is cleared only after the call
     * succeeds.
     */
    fun showInappropriatePostDialog(post: Post?) {
        if (post != null) {
            if (!post.inappropriateMark) {
                getView()?.showInappropriatePostDialog(post)
            } else {
                getView()?.showLoading()
                addSubscription(iPostInteractor.updateInappropriateMark(post, emptyList())
                    .subscribe(
                        {
                            post.inappropriateMark = false
                            getView()?.hideLoading()
                        },
                        { e ->
                            getView()?.hideLoading()
                            getView()?.showError(e.toString())
                        }
                    ))
            }
        }
    }

    /**
     * Sends the chosen reasons. The local flag is set and the success dialog is shown only after
     * the server call succeeds, while failure leaves the flag unchanged.
     */
    override fun updateInappropriateMark(post: Post, allSelected: List<InappropriateModel>) {
        getView()?.showLoading()
        addSubscription(iPostInteractor.updateInappropriateMark(post, allSelected)
            .subscribe(
                {
                    post.inappropriateMark = true
                    getView()?.hideLoading()
                    router?.showInappropriateDialogSuccess()
                },
                { e ->
                    getView()?.hideLoading()
                    getView()?.showError(e.toString())
                }
            ))
    }

    /**
     * Hides the loading indicator before passing the reason list from data.data to the caller's
     * callback. On error the callback is never invoked.
     */
    override fun getInappropriateReason(onUpdate: (List<InappropriateModel>) -> Unit) {
        getView()?.showLoading()
        addSubscription(
            iPostInteractor.getInappropriateReason()
                .subscribe(
                    {data ->
                        getView()?.hideLoading()
                        onUpdate(data.data)
                    },
                    {e ->
                        getView()?.hideLoading()
                        getView()?.showError(e.toString())
                    }
                )
        )
    }

    /**
     * Runs the delete through the interactor's load helper. On success the feed is reloaded, so
     * the removed post disappears.
     */
    override fun deletePost(postId: Int) {
        getView()?.showLoading()
        iPostInteractor.load(iPostInteractor.deletePost(postId), {
            getView()?.hideLoading()
            getView()?.reloadAdapterData()
        }, {e ->
            getView()?.hideLoading()
            getView()?.showError(e.toString())
        })
    }

    /**
     * The listener maps the adapter's paging events to the view's loading and empty-state
     * indicators, and maps per-post actions to this presenter's handlers.
     */
    override fun createAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        if (adapter == null) {
            adapter = NewsFeedAdapter(this, object: NewsFeedAdapter.NewsEventsListener() {
                override fun onStartDataLoad(page: Int) {
                    getView()?.showDataLoading()
                }

                override fun onSuccessDataLoad(itemCount: Int, page: Int) {
                    getView()?.hideDataLoading()
                    // The empty state is shown exactly when the reported itemCount is zero, for
                    // example after a load that returns no posts.
                    getView()?.showEmptyState(itemCount == 0)
                }

                // A load error hides the indicator and only logs the error; the view is not shown
                // any message.
                override fun onErrorDataLoad(e: Throwable?, page: Int) {
                    getView()?.hideDataLoading()
                    Timber.e(e, "Error loading data in news adapter")
                }

                override fun onLikeClicked(post: Post) {
                    this@NewsFeedFragmentPresenter.onLikeClicked(post)
                }

                override fun onCommentsClicked(post: Post) {
                    this@NewsFeedFragmentPresenter.showPostComments(post)
                }

                override fun deletePost(post: Post) {
                    this@NewsFeedFragmentPresenter.showDeletePostDialog(post)
                }

                override fun editPost(post: Post) {
                    this@NewsFeedFragmentPresenter.showEditPost(post)
                }

                override fun onInappropriatePostClick(post: Post) {
                    this@NewsFeedFragmentPresenter.showInappropriatePostDialog(post)
                }

            })
        }
        return adapter!!
    }



    override fun onStop() {
        // Unregistered before super.onStop, the reverse of the order used in onStart.
        RxBus.get().unregister(this)
        super.onStop()
    }

    override fun onDestroyView() {
        // Adds no behaviour of its own and only delegates to the base presenter.
        super.onDestroyView()
    }

}
