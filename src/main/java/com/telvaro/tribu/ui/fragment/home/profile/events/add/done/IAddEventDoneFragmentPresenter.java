/*
 * Empty presenter contract for the add event done screen.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.done;

public interface IAddEventDoneFragmentPresenter {
}
