/*
 * Runs a deferred action chosen by kind and returns the value the caller expects. Kinds 0 and 1
 * run a Runnable and return Unit. Any other kind builds the file-provider authority string for a
 * share plugin from its package name.
 */
package app.platform;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import plugins.SharePlugin;

public final class ActionSupplier implements Function0 {
    /**
     * Selects the branch in invoke(). target must be a Runnable for 0 and 1 and a SharePlugin
     * otherwise, or the cast fails.
     */
    public final int kind;

    public final Object target;

    public ActionSupplier(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ((Runnable) this.target).run();
                return Unit.INSTANCE;
            case 1:
                ((Runnable) this.target).run();
                return Unit.INSTANCE;
            default:
                SharePlugin sharePlugin = (SharePlugin) this.target;
                Context context = sharePlugin.context;
                // Falls back to the activity when context is null. Example: package "com.example.app"
                // gives "com.example.app.flutter.share_provider".
                return (context == null ? (Context) sharePlugin.activity : context).getPackageName() + ".flutter.share_provider";
        }
    }
}
