/*
 * Holds the listener list for an Arduino and passes each received, transmitted and state-change
 * event to every listener, in the order they were added. Subclasses supply send, the state getters
 * and the cache.
 */
package li.rudin.arduino.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import li.rudin.arduino.api.Arduino;
import li.rudin.arduino.api.listener.ArduinoListener;

public abstract class ObservableArduino implements Arduino {
    
    /**
     * A copy-on-write list lets listeners be added while another thread is looping over it to
     * deliver an event.
     */
    private final List<ArduinoListener> listeners = new CopyOnWriteArrayList<>();
    
    public void addListener(ArduinoListener listener) {
        listeners.add(listener);
    }
    
    public void fireReceived(String key, String value) {
        for (ArduinoListener listener : listeners) {
            listener.onMessageReceived(key, value);
        }
    }
    
    protected void fireTransmitted(String key, String value) {
        for (ArduinoListener listener : listeners) {
            listener.onMessageTransmitted(key, value);
        }
    }
    
    protected void fireStateChange() {
        for (ArduinoListener listener : listeners) {
            listener.onStateChange(getCurrentState(), getTargetState());
        }
    }
}
