package plugins;

import android.util.Log;

import channel.ScrollChannel;

/**
 * Stand-in for a Bluetooth plug-in's object: its channel, null once closed, and its log.
 */
public class BluetoothPlugin {
    public ScrollChannel methodChannel;

    public void log(String message, int level) {
        Log.println(level, "BluetoothPlugin", message);
    }
}
