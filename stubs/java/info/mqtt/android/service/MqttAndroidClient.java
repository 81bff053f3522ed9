// Stand-in for the Android MQTT service library (info.mqtt.android.service): hands the work to paho's MqttAsyncClient and, like the library, delivers results and messages on the main thread until unregisterResources.
package info.mqtt.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttToken;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttAndroidClient {
    private static final String TAG = "MqttAndroidClient";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String clientId;
    private MqttAsyncClient client;
    private Exception clientError;
    private volatile boolean registered;

    /**
     * Here the context and ackType go unused, and the work runs in this process on paho's
     * MqttAsyncClient with in-memory persistence. The library instead binds to its own Android
     * service.
     */
    public MqttAndroidClient(Context context, String serverURI, String clientId, Ack ackType) {
        this.clientId = clientId;
        try {
            client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
        } catch (Exception e) {
            clientError = e;
        }
    }

    private void onMain(Runnable action) {
        mainHandler.post(() -> {
            if (registered) action.run();
        });
    }

    private IMqttActionListener onMain(IMqttActionListener listener) {
        return listener == null ? null : new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                onMain(() -> listener.onSuccess(token));
            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
                onMain(() -> listener.onFailure(token, exception));
            }
        };
    }

    private IMqttToken failed(Object userContext, IMqttActionListener listener, Throwable e) {
        Log.e(TAG, clientId + ": " + e);
        MqttToken token = new MqttToken(clientId);
        token.setUserContext(userContext);
        if (listener != null) onMain(() -> listener.onFailure(token, e));
        return token;
    }

    public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener callback) {
        registered = true;
        try {
            if (client == null) throw clientError;
            return client.connect(options, userContext, onMain(callback));
        } catch (Exception e) {
            return failed(userContext, callback, e);
        }
    }

    public void setCallback(MqttCallback callback) {
        if (client == null) return;
        client.setCallback(callback == null ? null : new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                if (callback instanceof MqttCallbackExtended)
                    onMain(() -> ((MqttCallbackExtended) callback).connectComplete(reconnect, serverURI));
            }

            @Override
            public void connectionLost(Throwable cause) {
                onMain(() -> callback.connectionLost(cause));
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                onMain(() -> {
                    try {
                        callback.messageArrived(topic, message);
                    } catch (Exception e) {
                        Log.e(TAG, "messageArrived: " + e);
                    }
                });
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                onMain(() -> callback.deliveryComplete(token));
            }
        });
    }

    public void setBufferOpts(DisconnectedBufferOptions bufferOpts) {
        client.setBufferOpts(bufferOpts);
    }

    public int getBufferedMessageCount() {
        return client.getBufferedMessageCount();
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    public IMqttToken subscribe(String topic, int qos, Object userContext, IMqttActionListener callback) {
        try {
            return client.subscribe(topic, qos, userContext, onMain(callback));
        } catch (Exception e) {
            return failed(userContext, callback, e);
        }
    }

    public IMqttToken subscribe(String topic, int qos, IMqttMessageListener messageListener) {
        try {
            return client.subscribe(topic, qos, (t, message) -> onMain(() -> {
                try {
                    messageListener.messageArrived(t, message);
                } catch (Exception e) {
                    Log.e(TAG, "messageArrived: " + e);
                }
            }));
        } catch (Exception e) {
            return failed(null, null, e);
        }
    }

    public IMqttDeliveryToken publish(String topic, MqttMessage message) {
        try {
            return client.publish(topic, message);
        } catch (Exception e) {
            Log.e(TAG, clientId + " publish: " + e);
            return new MqttDeliveryToken(clientId);
        }
    }

    public IMqttToken disconnect() {
        try {
            return client.disconnect();
        } catch (Exception e) {
            return failed(null, null, e);
        }
    }

    /**
     * Here this only stops main-thread delivery. The library also unregisters its receiver and
     * unbinds from its service.
     */
    public void unregisterResources() {
        registered = false;
    }
}
