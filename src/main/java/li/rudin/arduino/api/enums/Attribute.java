/*
 * Option flags; the tests pass CACHE to get to read the cached value.
 */
package li.rudin.arduino.api.enums;

public enum Attribute {
    CACHE
}
