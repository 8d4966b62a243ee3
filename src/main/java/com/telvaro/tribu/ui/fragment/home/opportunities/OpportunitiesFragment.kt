/*
 * Runs the home list of opportunities: it wires view events to a presenter taken from Koin and
 * carries out the presenter's display and navigation calls. The presenter subscribes to the click
 * and text Observables exposed here, and the router object built in createRouter moves to other
 * screens through NavController actions. Results from the filter screen come back through the
 * current back stack entry's savedStateHandle under "filters" and "ordering" and are passed on to
 * the presenter. createPopupMenu must run before showMenu can do anything, and onDestroyView
 * dismisses and drops that popup. Paging comes from an InfiniteScrollListener that is attached
 * again whenever the list adapter is set.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges
import com.jay.widget.StickyHeadersLinearLayoutManager
import com.telvaro.general.R
import com.telvaro.tribu.core.api.opportunity.model.SearchOpportunityFilter
import com.telvaro.tribu.core.model.OpportunitySortBy
import com.telvaro.tribu.core.model.PrivateOpportunityJoinErrorStatus
import com.telvaro.tribu.core.model.UserStatus
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.core.util.convertDpToPixel
import com.telvaro.tribu.core.util.isRTL
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.home.opportunities.adapter2.InfiniteScrollListener
import com.telvaro.tribu.ui.fragment.home.opportunities.filter.OpportunitySearchFilterFragment
import com.telvaro.tribu.ui.fragment.home.opportunities.map.OpportunitiesMapFragment
import com.telvaro.tribu.ui.fragment.opportunity.info.OpportunityInfoFragment
import com.telvaro.tribu.ui.fragment.opportunity.info.OpportunityInfoFragmentPresenter.OpportunityInfoAction
import com.telvaro.tribu.ui.fragment.opportunity.status.JoinOpportunityErrorStatusFragment
import com.telvaro.tribu.ui.fragment.organization.info.OrganizationInfoFragment
import com.telvaro.tribu.ui.fragment.organization.select.OrganizationsSelectFragment
import com.telvaro.tribu.ui.fragment.organization.select.OrganizationsSelectFragment.Companion.SelectOrganizationFlow
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.ExtendedEditText
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.xwray.groupie.GroupieAdapter
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.koin.android.ext.android.getKoin
import kotlin.LazyThreadSafetyMode

class OpportunitiesFragment : BaseFragment(), OpportunitiesFragmentView {
    /**
     * Resolved from Koin on first access. NONE skips locking, so it relies on being read from one
     * thread, such as the main thread.
     */
    val mPresenter: IOpportunitiesFragmentPresenter
            by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<IOpportunitiesFragmentPresenter>() }

    /**
     * The cast is unchecked and holds only if the Koin binding for IOpportunitiesFragmentPresenter
     * is a NestedFragmentPresenter. Otherwise a ClassCastException is thrown here.
     */
    override fun getPresenter(): NestedFragmentPresenter<BaseFragmentView, Any> {
        return mPresenter as NestedFragmentPresenter<BaseFragmentView, Any>
    }

    /**
     * Stays null until createPopupMenu builds it, and is set back to null in onDestroyView so that
     * the next view gets a new popup.
     */
    private var menuPopup: PopupWindow? = null

    /**
     * Every action id starts from the home destination, so each navigate call only resolves while
     * home is the current destination.
     */
    override fun createRouter(): Any =
        object : OpportunitiesFragmentRouter {
            override fun openVoMap(filters: SearchOpportunityFilter, searchQuery: String) {
                hideMenu()
                findNavController().navigate(
                    R.id.action_homeFragment_to_voMapFragment,
                    OpportunitiesMapFragment.createExtras(filters, searchQuery)
                )
            }

            override fun showCreateVO() {
                hideMenu()

                findNavController().navigate(
                    R.id.action_homeFragment_to_organizationsSelectFragment,
                    OrganizationsSelectFragment.createExtras(SelectOrganizationFlow.CREATE_OPPORTUNITY))
            }

            override fun showSuggestNeed() {
                hideMenu()
                findNavController().navigate(
                    R.id.action_homeFragment_to_organizationsSelectFragment,
                    OrganizationsSelectFragment.createExtras(SelectOrganizationFlow.SUGGEST_NEED))
            }

            // The action passed on follows the user's status: JOINED gives LEAVE, PENDING gives
            // CANCEL, and any other status gives JOIN.
            override fun showOpportunityPage(opportunity: BaseOpportunityModel) {
                hideMenu()
                // navigate throws IllegalArgumentException when the action is unknown from the
                // current destination, for example on a second tap after the screen has already
                // moved on. That exception is caught so the tap does nothing.
                try {
                    findNavController().navigate(
                        R.id.action_homeFragment_to_opportunityInfoGraph,
                        OpportunityInfoFragment.createExtras(
                            opportunity,
                            when (opportunity.userStatus) {
                                UserStatus.JOINED -> OpportunityInfoAction.LEAVE
                                UserStatus.PENDING -> OpportunityInfoAction.CANCEL
                                else -> OpportunityInfoAction.JOIN
                            }
                        ))
                } catch (e: IllegalArgumentException) {
                }
            }

            override fun openVoFilter(
                filters: SearchOpportunityFilter,
                orderBy: OpportunitySortBy?,
                isFilterEmpty: Boolean
            ) {
                hideMenu()
                findNavController().navigate(
                    R.id.action_homeFragment_to_opportunitySearchFilterFragment,
                    OpportunitySearchFilterFragment.createExtras(filters, orderBy, isFilterEmpty))
            }

            override fun showOrganizationPage(organization: Organization) {
                hideMenu()
                // A municipality has no organization page here. The menu is still dismissed before
                // the early return.
                if (organization.isMunicipality)
                    return

                findNavController().navigate(
                    R.id.action_homeFragment_to_organizationInfoFragment,
                    OrganizationInfoFragment.createExtras(organization))
            }

            override fun showSearchOrganization() {
                hideMenu()
                findNavController().navigate(R.id.action_homeFragment_to_searchOrganizationFragment)
            }

            override fun showEventOrganizationSelect() {
                hideMenu()
                findNavController().navigate(
                    R.id.action_homeFragment_to_organizationsSelectFragment,
                    OrganizationsSelectFragment.createExtras(SelectOrganizationFlow.CREATE_EVENT))
            }

            // Unlike most routes, this one and the next leave the menu popup alone.
            override fun showPrivateOpportunityScreen() {
                findNavController().navigate(R.id.action_homeFragment_to_joinPrivateOpportunity)
            }

            // Despite its name, the parameter carries any PrivateOpportunityJoinErrorStatus, and
            // it is passed to the status screen unchanged.
            override fun showPrivateOpportunityStatusScreen(expired: PrivateOpportunityJoinErrorStatus) {
                findNavController().navigate(
                    R.id.action_homeFragment_to_joinOpportunityErrorStatus,
                    JoinOpportunityErrorStatusFragment.createExtras(expired))
            }
        }

    /**
     * Removing the key stops the LiveData below from handing the same filter to the presenter
     * again when the view is recreated.
     */
    override fun clearFilterKey() {
        findNavController().currentBackStackEntry?.savedStateHandle?.remove<SearchOpportunityFilter>("filters")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // LiveData replays its latest value to each new observer. Returning from the filter screen
        // therefore delivers the stored filter and ordering once the view exists, and the
        // viewLifecycleOwner drops these observers with the view.
        findNavController().currentBackStackEntry?.savedStateHandle
            ?.let { savedState ->
                savedState.getLiveData<SearchOpportunityFilter>("filters")
                    ?.observe(viewLifecycleOwner) { filters ->
                        mPresenter.setFilter(filters)
                    }

                savedState.getLiveData<OpportunitySortBy>("ordering")
                    ?.observe(viewLifecycleOwner) { orderBy ->
                        mPresenter.setOrder(orderBy)
                    }
            }

        // && binds tighter than ||, so a Search or Done action, or a hardware Enter key-down,
        // hides the keyboard and consumes the event. Shift+Enter returns false and gets default
        // handling. For IME actions the event can be null, hence the safe calls.
        requireView().findViewById<ExtendedEditText>(R.id.opportunities_fragment_search)
            .setOnEditorActionListener { _, actionId, event ->
                return@setOnEditorActionListener if ((actionId == EditorInfo.IME_ACTION_SEARCH ||
                     actionId == EditorInfo.IME_ACTION_DONE ||
                    event?.action == KeyEvent.ACTION_DOWN &&
                    event.keyCode == KeyEvent.KEYCODE_ENTER)
                    && !(event?.isShiftPressed == true)) {

                    hideKeyboard()
                    true
                }
                else {
                    false
                }
            }
    }

    override fun layoutId(): Int = R.layout.opportunities_layout

    /**
     * Subscribing sets the button's click listener, so it replaces any other click listener set on
     * this view.
     */
    override fun openMap(): Observable<Unit> =
        requireView().findViewById<AppCompatImageView>(R.id.opportunities_map_button)
            .clicks()

    override fun onMenuClick(): Observable<Unit> =
        requireView().findViewById<AppCompatImageView>(R.id.opportunities_menu_button)
            .clicks()

    override fun openFilter(): Observable<Unit> =
        requireView().findViewById<AppCompatImageView>(R.id.opportunities_fragment_filter)
            .clicks()

    override fun joinOrgClicks(): Observable<Unit> =
        requireView().findViewById<ExtendedButton>(R.id.opportunity_banner_join_org)
            .clicks()

    /**
     * Subscribes at once and hands the Disposable to the caller, who must dispose it. Clearing the
     * text also fires textChanges, which hides the clear button and restores the padding in
     * searchEvents.
     */
    override fun onSearchClearClick(): Disposable =
        requireView().findViewById<AppCompatImageView>(R.id.opportunities_fragment_search_clear)
            .clicks()
            .subscribe {
                showEmptySearchState(false)
                requireView().findViewById<ExtendedEditText>(R.id.opportunities_fragment_search)
                    .setText("")
                showTotalCount(null)
            }

    /**
     * textChanges emits the current text on subscription, so padding and clear button match the
     * field at once. For example, "" gives 16dp end padding and a gone clear button, and "ab"
     * gives 48dp and a visible one. The flatMap then passes the text on unchanged.
     */
    override fun searchEvents(): Observable<CharSequence> =
        requireView().findViewById<ExtendedEditText>(R.id.opportunities_fragment_search)
            .textChanges()
            .flatMap { title ->
                // Leave room for the clear button only while there is text
                val visibility = when (title.isEmpty()) {
                    true -> {
                        ViewCompat.setPaddingRelative(
                            requireView().findViewById(R.id.opportunities_fragment_search),
                            convertDpToPixel(16f), 0, convertDpToPixel(16f), 0)

                        View.GONE
                    }
                    else -> {
                        ViewCompat.setPaddingRelative(
                            requireView().findViewById(R.id.opportunities_fragment_search),
                            convertDpToPixel(16f), 0, convertDpToPixel(48f), 0)

                        View.VISIBLE
                    }
                }

                requireView().findViewById<AppCompatImageView>(R.id.opportunities_fragment_search_clear)
                    .visibility = visibility

                Observable.just(title)
            }

    override fun createPopupMenu(view: View?) {
        // A null view, or a popup built before, leaves menuPopup unchanged: a new popup around the
        // same view while the old one is open would leave that one open and fail to show.
        val menuView = view ?: return
        if (menuPopup != null) return
        // Elevation is 10dp converted to pixels, and the null background leaves the popup's shadow
        // and shape to the content view. Touches outside the popup dismiss it.
        menuPopup = PopupWindow(context).apply {
            elevation = convertDpToPixel(10f).toFloat()
            setBackgroundDrawable(null)
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            contentView = menuView
            isOutsideTouchable = true
        }
    }

    /**
     * Does nothing before createPopupMenu or while the popup is already open.
     */
    override fun showMenu() {
        val popupMenu = menuPopup ?: return
        if (!popupMenu.isShowing) {
            val anchorView =
                requireView().findViewById<AppCompatImageView>(R.id.opportunities_menu_button)
            // Drops the popup 8dp below the menu button. In RTL layouts the x offset of -185dp
            // moves it left, and in LTR it starts at the button's left edge.
            popupMenu.showAsDropDown(
                anchorView,
                convertDpToPixel(if (requireContext().isRTL()) -185f else 0f),
                convertDpToPixel(8f))
        }
    }

    override fun showSearchRow() { }

    override fun showMenuButton() {
        // Uses view? so the call does nothing once the view is gone.
        view?.findViewById<AppCompatImageView>(R.id.opportunities_menu_button)?.isVisible = true
    }

    /**
     * The router calls this before most navigations. It does nothing while no popup has been
     * built.
     */
    fun hideMenu() {
        menuPopup?.dismiss()
    }

    /**
     * The layout manager and the adapter are set only while there is no layout manager yet. A
     * later call with another adapter keeps the first one, and if a layout manager already
     * existed, no adapter is assigned at all.
     */
    override fun setOrganizationsOpportunitiesAdapter(adapter: GroupieAdapter) {
        requireView().findViewById<RecyclerView>(R.id.opportunities_fragment_orgs_list)
            .apply {
                if (layoutManager == null) {
                    layoutManager = StickyHeadersLinearLayoutManager<GroupieAdapter>(requireContext())

                    if (this.adapter == null) {
                        this.adapter = adapter
                    }
                }

                // Clearing first keeps repeated calls from stacking several
                // InfiniteScrollListeners, each of which would ask for another page.
                clearOnScrollListeners()

                enableScrollListener()
            }
    }

    override fun disableScrollListener() {
        // The list's posted page request can run after the view is gone (the app has moved on).
        view?.findViewById<RecyclerView>(R.id.opportunities_fragment_orgs_list)
            ?.clearOnScrollListeners()
    }

    /**
     * When the list has no layout manager yet, the cast yields null and no listener is added. Each
     * call adds one listener, so it should follow disableScrollListener or a clear.
     */
    override fun enableScrollListener() {
        (requireView().findViewById<RecyclerView>(R.id.opportunities_fragment_orgs_list).layoutManager
                as StickyHeadersLinearLayoutManager<*>?)
                ?.also { layoutManager ->
                    requireView().findViewById<RecyclerView>(R.id.opportunities_fragment_orgs_list)
                        .apply {
                            addOnScrollListener(object :
                                InfiniteScrollListener(layoutManager) {

                                // currentPage is ignored, and the presenter keeps its own paging
                                // state.
                                override fun onLoadMore(currentPage: Int) {
                                    mPresenter.loadMoreRecommendedOpportunities()
                                }
                            })
                        }
                }
    }

    /**
     * true shows the empty layout and hides the result count, and false does the reverse. Both
     * lookups do nothing once the view is gone.
     */
    override fun showEmptySearchState(isEmpty: Boolean) {
        view?.findViewById<ConstraintLayout?>(R.id.opportunities_fragment_empty_layout)?.also {
            it.isGone = !isEmpty
        }

        view?.findViewById<ExtendedTextView?>(R.id.opportunities_fragment_search_count)?.also {
            it.isVisible = !isEmpty
        }
    }

    /**
     * null hides the count. Otherwise the plural form is picked by quantity, for example 1 takes
     * the singular form and 5 the plural in English, and is formatted with the same number.
     */
    override fun showTotalCount(totalCount: Int?) {
        try {
            when (totalCount) {
                null -> requireView().findViewById<ExtendedTextView>(R.id.opportunities_fragment_search_count)
                    .isVisible = false
                else ->
                    requireView().findViewById<ExtendedTextView>(R.id.opportunities_fragment_search_count)
                        .apply {
                            isVisible = true
                            text = String.format(
                                resources.getQuantityString(
                                    R.plurals.opportunities_results_count, totalCount),
                                totalCount)
                        }
            }
        } catch (e: Exception) { }
    }

    override fun hideProgressBar(hide: Boolean) {
        view?.findViewById<FrameLayout?>(R.id.opportunities_fragment_progress)?.also {
            // hide = true hides the progress overlay, and false shows it.
            it.isGone = hide
        }
    }

    override fun showMapButton(show: Boolean) {
        // Uses requireView, so it must only be called while the view exists, unlike the
        // view?-based setters around it.
        requireView().findViewById<AppCompatImageView>(R.id.opportunities_map_button)
            .isVisible = show
    }

    override fun showFilterIndicator(show: Boolean) {
        view?.findViewById<AppCompatImageView?>(R.id.opportunities_fragment_filter_indicator)?.also {
            it.isVisible = show
        }
    }

    override fun showJoinOrgBanner(show: Boolean) {
        // The banner is an included layout, toggled as a whole through its include id.
        val view = requireView().findViewById<View>(R.id.opportunity_banner_join_include)

        view.isVisible = show
    }

    /**
     * Swaps the app logo for the organization's name. showDefaultLogo swaps back but leaves the
     * old text in place.
     */
    override fun showOrgNameTitle(name: String) {
        requireView().findViewById<AppCompatImageView>(R.id.opportunities_tribu_logo)
            .isVisible = false

        requireView().findViewById<ConstraintLayout>(R.id.opportunities_org_logo_layout)
            .isVisible = true

        requireView().findViewById<ExtendedTextView>(R.id.opportunities_org_logo_text)
            .text = name
    }

    override fun showDefaultLogo() {
        requireView().findViewById<AppCompatImageView>(R.id.opportunities_tribu_logo)
            .isVisible = true

        requireView().findViewById<ConstraintLayout>(R.id.opportunities_org_logo_layout)
            .isVisible = false
    }

    /**
     * true shows the not-joined layout and hides the filter button and the search field, and false
     * restores them.
     */
    override fun showEmptyNotJoinedState(show: Boolean) {
        requireView().findViewById<View>(R.id.opportunities_fragment_empty_non_org_layout)
            .isVisible = show

        listOf(
            requireView().findViewById<AppCompatImageView>(R.id.opportunities_fragment_filter),
            requireView().findViewById<ExtendedEditText>(R.id.opportunities_fragment_search))
                .forEach { view ->
                    view.isVisible = !show
                }
    }

    override fun onDestroyView() {
        // The popup is dismissed before the reference is dropped so no window stays open. Setting
        // it to null lets createPopupMenu, which returns early while a popup exists, build one for
        // the next view.
        hideMenu()
        menuPopup = null
        super.onDestroyView()

    }
}
