/*
 * Runs on the pool while the port stays open. It reads text from the port, collects it in a string
 * buffer and passes complete messages to the owning ArduinoSerialImpl as received events. A read
 * failure ends the loop and, unless the target state is DISCONNECTED, closes the port and
 * schedules a ReconnectTimer. If the loop ends because the port closed without an exception, no
 * reconnect is scheduled.
 */
package li.rudin.arduino.core.serial;

import java.io.IOException;

import li.rudin.arduino.api.message.Message;
import li.rudin.arduino.api.message.MessageParseResult;
import li.rudin.arduino.api.message.MessageParser;
import li.rudin.arduino.api.state.ConnectionState;
import li.rudin.arduino.core.pool.ArduinoThreadPool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReceiveListener implements Runnable {
    
    private static final Logger logger = LoggerFactory.getLogger(ReceiveListener.class);
    
    private final ArduinoSerialImpl arduino;
    
    public ReceiveListener(ArduinoSerialImpl arduino) throws IOException {
        this.arduino = arduino;
    }
    
    @Override
    public void run() {
        logger.debug("Entering rx-listener thread");

        int BUFFER_SIZE = 1024 * 4;
        String buffer = "";
        
        try {
            while (this.arduino.getCurrentState() == ConnectionState.CONNECTED) {
                
                // Caps the buffer at 4096 characters so unparseable data cannot grow it without
                // bound; any pending partial message is lost.
                if (buffer.length() >= BUFFER_SIZE) {
                    logger.debug("Resetting buffer");
                    buffer = "";
                }

                String rxData = this.arduino.getSerialPort().readString();

                int count;
                
                // A null read is treated as no data.
                if (rxData != null) {
                    count = rxData.length();
                } else {
                    count = 0;
                }

                if (count > 0) {
                    logger.debug("Received {} bytes of data (existing data: {} bytes)", count, buffer.length());
                    buffer += rxData;
                }
                
                if (count == 0) {
                    // Sleeping 50 ms when nothing arrived keeps the loop from spinning.
                    Thread.sleep(50);
                } else {
                    try {
                        MessageParseResult result = MessageParser.parse(buffer);
                        
                        for (Message msg : result.getMessages()) {
                            logger.debug("Received message: {}", msg);
                            this.arduino.fireReceived(msg.key, msg.value);
                        }
                        
                        // Keeps the unparsed tail for the next read. For example, a 30-character
                        // buffer with 18 consumed keeps its last 12 characters, a partial message
                        // waiting for the rest.
                        buffer = buffer.substring(result.getConsumedBytes());
                        
                    } catch (Exception e) {
                        logger.debug("Parser exception", e);
                        // A parse failure discards everything buffered, including any complete
                        // messages in it.
                        buffer = ""; // throw away the buffer in case of problems
                    }
                }
                
            }
            
        } catch (Exception e) {
            // With the target DISCONNECTED, the exception is treated as part of a requested
            // disconnect and no reconnect is scheduled.
            if (this.arduino.getTargetState() == ConnectionState.DISCONNECTED) {
                logger.debug("Exiting rx-listener thread: manual disconnect");
            } else {
                logger.debug("Caught exception, reconnecting", e);
                this.arduino.disconnect();
                ArduinoThreadPool.getInstance().submit(new ReconnectTimer(this.arduino));
                logger.debug("Exiting rx-listener thread: connection error");
            }
        }
    }
}
