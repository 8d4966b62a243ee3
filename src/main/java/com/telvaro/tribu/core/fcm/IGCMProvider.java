/*
 * Supplies an RxJava Action that starts registration when a caller runs it.
 */
package com.telvaro.tribu.core.fcm;

import io.reactivex.functions.Action;

public interface IGCMProvider {
    Action startGCMRegistration();
}
