/*
 * Check, read and store operations for string key/value pairs.
 */
package li.rudin.arduino.api.cache;

public interface KeyValueCache {
    boolean isCached(String key);
    String get(String key);
    void put(String key, String value);
}
