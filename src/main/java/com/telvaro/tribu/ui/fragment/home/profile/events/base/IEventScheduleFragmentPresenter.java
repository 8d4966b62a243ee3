/*
 * Declares an empty presenter contract for the event schedule screen.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.base;

public interface IEventScheduleFragmentPresenter {
}
