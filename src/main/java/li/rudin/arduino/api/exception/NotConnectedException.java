/*
 * Unchecked error that the tests expect from send after a disconnect.
 */
package li.rudin.arduino.api.exception;

public class NotConnectedException extends RuntimeException {
    
    public NotConnectedException(String message) {
        super(message);
    }
}
