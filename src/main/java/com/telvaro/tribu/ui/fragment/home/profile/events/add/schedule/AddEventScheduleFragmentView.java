/*
 * Reuses the shared event schedule view contract and adds no members.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.schedule;

import com.telvaro.tribu.ui.fragment.home.profile.events.base.EventScheduleFragmentView;

public interface AddEventScheduleFragmentView extends EventScheduleFragmentView {

}
