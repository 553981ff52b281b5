/*
 * Asserts nothing: it launches the activity and prints the Reply.toString of two info calls, such
 * as "success {...}", to standard output.
 */
package com.bad4iz.depthline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric and, doing the Dart side's part, asks the update and statistics
 * channels for their info. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    @Test
    public void launch() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("depthline/update info: " + Reply.send(activity, "depthline/update", "info", null));
        System.out.println("depthline/statistics info: " + Reply.send(activity, "depthline/statistics", "info", null));
    }
}
