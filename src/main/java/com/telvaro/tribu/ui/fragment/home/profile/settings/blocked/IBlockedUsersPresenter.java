/*
 * Declares an empty presenter contract for the blocked users screen.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.blocked;

public interface IBlockedUsersPresenter {
}
