/*
 * Waits about five seconds, then reconnects only if the target state is still CONNECTED. A failed
 * connect schedules a new timer, so attempts repeat until one succeeds or the target changes.
 */
package li.rudin.arduino.core.serial;

import li.rudin.arduino.api.state.ConnectionState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReconnectTimer implements Runnable {
    
    private static final Logger logger = LoggerFactory.getLogger(ReconnectTimer.class);
    
    private final ArduinoSerialImpl arduino;
    
    public ReconnectTimer(ArduinoSerialImpl arduino) {
        this.arduino = arduino;
    }

    @Override public void run() {
        logger.debug("Starting reconnect");
        
        try {
            Thread.sleep(5000);
        } catch (Exception e) { }
        
        if (this.arduino.getTargetState() == ConnectionState.CONNECTED) {
            this.arduino.connect();
        }
    }
}
