/*
 * Two constants, Privat and Public, with no fields or behaviour.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.adapter2;

public enum DataType {
    Privat,
    Public
}
