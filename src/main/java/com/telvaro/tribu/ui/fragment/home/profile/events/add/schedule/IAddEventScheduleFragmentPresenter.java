/*
 * Reuses the shared event schedule presenter contract for adding events and adds no members.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.schedule;

import com.telvaro.tribu.ui.fragment.home.profile.events.base.IEventScheduleFragmentPresenter;

public interface IAddEventScheduleFragmentPresenter extends IEventScheduleFragmentPresenter {
}
