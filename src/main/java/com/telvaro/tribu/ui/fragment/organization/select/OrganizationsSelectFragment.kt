/*
 * Shows a list of organizations to pick from, for one of four flows: creating a post, adding an
 * event, suggesting a need or creating an opportunity. The caller passes the flow through the
 * bundle built by createExtras. onViewCreated reads it back and sets the title to match. The
 * injected presenter supplies the list adapter and receives the back and "not listed" clicks as
 * Observables. The router built here navigates on with the chosen Organization, and the fragment
 * also shows the empty state and the "not listed" dialog.
 */
package com.telvaro.tribu.ui.fragment.organization.select

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.core.util.changeNodeDestination
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.home.profile.events.add.select_vo.AddEventVoFragment
import com.telvaro.tribu.ui.fragment.needs.SuggestNeedFragment
import com.telvaro.tribu.ui.fragment.opportunity.create.CreateOpportunityFragment
import com.telvaro.tribu.ui.fragment.post.base.BasePostEditCreateFragment
import com.telvaro.tribu.ui.view.applyCustomParams
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.adapter.NpaLinearLayoutManager
import io.reactivex.Observable
import org.koin.android.ext.android.inject

class OrganizationsSelectFragment : BaseFragment(), OrganizationsSelectFragmentView {

    /**
     * Resolved lazily by Koin on first access, so every fragment instance gets its own presenter
     * from the factory.
     */
    val mPresenter : IOrganizationsSelectFragmentPresenter by inject()


    /**
     * Casts the injected presenter to the generic base type so BaseFragment can work with it.
     */
    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> {
        return mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>
    }

    override fun createRouter(): Any {
        // Each router method navigates from this fragment's destination with an action id and a
        // bundle built from the selected organization.
        return object : OrganizationsSelectFragmentRouter {
            override fun showSuggestNeed(organization: Organization) {
                findNavController().navigate(
                    R.id.action_organizationsSelectFragment_to_suggestNeedFragment,
                    SuggestNeedFragment.newInstance(organization)
                )
            }

            /**
             * Only id, name and image are copied into the SimpleOrganization given to the post
             * screen.
             */
            override fun showCreatePost(organization: Organization) {
                findNavController().navigate(
                    R.id.action_organizationsSelectFragment_to_newsCreatePostFragment,
                    BasePostEditCreateFragment.newInstance(SimpleOrganization(organization.id, organization.name, organization.image))
                )
            }

            override fun showCreateVo(organization: Organization) {
                findNavController().navigate(
                    R.id.action_organizationsSelectFragment_to_createOpportunityFragment,
                    CreateOpportunityFragment.newInstance(organization)
                )
            }

            override fun showAddEventSelectVo(organization: Organization) {
                // Navigation goes through the controller returned by changeNodeDestination, called
                // with the event graph and the select-VO destination ids, and the extras carry a
                // SimpleOrganization.
                findNavController().changeNodeDestination(R.id.event_graph,R.id.addEventSelectVoFragment)
                    .navigate(R.id.action_organizationsSelectFragment_to_eventGraph,
                        AddEventVoFragment.createExtras(
                            SimpleOrganization(
                                organization.id,
                                organization.name,
                                organization.image
                            )
                        ))
            }
        }
    }

    /**
     * Each call looks the view up again and returns a fresh clicks Observable; requireView throws
     * if the fragment has no view yet or any more.
     */
    override fun onBackClick(): Observable<Unit> = requireView().findViewById<AppCompatImageView>(R.id.back_btn).clicks()
    override fun onNotListedClick(): Observable<Unit> = requireView().findViewById<ExtendedTextView>(R.id.organization_not_listed).clicks()
    override fun onNotListedEmptyClick(): Observable<Unit> = requireView().findViewById<ExtendedTextView>(R.id.organization_not_listed_empty_state).clicks()

    override fun layoutId(): Int {
        return R.layout.organizations_select_fragment_layout
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        enum class SelectOrganizationFlow{
            CREATE_POST,
            CREATE_EVENT,
            SUGGEST_NEED,
            CREATE_OPPORTUNITY
        }

        /**
         * The "screen_type" key must match the one read in onViewCreated; when list is omitted,
         * null is stored under "org_list".
         */
        fun createExtras(flow: SelectOrganizationFlow, list: ArrayList<SimpleOrganization>? = null) = Bundle().apply {
            putSerializable("screen_type",flow)
            putParcelableArrayList("org_list",list)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The progress bar stays visible until showEmptyState hides it.
        requireView().findViewById<ProgressBar>(R.id.progressBar).isVisible = true
        // requireArguments throws when there are no arguments, and a bundle without a
        // SelectOrganizationFlow under "screen_type" makes this cast throw.
        val type = requireArguments().get("screen_type") as SelectOrganizationFlow

        when(type){
            SelectOrganizationFlow.CREATE_POST -> {
                requireView().findViewById<ExtendedTextView>(R.id.screen_title).setText(R.string.new_post_organizations_screen_title)
            }
            SelectOrganizationFlow.CREATE_EVENT -> {
                requireView().findViewById<ExtendedTextView>(R.id.screen_title).setText(R.string.add_report_screen_title)
                // The "not listed" label is made visible here, and only in the event flow.
                requireView().findViewById<ExtendedTextView>(R.id.organization_not_listed).isVisible = true
            }
            SelectOrganizationFlow.SUGGEST_NEED -> {
                requireView().findViewById<ExtendedTextView>(R.id.screen_title).setText(R.string.suggest_need_screen_title)
            }
            SelectOrganizationFlow.CREATE_OPPORTUNITY -> {
                requireView().findViewById<ExtendedTextView>(R.id.screen_title).setText(R.string.create_vo_screen_title)
            }
        }
    }

    override fun setupAdapter() {
        requireView().findViewById<RecyclerView>(R.id.organization_listing_list).apply {
            layoutManager = NpaLinearLayoutManager(requireContext())
            // The adapter comes from the presenter, so this view only wires the list to the layout
            // manager.
            adapter = mPresenter.createAdapter()
        }
    }


    /**
     * With show = true the empty view appears and the list container hides, and with false the
     * reverse; the progress bar is hidden in both cases, which ends the loading state set in
     * onViewCreated.
     */
    override fun showEmptyState(show: Boolean) {
        requireView().findViewById<ConstraintLayout>(R.id.organization_listing_empty_view).apply { isVisible = show }
        requireView().findViewById<NestedScrollView>(R.id.organization_listing_container).apply { isVisible = show.not() }
        requireView().findViewById<ProgressBar>(R.id.progressBar).isVisible = false
    }

    override fun showNotListedDialog() {
        // Inflated with no parent, then set as the dialog's content view.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.not_listed_dialog_layout,null)
        val dialog = AppCompatDialog(requireContext(),R.style.DefaultAlertDialogStyle).apply {
            setContentView(view)
            // create() builds the dialog before applyCustomParams is applied to it.
            create()
            applyCustomParams()
        }
        // Title and message are set on the inflated view, which is already the dialog's content,
        // so they appear when the dialog is shown.
        view.findViewById<ExtendedTextView>(R.id.not_listed_dialog_subtitle).setText(R.string.org_not_listed_alert_message)
        view.findViewById<ExtendedTextView>(R.id.not_listed_dialog_title).setText(R.string.org_not_listed_alert_title)

        // The cancel button is the only control wired here; it just cancels the dialog.
        view.findViewById<View>(R.id.not_listed_dialog_cancel_btn).setOnClickListener {
            dialog.cancel()
        }
        dialog.show()
    }

}
