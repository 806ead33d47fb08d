/*
 * Listener that copies each received key/value into the cache of the given Arduino and ignores
 * transmit and state events.
 */
package li.rudin.arduino.core.cache;

import li.rudin.arduino.api.Arduino;
import li.rudin.arduino.api.listener.ArduinoListener;
import li.rudin.arduino.api.state.ConnectionState;

/**
 * puts every received value into the arduino's current cache
 */
public class CacheListener implements ArduinoListener {
    
    private final Arduino arduino;
    
    public CacheListener(Arduino arduino) {
        this.arduino = arduino;
    }
    
    @Override
    public void onMessageReceived(String key, String value) {
        // getCache is called again for each message, so a cache swapped in later gets the values
        // that follow.
        arduino.getCache().put(key, value);
    }
    
    @Override public void onMessageTransmitted(String key, String value) {}
    @Override public void onStateChange(ConnectionState currentState, ConnectionState targetState) {}
}
