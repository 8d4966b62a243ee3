/*
 * Runs the blocked-users screen as a passive view that the presenter drives. The presenter comes
 * from Koin and is handed to the base fragment. The view shows the loading indicator on creation
 * and hides it in setEmptyListState, so the presenter must call that method after every load to
 * leave the loading state. Back-button clicks are exposed as an Observable for the presenter to
 * subscribe to. The list widget gets its divider, layout manager and adapter from setupAdapter.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.blocked

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.home.profile.settings.blocked.adapter.BlockedUsersAdapter
import com.telvaro.tribu.ui.view.adapter.NpaLinearLayoutManager
import io.reactivex.Observable
import kotlinx.android.synthetic.main.blocked_users_fragment_layout.*
import org.koin.android.ext.android.inject

class BlockedUsersFragment : BaseFragment(), BlockedUsersView {

    val mPresenter: IBlockedUsersPresenter by inject()

    /**
     * Passes the injected presenter to the base class under the generic nested-presenter type it
     * expects.
     */
    override fun getPresenter(): NestedFragmentPresenter<BaseFragmentView, Any> =
        mPresenter as NestedFragmentPresenter<BaseFragmentView, Any>

    override fun layoutId(): Int = R.layout.blocked_users_fragment_layout

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stays visible until the presenter reports the list state through setEmptyListState.
        include_loading.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Each call creates a new click stream for back_btn; the presenter subscribes once in
     * onViewCreated.
     */
    override fun onBackClick(): Observable<Unit> = back_btn.clicks()

    override fun setEmptyListState(isEmptyState: Boolean) {
        blocked_users_empty_layout.visibility = if (isEmptyState) View.VISIBLE else View.GONE
        // Loading is hidden on both outcomes, after the first load and after each unblock.
        include_loading.visibility = View.GONE
    }

    override fun setupAdapter(adapter: BlockedUsersAdapter) {
        with(blocked_users_list) {
            addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
            layoutManager = NpaLinearLayoutManager(requireContext())
            this.adapter = adapter
        }
    }
}
