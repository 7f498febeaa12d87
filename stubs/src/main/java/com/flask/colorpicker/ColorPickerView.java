// Stand-in for QuadFlask's colour picker view (com.flask.colorpicker.ColorPickerView; the library
// is not served here). Draws its colours as a flower: one petal per colour around a centre that
// shows the picked colour. A tap on a petal picks it.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a colour only when a touch ends inside a petal, and then reports both onColorChanged and
 * onColorSelected together; a release outside every petal changes nothing. The library's view
 * works otherwise: it moves to the nearest colour on touch-down and on each move, reporting
 * changes as it goes, and reports the selection on release.
 */
public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        FLOWER
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] colors;
    private final int ringColor;
    private int selectedColor;
    private OnColorChangedListener changeListener;
    private OnColorSelectedListener selectListener;

    /** density colours of even hue steps, full saturation and value. */
    public ColorPickerView(Context context, int density, int initialColor, int ringColor) {
        super(context);
        colors = new int[density];
        for (int i = 0; i < density; i++) {
            colors[i] = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
        }
        this.selectedColor = initialColor;
        this.ringColor = ringColor;
    }

    public void setListeners(OnColorChangedListener changeListener, OnColorSelectedListener selectListener) {
        this.changeListener = changeListener;
        this.selectListener = selectListener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public Integer[] getAllColors() {
        Integer[] all = new Integer[colors.length];
        for (int i = 0; i < colors.length; i++) {
            all[i] = colors[i];
        }
        return all;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferred = (int) (240 * getResources().getDisplayMetrics().density);
        int size = Math.min(resolveSize(preferred, widthMeasureSpec), resolveSize(preferred, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    private float petalRadius() {
        return Math.min(getWidth(), getHeight()) / 10f;
    }

    private float petalCentre(int i, boolean x) {
        float ring = Math.min(getWidth(), getHeight()) / 2f - petalRadius() * 1.2f;
        double angle = 2 * Math.PI * i / colors.length;
        return x ? getWidth() / 2f + (float) (ring * Math.cos(angle))
                : getHeight() / 2f + (float) (ring * Math.sin(angle));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = petalRadius();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(selectedColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r * 1.5f, paint);
        for (int i = 0; i < colors.length; i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawCircle(petalCentre(i, true), petalCentre(i, false), r, paint);
            if (colors[i] == selectedColor) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(r / 4f);
                paint.setColor(ringColor);
                canvas.drawCircle(petalCentre(i, true), petalCentre(i, false), r, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float r = petalRadius();
            for (int i = 0; i < colors.length; i++) {
                float dx = event.getX() - petalCentre(i, true);
                float dy = event.getY() - petalCentre(i, false);
                if (dx * dx + dy * dy <= r * r) {
                    selectedColor = colors[i];
                    invalidate();
                    if (changeListener != null) {
                        changeListener.onColorChanged(selectedColor);
                    }
                    if (selectListener != null) {
                        selectListener.onColorSelected(selectedColor);
                    }
                    break;
                }
            }
        }
        return true;
    }
}
