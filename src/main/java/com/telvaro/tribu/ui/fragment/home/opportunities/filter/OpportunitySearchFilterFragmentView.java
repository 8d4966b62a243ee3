/*
 * View contract for the opportunity search filter. It offers one Observable of Unit per tappable
 * filter row or button, and dialogs for choosing organizations, options, day-time slots and
 * addresses. It also provides setValues, which writes text against an int type, and toggles that
 * control which filters and buttons are shown.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.filter;

import com.telvaro.tribu.core.model.DayTimeFilterModel;
import com.telvaro.tribu.core.model.UserAddress;
import com.telvaro.tribu.core.model.room.organization.model.Organization;
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import java.util.List;

import kotlin.Unit;

public interface OpportunitySearchFilterFragmentView extends BaseFragmentView {
    Observable<Unit> audienceClicks();
    Observable<Unit> clearClicks();
    Observable<Unit> onConfirmClick();
    Observable<Unit> backClicks();

    Observable<Unit> groupsClicks();

    Observable<Unit> daysClicks();

    Observable<Unit> daysTimeClicks();

    Observable<Unit> timeClicks();

    Observable<Unit> categoriesClicks();

    Observable<Unit> searchRadiusClicks();

    Observable<Unit> sortByClicks();

    Observable<Unit> addressClicks();

    Observable<Unit> organizationsClicks();

    void showOrganizationsChoiceDialog(int type, List<Organization> organizations, boolean[] orgBooleans);

    /**
     * selectedOption is a boxed Integer and so may be null, unlike the int parameters beside it.
     */
    void showFiltersChoiceDialog(int type, int titleResId, Integer selectedOption, List<String> options, boolean[] selectedInterests, boolean multiple);
    void showFiltersDaysTimeDialog(int requestCode, List<DayTimeFilterModel> currentFilter);
    void showAddressesDialog(int filterId, List<UserAddress> options, UserAddress oldAddress);

    Observable<Unit> enableLocationClicks();
    void showLocationEnableBanner(boolean show);

    void setValues(int type, String text);

    Observable<Unit> virtualClicks();

    void showRadiusFilter();
    void showDistanceFilter(boolean additional);
    void showOrganizationFilter();
    void showCategoryFilter();

    void showSaveButton(boolean show);
    void showClearButton(boolean show);
    void hideRadiusFilter();

    /**
     * Takes a boolean flag instead of separate show and hide methods, unlike hideRadiusFilter
     * above it.
     */
    void hideNonVirtualFilters(boolean hide);
}
