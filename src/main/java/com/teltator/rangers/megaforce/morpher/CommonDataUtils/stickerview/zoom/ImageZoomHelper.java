package com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch and drag zoom of an ImageView through its image matrix. The image is first fitted as the
 * chosen scale type would (the base), the user's zoom (1x..5x) goes on top, and the picture is kept
 * centred where smaller than the view and covering it where larger.
 */
public class ImageZoomHelper implements View.OnTouchListener, View.OnLayoutChangeListener {

	private static final float MAX_ZOOM = 5f;
	private final ImageView imageView;
	private final ScaleGestureDetector scaleDetector;
	private final Matrix baseMatrix = new Matrix(), zoomMatrix = new Matrix(), drawMatrix = new Matrix();
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
	private float lastX, lastY;
	private int lastPointerCount;

	public ImageZoomHelper(ImageView imageView) {
		this.imageView = imageView;
		scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float zoom = zoomScale();
				float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
				zoomMatrix.postScale(target / zoom, target / zoom, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
	}

	/** How the image is fitted when not zoomed. */
	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
		update();
	}

	/** Fits the current image again (after a new image or a new view size), keeping the zoom. */
	public void update() {
		Drawable d = imageView.getDrawable();
		float vw = viewWidth(), vh = viewHeight();
		baseMatrix.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
			float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
			float s = Math.min(vw / dw, vh / dh);
			if (scaleType == ImageView.ScaleType.CENTER_CROP) {
				s = Math.max(vw / dw, vh / dh);
			} else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
				s = Math.min(1f, s);
			} else if (scaleType == ImageView.ScaleType.CENTER) {
				s = 1f;
			}
			baseMatrix.setScale(s, s);
			baseMatrix.postTranslate((vw - dw * s) / 2, (vh - dh * s) / 2);
		}
		apply();
	}

	public void resetZoom() {
		zoomMatrix.reset();
		apply();
	}

	private float viewWidth() {
		return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
	}

	private float viewHeight() {
		return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
	}

	private float zoomScale() {
		float[] v = new float[9];
		zoomMatrix.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	private void apply() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(zoomMatrix);
		Drawable d = imageView.getDrawable();
		if (d != null) {
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(r);
			float dx = shift(r.left, r.right, viewWidth()), dy = shift(r.top, r.bottom, viewHeight());
			zoomMatrix.postTranslate(dx, dy);
			drawMatrix.postTranslate(dx, dy);
		}
		imageView.setImageMatrix(drawMatrix);
	}

	/** The move that centres a span smaller than size, or closes a gap at either end of a larger one. */
	private static float shift(float start, float end, float size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		float x = 0, y = 0;
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			x += event.getX(i) / count;
			y += event.getY(i) / count;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && count == lastPointerCount && zoomScale() > 1f) {
			zoomMatrix.postTranslate(x - lastX, y - lastY);
			apply();
		}
		lastX = x;
		lastY = y;
		// A finger leaving moves the centre: the next move only sets the new start.
		lastPointerCount = (action == MotionEvent.ACTION_POINTER_UP) ? 0 : count;
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
							   int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}
}
