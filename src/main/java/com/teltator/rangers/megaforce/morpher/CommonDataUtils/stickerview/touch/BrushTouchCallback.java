package com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/** Receives every touch of a view through ImageTouchListener. */
public interface BrushTouchCallback {
	void onTouch(View v, MotionEvent event);
}
