package h0;

import android.util.Log;

import channel.ScrollChannel;

/**
 * Stand-in for a Bluetooth plug-in's object: its channel, null once closed, and its log.
 */
public class h_2 {
    public ScrollChannel c;

    public void x(String message, int level) {
        Log.println(level, "h_2", message);
    }
}
