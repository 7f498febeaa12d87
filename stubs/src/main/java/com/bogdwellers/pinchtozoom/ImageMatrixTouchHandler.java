// Stand-in for PinchToZoom's touch handler com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler
// (the library is not served here). An OnTouchListener for an ImageView: one finger drags, two
// fingers pinch-zoom, both through the view's image matrix. The zoom stays between the fitted size
// and five times it; when a gesture ends at the fitted size the view gets its own scale type back.
package com.bogdwellers.pinchtozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ImageMatrixTouchHandler implements View.OnTouchListener {

    private static final float MAX_ZOOM = 5f;

    private final ScaleGestureDetector scaleDetector;
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private ImageView view;
    private ImageView.ScaleType originalScaleType;
    private Drawable zoomedDrawable;
    private float fitScale;
    private float lastX, lastY;
    private int lastPointerCount;

    public ImageMatrixTouchHandler(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                float factor = detector.getScaleFactor();
                // Keep the result within fitScale .. fitScale * MAX_ZOOM.
                factor = Math.max(fitScale / scale, Math.min(factor, fitScale * MAX_ZOOM / scale));
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        view = (ImageView) v;
        Drawable drawable = view.getDrawable();
        if (drawable == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (view.getScaleType() != ImageView.ScaleType.MATRIX) {
                // Start from what the view shows now.
                originalScaleType = view.getScaleType();
                matrix.set(view.getImageMatrix());
                fitScale = currentScale();
                view.setScaleType(ImageView.ScaleType.MATRIX);
            } else if (drawable != zoomedDrawable) {
                // A new picture came while zoomed: fit it to the view.
                matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                        new RectF(0, 0, view.getWidth(), view.getHeight()), Matrix.ScaleToFit.CENTER);
                fitScale = currentScale();
            }
            zoomedDrawable = drawable;
        }
        scaleDetector.onTouchEvent(event);

        // Drag by the movement of the first pointer; a change of pointer count restarts the drag.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == lastPointerCount
                && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
        }
        lastX = event.getX();
        lastY = event.getY();
        lastPointerCount = event.getPointerCount();
        keepInView(drawable);
        view.setImageMatrix(matrix);

        if (event.getActionMasked() == MotionEvent.ACTION_UP && currentScale() <= fitScale * 1.01f) {
            view.setScaleType(originalScaleType);
        }
        return true;
    }

    private float currentScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Centres the picture along an axis where it is smaller than the view, else keeps edges out. */
    private void keepInView(Drawable drawable) {
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0, dy = 0;
        if (rect.width() <= view.getWidth()) {
            dx = (view.getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < view.getWidth()) {
            dx = view.getWidth() - rect.right;
        }
        if (rect.height() <= view.getHeight()) {
            dy = (view.getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < view.getHeight()) {
            dy = view.getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }
}
