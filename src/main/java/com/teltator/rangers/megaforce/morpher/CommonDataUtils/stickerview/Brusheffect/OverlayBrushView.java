package com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A transparent layer over the editor's picture. While drawing is enabled and a brush is chosen, a
 * finger drawn over it stamps the brush along its path; each touch from down to up is one stroke.
 * While drawing is disabled touches pass to the views below.
 */
public class OverlayBrushView extends View {

	/** Shared by every overlay; drawing starts disabled until a brush is picked. */
	public static boolean drawingDisabled = true;

	private static class Stroke {
		final Bitmap brush;
		final ArrayList<PointF> points = new ArrayList<>();

		Stroke(Bitmap brush) {
			this.brush = brush;
		}
	}

	private final ArrayList<Stroke> strokes = new ArrayList<>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Bitmap brush;
	private Stroke current;
	private float lastX, lastY;

	public OverlayBrushView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Selects the brush (a dab from BrushEffectManager.getBrush) for the next strokes. */
	public void setBrushResFoundMap(Bitmap brush) {
		this.brush = brush;
	}

	/** Removes the last stroke. */
	public void undo() {
		if (!strokes.isEmpty()) {
			strokes.remove(strokes.size() - 1);
			invalidate();
		}
	}

	/** Removes every stroke. */
	public void clearBrush() {
		strokes.clear();
		current = null;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (drawingDisabled || brush == null) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				current = new Stroke(brush);
				current.points.add(new PointF(x, y));
				strokes.add(current);
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if (current != null) {
					// One dab every half brush width along the path.
					float step = Math.max(1f, current.brush.getWidth() / 2f);
					float dx = x - lastX, dy = y - lastY, d = (float) Math.hypot(dx, dy);
					int n = (int) (d / step);
					for (int i = 1; i <= n; i++) {
						current.points.add(new PointF(lastX + dx * i * step / d, lastY + dy * i * step / d));
					}
					if (n > 0) {
						lastX += dx * n * step / d;
						lastY += dy * n * step / d;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				current = null;
				break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Stroke s : strokes) {
			float hw = s.brush.getWidth() / 2f, hh = s.brush.getHeight() / 2f;
			for (PointF p : s.points) {
				canvas.drawBitmap(s.brush, p.x - hw, p.y - hh, paint);
			}
		}
	}
}
