/*
 * Unit tests for MessageParser and for the Message wire form.
 */
package li.rudin.arduino.api.message;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class MessageParserTest {
    
    @Test
    public void parsesCompleteLinesAndLeavesTheTail() {
        final MessageParseResult result = MessageParser.parse("led:1\ntime:12:30\ntem");
        final List<Message> messages = result.getMessages();
        assertEquals(2, messages.size());
        assertEquals("led", messages.get(0).key);
        assertEquals("1", messages.get(0).value);
        assertEquals("time", messages.get(1).key);
        assertEquals("12:30", messages.get(1).value);
        // "led:1\n" is 6 characters and "time:12:30\n" is 11, for 17 in total; the 3 characters
        // "tem" stay unparsed.
        assertEquals(17, result.getConsumedBytes());
    }
    
    @Test(expected = IllegalArgumentException.class)
    public void lineWithoutSeparatorThrows() {
        // The first line parses, but "oops" has no ':', so the call throws.
        MessageParser.parse("led:1\noops\n");
    }
    
    @Test
    public void messageWireForm() {
        assertEquals("led:1\n", new String(new Message("led", "1").getBytes()));
    }
}
