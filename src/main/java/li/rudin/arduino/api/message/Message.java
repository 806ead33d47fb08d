/*
 * One key/value message; toString gives the "key:value" form, and getBytes adds a newline to make
 * a wire line.
 */
package li.rudin.arduino.api.message;

public class Message {
    
    public final String key;
    public final String value;
    
    public Message(String key, String value) {
        this.key = key;
        this.value = value;
    }
    
    public byte[] getBytes() {
        return (this + "\n").getBytes();
    }
    
    @Override
    public String toString() {
        return key + ":" + value;
    }
}
