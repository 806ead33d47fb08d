/*
 * Contract for a device: send key/value pairs, report current and target connection state, and
 * expose a cache.
 */
package li.rudin.arduino.api;

import li.rudin.arduino.api.cache.KeyValueCache;
import li.rudin.arduino.api.state.ConnectionState;

public interface Arduino {
    void send(String key, String value);
    ConnectionState getCurrentState();
    ConnectionState getTargetState();
    KeyValueCache getCache();
}
