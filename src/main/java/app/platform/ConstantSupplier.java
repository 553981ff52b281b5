/*
 * Supplies a constant chosen by kind: Unit for kind 0, and the fixed integer 33554432, boxed as an
 * Integer, for any other kind.
 */
package app.platform;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ConstantSupplier implements Function0 {
    public final int kind;

    public ConstantSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Unit.INSTANCE;
            default:
                return 33554432;
        }
    }
}
