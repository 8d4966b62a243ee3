/*
 * View contract for an organization's info page. The presenter fills text, contact details,
 * admins, location and a map through setters. It picks which one of the join, leave or cancel
 * buttons to show. Join, read-more and back clicks come back as Observables of Unit that carry no
 * data.
 */
package com.telvaro.tribu.ui.fragment.organization.info;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.gms.maps.model.LatLng;
import com.telvaro.tribu.core.model.AdminProfileModel;
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import kotlin.Unit;

public interface OrganizationInfoFragmentView extends BaseFragmentView {
    /**
     * A Single, so the line count arrives as one value or an error rather than as a stream.
     */
    Single<Integer> onLinesCount();
    /**
     * Unlike the other setters, this one returns an int, and the implementing view gives that
     * value its meaning.
     */
    int setSubtitle(String subtitle);
    void setTitle(String title);
    void setEmail(String contactEmail);
    void setPhone(String contactPhone);
    void setAdmins(List<AdminProfileModel> adminProfileModels);
    void expandSubtitle();
    void setLocation(String title);
    /**
     * Takes a Google Maps LatLng, so the caller must already hold coordinates, not an address
     * string.
     */
    void showMap(LatLng latLng);
    void showReadMoreButton();
    /**
     * Exposes the view's image widget directly so a caller can load an image into it.
     */
    AppCompatImageView getImageView();
    Observable<Unit> onJoinClick();
    Observable<Unit> onReadMoreClick();
    Observable<Unit> onBackClick();
    /**
     * The organization name is passed so the leave and cancel dialogs can show it.
     */
    void showLeaveDialog(String organizationName);
    void showCancelDialog(String organizationName);
    void showJoinButton();
    void showLeaveButton();
    void showCancelButton();
}
