/*
 * Integration tests for ArduinoSerialImpl. Each test that needs the board starts stubs/arduino.py
 * with python3, which is expected to create the device file target/arduino-test. A listener turns
 * every event into a string in a queue, and awaitEvent reads that queue to wait for a given event.
 */
package li.rudin.arduino.core.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import li.rudin.arduino.api.cache.KeyValueCache;
import li.rudin.arduino.api.enums.Attribute;
import li.rudin.arduino.api.exception.NotConnectedException;
import li.rudin.arduino.api.listener.ArduinoListener;
import li.rudin.arduino.api.state.ConnectionState;

import org.junit.After;
import org.junit.Test;

/**
 * runs against stubs/arduino.py, the stand-in for the board
 */
public class ArduinoSerialImplTest {
    
    private final File link = new File("target/arduino-test");
    /**
     * The listener callbacks fill this from other threads, and the blocking queue lets the test
     * thread wait for them.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final ArduinoSerialImpl arduino = new ArduinoSerialImpl(link.getPath(), 9600);
    private Process board;
    
    {
        // Deleting the file first makes startBoard wait for a file created by this run's script,
        // not one left over from before.
        link.delete();
        arduino.addListener(new ArduinoListener() {
            @Override public void onMessageReceived(String key, String value) { events.add("received " + key + ":" + value); }
            @Override public void onMessageTransmitted(String key, String value) { events.add("transmitted " + key + ":" + value); }
            @Override public void onStateChange(ConnectionState currentState, ConnectionState targetState) { events.add(currentState + "/" + targetState); }
        });
    }
    
    private void startBoard() throws Exception {
        board = new ProcessBuilder("python3", "stubs/arduino.py", link.getPath()).inheritIO().start();
        // Waits up to 100 × 50 ms = 5 s for the file; if it never appears, the loop just ends and
        // later assertions fail.
        for (int i = 0; i < 100 && !link.exists(); i++) {
            Thread.sleep(50);
        }
    }
    
    private void connect() throws Exception {
        startBoard();
        arduino.setTargetState(ConnectionState.CONNECTED);
        assertEquals(ConnectionState.CONNECTED, arduino.getCurrentState());
        awaitEvent("CONNECTED/CONNECTED");
    }
    
    private void awaitEvent(String expected) throws InterruptedException {
        String event;
        // Events that don't match are dropped, so expected events must be awaited in the order
        // they arrive; the check fails once 2 seconds pass with no new event.
        while ((event = events.poll(2, TimeUnit.SECONDS)) != null) {
            if (event.equals(expected)) {
                return;
            }
        }
        fail("no event: " + expected);
    }
    
    @After
    public void stopBoard() {
        // Runs after every test, failed ones included, so that the next test starts disconnected;
        // destroy ends the script process.
        arduino.setTargetState(ConnectionState.DISCONNECTED);
        if (board != null) {
            board.destroy();
        }
    }
    
    @Test
    public void connectSendReceiveAndGet() throws Exception {
        connect();
        arduino.send("led", "1");
        awaitEvent("transmitted led:1");
        assertEquals("1", arduino.get("led"));
        awaitEvent("received led:1");
    }
    
    @Test
    public void getOfUnknownKeyTimesOut() throws Exception {
        connect();
        // An unknown key yields null, not an exception.
        assertNull(arduino.get("nothing"));
    }
    
    @Test
    public void cachedGetAnswersFromTheCache() throws Exception {
        final Map<String, String> map = new ConcurrentHashMap<>();
        arduino.setCache(new KeyValueCache() {
            @Override public boolean isCached(String key) { return map.containsKey(key); }
            @Override public String get(String key) { return map.get(key); }
            @Override public void put(String key, String value) { map.put(key, value); }
        });
        connect();
        arduino.send("led", "1");
        assertEquals("1", arduino.get("led"));
        awaitEvent("received led:1");
        arduino.send("led", "2");
        // With CACHE the answer is the stored "1", not the "2" just sent; the plain get on the
        // next line asks the board and gets "2".
        assertEquals("1", arduino.get("led", Attribute.CACHE));
        assertEquals("2", arduino.get("led"));
    }
    
    @Test(expected = NotConnectedException.class)
    public void disconnect() throws Exception {
        connect();
        arduino.setTargetState(ConnectionState.DISCONNECTED);
        assertEquals(ConnectionState.DISCONNECTED, arduino.getCurrentState());
        awaitEvent("DISCONNECTED/DISCONNECTED");
        // After the disconnect, send must throw NotConnectedException, as the annotation expects.
        arduino.send("led", "1");
    }
    
    @Test
    public void reconnectsOnceTheBoardIsThere() throws Exception {
        // Asking for CONNECTED with no board leaves the state DISCONNECTED; the loop then polls
        // for up to 80 × 100 ms = 8 s for a connect once the script is running.
        arduino.setTargetState(ConnectionState.CONNECTED);
        assertEquals(ConnectionState.DISCONNECTED, arduino.getCurrentState());
        startBoard();
        for (int i = 0; i < 80 && arduino.getCurrentState() != ConnectionState.CONNECTED; i++) {
            Thread.sleep(100);
        }
        assertEquals(ConnectionState.CONNECTED, arduino.getCurrentState());
    }
}
