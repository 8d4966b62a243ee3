/*
 * Validation checks for the typed name and id, each returning whether the value passes.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.approve;

public interface IApproveEventFragmentPresenter {

    boolean checkName(String name);
    boolean checkId(String id);
}
