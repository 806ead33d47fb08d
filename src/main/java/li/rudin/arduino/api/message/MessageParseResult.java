/*
 * Result of one parse: the complete messages found, and how many leading characters of the buffer
 * they used, so that a caller can drop those and keep the rest.
 */
package li.rudin.arduino.api.message;

import java.util.List;

public class MessageParseResult {
    
    private final List<Message> messages;
    private final int consumedBytes;
    
    public MessageParseResult(List<Message> messages, int consumedBytes) {
        this.messages = messages;
        this.consumedBytes = consumedBytes;
    }
    
    public List<Message> getMessages() {
        return messages;
    }
    
    public int getConsumedBytes() {
        return consumedBytes;
    }
}
