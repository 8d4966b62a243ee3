/*
 * Empty contract for the add-to-calendar presenter; it declares no methods.
 */
package com.telvaro.tribu.ui.fragment.opportunity.calendar;

public interface IAddToCalendarOpportunityPresenter {
}
