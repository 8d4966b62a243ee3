/*
 * Four page kinds, with ordinals OPPORTUNITIES 0, NEWS 1, CHATS 2 and PROFILE 3.
 */
package com.telvaro.tribu.ui.fragment.home.adapter;

public enum OrgUserPages {
    OPPORTUNITIES,
    NEWS,
    CHATS,
    PROFILE
}
