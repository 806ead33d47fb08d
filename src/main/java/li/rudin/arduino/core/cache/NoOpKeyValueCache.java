/*
 * Cache that stores nothing: isCached always returns false, get always returns null, and put drops
 * the value.
 */
package li.rudin.arduino.core.cache;

import li.rudin.arduino.api.cache.KeyValueCache;

public class NoOpKeyValueCache implements KeyValueCache {
    
    @Override public boolean isCached(String key) { return false; }
    @Override public String get(String key) { return null; }
    @Override public void put(String key, String value) {}
}
