/*
 * Callback contract for MQTT connection state changes, publish outcomes and messages received on
 * topics.
 */
package com.miroto.eteam.webrtcmodule;

public interface MQTTCallback {
    enum STATE {
        connecting,
        conneted,
        disconnect
    }

    void ConnectState(STATE type);

    void PublicMessage(boolean success, String topic, String message);

    void ReceivedMessage(String topic, String message);
}
