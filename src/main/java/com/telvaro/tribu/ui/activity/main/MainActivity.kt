/*
 * Hosts the app's navigation graph and turns incoming intents into screen changes. onCreate and
 * onNewIntent both pass the current intent to getChatIntent, which hands recognised https links
 * and notification ids to the presenter. The MainActivityView overrides below do the navigation:
 * most reset the back stack to home first and then navigate or post an RxBus event. Branch
 * sessions start in onStart and are re-initialised in onNewIntent, and both report to
 * branchReferralInitListener. The companion builds the PendingIntents that reopen this activity
 * with those notification extras.
 */
package com.telvaro.tribu.ui.activity.main

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment

import com.hwangjr.rxbus.RxBus
import com.telvaro.general.R
import com.telvaro.tribu.core.model.event.CheckReferralEvent
import com.telvaro.tribu.core.model.event.NavigateToChatsEvent
import com.telvaro.tribu.core.model.event.NavigationEvent
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom
import com.telvaro.tribu.core.model.room.opportunity.OpportunityInfoModel
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.util.parseBranchIoParams
import com.telvaro.tribu.ui.base.presenter.BasePresenter
import com.telvaro.tribu.ui.base.view.BaseActivity
import com.telvaro.tribu.ui.base.view.BaseView
import com.telvaro.tribu.ui.fragment.chat.messages.ChatFragment
import com.telvaro.tribu.ui.fragment.opportunity.info.OpportunityInfoFragment
import com.telvaro.tribu.ui.fragment.opportunity.info.OpportunityInfoFragmentPresenter
import com.telvaro.tribu.ui.fragment.organization.select.OrganizationsSelectFragment

import io.branch.referral.Branch
import io.branch.referral.BranchError

import java.util.Random

import org.json.JSONObject

import org.koin.android.ext.android.inject

import timber.log.Timber

class MainActivity : BaseActivity(), MainActivityView {
    /**
     * Koin injects this lazily, so the presenter is resolved on first access.
     */
    val mPresenter: IMainActivityPresenter by inject()

    /**
     * On success the params are parsed before CheckReferralEvent is posted, so subscribers see the
     * parsed values. With null params, parsing is skipped but the event still fires. Errors are
     * only logged.
     */
    private val branchReferralInitListener = Branch.BranchReferralInitListener { referringParams: JSONObject?, error: BranchError? ->
        if (error == null) {
            referringParams?.parseBranchIoParams()
            RxBus.get().post(CheckReferralEvent())
        } else {
            Timber.e("BRANCH SDK %s", error)
        }
    }

    /**
     * Generic arguments are erased, so at runtime only the BasePresenter type itself is checked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BasePresenter<BaseView, Any> {
        return mPresenter as BasePresenter<BaseView, Any>
    }

    override fun getActivityLayout(): Int? {
        return R.layout.main_activity_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var navController = findNavController(R.id.nav_host_fragment)
        // A negative currentProfileId pushes the onboarding graph. Intent handling below still
        // runs afterwards.
        if(ApplicationPreferences.currentProfileId < 0)
            navController.navigate(R.id.onboarding_graph)
        val intent = intent
        getChatIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Later reads of intent, such as the Branch init in onStart, now see this intent and not
        // the launch one.
        setIntent(intent)

        // This uses reInit because the session was already started in onStart. The same listener
        // receives the result.
        Branch.sessionBuilder(this).withCallback(branchReferralInitListener).reInit()

        if (intent != null) {
            getChatIntent(intent)
        }
    }


    /**
     * A null room is ignored. The chat-type event is posted before the navigation to the chat
     * screen.
     */
    override fun openChatRoom(room: ChatRoom?) {
        room?.apply {
            RxBus.get().post(NavigateToChatsEvent(this.type))
            findNavController(R.id.nav_host_fragment).navigate(R.id.action_homeFragment_to_chatFragment, ChatFragment.createExtras(this))
        }
    }

    /**
     * Clears the back stack by replacing the graph with a freshly inflated nav_graph that starts
     * at homeFragment. The navigate* methods call this first so their action_homeFragment_to_*
     * actions start from home.
     */
    private fun navigateFirstTabWithClearStack() {
        val navController = findNavController(R.id.nav_host_fragment)

        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

        val navInflater = navHostFragment.navController.navInflater
        val graph = navInflater.inflate(R.navigation.nav_graph)
        graph.startDestination = R.id.homeFragment

        navController.graph = graph
    }

    override fun showOpportunityPage(opportunityInfoModel: OpportunityInfoModel) {
        findNavController(R.id.nav_host_fragment).navigate(R.id.action_homeFragment_to_opportunityInfoGraph,
            OpportunityInfoFragment.createExtras(opportunityInfoModel, voState = OpportunityInfoFragmentPresenter.OpportunityInfoAction.JOIN))

    }

