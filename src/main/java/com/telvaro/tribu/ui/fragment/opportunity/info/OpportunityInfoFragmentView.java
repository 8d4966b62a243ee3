/*
 * Contract for the opportunity details screen. User actions such as joining, leaving, translating,
 * adding to a calendar, expanding the schedule and opening the location arrive as Observable<Unit>
 * streams. The setters and show methods let the caller fill in the title, organization, map,
 * contacts, schedule, admins and status labels. The subtitle methods, onLinesCount and
 * showExpanded together serve a collapsible description with a read-more button.
 */
package com.telvaro.tribu.ui.fragment.opportunity.info;

import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.SpannableStringBuilder;

import com.google.android.gms.maps.model.LatLng;
import com.telvaro.tribu.core.model.AdminProfileModel;
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;
import com.telvaro.tribu.ui.view.OpportunityScheduleItemView;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import kotlin.Unit;

public interface OpportunityInfoFragmentView extends BaseFragmentView {

    Observable<Unit> onOrgNameClicks();

    Observable<Unit> onJoinClick();

    /**
     * A Single, so it yields one line count and completes, unlike the click streams.
     */
    Single<Integer> onLinesCount();

    Observable<Unit> onReadMoreClick();

    Observable<Unit> onLeaveClick();

    Observable<Unit> onPhoneClick();

    Observable<Unit> onEmailClick();

    Observable<Unit> onBackClick();

    Observable<Unit> onTranslateClicks();

    Observable<Unit> onLocationClick();

    void setTitle(String title);

    void showShareButton(boolean show);

    void hideContactInfo(boolean hide);

    void setReportLink(SpannableStringBuilder reportLink);

    /**
     * Unlike the other setters, this returns an int to the caller.
     */
    int setSubtitle(String description);

    Observable<Unit> onAddToCalendarClicks();

    void expandSubtitle();

    void showExpanded(boolean show, int lines);

    void showReadMoreButton();

    void showPinned(boolean pinned);

    void showCancelDialog();

    /**
     * Takes matching activities as ResolveInfo entries plus a file Uri.
     */
    void showListDialog(List<? extends ResolveInfo> infoList, Uri fileUri);

    void setOrgImage(String url);

    void setOrgName(String organizationName);

    void setMap(LatLng mapLocation);

    void setImage(String url);

    void setDistance(float distance);

    void showExpirationDate(SpannableStringBuilder formattedDate);

    void setTranslateButtonText(boolean translated);

    void showAddToCalendar();

    void showTranslateButton(boolean visible);

    void setTranslationLoading(boolean loading);

    /**
     * The action type is nested in OpportunityInfoFragmentPresenter, which ties this view to that
     * class.
     */
    void setAction(OpportunityInfoFragmentPresenter.OpportunityInfoAction action);

    void setLocation(String location);

    void setPhone(String phone);

    void setContact(String contactPerson);

    void setEmail(String email);

    void setTimezone(String timezone);

    void setSchedule(SpannableStringBuilder spannableStringBuilder);

    /**
     * Schedule rows are added one view at a time, and clearScheduleView is the counterpart that
     * empties them.
     */
    void addScheduleView(OpportunityScheduleItemView cachedView);

    void clearScheduleView();

    Observable<Unit> onExpandScheduleClicks();

    void showVirtualLabel();

    void setSpotsLeft(Integer participantsLeft);

    void showLeaveDialog();

    void setAdmins(List<AdminProfileModel> admins);

    void showExpiredLabel();
}
