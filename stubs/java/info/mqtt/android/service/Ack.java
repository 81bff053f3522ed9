// Stand-in for the Android MQTT service library (info.mqtt.android.service): how received messages are acknowledged.
package info.mqtt.android.service;

public enum Ack {
    AUTO_ACK
}
