/*
 * Turns a text buffer into Message objects, one for each newline-terminated line, and counts only
 * the characters up to the last newline as consumed.
 */
package li.rudin.arduino.api.message;

import java.util.ArrayList;
import java.util.List;

/**
 * parses complete "key:value\n" lines, leaving an unfinished last line unconsumed
 */
public class MessageParser {
    
    public static MessageParseResult parse(String buffer) {
        final List<Message> messages = new ArrayList<>();
        int consumed = 0;
        int end;
        while ((end = buffer.indexOf('\n', consumed)) >= 0) {
            final String line = buffer.substring(consumed, end);
            final int separator = line.indexOf(':');
            // A line with no ':' aborts the whole call, and messages already found in it are not
            // returned.
            if (separator < 0) {
                throw new IllegalArgumentException("no ':' in line: " + line);
            }
            // Splitting at the first ':' keeps later colons in the value, so "time:12:30" gives
            // key "time" and value "12:30".
            messages.add(new Message(line.substring(0, separator), line.substring(separator + 1)));
            consumed = end + 1;
        }
        return new MessageParseResult(messages, consumed);
    }
}
