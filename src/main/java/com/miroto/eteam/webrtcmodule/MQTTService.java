/*
 * Carries call signalling for a WebRTC session over MQTT through one MqttAndroidClient per
 * instance. Topics take the form C/voip/{chat}/{session}/{id}/{Caller|Callee}/{kind}. A
 * constructor builds a random client ID, fills the chat, session, caller and callee fields,
 * registers a last will on this side's topic and starts an asynchronous connect, reporting
 * connecting, connected and disconnect through MQTTCallback.ConnectState. The subscribe methods
 * other than subscribeToTopic hand incoming payloads to MQTTCallback.ReceivedMessage, and the
 * publish methods report outcomes through MQTTCallback.PublicMessage. The ID fields, isCaller,
 * iceCount and the shared JSON payload are read each time a topic or body is built.
 * disconnectClient empties the retained call topics, closes the connection and drops the client.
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
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.dalvelio.appstore.util.AppConfig;

public class MQTTService {
    final String TAG = "MQTTService";
    /**
     * Pool for the four random characters of the client ID; its length of 36 is the modulus used
     * when picking an index.
     */
    final String ENGLISHNUM = "abcdefghijkl0987654321mnopqrstvuwxyz";
    MQTTCallback callback;

    String currentSessionId;
    String currentChatId;
    String currentCallerId;
    String currentCalleeId;

    /**
     * Count of ICE candidates this instance has published; publishICE increments it before use and
     * nothing in this class resets it.
     */
    int iceCount = 0;
    /**
     * Written into the JSON payload; the constructors' deviceType parameter shadows this field and
     * goes only into the client ID, so the payload carries this field's value.
     */
    String deviceType = "ea";
    /**
     * Chooses the Caller or Callee topic branch for the will, ICE, switch messages and the Cancel
     * clearing in publishClear; publishCallerConnect and publicCalleeConnect overwrite it.
     */
    Boolean isCaller;
    Boolean enableLog;
    MqttAndroidClient mqttAndroidClient;
    /**
     * Shared JSON body for the will and for Connect, HangUp, NoAnswer, Decline, Cancel, Answer,
     * switch and alive messages; publishState adds a state key to this same object, so later
     * bodies carry the latest state as well.
     */
    JSONObject payload;
    String clientId;
    String serverUri;

    /**
     * Builds the client for the call described by the RtcTO and starts connecting at once; it
     * returns before the connection is up, and ConnectState reports when it is.
     */
    public MQTTService(Context cxt, MQTTCallback callback, RtcTO to, String deviceType, Boolean isCaller) {
        this.isCaller = isCaller;

        String randomKey = "";

        // Math.random()*100 lies in [0,100) and modulo 36 gives an index from 0 to 35; for example
        // d = 73.4 gives 73.4 % 36 = 1.4, cast to index 1, which is 'b'.
        for (int i = 0; i < 4; i++) {
            double d =  Math.random() * 100 ;
            randomKey+= ENGLISHNUM.charAt(  (int) (d  %  ENGLISHNUM.length())  );
        }

        // Joins the device type, the app version with its dots removed, the random key and the
        // current time in milliseconds; MQTT brokers drop an older connection that uses the same
        // client ID, so the key and time keep parallel instances apart.
        clientId = deviceType + "_mav-" + AppConfig.Static.getAppVersion().replace(".","") + "-x-"+randomKey+"#" + System.currentTimeMillis();
        // Refreshes the stored broker address from the server helper and reads it back; the second
        // constructor reads AppConfig without this refresh.
        AppConfig.Static.setVoip_mqtt_url(AppConfig.Static.getServerHelper().getVoipBorker());
        serverUri = AppConfig.Static.getVoip_mqtt_url();
        // Must run before the will topic is built below, which reads the four ID fields set here.
        initMqttPattern(to);

        Log.d(TAG, "client ID = " + clientId);


        this.callback = callback;
        // With AUTO_ACK the service acknowledges received messages itself, so no listener in this
        // class acknowledges anything.
        mqttAndroidClient = new MqttAndroidClient(cxt, serverUri, clientId, Ack.AUTO_ACK);
        payload = new JSONObject();
        // Built before the will is set below; a JSONException is only printed and leaves whatever
        // keys were already added.
        try {
            payload.put("deviceType", this.deviceType);
            payload.put("uuid", AppConfig.Static.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This general callback only logs messages; payloads for subscriptions registered with
        // their own message listener go to those listeners instead.
        mqttAndroidClient.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {

                // A first connect and an automatic reconnect both report conneted; the two
                // branches differ only in the log line.
                if (reconnect) {
                    addToHistory(clientId + " Reconnected to : " + serverURI);

                    callback.ConnectState(MQTTCallback.STATE.conneted);
                } else {
                    addToHistory(clientId + " Connected to: " + serverURI);

                    callback.ConnectState(MQTTCallback.STATE.conneted);
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                // cause is checked for null before its message is read.
                addToHistory("The Connection was lost. cause = " + (cause == null ? null : cause.getLocalizedMessage()));
                callback.ConnectState(MQTTCallback.STATE.disconnect);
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
        // Paho's default version tries MQTT 3.1.1 first and falls back to 3.1 if the broker
        // refuses it.
        mqttConnectOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_DEFAULT);

        // Automatic reconnect calls connectComplete again with reconnect set to true; with a clean
        // session the broker keeps no subscriptions or queued messages from an earlier connection
        // of this client.
        mqttConnectOptions.setAutomaticReconnect(true);
        mqttConnectOptions.setCleanSession(true);
        // Waits up to 240 seconds for the connect to finish; with a 60 second keep-alive the
        // broker treats the link as dead after about 90 seconds of silence.
        mqttConnectOptions.setConnectionTimeout(240);
        mqttConnectOptions.setKeepAliveInterval(60);


        // Serialized now, so later changes to payload, such as the state key, never reach the
        // will.
        String willMessage = payload.toString();
        // The broker publishes this retained QoS 1 message on this side's MQTTLastWill topic if
        // the connection ends without a clean disconnect; the peer's subscribeLastWill picks it
        // up, and because it is retained it also reaches peers that subscribe later.
        if (isCaller) {
            mqttConnectOptions.setWill("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCallerId + "/Caller/MQTTLastWill", willMessage.getBytes(), 1, true);
        } else {
            mqttConnectOptions.setWill("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCalleeId + "/Callee/MQTTLastWill", willMessage.getBytes(), 1, true);

        }


        try {

            // Reported before connect is called; a failed attempt is only logged in onFailure, so
            // the callback is not told about that failure.
            callback.ConnectState(MQTTCallback.STATE.connecting);
            mqttAndroidClient.connect(mqttConnectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    try {
                        // Once connected, up to 100 publishes made while offline are held in
                        // memory and sent after reconnect; they are not persisted, and with
                        // deleteOldestMessages off a full buffer rejects new publishes instead of
                        // dropping old ones, which publishMessage then reports as a failure.
                        DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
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
     * Same setup as the first constructor, but with fixed chat, session, caller and callee values
     * in place of an RtcTO, the broker address read from AppConfig as stored, MQTT 3.1.1 only,
     * Paho's default connection timeout of 30 seconds and a payload without uuid.
     */
    public MQTTService(Context cxt, MQTTCallback callback, String deviceType, Boolean isCaller) {
        this.isCaller = isCaller;


        String randomKey = "";

        for (int i = 0; i < 4; i++) {
            double d =  Math.random() * 100 ;
            randomKey+= ENGLISHNUM.charAt(  (int) (d  %  ENGLISHNUM.length())  );
        }

        clientId = deviceType + "_mav-" + AppConfig.Static.getAppVersion().replace(".","") + "-x-"+randomKey+"#" + System.currentTimeMillis();

        serverUri = AppConfig.Static.getVoip_mqtt_url();

        // These fixed IDs feed the will topic below and every topic built later, until
        // initMqttPattern replaces them.
        currentSessionId = "201912345678";
        currentChatId = "qwertyuiop";
        currentCallerId= "200155";
        currentCalleeId= "118155";
        Log.d(TAG, "client ID = " + clientId);


        this.callback = callback;
        payload = new JSONObject();
        try {
            payload.put("deviceType", this.deviceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mqttAndroidClient = new MqttAndroidClient(cxt, serverUri, clientId, Ack.AUTO_ACK);

        mqttAndroidClient.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {

                if (reconnect) {
                    addToHistory(clientId + " Reconnected to : " + serverURI);

                    callback.ConnectState(MQTTCallback.STATE.conneted);
                } else {
                    addToHistory(clientId + " Connected to: " + serverURI);

                    callback.ConnectState(MQTTCallback.STATE.conneted);
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                addToHistory("The Connection was lost. cause = " + (cause == null ? null : cause.getLocalizedMessage()));
                callback.ConnectState(MQTTCallback.STATE.disconnect);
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
        // Pinned to 3.1.1, so no fallback to 3.1 is attempted.
        mqttConnectOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);

        mqttConnectOptions.setAutomaticReconnect(true);
        mqttConnectOptions.setCleanSession(true);
        mqttConnectOptions.setKeepAliveInterval(60);

        String willMessage = payload.toString();
        if (isCaller) {
            mqttConnectOptions.setWill("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCallerId + "/Caller/MQTTLastWill", willMessage.getBytes(), 1, true);
        } else {
            mqttConnectOptions.setWill("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCalleeId + "/Callee/MQTTLastWill", willMessage.getBytes(), 1, true);

        }

        try {

            callback.ConnectState(MQTTCallback.STATE.connecting);
            mqttAndroidClient.connect(mqttConnectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    try {
                        DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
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
     * Replaces the four IDs read by every topic builder; the will registered at construction keeps
     * the topic built from the earlier values.
     */
    public void initMqttPattern(RtcTO rtcTO) {
        currentSessionId = rtcTO.CallSessionId;
        currentChatId = rtcTO.ChatId;
        currentCallerId = rtcTO.Caller;
        currentCalleeId = rtcTO.Callee;
    }

    /**
     * Only writes to Logcat under TAG; nothing is kept.
     */
    private void addToHistory(String mainText) {
        Log.d(TAG, mainText);
    }

    /**
     * Subscribes at QoS 1 twice on the same filter: the first call only logs whether the
     * subscription succeeded, and the second registers a listener that logs each message without
     * passing it to MQTTCallback.
     */
    public void subscribeToTopic(String topic) {

        try {
            mqttAndroidClient.subscribe(topic, 1, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    addToHistory("Subscribed!");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    addToHistory("Failed to subscribe");
                }
            });

            mqttAndroidClient.subscribe(topic, 1, new IMqttMessageListener() {
                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    // message Arrived!
                    Log.d(TAG, "Message: " + topic + " : " + new String(message.getPayload()));
                }
            });

        } catch (Exception ex) {
            // Catches failures thrown at call time, such as a null client; asynchronous
            // subscription failures arrive in onFailure instead.
            System.err.println("Exception whilst subscribing");
            ex.printStackTrace();
        }
    }

    /**
     * Checks topic, then msg, for null and reports failure with "publishMessage" in place of the
     * topic; otherwise it publishes and reports success as soon as publish returns, which means
     * the message was accepted or buffered, not that the broker received it.
     */
    public void publishMessage(String topic, String msg, int qos, Boolean retained) {
        try {
            if (topic != null) {
                if (msg == null) {
                    callback.PublicMessage(false, "publishMessage", "msg is null");
                    return;
                }
            } else {
                callback.PublicMessage(false, "publishMessage", "topic is null");
                return;
            }
            MqttMessage message = new MqttMessage();
            message.setPayload(msg.getBytes());
            message.setQos(qos);
            message.setRetained(retained);
            // Publish is asynchronous; while disconnected the message goes to the offline buffer
            // set up in onSuccess, and an exception such as a full buffer or a null client lands
            // in the catch below.
            mqttAndroidClient.publish(topic, message);
            addToHistory("topic = " + topic + "\nmsg = " + msg + "\nMessage Published");
            callback.PublicMessage(true, topic, msg);
            // After an accepted publish while offline, the log shows how many messages wait in the
            // buffer.
            if (!mqttAndroidClient.isConnected()) {
                addToHistory(mqttAndroidClient.getBufferedMessageCount() + " messages in buffer.");
            }
        } catch (Exception e) {
            // topic is passed as given, and e.getMessage() can be null.
            callback.PublicMessage(false, topic, e.getMessage());
            System.err.println("Error Publishing: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Has no null checks: a null msg makes getBytes throw, and the catch turns that into a failure
     * callback. isPublicCallBack gates only the success callback; failures are reported in every
     * case.
     */
    public void publishMessage(String topic, String msg, int qos, Boolean retained, Boolean isPublicCallBack) {
        try {
            MqttMessage message = new MqttMessage();
            message.setPayload(msg.getBytes());
            message.setQos(qos);
            message.setRetained(retained);
            mqttAndroidClient.publish(topic, message);
            addToHistory("topic = " + topic + "\nmsg = " + msg + "\nMessage Published");
            if (isPublicCallBack) callback.PublicMessage(true, topic, msg);
            if (!mqttAndroidClient.isConnected()) {
                addToHistory(mqttAndroidClient.getBufferedMessageCount() + " messages in buffer.");
            }
        } catch (Exception e) {
            callback.PublicMessage(false, topic, e.getMessage());
            System.err.println("Error Publishing: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * With chat c1 and session s1 the filter is C/voip/c1/s1/+/Caller/#, where + takes any one ID
     * level and # the rest, so C/voip/c1/s1/7/Caller/SDP, C/voip/c1/s1/7/Caller/ICE/3 and the
     * caller's MQTTLastWill all match.
     */
    public void subscribeCallerData() {
        String Caller_Topic = "C/voip/" + currentChatId + "/" + currentSessionId + "/+/Caller/#";

        try {
            // This listener only logs the outcome; messages are delivered through the second
            // subscribe call and its message listener.
            mqttAndroidClient.subscribe(Caller_Topic, 1, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    addToHistory(Caller_Topic + " Subscribed!");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    addToHistory("Failed to subscribe");
                }
            });

            mqttAndroidClient.subscribe(Caller_Topic, 1, new IMqttMessageListener() {
                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    // message Arrived!
                    try {
                        // Exceptions from the callback are caught here, because one escaping
                        // messageArrived would make Paho close the connection.
                        callback.ReceivedMessage(topic, new String(message.getPayload()));
                    } catch (Exception ex) {
                        addToHistory("messageArrived error : " + ex.getMessage());
                    }
                }
            });

        } catch (Exception ex) {
            System.err.println("Exception whilst subscribing");
            ex.printStackTrace();
        }
    }

    /**
     * Mirror of subscribeCallerData for the Callee branch of the same session, so every callee
     * topic, the callee's will included, reaches ReceivedMessage.
     */
    public void subscribeCalleeData() {
        String Callee_Topic = "C/voip/" + currentChatId + "/" + currentSessionId + "/+/Callee/#";

        try {
            mqttAndroidClient.subscribe(Callee_Topic, 1, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    addToHistory(Callee_Topic + " Subscribed!");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    addToHistory("Failed to subscribe");
                }
            });

            mqttAndroidClient.subscribe(Callee_Topic, 1, new IMqttMessageListener() {
                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    // message Arrived!
                    try {
                        callback.ReceivedMessage(topic, new String(message.getPayload()));
                    } catch (Exception ex) {
                        addToHistory("messageArrived error : " + ex.getMessage());
                    }
                }
            });

        } catch (Exception ex) {
            System.err.println("Exception whilst subscribing");
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same filter as subscribeCalleeData but forwards only topics whose text contains
     * Decline, HangUp or Connect; the test is a substring match on the whole topic string, and
     * SDP, ICE, Answer and will messages are dropped without notice.
     */
    public void subscribeCalleeDeclineHangUpConnect() {
        String Callee_Topic = "C/voip/" + currentChatId + "/" + currentSessionId + "/+/Callee/#";

        try {
            mqttAndroidClient.subscribe(Callee_Topic, 1, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    addToHistory(Callee_Topic + " Subscribed!");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    addToHistory("Failed to subscribe");
                }
            });

            mqttAndroidClient.subscribe(Callee_Topic, 1, new IMqttMessageListener() {
                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    // message Arrived!
                    if (topic.contains("Decline") || topic.contains("HangUp") || topic.contains("Connect")) {
                        try {
                            callback.ReceivedMessage(topic, new String(message.getPayload()));
                        } catch (Exception ex) {
                            addToHistory("messageArrived error : " + ex.getMessage());
                        }
                    }
                }
            });

        } catch (Exception ex) {
            System.err.println("Exception whilst subscribing");
            ex.printStackTrace();
        }
    }

    /**
     * The two + levels match any ID and either role, so the will of both sides in this session
     * arrives; wills are retained, so one left from an earlier drop is delivered as soon as the
     * subscription is made.
     */
    public void subscribeLastWill() {
        String Caller_Topic = "C/voip/" + currentChatId + "/" + currentSessionId + "/+/+/MQTTLastWill";

        try {
            mqttAndroidClient.subscribe(Caller_Topic, 1, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    addToHistory(Caller_Topic + " Subscribed!");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    addToHistory("Failed to subscribe");
                }
            });

            mqttAndroidClient.subscribe(Caller_Topic, 1, new IMqttMessageListener() {
                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    // message Arrived!
                    try {
                        callback.ReceivedMessage(topic, new String(message.getPayload()));
                    } catch (Exception ex) {
                        addToHistory("messageArrived error : " + ex.getMessage());
                    }

                }
            });

        } catch (Exception ex) {
            System.err.println("Exception whilst subscribing");
            ex.printStackTrace();
        }
    }

    /**
     * # matches each device level under the signed-in employee's ID, so the state of all that
     * employee's devices arrives, including this device's own publishState messages.
     */
    public void subscribeState() {
        //C/voip/state/EmployeeId/DeviceId
        String State_Topic = "C/voip/state/" + AppConfig.Static.getEmpTO().getEmpid() + "/#";

        try {
            mqttAndroidClient.subscribe(State_Topic, 1, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    addToHistory(State_Topic + " Subscribed!");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    addToHistory("Failed to subscribe");
                }
            });

            mqttAndroidClient.subscribe(State_Topic, 1, new IMqttMessageListener() {
                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    // message Arrived!
                    try {
                        callback.ReceivedMessage(topic, new String(message.getPayload()));
                    } catch (Exception ex) {
                        addToHistory("messageArrived error : " + ex.getMessage());
                    }

                }
            });

        } catch (Exception ex) {
            System.err.println("Exception whilst subscribing");
            ex.printStackTrace();
        }
    }

    /**
     * Adds or replaces the state key in the shared payload, then publishes it at QoS 0 without
     * retain to this employee's and device's topic; because the payload is shared, later Connect
     * or HangUp bodies carry this state too.
     */
    public void publishState(String state) {
        //Topic C/voip/state/EmployeeId/DeviceId
        String topic = "C/voip/state/" + AppConfig.Static.getEmpTO().getEmpid() + "/" + AppConfig.Static.getUid();
        try {
            payload.put("state", state);
        } catch (JSONException e) {
            Log.d(TAG, "publishState error = " + e.getMessage());
        }
        publishMessage(topic, payload.toString(), 0, false);
    }

    /**
     * SDP goes out at QoS 0 and is not retained, so only a peer already subscribed can receive it,
     * and delivery is not confirmed.
     */
    public void publishCallerSDP(String sdp) {
        publishMessage("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCallerId + "/Caller/SDP", sdp, 0, false);
    }

    public void publishCalleeSDP(String sdp) {
        publishMessage("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCalleeId + "/Callee/SDP", sdp, 0, false);
    }

    /**
     * Each call takes the next counter value, so the first candidate is sent as ICE/1 and the
     * third as ICE/3, each on its own topic.
     */
    public void publishICE(String ice) {
        if (isCaller) {
            publishCallerICE(ice, ++iceCount);
        } else {
            publishCalleeICE(ice, ++iceCount);
        }
    }

    /**
     * ICE uses QoS 1, unlike SDP, so each candidate reaches subscribed peers at least once and may
     * arrive twice.
     */
    private void publishCallerICE(String ice, int count) {
        publishMessage("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCallerId + "/Caller/ICE/" + count, ice, 1, false);
    }

    private void publishCalleeICE(String ice, int count) {
        publishMessage("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCalleeId + "/Callee/ICE/" + count, ice, 1, false);
    }

    /**
     * Sets isCaller before publishing, which moves later ICE, switch and Cancel-clearing calls to
     * the caller branch; the message is retained, so a callee that subscribes afterwards still
     * sees it until publishClear empties the topic.
     */
    public void publishCallerConnect() {
        isCaller = true;
        publishMessage("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCallerId + "/Caller/Connect", payload.toString(), 1, true);
    }

    /**
     * Counterpart of publishCallerConnect for the Callee branch; sets isCaller to false.
     */
    public void publicCalleeConnect() {
        isCaller = false;
        publishMessage("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCalleeId + "/Callee/Connect", payload.toString(), 1, true);
    }

    /**
     * The call-control messages from here to publishCalleeAnswer are QoS 1 and retained with the
     * shared payload as body, so a late subscriber still gets the last one; publishClear empties
     * each of these topics.
     */
    public void publishCallerHangUp() {
        publishMessage("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCallerId + "/Caller/HangUp", payload.toString(), 1, true);
    }

    public void publishCalleeHangUp() {
        publishMessage("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCalleeId + "/Callee/HangUp", payload.toString(), 1, true);
    }

    public void publishCallerNoAnswer() {
        publishMessage("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCallerId + "/Caller/NoAnswer", payload.toString(), 1, true);
    }

    public void publishCalleeDecline() {
        publishMessage("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCalleeId + "/Callee/Decline", payload.toString(), 1, true);
    }

    public void publishCallerCancel() {
        publishMessage("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCallerId + "/Caller/Cancel", payload.toString(), 1, true);
    }

    public void publishCalleeAnswer() {
        publishMessage("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCalleeId + "/Callee/Answer", payload.toString(), 1, true);
    }

    /**
     * An empty retained payload is published at QoS 0 for every known message kind under both
     * roles, which removes the broker's retained message on that topic. Cancel is cleared only
     * when this side is not the caller. The callback is not told about successes here.
     */
    public void publishClear() {

        String[] types = new String[]{"SDP", "ICE", "Connect", "HangUp", "Decline", "Cancel", "Answer", "PUSH_VOIP", "SwitchToVideo", "SwitchToAudio"};
        for (String type : types) {
            if (type.equals("ICE")) {
                for (int i = 0; i < iceCount; i++) {
                    publishMessage("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCalleeId + "/Callee/ICE/" + i, "", 0, true, false);
                    publishMessage("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCallerId + "/Caller/ICE/" + i, "", 0, true, false);
                }
            } else if (type.equals("Cancel")) {
                if (!isCaller) {
                    publishMessage("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCalleeId + "/Callee/" + type, "", 0, true, false);
                    publishMessage("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCallerId + "/Caller/" + type, "", 0, true, false);
                }
            } else {
                publishMessage("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCalleeId + "/Callee/" + type, "", 0, true, false);
                publishMessage("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCallerId + "/Caller/" + type, "", 0, true, false);
            }

        }
    }

    /**
     * Not retained, so only peers subscribed at that moment receive the switch; the branch follows
     * isCaller at the time of the call.
     */
    public void publishSwitchToVideo() {
        //C/voip/{ChatId}/{CallSessionId}/{Caller}/Caller/SwitchToVideo
        if (isCaller) {
            publishMessage("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCallerId + "/Caller/SwitchToVideo", payload.toString(), 1, false);
        } else {
            publishMessage("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCalleeId + "/Callee/SwitchToVideo", payload.toString(), 1, false);
        }
    }

    public void publishSwitchToAudio() {
        //C/voip/{ChatId}/{CallSessionId}/{Caller}/Caller/SwitchToAudio
        if (isCaller) {
            publishMessage("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCallerId + "/Caller/SwitchToAudio", payload.toString(), 1, false);
        } else {
            publishMessage("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCalleeId + "/Callee/SwitchToAudio", payload.toString(), 1, false);
        }
    }

    /**
     * Uses the Caller branch and caller ID whatever isCaller holds, and the given body rather than
     * the shared payload.
     */
    public void publishPushVoip(String msg) {
        // C/voip/{ChatId}/{CallSessionId}/{Caller}/Caller/PUSH_VOIP
        publishMessage("C/voip/" + currentChatId + "/" + currentSessionId + "/" + currentCallerId + "/Caller/PUSH_VOIP", msg, 1, false);
    }

    /**
     * Takes chat and session from the arguments, so it can answer a call other than the current
     * one; the body is the current callee ID.
     */
    public void publishisBusyVoip(String chatId, String sessionId) {
        publishMessage("C/voip/" + chatId + "/" + sessionId + "/" + currentCalleeId + "/Callee/Busy", currentCalleeId, 1, false);
    }

    /**
     * The fixed Android_Alive level and trailing slash give this topic neither ID nor role, so it
     * matches none of the Caller, Callee or will filters above.
     */
    public void publishAlive() {
        //C/voip/{ChatId}/{CallSessionId}/Android_Alive/
        publishMessage("C/voip/" + currentChatId + "/" + currentSessionId + "/Android_Alive/", payload.toString(), 1, false);
    }

    /**
     * Empties the retained call topics first, while the client can still send or buffer them.
     */
    public void disconnectClient() {
        Log.d(TAG, "disconnectClient");
        publishClear();
        if (mqttAndroidClient != null) {
            try {
                if (mqttAndroidClient.isConnected()) {
                    // Resources are unregistered before and after disconnect, with a 50 ms pause
                    // before it; ConnectState reports disconnect here because a requested
                    // disconnect does not go through connectionLost.
                    mqttAndroidClient.unregisterResources();

                    Thread.sleep(50);
                    // A clean disconnect makes the broker discard the will, so peers get no
                    // MQTTLastWill message from this side.
                    mqttAndroidClient.disconnect();
                    mqttAndroidClient.unregisterResources();
                    callback.ConnectState(MQTTCallback.STATE.disconnect);
                }
                // Nulled even when the client was not connected; afterwards publishes fail into
                // their catch and report failure, and subscribes only print the exception.
                mqttAndroidClient = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
