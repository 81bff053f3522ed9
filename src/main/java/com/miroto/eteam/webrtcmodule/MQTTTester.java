/*
 * Opens an MQTT connection over secure WebSocket as soon as it is constructed, and logs what
 * happens on it. The constructor builds a random client id, installs a client-wide callback and
 * starts an asynchronous connect. Each completed connect or reconnect subscribes to every topic
 * under C/voip/, and the first successful connect turns on an in-memory buffer for publishes made
 * while offline. subscribeToTopic and publishMessage use the same client field, so they depend on
 * the constructor having run. Every report goes to Logcat through addToHistory.
 */
package com.miroto.eteam.webrtcmodule;

import android.content.Context;
import android.util.Log;

import info.mqtt.android.service.Ack;
import info.mqtt.android.service.MqttAndroidClient;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import tw.com.dalvelio.appstore.util.AppConfig;

public class MQTTTester {
    final String TAG = "MQTTTester";
    final String ENGLISHNUM = "abcdefghijkl0987654321mnopqrstvuwxyz";
    String serverUri;
    String clientId;
    MqttAndroidClient mqttAndroidClient;


    public MQTTTester(Context context) {
        String randomKey = "";
        // Each of these four lines scales a random double to 0..100 and reduces it mod 36, so the
        // index always lands in 0..35 inside the 36-character alphabet; e.g. 0.4213 gives 42.13 %
        // 36 = 6.13, which is index 6, 'g'.
        randomKey += ENGLISHNUM.charAt((int) (Math.random() * 100 % 36));
        randomKey += ENGLISHNUM.charAt((int) (Math.random() * 100 % 36));
        randomKey += ENGLISHNUM.charAt((int) (Math.random() * 100 % 36));
        randomKey += ENGLISHNUM.charAt((int) (Math.random() * 100 % 36));
        // The id joins the app version with its dots removed, the four random characters and the
        // current time in milliseconds; e.g. version 1.2.3 yields Tester_mav-123-x-g0qa# followed
        // by the millis.
        clientId = "Tester_mav-" + AppConfig.Static.getAppVersion().replace(".", "") + "-x-" + randomKey + "#" + System.currentTimeMillis();

        serverUri = "wss://mqtt-broker.example/eteambroker308/mqtt";
        mqttAndroidClient = new MqttAndroidClient(context, serverUri, clientId, Ack.AUTO_ACK);
        mqttAndroidClient.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {

                // reconnect is true when automatic reconnect restored a dropped link, and false
                // for the first connect.
                if (reconnect) {
                    addToHistory(clientId + " Reconnected to : " + serverURI);
                } else {
                    addToHistory(clientId + " Connected to: " + serverURI);
                }
                // The subscription is renewed on every connect because the session is clean, so
                // the broker forgets subscriptions across reconnects.
                subscribeToTopic("C/voip/#");

            }

            @Override
            public void connectionLost(Throwable cause) {
                // cause may be null when the disconnect was requested locally.
                addToHistory("The Connection was lost. cause = " + (cause == null ? null : cause.getLocalizedMessage()));
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                addToHistory("Incoming message: " + new String(message.getPayload()));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });

        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        mqttConnectOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1); // MQTT Version 3
        mqttConnectOptions.setAutomaticReconnect(true);
        mqttConnectOptions.setCleanSession(true);
        // The keep-alive is in seconds; with 60 the client pings while idle so a dead link is
        // noticed.
        mqttConnectOptions.setKeepAliveInterval(60);
        // This is a retained QoS 1 last will: if the client drops without a clean disconnect, the
        // broker publishes Disconnect on this fixed topic and keeps it for later subscribers.
        mqttConnectOptions.setWill("C/voip/currentChatId/currentSessionId/currentCalleeId/Callee/MQTTLastWill","Disconnect".getBytes(),1,true);
        try {
            mqttAndroidClient.connect(mqttConnectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    // The buffer is set only after the first successful connect, so it is not
                    // configured before then. It holds up to 100 messages in memory, is not
                    // persisted, and does not drop the oldest message when full.
                    DisconnectedBufferOptions disconnectedBufferOptions = null;
                    try {
                        disconnectedBufferOptions = new DisconnectedBufferOptions();
                        disconnectedBufferOptions.setBufferEnabled(true);
                        disconnectedBufferOptions.setBufferSize(100);
                        disconnectedBufferOptions.setPersistBuffer(false);
                        disconnectedBufferOptions.setDeleteOldestMessages(false);
                        mqttAndroidClient.setBufferOpts(disconnectedBufferOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    // A failed initial connect is only logged by this listener; nothing here
                    // retries it.
                    addToHistory("Failed to connect to: " + serverUri);
                    exception.printStackTrace();
                    Log.d(TAG, exception.getLocalizedMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes status text to Logcat under the class tag; nothing is stored.
     */
    private void addToHistory(String text) {
        Log.d(TAG, text);
    }

    public void subscribeToTopic(String subscriptionTopic) {
        try {
            // This QoS 1 subscription's listener only reports whether the broker accepted it.
            mqttAndroidClient.subscribe(subscriptionTopic, 1, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    addToHistory("Subscribed!");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    addToHistory("Failed to subscribe");
                }
            });

            // A second subscription to the same filter attaches a per-topic listener that logs the
            // topic and payload of each matching message.
            mqttAndroidClient.subscribe(subscriptionTopic, 1, new IMqttMessageListener() {
                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    Log.d(TAG, "Message: " + topic + " : " + new String(message.getPayload()));
                }
            });

        } catch (Exception e) {
            System.err.println("Exception whilst subscribing");
            e.printStackTrace();
        }
    }

    /**
     * The payload is the string's bytes in the platform default charset, and QOS must be 0, 1 or
     * 2. Any exception, including an invalid QOS or a null Retainflag being unboxed, is caught and
     * printed rather than reaching the caller.
     */
    public void publishMessage(String publishTopic, String publishMessage, int QOS, Boolean Retainflag) {

        try {
            MqttMessage message = new MqttMessage();
            message.setPayload(publishMessage.getBytes());
            message.setQos(QOS);
            message.setRetained(Retainflag);
            mqttAndroidClient.publish(publishTopic, message);
            // This is logged once publish returns, which only means the message was handed to the
            // client, not that it was delivered.
            addToHistory("topic = " + publishTopic + "\nmsg = " + publishMessage + "\nMessage Published");
            // While offline the message went to the disconnected buffer, so the log shows how many
            // messages are waiting.
            if (!mqttAndroidClient.isConnected()) {
                addToHistory(mqttAndroidClient.getBufferedMessageCount() + " messages in buffer.");
            }
        } catch (Exception e) {
            System.err.println("Error Publishing: " + e.getMessage());
            e.printStackTrace();
        }
    }

}
