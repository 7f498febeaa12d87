package com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker on an editor's canvas. The view fills its parent; a matrix places its bitmap. One finger
 * on the bitmap moves it; the corner control (bottom right) or two fingers scale and rotate it.
 * While in edit it shows its frame and a delete control (top left). Out of edit only the bitmap is
 * drawn, so a frame rendered into a bitmap shows no controls. Touches outside the bitmap fall
 * through to the views below.
 */
public class StickerView extends View {

	public interface OperationListener {
		void onDeleteClick();

		void onEdit(StickerView stickerView);
	}

	private static final int NONE = 0, DRAG = 1, CORNER = 2, PINCH = 3;

	private final Matrix matrix = new Matrix();
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private Bitmap bitmap;
	private boolean inEdit, placed;
	private OperationListener operationListener;
	private int mode = NONE;
	private float lastX, lastY, lastDistance, lastAngle;

	public StickerView(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		radius = 12 * density;
		framePaint.setStrokeWidth(2 * density);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		placed = false;
		invalidate();
	}

	public void setInEdit(boolean inEdit) {
		this.inEdit = inEdit;
		invalidate();
	}

	public void setOperationListener(OperationListener operationListener) {
		this.operationListener = operationListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		if (!placed && getWidth() > 0 && getHeight() > 0) {
			// Centred at its own size, shrunk to 80% of the view when larger.
			float s = Math.min(1f, 0.8f * Math.min((float) getWidth() / bitmap.getWidth(),
					(float) getHeight() / bitmap.getHeight()));
			matrix.setScale(s, s);
			matrix.postTranslate((getWidth() - bitmap.getWidth() * s) / 2, (getHeight() - bitmap.getHeight() * s) / 2);
			placed = true;
		}
		canvas.drawBitmap(bitmap, matrix, bitmapPaint);
		if (inEdit) {
			float[] p = corners();
			framePaint.setColor(Color.WHITE);
			for (int i = 0; i < 8; i += 2) {
				canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], framePaint);
			}
			drawControl(canvas, p[0], p[1], Color.RED);
			drawControl(canvas, p[4], p[5], Color.BLUE);
			framePaint.setColor(Color.WHITE);
			float d = radius / 2;
			canvas.drawLine(p[0] - d, p[1] - d, p[0] + d, p[1] + d, framePaint);
			canvas.drawLine(p[0] - d, p[1] + d, p[0] + d, p[1] - d, framePaint);
			canvas.drawLine(p[4] - d, p[5] - d, p[4] + d, p[5] + d, framePaint);
		}
	}

	private void drawControl(Canvas canvas, float x, float y, int color) {
		framePaint.setColor(color);
		canvas.drawCircle(x, y, radius, framePaint);
	}

	/** The bitmap's corners on the view: top left, top right, bottom right, bottom left. */
	private float[] corners() {
		float w = bitmap.getWidth(), h = bitmap.getHeight();
		float[] p = {0, 0, w, 0, w, h, 0, h};
		matrix.mapPoints(p);
		return p;
	}

	private boolean near(float cx, float cy, float x, float y) {
		return Math.hypot(x - cx, y - cy) <= radius * 1.5f;
	}

	private boolean onBitmap(float x, float y) {
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		float[] p = {x, y};
		inverse.mapPoints(p);
		return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
	}

	/** Scales by factor and turns by degrees around (px, py), keeping the sticker at least the control size. */
	private void transform(float factor, float degrees, float px, float py) {
		float[] v = new float[9];
		matrix.getValues(v);
		float size = (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]) * Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (factor > 0 && (factor >= 1 || size * factor >= 2 * radius)) {
			matrix.postScale(factor, factor, px, py);
		}
		matrix.postRotate(degrees, px, py);
	}

	private static float angle(float x0, float y0, float x1, float y1) {
		return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				float[] p = corners();
				if (inEdit && near(p[0], p[1], x, y)) {
					mode = NONE;
					if (operationListener != null) {
						operationListener.onDeleteClick();
					}
					return true;
				}
				if (inEdit && near(p[4], p[5], x, y)) {
					mode = CORNER;
					float cx = (p[0] + p[4]) / 2, cy = (p[1] + p[5]) / 2;
					lastDistance = (float) Math.hypot(x - cx, y - cy);
					lastAngle = angle(cx, cy, x, y);
				} else if (onBitmap(x, y)) {
					mode = DRAG;
				} else {
					return false;
				}
				lastX = x;
				lastY = y;
				if (operationListener != null) {
					operationListener.onEdit(this);
				}
				return true;
			}
			case MotionEvent.ACTION_POINTER_DOWN:
				if (mode != NONE && event.getPointerCount() >= 2) {
					mode = PINCH;
					lastDistance = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
					lastAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					matrix.postTranslate(x - lastX, y - lastY);
					lastX = x;
					lastY = y;
				} else if (mode == CORNER) {
					float[] p = corners();
					float cx = (p[0] + p[4]) / 2, cy = (p[1] + p[5]) / 2;
					float d = (float) Math.hypot(x - cx, y - cy), a = angle(cx, cy, x, y);
					transform(lastDistance > 0 ? d / lastDistance : 1, a - lastAngle, cx, cy);
					lastDistance = d;
					lastAngle = a;
				} else if (mode == PINCH && event.getPointerCount() >= 2) {
					float d = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
					float a = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
					transform(lastDistance > 0 ? d / lastDistance : 1, a - lastAngle,
							(event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
					lastDistance = d;
					lastAngle = a;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (mode == PINCH) {
					// The finger left on the sticker goes on moving it.
					int keep = event.getActionIndex() == 0 ? 1 : 0;
					lastX = event.getX(keep);
					lastY = event.getY(keep);
					mode = DRAG;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mode = NONE;
				break;
		}
		return true;
	}
}
