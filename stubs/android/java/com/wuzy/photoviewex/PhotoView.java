// Replaces com.wuzy.photoviewex.PhotoView (PhotoView fork, not served): working replacement, an ImageView that
// zooms by pinch (up to the maximum scale) and double tap, and pans while zoomed.
package com.wuzy.photoviewex;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ScaleType baseScaleType;
    private float scale = 1f, maximumScale = 3f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                zoomTo(scale * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale <= 1f) return false;
                // Pans without bounds, while PhotoView keeps the image's edges within the view.
                matrix.postTranslate(-dx, -dy);
                setImageMatrix(matrix);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between 1 and at most 3, while PhotoView steps through its minimum,
                // medium and maximum scales.
                zoomTo(scale > 1f ? 1f : Math.min(3f, maximumScale), e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setMaximumScale(float maximumScale) {
        // Nothing is checked here, while PhotoView throws when the maximum is not above the medium
        // scale.
        this.maximumScale = maximumScale;
    }

    /** Replaces the default double-tap zoom. */
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        gestureDetector.setOnDoubleTapListener(listener);
    }

    private void zoomTo(float target, float x, float y) {
        target = Math.max(1f, Math.min(target, maximumScale));
        if (getScaleType() != ScaleType.MATRIX) {
            baseScaleType = getScaleType();
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        matrix.postScale(target / scale, target / scale, x, y);
        scale = target;
        if (scale == 1f) setScaleType(baseScaleType);
        else setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
