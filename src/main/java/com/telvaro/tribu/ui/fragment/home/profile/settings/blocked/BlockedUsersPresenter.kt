/*
 * Fetches blocked users when the view is created and writes their ids into ApplicationPreferences.
 * It then builds the adapter, whose unblock callback calls the server, drops the id from
 * preferences and removes the row. blockedList snapshots the stored ids at construction. In
 * onDestroy, a difference from the current preferences posts a delayed PostUploadedEvent on RxBus.
 * Subscriptions go through addSubscription, so the base presenter owns their disposal.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.blocked

import android.os.Handler
import android.widget.Toast
import com.hwangjr.rxbus.RxBus
import com.telvaro.general.R
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.model.event.PostUploadedEvent
import com.telvaro.tribu.core.model.room.user.User
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.fragment.home.profile.settings.blocked.adapter.BlockedUsersAdapter
import io.reactivex.disposables.CompositeDisposable

class BlockedUsersPresenter(
    disposable: CompositeDisposable,
    private val iProfileInteractor: IProfileInteractor,
    val iOrganizationInteractor: IOrganizationInteractor) :
    NestedFragmentPresenter<BlockedUsersView, Any>(disposable), IBlockedUsersPresenter {

    /**
     * Snapshot taken before the fetch. Because the fetch overwrites preferences, a change can come
     * from the server alone: stored [3,5], server returns [3,5,7], and the event is posted.
     */
    private val blockedList: List<Int> = ApplicationPreferences.blockedUsers
    /**
     * Set by createAdapter; the unblock callback reads it, and it is assigned before any row
     * exists.
     */
    lateinit var adapter: BlockedUsersAdapter


    override fun onViewCreated() {
        addSubscription(iOrganizationInteractor.getBlockedUsers().subscribe({
            // A null body stores an empty list and then builds an empty adapter.
            ApplicationPreferences.blockedUsers = it.body()?.map { it.id } ?: emptyList()
            createAdapter(it.body())
        }, {
            // An empty adapter is still installed on error, so loading hides and the empty layout
            // shows.
            createAdapter(null)
            Toast.makeText(context, it.localizedMessage, Toast.LENGTH_SHORT).show()
        }))

        addSubscription(view?.onBackClick()?.subscribe { doBackPress() })

    }

    override fun onDestroy() {
        // List equality compares contents in order, so the same ids in another order also count as
        // a change.
        if (blockedList != ApplicationPreferences.blockedUsers) {
            // Posts after 1100 ms through a Handler on the current thread's looper.
            Handler().postDelayed({
                RxBus.get().post(PostUploadedEvent())
            }, 1100)

        }
        super.onDestroy()
    }

    private fun createAdapter(users: List<User>?) {
        // Copied into a mutable list so that removeUser can drop rows.
        adapter = BlockedUsersAdapter(
            users?.toMutableList() ?: mutableListOf(),
            object : BlockedUsersAdapter.BlockedUsersAdapterListener() {
                override fun unblockListener(user: User) {
                    addSubscription(iOrganizationInteractor.unblockUser(user.id)
                        .subscribe({
                            // Removes every occurrence of the unblocked id.
                            val intList = ApplicationPreferences.blockedUsers.filter { it != user.id }
                            ApplicationPreferences.blockedUsers = intList
                            adapter.removeUser(user)
                            // Removing the last row switches the screen to the empty layout.
                            view?.setEmptyListState(adapter.isEmpty())
                            Toast.makeText(context, R.string.unblock_user_toast_message, Toast.LENGTH_SHORT).show()

                        }, {
                            Toast.makeText(context, it.localizedMessage, Toast.LENGTH_SHORT).show()
                        }))
                }
            }
        )
        view?.setupAdapter(adapter)
        view?.setEmptyListState(adapter.isEmpty())
    }

}
