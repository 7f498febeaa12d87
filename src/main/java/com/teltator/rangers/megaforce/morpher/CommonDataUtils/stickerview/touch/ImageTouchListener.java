package com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/** Hands each touch of the view to a BrushTouchCallback and consumes it. */
public class ImageTouchListener implements View.OnTouchListener {

	private final BrushTouchCallback callback;

	public ImageTouchListener(BrushTouchCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		callback.onTouch(v, event);
		return true;
	}
}
