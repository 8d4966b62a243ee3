/*
 * Runs the opportunity search filter screen as a passive view: a presenter fetched from Koin
 * subscribes to the click Observables built here and calls back to toggle rows, set label text and
 * open choice dialogs. Each dialog fills an adapter from the presenter's data, and on confirm
 * hands the adapter's state back through setupFilterSelection, setupDateTimeSelection,
 * setAddressFilter or openSearchAddress. Adding an address navigates to the address search screen,
 * and a UserAddress stored under "new_address" in this back stack entry's saved state is forwarded
 * to setNewAddress. Row labels are addressed by integer filter ids, which setValues maps to label
 * widgets.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.filter

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.api.opportunity.model.SearchOpportunityFilter
import com.telvaro.tribu.core.model.DayTimeFilterModel
import com.telvaro.tribu.core.model.OpportunitySortBy
import com.telvaro.tribu.core.model.UserAddress
import com.telvaro.tribu.core.model.UserStatus
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.home.opportunities.filter.adapter.AddressesAdapter
import com.telvaro.tribu.ui.fragment.home.opportunities.filter.adapter.DateTimeAdapter
import com.telvaro.tribu.ui.fragment.home.opportunities.filter.adapter.FilterDialogAdapter
import com.telvaro.tribu.ui.fragment.home.opportunities.filter.adapter.FilterDialogEntry
import com.telvaro.tribu.ui.fragment.home.opportunities.filter.adapter.OrganizationDialogEntry
import com.telvaro.tribu.ui.fragment.home.opportunities.filter.adapter.OrganizationsDialogAdapter
import com.telvaro.tribu.ui.fragment.home.profile.settings.adress.search.SearchAddressFragment
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.applyCustomParams
import com.telvaro.tribu.ui.view.getDialogAdapter
import io.reactivex.Observable
import org.koin.android.ext.android.getKoin

/**
 * Holds no filter state of its own beyond the save-button handler; every decision is left to the
 * presenter, and this class only reads and writes widgets and builds dialogs.
 */
class OpportunitySearchFilterFragment : BaseFragment(), OpportunitySearchFilterFragmentView {
    /**
     * Created on the first request to show the save button and then reused, so a later hide can
     * cancel a show that is still pending.
     */
    private var saveHandler: Handler? = null

