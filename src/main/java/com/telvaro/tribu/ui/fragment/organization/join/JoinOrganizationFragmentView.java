/*
 * View contract for the join-organization form. It has a group picker, a personal info block and
 * an additional info block. Each block is built from BaseExtraView field views, which the
 * presenter reads back through the getters to validate. Each block's state is then shown as
 * correct, as an error at a position, or as cleared. Join and back clicks arrive as Observables of
 * Unit.
 */
package com.telvaro.tribu.ui.fragment.organization.join;

import com.telvaro.tribu.core.model.room.organization.model.Group;
import com.telvaro.tribu.core.model.room.organization.model.dynamicfields.AdditionalFieldModel;
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.BaseExtraView;
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.DefaultFieldType;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.Map;

import kotlin.Unit;

public interface JoinOrganizationFragmentView extends BaseFragmentView {
    /**
     * Takes a group id and drops the groups below it in the picker, so a new choice replaces the
     * choices that depended on the old one.
     */
    void dropAllLowerGroups(int id);
    void addGroups(List<Group> filtered);
    void enableJoinButton(boolean state);
    void showAdditionalBlockCorrect();
    /**
     * The int names the position of the field that failed, so the view can mark that field.
     */
    void showAdditionalBlockError(int position);
    void showPersonalBlockCorrect();
    void showPersonalBlockError(int position);
    boolean isGroupSelected();
    void clearPersonalBlockError();
    void clearAdditionalBlockError();
    void showGroupChooseError();
    Observable<Unit> onJoinClick();
    Observable<Unit> onBackClick();
    /**
     * The wildcard lets field views with different value types share one list.
     */
    List<BaseExtraView<?>> getPersonalBlockViews();
    List<BaseExtraView<?>> getAdditionalBlockViews();
    void checkIfEmptyPersonalInfo();
    void setGroupExpandableViewTitle(String title);
    void setTitle(String title);
    /**
     * The CompositeDisposable is the caller's, handed in so subscriptions the view makes go into
     * that container. The map is keyed by DefaultFieldType, with a list of strings for each kind.
     */
    void setPersonalInfo(List<AdditionalFieldModel> invitedUserAdditionalFields, CompositeDisposable disposables, Map<DefaultFieldType, ? extends List<String>> map);
    /**
     * The index is passed along with the fields and the caller's disposables.
     */
    void setAdditionInfo(List<AdditionalFieldModel> invitedUserAdditionalFields, CompositeDisposable disposables, int index);
}
