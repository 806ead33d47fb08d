/*
 * One executor for the whole process; submitted tasks run on threads named "arduino", which are
 * created on demand and reused when idle.
 */
package li.rudin.arduino.core.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * runs the receive loops and reconnect timers on daemon threads
 */
public class ArduinoThreadPool {
    
    private static final ArduinoThreadPool instance = new ArduinoThreadPool();
    
    public static ArduinoThreadPool getInstance() {
        return instance;
    }
    
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        final Thread thread = new Thread(runnable, "arduino");
        // Daemon threads do not keep the JVM running once the non-daemon threads have ended.
        thread.setDaemon(true);
        return thread;
    });
    
    public void submit(Runnable runnable) {
        executor.submit(runnable);
    }
}
