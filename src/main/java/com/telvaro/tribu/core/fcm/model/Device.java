/*
 * Model with a single integer id that is exposed only through a getter.
 */
package com.telvaro.tribu.core.fcm.model;

public final class Device {
    private int id;

    public final int getId() {
        return id;
    }
}
