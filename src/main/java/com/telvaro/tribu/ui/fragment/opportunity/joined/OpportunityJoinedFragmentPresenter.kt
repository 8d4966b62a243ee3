/*
 * Drives the screen shown after joining an opportunity. It reads the opportunity and user status
 * from the fragment arguments, routes back clicks home, and fetches a share link in the
 * background. The link is kept in a field so a later add-to-calendar click can attach it; the
 * click uses whatever the callback has stored by then.
 */
package com.telvaro.tribu.ui.fragment.opportunity.joined

import com.telvaro.tribu.core.model.ScheduleType
import com.telvaro.tribu.core.model.UserStatus
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.core.util.addSingleEventToCalendar
import com.telvaro.tribu.core.util.getOpportunityShareLink
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import io.reactivex.disposables.CompositeDisposable

class OpportunityJoinedFragmentPresenter(disposable: CompositeDisposable) : BaseFragmentPresenter<OpportunityJoinedFragmentView, OpportunityJoinedFragmentRouter>(disposable), IOpportunityJoinedFragmentPresenter {

    private var shareLink = ""

    override fun onViewCreated() {
        super.onViewCreated()
        addSubscription(view?.backClick()?.subscribe {
            router?.backToHomeScreen()
        })
        // Throws if the "opportunity" argument is absent, so callers must always pass it.
        val opportunity = arguments.getParcelable<BaseOpportunityModel>("opportunity")!!
        val userStatus = arguments.getSerializable("USER_STATUS")
        // The button appears only when allDays is exactly false (not null) and the user has
        // joined.
        if (opportunity.allDays == false && userStatus == UserStatus.JOINED)
            view?.showAddToCalendar()
        getOpportunityShareLink(context,SimpleOpportunity(opportunity.id,opportunity.name,opportunity.description?:"",opportunity.image), {
            shareLink = it
        })
        addSubscription(view?.addToCalendarClick()?.subscribe {
            // && binds before ||, so a single event is added unless the schedule is FLEXIBLE or
            // MULTIPLE and allDays is false. For example, FLEXIBLE with allDays false goes to the
            // router's picker instead.
            if (opportunity.scheduleType != ScheduleType.FLEXIBLE && opportunity.scheduleType != ScheduleType.MULTIPLE || opportunity.allDays != false)
                addSingleEventToCalendar(context, opportunity, shareLink)
            else
                router?.openAddToCalendar(opportunity)
        })
        // Skipped if "USER_STATUS" is missing or null; throws if it is not a UserStatus.
        (userStatus as UserStatus?)?.let { view?.setUserStatusFlow(it) }
    }
}
