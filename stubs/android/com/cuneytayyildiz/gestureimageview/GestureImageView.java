// Stand-in for GestureImageView (com.cuneytayyildiz.gestureimageview); not the real library.
// An image view that zooms with a pinch, pans with a drag while zoomed, and resets on a double tap.
package com.cuneytayyildiz.gestureimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class GestureImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;
    private final Matrix zoomMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private ScaleType fitScaleType;
    private float zoom = 1f;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                if (zoom == 1f && factor > 1f) {
                    // Start from the matrix the fitting scale type drew with.
                    fitScaleType = getScaleType();
                    zoomMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                } else if (zoom == 1f) {
                    return true;
                }
                zoom *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(zoomMatrix);
                if (zoom <= 1.001f) {
                    resetZoom();
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom == 1f) {
                    return false;
                }
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(zoomMatrix);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                resetZoom();
                return true;
            }
        });
    }

    private void resetZoom() {
        if (zoom != 1f) {
            zoom = 1f;
            setScaleType(fitScaleType);
            setImageMatrix(null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Keep a scrolling parent from taking the drag while zoomed in.
        getParent().requestDisallowInterceptTouchEvent(zoom != 1f || event.getPointerCount() > 1);
        return true;
    }
}
