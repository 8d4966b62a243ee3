/*
 * Shows a searchable, paged list of organizations and hands user input to a presenter fetched from
 * Koin. The presenter calls setupAdapter with the results adapter, which is shown behind a one-row
 * placeholder adapter inside a ConcatAdapter. The fragment exposes Rx streams for the debounced
 * search text, help, back, clear and search-field clicks, and the presenter subscribes to them.
 * The router opens the organization info screen or the Intercom messenger. Most methods look views
 * up with requireView, so they throw if called before the view exists or after it is destroyed.
 */
package com.telvaro.tribu.ui.fragment.organization.search

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges
import com.telvaro.general.R
import com.telvaro.tribu.R as TribuR
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.core.util.convertDpToPixel
import com.telvaro.tribu.core.util.getScreenSize
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.organization.info.OrganizationInfoFragment
import com.telvaro.tribu.ui.fragment.organization.search.adapter.SearchOrganizationsAdapter
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.ExtendedEditText
import com.telvaro.tribu.ui.view.LayoutManagerWrappers
import com.telvaro.tribu.ui.view.adapter.interfaces.OnListEndReachedListener
import io.intercom.android.sdk.Intercom
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.getKoin

class SearchOrganizationFragment : BaseFragment(), SearchOrganizationFragmentView {

    /**
     * Built from Koin on first access and then reused; NONE mode skips locking, so concurrent
     * first access is not guarded.
     */
    val mPresenter: ISearchOrganizationFragmentPresenter by lazy(mode = LazyThreadSafetyMode.NONE) {
        getKoin().get<ISearchOrganizationFragmentPresenter>()
    }

    private var adapter: SearchOrganizationsAdapter? = null

    /**
     * Unchecked cast: it relies on the Koin-provided presenter being a BaseFragmentPresenter at
     * runtime.
     */
    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> {
        return mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>
    }

    override fun layoutId(): Int {
        return R.layout.search_organization_layout
    }

