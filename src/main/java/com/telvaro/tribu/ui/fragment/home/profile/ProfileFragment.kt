/*
 * Shows the signed-in user's profile: name, avatar, organization and opportunity counts, an
 * unread-support badge, a chart, and a paged list of opportunities. The Koin-injected presenter
 * drives it through the ProfileFragmentView methods. It receives user actions as Rx click
 * Observables, and it moves to other screens through the router object built in createRouter. The
 * opportunity list needs an order of calls: onViewCreated sets up the RecyclerView, then
 * setupAdapter attaches the adapter and later triggers reset, which forces the first load.
 */
package com.telvaro.tribu.ui.fragment.home.profile

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.model.UserStatus
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel
import com.telvaro.tribu.core.processing.image.GlideApp
import com.telvaro.tribu.core.processing.image.MaskTransformation
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.home.profile.opportunities.adapter.ProfileOpportunitiesAdapter
import com.telvaro.tribu.ui.fragment.opportunity.info.OpportunityInfoFragment
import com.telvaro.tribu.ui.fragment.opportunity.info.OpportunityInfoFragmentPresenter
import com.telvaro.tribu.ui.fragment.organization.select.OrganizationsSelectFragment
import com.telvaro.tribu.ui.view.toggle
import com.telvaro.tribu.ui.view.adapter.NpaLinearLayoutManager
import com.telvaro.tribu.ui.view.adapter.interfaces.OnListEndReachedListener
import io.intercom.android.sdk.Intercom
import io.reactivex.Observable
import kotlinx.android.synthetic.main.profile_layout.*
import org.koin.android.ext.android.inject

