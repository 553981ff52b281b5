/*
 * Reply handler for one scroll-capture tile. It checks that the reply still belongs to the open,
 * active session, unpacks an "area" rectangle and raw "rgba" bytes, and draws them onto the
 * session's surface. The consumer gets the drawn area when drawing succeeds. It gets an empty Rect
 * when the tile is refused, malformed or cannot be drawn.
 */
package app.platform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.CancellationSignal;
import android.util.Log;
import android.view.ScrollCaptureSession;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.function.Consumer;

public final class ScrollCaptureTileCallback implements Function1 {
    public final ScrollCaptureController controller;

    public final CancellationSignal cancellationSignal;

    public final Integer sessionId;

    public final ScrollCaptureSession session;

    public final Consumer consumer;

    /**
     * The area the platform asked for. It appears only in the log line; the drawn area comes from
     * the reply.
     */
    public final Rect requestedRect;

    public ScrollCaptureTileCallback(ScrollCaptureController scrollCaptureController, CancellationSignal cancellationSignal, Integer sessionId, ScrollCaptureSession session, Consumer consumer, Rect requestedRect) {
        this.controller = scrollCaptureController;
        this.cancellationSignal = cancellationSignal;
        this.sessionId = sessionId;
        this.session = session;
        this.consumer = consumer;
        this.requestedRect = requestedRect;
    }

    @Override
    public final Object invoke(Object reply) {
        if (!this.controller.closed && !this.cancellationSignal.isCanceled()) {
            Integer activeSessionId = this.controller.sessionId;
            // Only draw tiles that belong to the session that is still active.
            if (activeSessionId != null && activeSessionId.intValue() == this.sessionId && this.controller.session == this.session) {
                Map map = reply instanceof Map ? (Map) reply : null;
                Rect rect = ScrollCaptureController.toRect(map != null ? map.get("area") : null);
                Object rgbaValue = map != null ? map.get("rgba") : null;
                byte[] pixels = rgbaValue instanceof byte[] ? (byte[]) rgbaValue : null;
                int width = rect.width();
                int height = rect.height();
                // The byte count must be exactly four per pixel: a 100x20 area needs 8000 bytes. A
                // mismatch, an empty area or missing bytes gets an empty Rect.
                if (!rect.isEmpty() && pixels != null && pixels.length == width * height * 4) {
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    boolean delivered = false;
                    try {
                        try {
                            // A surface that is no longer valid is skipped, and delivered stays
                            // false.
                            if (this.session.getSurface().isValid()) {
                                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
                                Canvas canvas = this.session.getSurface().lockHardwareCanvas();
                                try {
                                    // Clearing first keeps earlier surface content out of the
                                    // tile's transparent pixels.
                                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                    canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                                } finally {
                                    // Done in finally so the canvas lock is released even if
                                    // drawing throws.
                                    this.session.getSurface().unlockCanvasAndPost(canvas);
                                }
                                delivered = true;
                            }
                        } catch (RuntimeException e) {
                            Log.w("DepthlineScrollCapture", "Unable to deliver screenshot tile", e);
                        }
                    } finally {
                        // Recycled on every path once drawing is finished, since the bitmap is not
                        // used after this call.
                        bitmap.recycle();
                    }
                    Log.d("DepthlineScrollCapture", "Tile " + this.sessionId + ": " + this.requestedRect + " -> " + rect + " (" + delivered + ")");
                    this.consumer.accept(!delivered ? new Rect() : rect);
                    return Unit.INSTANCE;
                }
                this.consumer.accept(new Rect());
                return Unit.INSTANCE;
            }
        }
        this.consumer.accept(new Rect());
        return Unit.INSTANCE;
    }
}
