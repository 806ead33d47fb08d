/*
 * The two connection states, used for both the current and the target state.
 */
package li.rudin.arduino.api.state;

public enum ConnectionState {
    CONNECTED, DISCONNECTED
}
