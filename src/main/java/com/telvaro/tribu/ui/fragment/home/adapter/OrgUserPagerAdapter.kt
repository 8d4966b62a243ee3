package com.telvaro.tribu.ui.fragment.home.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.telvaro.tribu.ui.fragment.home.chats.ChatsFragment
import com.telvaro.tribu.ui.fragment.home.newsfeed.NewsFeedFragment
import com.telvaro.tribu.ui.fragment.home.opportunities.OpportunitiesFragment
import com.telvaro.tribu.ui.fragment.home.profile.ProfileFragment

/**
 * Home pager of organization members: one page per OrgUserPages entry, the position being the
 * ordinal. The pages are child fragments of the home fragment.
 */
class OrgUserPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = OrgUserPages.values().size

    override fun createFragment(position: Int): Fragment = when (OrgUserPages.values()[position]) {
        OrgUserPages.OPPORTUNITIES -> OpportunitiesFragment()
        OrgUserPages.NEWS -> NewsFeedFragment()
        OrgUserPages.CHATS -> ChatsFragment()
        OrgUserPages.PROFILE -> ProfileFragment()
    }
}
