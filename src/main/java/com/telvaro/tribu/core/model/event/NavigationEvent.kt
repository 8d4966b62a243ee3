/*
 * Wraps one InAppActions value as an event object.
 */
package com.telvaro.tribu.core.model.event

import com.telvaro.tribu.ui.activity.main.InAppActions

class NavigationEvent(val navigation: InAppActions)
