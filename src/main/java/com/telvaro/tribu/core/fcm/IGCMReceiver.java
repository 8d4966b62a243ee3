/*
 * Callback contract that receives a token string and raw incoming messages.
 */
package com.telvaro.tribu.core.fcm;

import com.telvaro.tribu.core.fcm.model.GCMRawMessage;

public interface IGCMReceiver {

    void onReceiveToken(String token);

    void onReceiveMessage(GCMRawMessage message);
}
