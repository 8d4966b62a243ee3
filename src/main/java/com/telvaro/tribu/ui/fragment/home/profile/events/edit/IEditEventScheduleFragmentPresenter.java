/*
 * Extends the event schedule presenter contract for editing and adds no methods of its own.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.edit;

import com.telvaro.tribu.ui.fragment.home.profile.events.base.IEventScheduleFragmentPresenter;

public interface IEditEventScheduleFragmentPresenter extends IEventScheduleFragmentPresenter {
}
