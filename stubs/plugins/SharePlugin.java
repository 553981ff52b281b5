package plugins;

import android.content.Context;

/**
 * Stand-in for a share plug-in's object: its context, and the activity kept beside it.
 */
public class SharePlugin {
    public Context context;

    public Object activity;
}