    /**
     * Resolved from Koin on first access with no locking (LazyThreadSafetyMode.NONE), so it must
     * only be touched from one thread.
     */
    val mPresenter: IOpportunitySearchFilterFragmentPresenter by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<IOpportunitySearchFilterFragmentPresenter>()
    }

    /**
     * The cast is unchecked because the presenter interface is not statically a
     * BaseFragmentPresenter<BaseFragmentView, Any>; only the raw class is checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> =
        mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>

    /**
     * The router's only route opens the address search screen with createArguments(true); the
     * address picked there comes back through the saved-state key observed in onViewCreated.
     */
    override fun createRouter(): Any {
        return object : OpportunitySearchFilterFragmentRouter {
            override fun openSearchAddress() {
                findNavController().navigate(R.id.action_opportunitySearchFilterFragment_to_searchAddressFragment,
                        SearchAddressFragment.createArguments(true))
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.opportunities_search_filter_layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, and a
        // LiveData observer added later receives the last stored address, so a recreated view
        // forwards it to setNewAddress again.
        findNavController().currentBackStackEntry?.savedStateHandle
                ?.getLiveData<UserAddress>("new_address")
                ?.observe(viewLifecycleOwner) {
                    mPresenter.setNewAddress(it)
                }
    }

    /**
     * Each click method builds a fresh RxBinding clicks() Observable on the current view; view!!
     * throws before the view exists or after it is destroyed, so the presenter must subscribe
     * while the view is alive. A clicks() subscription installs the view's click listener, so a
     * second subscription on the same widget replaces the first.
     */
    override fun onConfirmClick(): Observable<Unit> {
        return view!!.findViewById<ExtendedButton>(R.id.opportunities_filter_save).clicks()
    }

    override fun backClicks(): Observable<Unit> {
        return view!!.findViewById<AppCompatImageView>(R.id.back_btn).clicks()
    }

    override fun clearClicks(): Observable<Unit> {
        return view!!.findViewById<ExtendedTextView>(R.id.opportunities_filter_clear_all).clicks()
    }

    override fun sortByClicks(): Observable<Unit> {
        return view!!.findViewById<LinearLayout>(R.id.opportunities_filter_sort_by).clicks()
    }

    override fun addressClicks(): Observable<Unit> {
        return view!!.findViewById<LinearLayout>(R.id.opportunities_filter_address).clicks()
    }

    override fun searchRadiusClicks(): Observable<Unit> {
        return view!!.findViewById<LinearLayout>(R.id.opportunities_filter_distance).clicks()
    }

    override fun daysClicks(): Observable<Unit> {
        return view!!.findViewById<LinearLayout>(R.id.opportunities_filter_day_of_week).clicks()
    }

    override fun daysTimeClicks(): Observable<Unit> {
        return view!!.findViewById<LinearLayout>(R.id.opportunities_filter_day_time_of_week).clicks()
    }

    override fun timeClicks(): Observable<Unit> {
        return view!!.findViewById<LinearLayout>(R.id.opportunities_filter_time_of_day).clicks()
    }

    override fun categoriesClicks(): Observable<Unit> {
        return view!!.findViewById<LinearLayout>(R.id.opportunities_filter_category).clicks()
    }

    override fun organizationsClicks(): Observable<Unit> {
        return view!!.findViewById<LinearLayout>(R.id.opportunities_filter_organization).clicks()
    }

    override fun audienceClicks(): Observable<Unit> {
        return view!!.findViewById<LinearLayout>(R.id.opportunities_filter_audience).clicks()
    }

    override fun virtualClicks(): Observable<Unit> {
        return view!!.findViewById<LinearLayout>(R.id.opportunities_filter_virtual).clicks()
    }

    override fun groupsClicks(): Observable<Unit> {
        return view!!.findViewById<LinearLayout>(R.id.opportunities_filter_groups).clicks()
    }

    override fun enableLocationClicks(): Observable<Unit> {
        return view!!.findViewById<ExtendedButton>(R.id.filter_location_banner_enable_btn).clicks()
    }

    /**
     * Toggles the same distance row as hideRadiusFilter, showRadiusFilter and
     * hideNonVirtualFilters, so whichever of them runs last decides its visibility.
     */
    override fun showDistanceFilter(show: Boolean) {
        view!!.findViewById<LinearLayout>(R.id.opportunities_filter_distance).visibility =
            if (show) View.VISIBLE else View.GONE
    }

    /**
     * Switches address, distance and sort-by rows together. Order matters:
     * showDistanceFilter(false) followed by hideNonVirtualFilters(false) leaves the distance row
     * visible again.
     */
    override fun hideNonVirtualFilters(hide: Boolean) {
        view!!.findViewById<LinearLayout>(R.id.opportunities_filter_address).visibility =
            if (hide) View.GONE else View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.opportunities_filter_distance).visibility =
            if (hide) View.GONE else View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.opportunities_filter_sort_by).visibility =
            if (hide) View.GONE else View.VISIBLE
    }

    override fun hideRadiusFilter() {
        view!!.findViewById<LinearLayout>(R.id.opportunities_filter_distance).visibility =
            View.GONE
    }

    override fun showRadiusFilter() {
        view!!.findViewById<LinearLayout>(R.id.opportunities_filter_distance).visibility =
            View.VISIBLE
    }

    override fun showClearButton(show: Boolean) {
        view!!.findViewById<ExtendedTextView>(R.id.opportunities_filter_clear_all).visibility =
            if (show) View.VISIBLE else View.GONE
    }

    /**
     * Showing is delayed by 300 ms while hiding is immediate. Example: show then hide 100 ms later
     * cancels the pending runnable, so the button stays hidden; two shows in a row post two
     * runnables that both set VISIBLE.
     */
    override fun showSaveButton(show: Boolean) {
        if (show) {
            if (saveHandler == null) {
                // The no-argument Handler binds to the calling thread's Looper, so the first show
                // request must come from a thread that has one.
                saveHandler = Handler()
            }
            // The screen may have closed within the 300 ms (save pressed): then there is no view to show it in
            saveHandler?.postDelayed({
                view?.findViewById<ExtendedButton>(R.id.opportunities_filter_save)?.visibility =
                    View.VISIBLE
            }, 300)
        } else {
            // Drops every runnable posted to this handler, which are only pending shows, before
            // hiding the button.
            saveHandler?.removeCallbacksAndMessages(null)
            view!!.findViewById<ExtendedButton>(R.id.opportunities_filter_save).visibility =
                View.GONE
        }
    }

    /**
     * Builds a one-off dialog around a DateTimeAdapter seeded with dayTimeCheckedItems; confirm
     * sends the adapter's data to the presenter with filterId, cancel sends nothing.
     */
    override fun showFiltersDaysTimeDialog(filterId: Int, dayTimeCheckedItems: MutableList<DayTimeFilterModel>) {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.opportunity_filter_day_and_time_dialog, null)

        val dialog = AppCompatDialog(requireContext(), R.style.DefaultAlertDialogStyle).apply {
            setContentView(view)
            create()
            applyCustomParams()
        }

        view.findViewById<ExtendedButton>(R.id.opportunity_filter_day_and_time_dialog_confirm_btn).setOnClickListener {
            // The adapter is looked up from the RecyclerView when the button is clicked rather
            // than captured, so it is whatever adapter the list holds at that moment.
            val adapter: DateTimeAdapter = view.findViewById<RecyclerView>(R.id.time_filter_adapter).adapter as DateTimeAdapter
            mPresenter.setupDateTimeSelection(filterId, adapter.getData())
            dialog.cancel()
        }
        view.findViewById<ExtendedButton>(R.id.opportunity_filter_day_and_time_dialog_cancel_btn).setOnClickListener { dialog.cancel() }

        view.findViewById<RecyclerView>(R.id.time_filter_adapter).layoutManager = LinearLayoutManager(context)
        // The callback passed to the adapter re-checks anyChecked() each time it runs and sets the
        // clear-all label to enabled at alpha 1 or disabled at alpha 0.2.
        view.findViewById<RecyclerView>(R.id.time_filter_adapter).adapter =
            DateTimeAdapter(dayTimeCheckedItems) {
                val adapter = view.findViewById<RecyclerView>(R.id.time_filter_adapter).adapter as DateTimeAdapter
                if (adapter.anyChecked()) {
                    view.findViewById<ExtendedTextView>(R.id.time_filter_clear_all).isEnabled = true
                    view.findViewById<ExtendedTextView>(R.id.time_filter_clear_all).alpha = 1f
                } else {
                    view.findViewById<ExtendedTextView>(R.id.time_filter_clear_all).isEnabled = false
                    view.findViewById<ExtendedTextView>(R.id.time_filter_clear_all).alpha = 0.2f
                }
            }

        // Clearing is left to the adapter; the clear-all label's state only changes if the adapter
        // then runs its callback.
        view.findViewById<ExtendedTextView>(R.id.time_filter_clear_all).setOnClickListener {
            val adapter = view.findViewById<RecyclerView>(R.id.time_filter_adapter).adapter as DateTimeAdapter
            adapter.clearAll()
        }

        dialog.show()
    }

    /**
     * Address filter dialog: the chosen row is applied only on confirm, except that the id -2
     * entry opens the address search and the id -1 entry may trigger a location check instead.
     */
    override fun showAddressesDialog(filterId: Int, addressesList: List<UserAddress>, address: UserAddress?) {
        val inflater = LayoutInflater.from(requireContext())
        val view = inflater.inflate(R.layout.address_filter_list_dialog, null)

        val context = requireContext()

        val dialog = AppCompatDialog(context, R.style.DefaultAlertDialogStyle).apply {
            setContentView(view)
            create()
            applyCustomParams()
        }

        view.findViewById<ExtendedButton>(R.id.address_filter_dialog_confirm_btn).setOnClickListener {
            val addressAdapter: AddressesAdapter = view.findViewById<RecyclerView>(R.id.address_filter_dialog_reason_list).adapter as AddressesAdapter

            // May be null when nothing is selected; null is passed on to setAddressFilter
            // unchanged.
            val selectedAddress: UserAddress? = addressAdapter.getSelectedAddress()
            val isSystemGpsEnable: Boolean = mPresenter.isLocationEnabled()

            // Confirming the id -1 entry while system location is off asks the presenter to check
            // location and closes the dialog without setting any address filter.
            if ((!isSystemGpsEnable) && selectedAddress?.id == -1) {
                mPresenter.checkLocation()
                dialog.cancel()
                return@setOnClickListener
            }

            // If selected address was new address create a new one
            if (selectedAddress?.id == -2) {
                mPresenter.openSearchAddress()
            } else {
                mPresenter.setAddressFilter(selectedAddress)
            }

            dialog.cancel()
        }
        view.findViewById<ExtendedButton>(R.id.address_filter_dialog_cancel_btn).setOnClickListener { dialog.cancel() }

        view.findViewById<RecyclerView>(R.id.address_filter_dialog_reason_list).layoutManager = LinearLayoutManager(context)

        // Preselection: a null address or one with id -2 yields no selected row, otherwise the
        // current address's id. Example: address id 7 starts with the row whose id is 7 selected.
        view.findViewById<RecyclerView>(R.id.address_filter_dialog_reason_list).adapter =
            AddressesAdapter(
                dataSet = addressesList.toMutableList(),
                selectedId = if (address == null || address.id == -2) null else address.id,
                checkedChangeListener = { selectedAddress ->
                    when (selectedAddress.id) {
                        -1 -> {
                            // Tapping the id -1 row with location off starts the location check
                            // right away but leaves the dialog open; the add-address callback
                            // instead opens the search and closes the dialog.
                            val isSystemGpsEnable: Boolean = mPresenter.isLocationEnabled()
                            if (!isSystemGpsEnable) {
                                mPresenter.checkLocation()
                            }
                        }
                    }
                },
                addAddressSelected = {
                    mPresenter.openSearchAddress()
                    dialog.cancel()
                })

        dialog.show()
    }

    /**
     * Organization dialog: pending organizations are shown but cannot be toggled, and confirm is
     * ignored until at least one entry is selected.
     */
    override fun showOrganizationsChoiceDialog(titleResId: Int, selections: List<Organization>, checkedItems: BooleanArray) {
        val view = LayoutInflater.from(context).inflate(R.layout.opportunity_filter_list_dialog, null)

        val dialog = AppCompatDialog(requireContext(), R.style.DefaultAlertDialogStyle).apply {
            setContentView(view)
            create()
            applyCustomParams()
        }

        view.findViewById<ExtendedTextView>(R.id.opportunity_filter_dialog_subtitle)
            .setText(R.string.opportunity_filters_organizations_description)
        view.findViewById<ExtendedTextView>(R.id.opportunity_filter_dialog_title).setText(titleResId)
        view.findViewById<ExtendedButton>(R.id.opportunity_filter_dialog_confirm_btn).setOnClickListener {
            // Confirm with no selection leaves the dialog open and sends nothing.
            val adapter = dialog.getDialogAdapter<OrganizationsDialogAdapter>(R.id.opportunity_filter_dialog_reason_list)

            if (adapter?.anySelected() == true) {
                dialog.cancel()
                // The id 5 is the same id that setValues maps to the organization label.
                mPresenter.setupFilterSelection(5, adapter.getAll())
            }

        }
        view.findViewById<ExtendedButton>(R.id.opportunity_filter_dialog_cancel_btn).setOnClickListener { dialog.cancel() }

        // checkedItems is read by index for every organization, so it needs at least
        // selections.size entries or the mapping throws. If the list view is not found, no adapter
        // is set and the dialog is never shown.
        dialog.findViewById<ListView>(R.id.opportunity_filter_dialog_reason_list)?.let { listView ->
            listView.adapter = OrganizationsDialogAdapter(
                requireContext(),
                0,
                selections.mapIndexed { index, item -> OrganizationDialogEntry(item.name,  item.status == UserStatus.PENDING, checkedItems[index]) }
            )
            // Positions index selections directly, so the adapter must keep entries in the same
            // order as selections.
            listView.setOnItemClickListener { parent, view, position, id ->
                val adapter = parent.adapter as OrganizationsDialogAdapter
                if (selections[position].status != UserStatus.PENDING) adapter.update(position)
            }
            dialog.show()
        }
    }

    /**
     * Generic single- or multi-choice dialog for a string filter; confirm passes the adapter's
     * entries back with filterId, but only when at least one is selected.
     */
    override fun showFiltersChoiceDialog(filterId: Int, filterTitleResId: Int, filterDescriptionResId: Int?, selections: List<String>, checkedItems: BooleanArray, canChooseMultiOptions: Boolean) {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.opportunity_filter_list_dialog, null)

        val dialog = AppCompatDialog(requireContext(), R.style.DefaultAlertDialogStyle).apply {
            setContentView(view)
            create()

            applyCustomParams()
        }

        // Without a description resource the subtitle is removed from the layout, otherwise it is
        // shown with that text.
        if (filterDescriptionResId == null) {
            view.findViewById<ExtendedTextView>(R.id.opportunity_filter_dialog_subtitle).visibility =
                View.GONE
        } else {
            view.findViewById<ExtendedTextView>(R.id.opportunity_filter_dialog_subtitle).visibility =
                View.VISIBLE
            view.findViewById<ExtendedTextView>(R.id.opportunity_filter_dialog_subtitle)
                .setText(filterDescriptionResId)
        }
        view.findViewById<ExtendedTextView>(R.id.opportunity_filter_dialog_title)
            .setText(filterTitleResId)
        view.findViewById<ExtendedButton>(R.id.opportunity_filter_dialog_confirm_btn).setOnClickListener {
            val adapter = dialog.getDialogAdapter<FilterDialogAdapter>(R.id.opportunity_filter_dialog_reason_list)

            // Same rule as the organization dialog: with no selection, confirm neither closes the
            // dialog nor reaches the presenter.
            if (adapter?.anySelected() == true) {
                dialog.cancel()
                mPresenter.setupFilterSelection(filterId, adapter.getAll())
            }

        }
        view.findViewById<ExtendedButton>(R.id.opportunity_filter_dialog_cancel_btn).setOnClickListener { dialog.cancel() }

        // As with organizations, checkedItems must have an entry for every selection, and a
        // missing list view means the dialog is never shown.
        dialog.findViewById<ListView>(R.id.opportunity_filter_dialog_reason_list)?.let { listView ->
            listView.adapter = FilterDialogAdapter(
                requireContext(),
                0,
                selections.mapIndexed { index, item -> FilterDialogEntry(item, checkedItems[index]) }
            )
            // In single-choice mode the whole selection is cleared before the tapped row is
            // updated, so no row other than the tapped one can stay selected.
            listView.setOnItemClickListener { parent, view, position, id ->
                val adapter = parent.adapter as FilterDialogAdapter
                if (!canChooseMultiOptions) adapter.clearSelection()
                adapter.update(position)
            }
            dialog.show()
        }
    }

    /**
     * Maps filterId to its label: 0 distance, 1 day of week, 2 time of day, 3 sort by, 4 category,
     * 5 organization, 6 audience, 7 day and time, 8 address, 9 virtual, 10 groups. Any other id,
     * or a destroyed view, does nothing. Example: setValues(3, "Newest") writes "Newest" to the
     * sort-by label.
     */
    override fun setValues(filterId: Int, text: String) {
        when (filterId) {
            0 -> {
                view?.findViewById<ExtendedTextView>(R.id.opportunities_filter_distance_selection)
            }
            1 -> {
                view?.findViewById<ExtendedTextView>(R.id.opportunities_filter_day_of_week_selection)
            }
            2 -> {
                view?.findViewById<ExtendedTextView>(R.id.opportunities_filter_time_of_day_selection)
            }
            3 -> {
                view?.findViewById<ExtendedTextView>(R.id.opportunities_filter_sort_by_selection)
            }
            4 -> {
                view?.findViewById<ExtendedTextView>(R.id.opportunities_filter_category_selection)
            }
            5 -> {
                view?.findViewById<ExtendedTextView>(R.id.opportunities_filter_organization_selection)
            }
            6 -> {
                view?.findViewById<ExtendedTextView>(R.id.opportunities_filter_audience_selection)
            }
            7 -> {
                view?.findViewById<ExtendedTextView>(R.id.opportunities_filter_day_time_of_week_selection)
            }
            8 -> {
                view?.findViewById<ExtendedTextView>(R.id.opportunities_filter_address_selection)
            }
            9 -> {
                view?.findViewById<ExtendedTextView>(R.id.opportunities_filter_virtual_selection)
            }
            10 -> {
                view?.findViewById<ExtendedTextView>(R.id.opportunities_filter_groups_selection)
            }
            else -> null
        }?.apply {
            this.text = text
        }
    }

    /**
     * Only ever makes the category row visible; nothing here hides it again.
     */
    override fun showCategoryFilter() {
        view!!.findViewById<LinearLayout>(R.id.opportunities_filter_category).visibility =
            View.VISIBLE
    }

    /**
     * Like showCategoryFilter, this only reveals the organization row.
     */
    override fun showOrganizationFilter() {
        view!!.findViewById<LinearLayout>(R.id.opportunities_filter_organization).visibility =
            View.VISIBLE
    }

    /**
     * Its enable button is the widget behind enableLocationClicks.
     */
    override fun showLocationEnableBanner(show: Boolean) {
        view!!.findViewById<ConstraintLayout>(R.id.filter_location_banner).visibility =
            if (show) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Packs the screen's arguments under "filters", "ordering" and "show_categories"; the
         * reader of these arguments must use the same keys. ordering may be null, and
         * putSerializable requires OpportunitySortBy to be Serializable.
         */
        fun createExtras(
            opportunityFilter: SearchOpportunityFilter,
            ordering: OpportunitySortBy?,
            showCategories: Boolean
        ): Bundle {
            return Bundle().apply {
                putParcelable("filters", opportunityFilter)
                putSerializable("ordering", ordering)
                putBoolean("show_categories", showCategories)
            }
        }
    }
}
