package app.platform;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActionSupplier implements Function0 {
    public final int kind;

    public final Object target;

    public ActionSupplier(Object obj, int i) {
        this.kind = i;
        this.target = obj;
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
                l0.c_2 contextHolder = (l0.c_2) this.target;
                Context context = contextHolder.a;
                // Falls back to contextHolder.b when a is null. Example: package "com.example.app"
                // gives "com.example.app.flutter.share_provider".
                return (context == null ? (Context) contextHolder.b : context).getPackageName() + ".flutter.share_provider";
        }
    }
}
