package l0;

import android.content.Context;

/**
 * Stand-in for a share plug-in's object: its context, and the activity kept beside it.
 */
public class c_2 {
    public Context a;

    public Object b;
}
