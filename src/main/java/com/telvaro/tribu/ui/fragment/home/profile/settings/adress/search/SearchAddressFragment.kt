/*
 * Shows an address search screen: a search field, a list that puts one placeholder row ahead of
 * Places autocomplete results, and a loading overlay. The view-interface methods return
 * Observables or Disposables, so the caller owns each subscription. Text changes, clear taps and
 * setupAdapter all filter the results adapter and then recompute the placeholder. Filtering does
 * nothing until setupAdapter supplies the adapter, because that field stays null until then.
 * EmptyAdapter keeps a single state that decides whether its row exists and which view it shows.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.adress.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.libraries.places.api.Places
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges
import com.telvaro.general.R
import com.telvaro.tribu.core.model.UserAddress
import com.telvaro.tribu.core.util.convertDpToPixel
import com.telvaro.tribu.core.util.getScreenSize
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentRouter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.home.profile.settings.adress.search.adapter.PlacesAutoCompleteAdapter
import com.telvaro.tribu.ui.view.LayoutManagerWrappers
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.search_address_layout.*
import org.koin.android.ext.android.inject

class SearchAddressFragment : BaseFragment(), SearchAddressFragmentView
{
    companion object
    {
        // Edit-mode arguments: address may be null, and it is stored as a Parcelable under
        // "address".
        fun createArguments(isEditMode: Boolean,
                            address: UserAddress?) = Bundle().apply {
            putBoolean("is_search_in_edit_mode", isEditMode)
            putParcelable("address", address)
        }

        // Filter-mode arguments carry only this flag, so the bundle has no edit flag or address.
        fun createArguments(isFromFilter: Boolean) = Bundle().apply {
            putBoolean("is_from_filter", isFromFilter)
        }
    }

    // Stays null until setupAdapter runs, and the safe calls below skip filtering until then.
    private var adapter: PlacesAutoCompleteAdapter? = null
    private val emptyAdapter = EmptyAdapter()

    val mPresenter: ISearchAddressFragmentPresenter by inject()

    // The cast is unchecked, so only the raw presenter class is verified at runtime, not its type
    // arguments.
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter() = mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>

    override fun createRouter() = object : BaseFragmentRouter
    {
        override fun onBackPressed()
        {
            // Back presses are forwarded to the presenter rather than handled in the fragment.
            getPresenter()?.doBackPress()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Places must be initialized before any autocomplete request is made, using the key from
        // string resources.
        Places.initialize(requireContext(), getString(R.string.google_maps_key))
        setInterceptBackAction(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        search_address_fragment_search_list.layoutManager =
            LayoutManagerWrappers.Linear(requireContext(),
                                         LinearLayoutManager.VERTICAL, false)

        search_address_fragment_search.requestFocus()
    }

    override fun setupAdapter(adapter: PlacesAutoCompleteAdapter)
    {
        this.adapter = adapter
        // ConcatAdapter places the EmptyAdapter row at position 0, ahead of the results, so the
        // results shift down by one while the placeholder is shown.
        search_address_fragment_search_list.adapter =
            ConcatAdapter(emptyAdapter, adapter)
        // Recomputed right away so a placeholder appears before the first query.
        refreshEmptyState()
    }

    // With no results and a non-blank query such as "zzz", the row shows NO_RESULTS. With no
    // results and a blank query, it shows SPACE_HOLDER. Any result removes the row.
    override fun refreshEmptyState()
    {
        if ((adapter?.itemCount ?: 0) == 0)
        {
            if (getSearchQuery().isNotBlank()) emptyAdapter.setState(EmptyAdapter.State.NO_RESULTS)
            else emptyAdapter.setState(EmptyAdapter.State.SPACE_HOLDER)
        } else emptyAdapter.setState(EmptyAdapter.State.EMPTY)
    }

    // Edit mode prefills the field with the address name and swaps both titles for their edit
    // variants.
    override fun showEditView(name: String?)
    {
        search_address_fragment_search.setText(name)
        search_address_fragment_subtitle.visibility = View.GONE
        search_address_fragment_title.setText(R.string.edit_address_screen_title)
        address_search_screen_title.setText(R.string.edit_address_fragment_screen_title)
    }

    fun getSearchQuery() = search_address_fragment_search.text.toString()

    override fun backClick() = back_btn.clicks()

    // Tapping the field collapses the app bar so the list has more room.
    override fun searchFocusChanged(): Disposable
    {
        return search_address_fragment_search.clicks()
            .subscribe {
                app_bar_layout.setExpanded(false)
            }
    }

    // Nothing runs until this is subscribed, and RxBinding's textChanges emits the current text on
    // subscribe. The first step shows the clear button and widens the end padding from 16dp to
    // 48dp, so typed text does not run under the button.
    override fun searchChanged(): Observable<String>
    {
        return search_address_fragment_search
            .textChanges()
            .doOnNext {
                search_address_fragment_search_clear.visibility = if (!it.isEmpty())
                {
                    ViewCompat.setPaddingRelative(search_address_fragment_search,
                                                  convertDpToPixel(16f),
                                                  0,
                                                  convertDpToPixel(48f),
                                                  0)
                    View.VISIBLE
                } else
                {
                    ViewCompat.setPaddingRelative(search_address_fragment_search,
                                                  convertDpToPixel(16f),
                                                  0,
                                                  convertDpToPixel(16f),
                                                  0)
                    View.GONE
                }
            }
            .map { it.toString() }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Queries under 3 characters also refresh the placeholder directly. For example,
                // "ab" refreshes the placeholder and is still passed to filter("ab").
                if (it.length < 3)
                {
                    refreshEmptyState()
                }

                adapter?.filter?.filter(it)
            }
    }

    override fun onSearchClearClick(): Disposable
    {
        return search_address_fragment_search_clear.clicks()
            .subscribe {
                // Filtering here as well means clearing works even when searchChanged is not
                // subscribed.
                search_address_fragment_search.setText("")
                adapter?.filter?.filter("")
                refreshEmptyState()
            }
    }

    override fun showLoading()
    {
        // Posted to the UI thread, and the safe calls skip the update once the views no longer
        // exist.
        activity?.runOnUiThread {
            include_loading?.visibility = View.VISIBLE
            search_address_fragment_search_list?.visibility = View.GONE
        }
    }

    override fun hideLoading()
    {
        activity?.runOnUiThread {
            include_loading?.visibility = View.GONE
            search_address_fragment_search_list?.visibility = View.VISIBLE
        }
    }

    override fun layoutId() = R.layout.search_address_layout

    override fun onDestroyView()
    {
        super.onDestroyView()
    }

    // Single leading row that shows a placeholder or a "no results" view before the search results.
    class EmptyAdapter : RecyclerView.Adapter<EmptyAdapter.VH>()
    {
        enum class State
        {
            EMPTY,
            NO_RESULTS,
            SPACE_HOLDER
        }

        class VH(view: View) : RecyclerView.ViewHolder(view)

        /**
         * Starts EMPTY, so the row is absent until setState picks a visible state.
         */
        private var state = State.EMPTY

        /**
         * Equal states do nothing. Moving from EMPTY inserts row 0, moving to EMPTY removes it,
         * and switching between two visible states rebinds it with the new view type.
         */
        fun setState(value: State)
        {
            if (this.state != value)
            {
                val oldState = this.state
                this.state = value

                if (oldState == State.EMPTY)
                {
                    notifyItemInserted(0)
                } else if (value == State.EMPTY)
                {
                    notifyItemRemoved(0)
                } else
                {
                    notifyItemChanged(0)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, type: Int): VH
        {
            val context = parent.context
            // The view type is the state ordinal. Only NO_RESULTS inflates a layout, while
            // SPACE_HOLDER gets a blank View.
            val view = if (type == State.NO_RESULTS.ordinal)
            {
                LayoutInflater.from(context).inflate(R.layout.search_no_results, parent, false)
            } else View(context)

            // The row is 80% of the screen height, for example 2000px gives 1600px, so the
            // placeholder fills most of the list.
            val height = (context.getScreenSize().y * 0.8).toInt()
            view.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)

            return VH(view)
        }

        override fun getItemCount() = if (state != State.EMPTY) 1 else 0

        override fun getItemViewType(position: Int) = state.ordinal

        /**
         * There is nothing to bind, because the content is fixed by the view type.
         */
        override fun onBindViewHolder(holder: VH, position: Int) = Unit
    }
}
