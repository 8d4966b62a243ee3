/*
 * Add-event schedule router, identical to the base schedule router with nothing added.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.schedule

import com.telvaro.tribu.ui.fragment.home.profile.events.base.EventScheduleFragmentRouter

interface AddEventScheduleFragmentRouter : EventScheduleFragmentRouter