    override fun navigateToProfile() {
        navigateFirstTabWithClearStack()

        // The event is posted 100 ms later on the main looper, after the graph replacement, not
        // within the same call.
        Handler(Looper.getMainLooper()).postDelayed({
            RxBus.get().post(NavigationEvent(InAppActions.PROFILE))
        }, 100)
    }

    override fun navigateToHome() {
        navigateFirstTabWithClearStack()

        Handler(Looper.getMainLooper()).postDelayed({
            RxBus.get().post(NavigationEvent(InAppActions.HOME))
        }, 100)
    }

    override fun navigateToLanguageScreen() {
        navigateFirstTabWithClearStack()

        findNavController(R.id.nav_host_fragment).navigate(R.id.action_homeFragment_to_languageFragment)
    }

    override fun navigateToReportedHours() {
        navigateFirstTabWithClearStack()

        findNavController(R.id.nav_host_fragment).navigate(R.id.action_homeFragment_to_dashboardOrganizationsFragment)
    }

    override fun navigateToCreateReport() {
        navigateFirstTabWithClearStack()

        // The organization picker opens in its CREATE_EVENT flow.
        val args = OrganizationsSelectFragment.createExtras(OrganizationsSelectFragment.Companion.SelectOrganizationFlow.CREATE_EVENT)

        findNavController(R.id.nav_host_fragment).navigate(R.id.action_homeFragment_to_organizationsSelectFragment, args)
    }

    override fun navigateToJoinOrg() {
        navigateFirstTabWithClearStack()

        findNavController(R.id.nav_host_fragment).navigate(R.id.action_homeFragment_to_searchOrganizationFragment)
    }

    private fun getChatIntent(intent: Intent) {
        // Hosts are matched by substring, so a host such as a.links.example.org also passes. Other
        // schemes are ignored.
        if (intent.data?.scheme == "https" && (intent.data?.host?.contains("links.example") == true || intent.data?.host?.contains("webapp.example") == true)) {
            parseInAppAction(intent.data!!)
        }
        // Only intents carrying OPEN_SCREEN_TYPE are checked for ids. If both CHAT_ID and
        // OPPORTUNITY_ID are present, both calls are made, chat first.
        if (intent.hasExtra("OPEN_SCREEN_TYPE")) {
            if (intent.hasExtra("CHAT_ID"))
                mPresenter.openChatRoom(intent.getIntExtra("CHAT_ID", 0))
            if (intent.hasExtra("OPPORTUNITY_ID"))
                mPresenter.openOpportunity(intent.getIntExtra("OPPORTUNITY_ID", 0))
        }
    }

    private fun parseInAppAction(uri: Uri) {
        mPresenter.parseInAppAction(uri)
    }


    override fun onStart() {
        super.onStart()
        // Passes the current intent's data so Branch can read a link that opened the activity.
        // This runs on every start, not just the first.
        Branch.sessionBuilder(this).withCallback(branchReferralInitListener).withData(intent?.data).init()
    }


    /**
     * Goes one level down: it returns the primary navigation fragment of the fragment BaseActivity
     * reports as top, or null if either is missing.
     */
    override fun getTopFragment(): Fragment? {
        return super.getTopFragment()?.childFragmentManager?.primaryNavigationFragment
    }

    companion object {
        /**
         * This is the fallback when there is no chat to open. CLEAR_TOP with SINGLE_TOP reuses an
         * existing MainActivity through onNewIntent instead of stacking a new one.
         */
        private fun getMainActivityIntent(context: Context): PendingIntent {
            val intent = Intent(context, MainActivity::class.java)

            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does
            // not overwrite another one's extras. FLAG_IMMUTABLE is only added from API 23, where
            // it exists.
            return PendingIntent.getActivity(context, Random().nextInt(), intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
        }

        fun getOpenOpportunityScreenIntent(context: Context, opportunityId: Int): PendingIntent {
            val bundle = Bundle()
            bundle.putBoolean("OPEN_SCREEN_TYPE", true)
            bundle.putInt("OPPORTUNITY_ID", opportunityId)

            // NEW_TASK with CLEAR_TASK starts a fresh task, so onCreate reads the OPPORTUNITY_ID
            // extra through getChatIntent.
            val intent = Intent(context, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtras(bundle)

            return PendingIntent.getActivity(context, Random().nextInt(), intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
        }

        fun getChatScreenIntent(context: Context, chatId: Int?): PendingIntent {

            // A null or -1 chatId gives the plain main-screen intent, which has no extras.
            if (chatId == null || chatId == -1) return getMainActivityIntent(context)
            val intent = Intent(context, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("OPEN_SCREEN_TYPE", true).putExtra("CHAT_ID", chatId)

            return PendingIntent.getActivity(context, Random().nextInt(), intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }
}
