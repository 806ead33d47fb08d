/*
 * Callbacks for received and transmitted key/value messages, and for state changes, which give the
 * current and target state together.
 */
package li.rudin.arduino.api.listener;

import li.rudin.arduino.api.state.ConnectionState;

public interface ArduinoListener {
    void onMessageReceived(String key, String value);
    void onMessageTransmitted(String key, String value);
    void onStateChange(ConnectionState currentState, ConnectionState targetState);
}
