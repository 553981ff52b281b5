package app.platform;

public final class ConstantSupplier implements p1.a_2 {
    public final int kind;

    public ConstantSupplier(int i) {
        this.kind = i;
    }

    /**
     * Kind 0 yields the unit value. Any other kind yields the fixed int 33554432.
     */
    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                return f1.h_2.a;
            default:
                return 33554432;
        }
    }
}
