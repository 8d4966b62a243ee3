/*
 * Three page kinds without NEWS, so CHATS has ordinal 1 here rather than 2.
 */
package com.telvaro.tribu.ui.fragment.home.adapter;

public enum PendingUserPages {
    OPPORTUNITIES,
    CHATS,
    PROFILE
}
