package com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.color;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filters for the adjust bars. Each value runs -100..100 with 0 leaving the image as it is.
 */
public class ColorMatrixUtils {

    /**
     * How strongly adjustColor tints with the picked colour.
     */
    private static final float TINT_AMOUNT = 0.3f;

    /**
     * Adds value to each of red, green and blue (out of 255).
     */
    public static ColorFilter adjustBrightness(int value) {
        ColorMatrix cm = new ColorMatrix(new float[]{
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * Stretches the colours away from mid grey (up to twice) or pulls them toward it (-100 is flat
     * grey).
     */
    public static ColorFilter adjustContrast(int value) {
        float scale = (value + 100) / 100f;
        float translate = 128f * (1f - scale);
        ColorMatrix cm = new ColorMatrix(new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * -100 is grey scale, 100 doubles the saturation.
     */
    public static ColorFilter adjustSaturation(int value) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation((value + 100) / 100f);
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * One stop either way: -100 halves the light, 100 doubles it.
     */
    public static ColorFilter adjustExposure(float value) {
        float scale = (float) Math.pow(2, value / 100f);
        ColorMatrix cm = new ColorMatrix();
        cm.setScale(scale, scale, scale, 1f);
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * Turns the hue round the grey axis, keeping luminance: -100 and 100 are half a turn.
     */
    public static ColorFilter adjustHue(float value) {
        double angle = Math.toRadians(value / 100f * 180f);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float lumR = 0.213f;
        float lumG = 0.715f;
        float lumB = 0.072f;
        ColorMatrix cm = new ColorMatrix(new float[]{
                lumR + cos * (1 - lumR) - sin * lumR, lumG - cos * lumG - sin * lumG, lumB - cos * lumB + sin * (1 - lumB), 0, 0,
                lumR - cos * lumR + sin * 0.143f, lumG + cos * (1 - lumG) + sin * 0.140f, lumB - cos * lumB - sin * 0.283f, 0, 0,
                lumR - cos * lumR - sin * (1 - lumR), lumG - cos * lumG + sin * lumG, lumB + cos * (1 - lumB) + sin * lumB, 0, 0,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * Tints with the colour red, green, blue (0..255 each): each channel is scaled by
     * 1 - TINT_AMOUNT + TINT_AMOUNT * colour / 255, so white leaves the image as it is.
     */
    public static ColorFilter adjustColor(int red, int green, int blue) {
        float keep = 1f - TINT_AMOUNT;
        ColorMatrix cm = new ColorMatrix(new float[]{
                keep + red * TINT_AMOUNT / 255f, 0, 0, 0, 0,
                0, keep + green * TINT_AMOUNT / 255f, 0, 0, 0,
                0, 0, keep + blue * TINT_AMOUNT / 255f, 0, 0,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(cm);
    }
}
