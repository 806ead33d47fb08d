/*
 * Drives a device over a serial port. connect opens and configures the port and hands reading to a
 * ReceiveListener on the shared thread pool, and send writes encoded messages. get answers a key
 * either from the cache or by asking the device through a MessageQueue. Connection status comes
 * only from whether the port is open. The separate target state records what the caller wants, and
 * the receive and reconnect tasks check it to decide whether to reconnect after a failure.
 */
package li.rudin.arduino.core.serial;

import jssc.SerialPort;
import jssc.SerialPortException;

import li.rudin.arduino.api.cache.KeyValueCache;
import li.rudin.arduino.api.enums.Attribute;
import li.rudin.arduino.api.exception.NotConnectedException;
import li.rudin.arduino.api.message.Message;
import li.rudin.arduino.api.state.ConnectionState;
import li.rudin.arduino.core.ObservableArduino;
import li.rudin.arduino.core.cache.CacheListener;
import li.rudin.arduino.core.cache.NoOpKeyValueCache;
import li.rudin.arduino.core.pool.ArduinoThreadPool;
import li.rudin.arduino.core.queue.MessageQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArduinoSerialImpl extends ObservableArduino {
    
    private static final Logger logger = LoggerFactory.getLogger(ArduinoSerialImpl.class);
    
    private final int baudrate;
    private final SerialPort serialPort;
    
    public ArduinoSerialImpl(String dev, int baudrate) {
        this.serialPort = new SerialPort(dev);
        this.baudrate = baudrate;
        // queue is already set here because field initializers run before the constructor body,
        // even though the field is declared further down.
        this.addListener(queue);
        this.addListener(new CacheListener(this));
    }
    
    private final MessageQueue queue = new MessageQueue(this);
    
    private ConnectionState target = ConnectionState.DISCONNECTED;
    
    private final Object sendLock = new Object();
    
    @Override
    public void send(String key, String value) {
        final Message msg = new Message(key, value);
        logger.debug("Sending message: '{}'", msg);
        
        // Only an open port counts as connected; otherwise the caller gets NotConnectedException
        // instead of a silent drop.
        if (getCurrentState() == ConnectionState.CONNECTED) {
            try {
                // The lock stops bytes of messages sent from different threads from interleaving
                // on the port.
                synchronized(sendLock) {
                    this.serialPort.writeBytes(msg.getBytes());
                }
                this.fireTransmitted(key, value);
                logger.debug("Sent message: '{}'", msg);
            } catch (SerialPortException e) {
                // A failed write is only logged: no exception reaches the caller and no
                // transmitted event fires.
                logger.debug("send failed", e);
            }
            
        } else {
            logger.debug("Not Sending message (not connected): '{}'", msg);
            throw new NotConnectedException("not connected to: " + this.getSerialPort().getPortName());
        }
    }
    
    public String get(String key, Attribute... attributes) {
        // The cache is used only when CACHE is among the attributes and holds the key. Otherwise
        // the device is asked and the call blocks up to 5000 ms, returning null on timeout.
        for (Attribute attr : attributes) {
            if (attr == Attribute.CACHE) {
                if (this.cache.isCached(key)) {
                    return this.cache.get(key);
                }
            }
        }
        return queue.get(key, 5000);
    }
    
    @Override
    public ConnectionState getCurrentState() {
        return this.serialPort.isOpened() ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }
    
    @Override
    public ConnectionState getTargetState() {
        return target;
    }
    
    public void setTargetState(ConnectionState state) {
        final ConnectionState lastState = this.target;
        this.target = state;
        // Only real transitions act; setting the same state again just stores it.
        if (lastState == ConnectionState.DISCONNECTED && state == ConnectionState.CONNECTED) {
            connect();
        } else if (lastState == ConnectionState.CONNECTED && state == ConnectionState.DISCONNECTED) {
            disconnect();
        }
    }
    
    public void connect() {
        final ArduinoThreadPool pool = ArduinoThreadPool.getInstance();
        logger.debug("Checking connectivity: {}", this.serialPort.isOpened());
        // An already open port is left alone, but listeners still get a state change below.
        if (!serialPort.isOpened()) {
            logger.debug("Connecting to {}", this.getSerialPort().getPortName());
            try {
                if (serialPort.openPort()) {
                    // Fixed at 8 data bits, 1 stop bit and no parity; only the baud rate comes
                    // from the constructor.
                    serialPort.setParams(
                            baudrate,
                            SerialPort.DATABITS_8,
                            SerialPort.STOPBITS_1,
                            SerialPort.PARITY_NONE);
                    
                    pool.submit(new ReceiveListener(this));
                    
                } else {
                    // Thrown so the catch below handles a refused open the same way as a port
                    // exception.
                    throw new IllegalArgumentException("could not open device: " + serialPort.getPortName());
                }
            } catch (Exception e) {
                logger.debug("Connect error", e);
                // Closes the half-opened port, then retries in about five seconds through
                // ReconnectTimer, which reconnects only if the target state is still CONNECTED.
                disconnect();
                pool.submit(new ReconnectTimer(this));
            }
        }
        this.fireStateChange();
    }
    
    public void disconnect() {
        logger.debug("Disconnecting from {}", this.getSerialPort().getPortName());
        try {
            if (serialPort.closePort()) {
                logger.debug("Device '{}' closed", serialPort.getPortName());
            } else {
                throw new IllegalArgumentException("could not close device: " + serialPort.getPortName());
            }
        } catch (Exception e) {
            logger.debug("disconnect", e);
        }
        // Fired even when closing failed, since errors here are only logged.
        this.fireStateChange();
    }
    
    public void setCache(KeyValueCache cache) {
        this.cache = cache;
    }
    
    private KeyValueCache cache = new NoOpKeyValueCache();
    
    @Override
    public KeyValueCache getCache() {
        return cache;
    }
    
    public SerialPort getSerialPort() {
        return serialPort;
    }
}
