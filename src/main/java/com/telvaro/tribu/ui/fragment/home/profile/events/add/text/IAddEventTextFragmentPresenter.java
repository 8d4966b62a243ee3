/*
 * Empty presenter contract for the event free text step.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.text;

public interface IAddEventTextFragmentPresenter {
}
