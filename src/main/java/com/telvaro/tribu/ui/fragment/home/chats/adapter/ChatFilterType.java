/*
 * Chat filters whose adapterOrder differs from declaration order: OPPORTUNITIES has ordinal 1 but
 * adapterOrder 2, and GROUPS has ordinal 2 but adapterOrder 1.
 */
package com.telvaro.tribu.ui.fragment.home.chats.adapter;

public enum ChatFilterType {

    ORGANIZATIONS(0),
    OPPORTUNITIES(2),
    GROUPS(1),
    ADMINS(3),
    ALL(4);

    private final int adapterOrder;

    ChatFilterType(int adapterOrder){
        this.adapterOrder = adapterOrder;
    }

    public int getAdapterOrder() {
        return adapterOrder;
    }
}
