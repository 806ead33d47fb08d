/*
 * Command-line demo: opens the device named by the first argument at 9600 baud, prints every
 * event, then handles each further argument in order before asking to disconnect.
 */
package li.rudin.arduino.core.serial;

import li.rudin.arduino.api.listener.ArduinoListener;
import li.rudin.arduino.api.state.ConnectionState;

/**
 * usage: DEVICE [key=value | key]... sends each value, gets and prints each bare key
 */
public class ArduinoSerialExample {
    
    public static void main(String[] args) {
        final ArduinoSerialImpl arduino = new ArduinoSerialImpl(args[0], 9600);
        arduino.addListener(new ArduinoListener() {
            @Override public void onMessageReceived(String key, String value) { System.out.println("received " + key + ":" + value); }
            @Override public void onMessageTransmitted(String key, String value) { System.out.println("transmitted " + key + ":" + value); }
            @Override public void onStateChange(ConnectionState currentState, ConnectionState targetState) { System.out.println("state " + currentState + ", target " + targetState); }
        });
        arduino.setTargetState(ConnectionState.CONNECTED);
        for (int i = 1; i < args.length; i++) {
            // A limit of 2 splits only at the first '=', so "msg=a=b" sends key "msg" with value
            // "a=b". An argument with no '=' gives one element and is read with get.
            final String[] keyValue = args[i].split("=", 2);
            if (keyValue.length == 2) {
                arduino.send(keyValue[0], keyValue[1]);
            } else {
                System.out.println(args[i] + " -> " + arduino.get(args[i]));
            }
        }
        arduino.setTargetState(ConnectionState.DISCONNECTED);
    }
}