class ProfileFragment : BaseFragment(), ProfileFragmentView {
    /**
     * Resolved lazily from a Koin factory definition, so each fragment instance gets a fresh
     * presenter on first access.
     */
    val mPresenter by inject<IProfileFragmentPresenter>()
    /**
     * Hands the same presenter to the base class under the generic type that base class works
     * with.
     */
    override fun getPresenter(): NestedFragmentPresenter<BaseFragmentView, Any> =
        mPresenter as NestedFragmentPresenter<BaseFragmentView, Any>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The unread count is read once when the view is created; nothing in this class refreshes
        // it afterwards.
        showSupportCount()
        (opportunities_recycler.itemAnimator as? SimpleItemAnimator)?.apply {
            supportsChangeAnimations = false
            changeDuration = 0
        }
        opportunities_recycler.layoutManager = NpaLinearLayoutManager(requireContext())
    }

    override fun layoutId() = R.layout.profile_layout

    override fun setupTabs() {}

    /**
     * Each router method maps one profile action to a nav-graph action from the home destination,
     * except showSupport, which opens the Intercom messenger instead.
     */
    override fun createRouter(): Any = object : ProfileFragmentRouter {
        override fun showDashboard() {
            findNavController()
                    .navigate(R.id.action_homeFragment_to_dashboardOrganizationsFragment)
        }

        override fun showSettings() {
            findNavController()
                    .navigate(R.id.action_homeFragment_to_settingsFragment)
        }

        override fun showSupport() {
            Intercom.client().displayMessenger()
        }

        override fun showOrgSearchScreen() {
            findNavController().navigate(R.id.action_homeFragment_to_searchOrganizationFragment)
        }

        override fun showOpportunityScreen(opportunity: BaseOpportunityModel) {
            // The action passed depends on the status: JOINED opens with LEAVE, and any other
            // status opens with CANCEL.
            try {
                // navigate throws IllegalArgumentException when the action cannot be resolved from
                // the current destination; it is caught and ignored, so the tap does nothing.
                findNavController()
                        .navigate(R.id.action_homeFragment_to_opportunityInfoGraph,
                                OpportunityInfoFragment.createExtras(opportunity, if (opportunity.userStatus == UserStatus.JOINED)
                                    OpportunityInfoFragmentPresenter.OpportunityInfoAction.LEAVE
                                else
                                    OpportunityInfoFragmentPresenter.OpportunityInfoAction.CANCEL))
            } catch (e: IllegalArgumentException) {
            }
        }

        override fun showOrganizationsListing() {
            findNavController().navigate(R.id.action_homeFragment_to_organizationsListingFragment)
        }

        override fun showEventOrganizationSelect() {
            // The CREATE_EVENT flow tells the organization picker why it was opened.
            findNavController().navigate(R.id.action_homeFragment_to_organizationsSelectFragment,
                    OrganizationsSelectFragment.createExtras(OrganizationsSelectFragment.Companion.SelectOrganizationFlow.CREATE_EVENT))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each call returns a new rxbinding Observable that emits Unit for every tap on the view.
     */
    override fun onDashboardClick(): Observable<Unit> =
            profile_fragment_dashboard.clicks()

    override fun onSettingsClick(): Observable<Unit> =
            profile_fragment_settings.clicks()

    override fun onSupportClick(): Observable<Unit> =
            profile_fragment_support.clicks()

    override fun onOrganizationsClick(): Observable<Unit> = profile_organizations.clicks()

    /**
     * The count fills the title's format argument, so 3 organizations give the title built with 3.
     */
    override fun showOrganizationsCount(count: Int) {
        profile_organizations_title.text =
                getString(R.string.profile_organizations_title, count)
    }

    override fun showJoinedCount(count: Int) {
        profile_opportunities_title.text =
                getString(R.string.profile_opportunities_title, count)
    }

    override fun showAddEventButton(visible: Boolean) {
        profile_report_button.isVisible = visible
    }

    override fun setEventsCount(count: Int) {
    }

    override fun setPostsCount(count: Int) {
    }

    override fun setVoCount(count: Int) {
    }

    /**
     * The old scroll listeners are cleared first, so repeated calls leave only one end-reached
     * listener on the list. The empty state is then decided from the adapter's item count at the
     * moment of attaching.
     */
    override fun setupAdapter(adapter: ProfileOpportunitiesAdapter) {
        opportunities_recycler.let {
            it.adapter = adapter
            it.clearOnScrollListeners()
            it.addOnScrollListener(OnListEndReachedListener(adapter))
            setEmptyListState(adapter.itemCount == 0)
        }
        opportunities_recycler.apply {
            // The forced load runs 300 ms later. Because reset uses null-safe access, it does
            // nothing if the view or adapter is gone by then.
            postDelayed({
                reset()
            }, 300)
        }
    }

    /**
     * The two views get opposite flags, so the list and the no-opportunities text are switched in
     * step.
     */
    override fun setEmptyListState(isEmpty: Boolean) {
        opportunities_recycler?.toggle(!isEmpty)
        text_no_opportunities?.toggle(isEmpty)
    }

    fun reset() {
        // The nullable cast lets the delayed call from setupAdapter end quietly when no adapter is
        // present.
        val adapter = opportunities_recycler?.adapter as ProfileOpportunitiesAdapter?
        if (adapter != null) {
            adapter.forceLoad(true)
        }
    }

    override fun onAddEventClick(): Observable<Unit> = profile_report_button.clicks()

    @SuppressLint("SetTextI18n")
    private fun showSupportCount() {
        // An unread count of 0 hides the badge; a count of 2 shows it with the text "2".
        val unread = Intercom.client().unreadConversationCount
        profile_fragment_support_count.text = unread.toString()
        if (unread > 0)
            profile_fragment_support_count.visibility = View.VISIBLE
        else
            profile_fragment_support_count.visibility = View.GONE
    }

    override fun onOrgNameClick(): Observable<Unit> = profile_join_org_button.clicks()

    override fun setUserName(name: String) {
        profile_fragment_name.text = name
    }

    /**
     * A null URL loads the placeholder drawable instead. The image is center-cropped first, and
     * the avatar mask is then applied to the cropped bitmap.
     */
    override fun loadProfileImage(s: String?) {
        GlideApp.with(profile_fragment_image)
                .load(s ?: R.drawable.ic_user_image_placeholder)
                .apply(RequestOptions()
                        .transform(
                                CenterCrop(),
                                MaskTransformation(
                                        requireContext(),
                                        R.drawable.user_avatar_mask
                                )
                        )
                )
                .into(profile_fragment_image)
    }

    override fun setChartData(first: Float, second: Float, third: Float) {
        // The arguments are passed in reverse order: setChartData(1f, 2f, 3f) calls setData(3f,
        // 2f, 1f).
        profile_fragment_dashboard.setData(third, second, first)
    }
}
