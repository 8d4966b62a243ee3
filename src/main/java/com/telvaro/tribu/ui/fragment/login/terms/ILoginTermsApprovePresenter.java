/*
 * Empty contract for the terms-approval presenter; it declares no methods.
 */
package com.telvaro.tribu.ui.fragment.login.terms;

public interface ILoginTermsApprovePresenter {
}
