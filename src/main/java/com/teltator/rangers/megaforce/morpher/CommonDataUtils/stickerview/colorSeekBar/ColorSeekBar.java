package com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.colorSeekBar;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar over a bar of colours, cool to warm with white in the middle. Positions run 0..100
 * (50 is the middle); every move of the thumb reports the position and the colour under it.
 */
public class ColorSeekBar extends SeekBar {

	public interface OnColorChangeListener {
		void onColorChanged(int progress, int colorBarPosition, int color);
	}

	private static final int[] COLORS = {0xFF2060FF, 0xFF80C0FF, 0xFFFFFFFF, 0xFFFFD060, 0xFFFF7020};
	private final ArgbEvaluator evaluator = new ArgbEvaluator();
	private OnColorChangeListener onColorChangeListener;

	public ColorSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMax(100);
		setProgress(50);
		setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, COLORS));
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (onColorChangeListener != null) {
					onColorChangeListener.onColorChanged(progress, progress, getColor());
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
		this.onColorChangeListener = onColorChangeListener;
	}

	public void setColorBarPosition(int position) {
		setProgress(position);
	}

	/** The colour under the thumb. */
	public int getColor() {
		float f = (float) getProgress() / getMax() * (COLORS.length - 1);
		int i = Math.min((int) f, COLORS.length - 2);
		return (Integer) evaluator.evaluate(f - i, COLORS[i], COLORS[i + 1]);
	}
}
