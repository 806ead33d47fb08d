package li.rudin.arduino.core.serial;

import li.rudin.arduino.api.state.ConnectionState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReconnectTimer implements Runnable {
    
    private static final Logger logger = LoggerFactory.getLogger(ReconnectTimer.class);
    
    private final ArduinoSerialImpl dev;
    
    public ReconnectTimer(ArduinoSerialImpl dev) {
        this.dev = dev;
    }

    @Override public void run() {
        logger.debug("Starting reconnect");
        
        try {
            Thread.sleep(5000);
        } catch (Exception e) { }
        
        if (this.dev.getTargetState() == ConnectionState.CONNECTED) {
            this.dev.connect();
        }
    }
}
