/*
 * The five default join-form field kinds, used as keys in setPersonalInfo's map.
 */
package com.telvaro.tribu.ui.fragment.organization.join.extraview.base;

public enum DefaultFieldType {
    EMAIL,
    ID,
    BIRTHDAY,
    ADDRESS,
    GENDER
}
