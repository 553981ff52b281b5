package app.platform;

import android.view.AttachedSurfaceControl;
import android.view.RoundedCorner;
import android.view.SurfaceControl;
import android.view.View;
import android.view.WindowInsets;

/**
 * Thin wrappers over newer View, WindowInsets and AttachedSurfaceControl methods. The int
 * arguments are platform constants: hint 0 is auto and 2 is include. Corners are 0 top-left, 1
 * top-right, 2 bottom-right and 3 bottom-left.
 */
public abstract class ScrollCaptureCompat {

    public static void applyDrawTransaction(AttachedSurfaceControl attachedSurfaceControl, SurfaceControl.Transaction transaction) {
        attachedSurfaceControl.applyTransactionOnDraw(transaction);
    }

    public static void clearScrollCaptureCallback(View view) {
        view.setScrollCaptureCallback(null);
    }

    public static void enableAutoScrollCapture(View view) {
        view.setScrollCaptureHint(0);
    }

    public static void excludeFromScrollCapture(View view) {
        view.setScrollCaptureHint(2);
    }

    public static RoundedCorner getBottomLeftCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(3);
    }

    public static RoundedCorner getBottomRightCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(2);
    }

    public static RoundedCorner getTopLeftCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(0);
    }

    public static RoundedCorner getTopRightCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(1);
    }
}
