/*
 * Static one-line forwarders for newer platform calls: scroll-capture hints and callbacks on View,
 * rounded-corner lookups on WindowInsets, and draw-synchronised transactions on
 * AttachedSurfaceControl. Callers reach these APIs through this class only.
 */
package app.platform;

import android.view.AttachedSurfaceControl;
import android.view.RoundedCorner;
import android.view.SurfaceControl;
import android.view.View;
import android.view.WindowInsets;

/**
 * Thin wrappers over newer View, WindowInsets and AttachedSurfaceControl methods.
 */
public abstract class ScrollCaptureCompat {

    /**
     * The transaction is applied together with the next frame drawn for that surface, not
     * immediately.
     */
    public static void applyDrawTransaction(AttachedSurfaceControl attachedSurfaceControl, SurfaceControl.Transaction transaction) {
        attachedSurfaceControl.applyTransactionOnDraw(transaction);
    }

    /**
     * Passing null removes any scroll-capture callback set on the view before.
     */
    public static void clearScrollCaptureCallback(View view) {
        view.setScrollCaptureCallback(null);
    }

    public static void enableAutoScrollCapture(View view) {
        view.setScrollCaptureHint(View.SCROLL_CAPTURE_HINT_AUTO);
    }

    public static void includeInScrollCapture(View view) {
        view.setScrollCaptureHint(View.SCROLL_CAPTURE_HINT_INCLUDE);
    }

    /**
     * getRoundedCorner returns null when the display reports no rounded corner at that position,
     * so callers must handle null.
     */
    public static RoundedCorner getBottomLeftCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_LEFT);
    }

    public static RoundedCorner getBottomRightCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT);
    }

    public static RoundedCorner getTopLeftCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
    }

    public static RoundedCorner getTopRightCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
    }
}