    /**
     * The screen argument of showSupportScreen is ignored; the Intercom messenger is opened
     * whatever it holds.
     */
    override fun createRouter(): Any {
        return object : SearchOrganizationFragmentRouter {
            override fun onBackPressed() {
                presenter?.doBackPress()
            }

            override fun showSupportScreen(screen: String?) {
                Intercom.client().displayMessenger()
            }

            override fun showOrganizationPage(organization: Organization) {
                // Municipalities return here, so tapping one never navigates.
                if (organization.isMunicipality) return
                findNavController().navigate(
                    R.id.action_searchOrganizationFragment_to_organizationInfoFragment,
                    OrganizationInfoFragment.createExtras(organization)
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setInterceptBackAction(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(TribuR.id.search_organization_fragment_search_list).layoutManager =
            LayoutManagerWrappers.Linear(requireContext(), RecyclerView.VERTICAL, false)
        requireView().findViewById<ExtendedEditText>(TribuR.id.search_organization_fragment_search).apply {
            requestFocus()
            // Search, Done or an Enter key-down hide the keyboard and return true, which consumes
            // the event. Shift+Enter and any other action return false, so the default handling
            // runs, such as inserting a newline.
            setOnEditorActionListener { _, actionId, event ->
                return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    event != null &&
                    event.action == KeyEvent.ACTION_DOWN &&
                    event.keyCode == KeyEvent.KEYCODE_ENTER
                ) {
                    if (event == null || !event.isShiftPressed) {
                        this@SearchOrganizationFragment.hideKeyboard()
                        true
                    } else false
                } else false

            }
        }
    }

    /**
     * The placeholder adapter comes first, so its single row sits at position 0 above the results.
     * The observer keeps that row in step with inserts, removals and range changes of the results.
     */
    override fun setupAdapter(adapter: SearchOrganizationsAdapter) {
        this.adapter = adapter
        requireView().findViewById<RecyclerView>(TribuR.id.search_organization_fragment_search_list).apply {
            setAdapter(ConcatAdapter(emptyAdapter, adapter))
            // Attaches the listener that receives scroll events, built around the results adapter.
            this.addOnScrollListener(OnListEndReachedListener(adapter))
            emptyAdapter.apply {
                refreshEmptyState()
                adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                        refreshEmptyState()
                    }

                    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                        refreshEmptyState()
                    }

                    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                        refreshEmptyState()
                    }
                })
            }
        }
    }

    private val emptyAdapter = EmptyAdapter()

    /**
     * Example: with no adapter or zero items, a query of "abc" gives NO_RESULTS and a blank query
     * gives SPACE_HOLDER. Any results give EMPTY, which removes the placeholder row. This reads
     * getSearchQuery, so it needs the view.
     */
    private fun refreshEmptyState() {
        if ((adapter?.itemCount ?: 0) == 0) {
            when {
                searchQuery.isNotBlank() -> emptyAdapter.state = EmptyAdapter.State.NO_RESULTS
                else -> emptyAdapter.state = EmptyAdapter.State.SPACE_HOLDER
            }
        } else emptyAdapter.state = EmptyAdapter.State.EMPTY
    }

    /**
     * Has at most one row, and its state decides whether that row exists and which layout it uses.
     */
    class EmptyAdapter : RecyclerView.Adapter<EmptyAdapter.VH>() {

        var state: State = State.EMPTY
            set(value) {
                val old = field
                if (old != value) {
                    field = value
                    when {
                        old == State.EMPTY -> notifyItemInserted(0)
                        value == State.EMPTY -> notifyItemRemoved(0)
                        else -> notifyItemChanged(0)
                    }
                }
            }

        enum class State { EMPTY, NO_RESULTS, SPACE_HOLDER }

        class VH(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val context = parent.context
            /**
             * The view type is the state ordinal, so NO_RESULTS inflates the no-results layout and
             * SPACE_HOLDER gets a blank View.
             */
            val view = when (viewType) {
                State.NO_RESULTS.ordinal -> LayoutInflater.from(context).inflate(R.layout.search_no_results, parent, false)
                else -> View(context)
            }
            /**
             * The height is 80% of the screen height; for example, a 2000 px tall screen gives a
             * 1600 px row.
             */
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (context.getScreenSize().y * 0.8).toInt()
            )
            return VH(view)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            // Placeholder rows have nothing to bind
        }

        override fun getItemCount(): Int = if (state != State.EMPTY) 1 else 0

        override fun getItemViewType(position: Int): Int {
            return state.ordinal
        }

    }

    /**
     * Reads the field's current text on each call; no value is cached.
     */
    override fun getSearchQuery(): String = requireView().findViewById<ExtendedEditText>(TribuR.id.search_organization_fragment_search).text.toString()

    override fun reload() {
        adapter?.forceLoad(true)
    }

    override fun helpClick(): Observable<Unit> {
        return requireView().findViewById<ExtendedButton>(TribuR.id.join_organization_fragment_help).clicks()
    }

    override fun backClick(): Observable<Unit> {
        return requireView().findViewById<AppCompatImageView>(TribuR.id.back_btn).clicks()
    }

    /**
     * Tapping the search field collapses the app bar. The caller owns the returned Disposable and
     * must dispose it.
     */
    override fun searchFocusChanged(): Disposable {
        return requireView()
            .findViewById<ExtendedEditText>(TribuR.id.search_organization_fragment_search)
            .clicks().subscribe {
                requireView()
                    .findViewById<AppBarLayout>(TribuR.id.search_organization_fragment_app_bar)
                    .setExpanded(false)
            }
    }

    /**
     * textChanges emits the field's current text when subscribed and then every edit. doOnNext
     * runs on each emission before the debounce, so the padding and the clear icon react at once.
     */
    override fun searchChanged(): Observable<String> {
        return requireView()
            .findViewById<ExtendedEditText>(TribuR.id.search_organization_fragment_search)
            .textChanges()
            .doOnNext {
                val clear = requireView()
                    .findViewById<ImageView>(TribuR.id.search_organization_fragment_search_clear)
                if (it.isEmpty()) {
                    // The end padding is 16dp when the text is empty and 48dp otherwise, which
                    // leaves room for the visible clear icon.
                    ViewCompat.setPaddingRelative(
                        requireView().findViewById<ExtendedEditText>(TribuR.id.search_organization_fragment_search),
                        convertDpToPixel(16f),
                        0,
                        convertDpToPixel(16f),
                        0
                    )
                } else {
                    ViewCompat.setPaddingRelative(
                        requireView().findViewById<ExtendedEditText>(TribuR.id.search_organization_fragment_search),
                        convertDpToPixel(16f),
                        0,
                        convertDpToPixel(48f),
                        0
                    )
                }
                clear.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE

            }.debounce(1, TimeUnit.SECONDS)
            .map { it.toString() }
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun onSearchClearClick(): Disposable {
        return requireView()
            .findViewById<AppCompatImageView>(TribuR.id.search_organization_fragment_search_clear)
            .clicks().subscribe {
                requireView()
                    .findViewById<ExtendedEditText>(TribuR.id.search_organization_fragment_search).run {
                        // Clearing the text also feeds textChanges, so the icon and padding reset
                        // and "" is emitted after the debounce.
                        setText("")
                    }
                // The query is now blank, so with no results the row becomes SPACE_HOLDER straight
                // away instead of waiting for a reload.
                refreshEmptyState()

            }
    }

    /**
     * Uses the nullable view, so calls made while no view exists do nothing instead of throwing.
     * The spinner and the list are toggled in opposite directions.
     */
    override fun showLoading() {
        view
            ?.findViewById<View>(TribuR.id.include_loading)?.visibility = View.VISIBLE
        view
            ?.findViewById<ViewGroup>(TribuR.id.search_organization_fragment_search_list)
            ?.visibility = View.GONE
    }

    override fun hideLoading() {
        view
            ?.findViewById<View>(TribuR.id.include_loading)?.visibility = View.GONE
        view
            ?.findViewById<ViewGroup>(TribuR.id.search_organization_fragment_search_list)
            ?.visibility = View.VISIBLE
    }
}
