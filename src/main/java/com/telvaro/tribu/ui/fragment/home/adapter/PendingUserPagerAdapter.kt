package com.telvaro.tribu.ui.fragment.home.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.telvaro.tribu.ui.fragment.home.chats.ChatsFragment
import com.telvaro.tribu.ui.fragment.home.opportunities.OpportunitiesFragment
import com.telvaro.tribu.ui.fragment.home.profile.ProfileFragment

/**
 * Home pager used while the user's organization join is pending: one page per PendingUserPages
 * entry (no news feed), the position being the ordinal.
 */
class PendingUserPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = PendingUserPages.values().size

    override fun createFragment(position: Int): Fragment = when (PendingUserPages.values()[position]) {
        PendingUserPages.OPPORTUNITIES -> OpportunitiesFragment()
        PendingUserPages.CHATS -> ChatsFragment()
        PendingUserPages.PROFILE -> ProfileFragment()
    }
}
