package com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;

/**
 * The ten magic brushes. Brush n (0..9) stamps the art of its thumb, assets/brushthumb/b(n+1).png,
 * scaled to a 32 dp wide dab; each is read once and kept.
 */
public class BrushEffectManager {

	private static final int BRUSH_COUNT = 10, DAB_DP = 32;
	private static BrushEffectManager instance;
	private final Context context;
	private final Bitmap[] brushes = new Bitmap[BRUSH_COUNT];

	private BrushEffectManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized BrushEffectManager getInstance(Context context) {
		if (instance == null) {
			instance = new BrushEffectManager(context);
		}
		return instance;
	}

	/** The dab of brush position, or null when its art cannot be read. */
	public Bitmap getBrush(int position) {
		if (brushes[position] == null) {
			try (InputStream in = context.getAssets().open("brushthumb/b" + (position + 1) + ".png")) {
				Bitmap thumb = BitmapFactory.decodeStream(in);
				int w = (int) (DAB_DP * context.getResources().getDisplayMetrics().density);
				int h = Math.max(1, w * thumb.getHeight() / thumb.getWidth());
				brushes[position] = Bitmap.createScaledBitmap(thumb, w, h, true);
			} catch (Exception e) {
				Log.e("BrushEffectManager", "brush " + position, e);
			}
		}
		return brushes[position];
	}
}
