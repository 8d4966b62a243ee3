/*
 * Presenter interface for the admin profile screen; it declares no methods.
 */
package com.telvaro.tribu.ui.fragment.chat.adminprofile;

public interface IChatAdminProfilePresenter {

}
