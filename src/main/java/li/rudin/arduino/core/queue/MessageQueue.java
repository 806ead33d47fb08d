/*
 * Turns the device's asynchronous key/value messages into blocking request/response calls. get
 * makes a one-slot queue for the key, empties it, sends the key with an empty value and waits.
 * onMessageReceived runs as a listener and puts the reply into that key's queue. The map is shared
 * between the caller and the receiving thread and is only touched inside the synchronized
 * getQueue.
 */
package li.rudin.arduino.core.queue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import li.rudin.arduino.api.Arduino;
import li.rudin.arduino.api.listener.ArduinoListener;
import li.rudin.arduino.api.state.ConnectionState;

/**
 * keeps the latest received value per requested key for pending get requests
 *
 */
public class MessageQueue implements ArduinoListener {
    
    private final Map<String,BlockingQueue<String>> queueMap = new HashMap<>();
    private final Arduino arduino;
    
    public MessageQueue(Arduino arduino) {
        this.arduino = arduino;
    }
    
    @Override
    public void onMessageReceived(String key, String value) {
        // Passing false means values for keys nobody has asked for are dropped rather than queued.
        final BlockingQueue<String> queue = getQueue(key, false);
        if (queue != null) {
            // offer fails silently when the slot already holds a value, so that earlier value
            // stays until it is polled or cleared.
            queue.offer(value);
        }
    }
    
    private synchronized BlockingQueue<String> getQueue(String key, boolean autocreate) {
        BlockingQueue<String> queue = queueMap.get(key);
        if (queue == null && autocreate) {
            queue = new LinkedBlockingQueue<>(1);
            queueMap.put(key, queue);
        }
        return queue;
    }
    
    public String get(String key, int timeout) {
        try {
            final BlockingQueue<String> queue = getQueue(key, true);
            // Clearing before sending keeps a reply left over from an earlier request from being
            // returned for this one.
            queue.clear();
            arduino.send(key, "");
            // Returns null if no value arrives within the timeout.
            return queue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new IllegalArgumentException("interrupted @ key: " + key);
        }
    }
    
    @Override public void onMessageTransmitted(String key, String value) {}
    @Override public void onStateChange(ConnectionState currentState, ConnectionState targetState) {}
}
