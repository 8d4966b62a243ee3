/*
 * Callback contract with one no-argument hook for a received chat push.
 */
package com.telvaro.tribu.core.fcm;

public interface IPushConsumer {
    void onChatPushReceived();
}
