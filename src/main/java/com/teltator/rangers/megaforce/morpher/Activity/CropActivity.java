/*
 * Loads an image file named in the launching intent and shows it in a CropView, where the user
 * moves or resizes a frame. On done, the framed part is written as crop.png in the save folder.
 * onCreate decides from which extra is present whether that path goes back to the caller as a
 * result or forward to MagicActivity, and saveCrop reads that flag. CropView keeps the fitted
 * image and the frame as two rectangles in view coordinates, and maps the frame back to bitmap
 * pixels only when the crop is taken.
 */
package com.teltator.rangers.megaforce.morpher.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.teltator.rangers.megaforce.morpher.R;

/**
 * Crops an image file. Edit_photo opens it with "image_uri" and the crop goes on to MagicActivity
 * as its "image_uri"; MagicActivity opens it for a result with "image-path" and gets the crop back
 * as "cropp_path". Both extras are plain file paths. Back cancels.
 */
public class CropActivity extends BaseAdActivity {

    private CropView cropView;
    /**
     * Set only when the caller passed "image-path"; saveCrop then returns the path with setResult
     * instead of starting MagicActivity.
     */
    private boolean returnResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity);
        if (AppUtils.shouldShowAds(getActivityContext())) {
            setupAdContainer(R.id.adLayout);
        }

        String path = null;
        Bundle extras = getIntent().getExtras();
        // When both extras are present "image-path" wins, so the screen acts as the
        // result-returning crop.
        if (extras != null && extras.containsKey("image-path")) {
            returnResult = true;
            path = extras.getString("image-path");
        } else if (extras != null && extras.containsKey("image_uri")) {
            path = extras.getString("image_uri");
        }
        // A missing extra or a file BitmapFactory cannot decode yields null and closes the screen
        // before cropView is set up, so the done button never exists without a bitmap.
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            finish();
            return;
        }
        cropView = findViewById(R.id.crop_view);
        cropView.setImageBitmap(bitmap);

        findViewById(R.id.img_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.img_crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
    }

    private void saveCrop() {
        String path = null;
        try {
            // The name is fixed, so each crop replaces the previous crop.png; the quality 100 has
            // no effect on PNG, which is lossless. Any failure, including an IOException from
            // writing, leaves path null and shows the toast below.
            path = AppUtils.saveBitmap(getActivityContext(), cropView.getCroppedBitmap(), "crop", 100, "png");
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (path == null || path.length() == 0) {
            Toast.makeText(getActivityContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
            return;
        }
        if (returnResult) {
            Intent data = new Intent();
            data.putExtra("cropp_path", path);
            setResult(RESULT_OK, data);
        } else {
            Intent intent = new Intent(getApplicationContext(), MagicActivity.class);
            intent.putExtra("image_uri", path);
            startActivity(intent);
        }
        // Finishing in both branches takes the crop screen off the back stack; in the result case
        // the result set above reaches the caller when this closes.
        finish();
    }

    /**
     * Shows a bitmap fitted inside its padding with a crop frame over it. Dragging inside the frame
     * moves it, dragging near a corner resizes it; the frame always stays on the image. The frame
     * starts as the whole image.
     */
    public static class CropView extends View {

        /**
         * Pixels per dp; the stroke, handles, touch area and minimum frame are all given in dp and
         * multiplied by it.
         */
        private final float density = getResources().getDisplayMetrics().density;
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint shadePaint = new Paint();
        /**
         * Where the scaled bitmap is drawn; empty until fitImage runs with a laid-out size. The
         * frame is kept inside it.
         */
        private final RectF imageRect = new RectF();
        private final RectF crop = new RectF();
        private Bitmap bitmap;
        // -1 none, 4 move, 0..3 corner: left-top, right-top, right-bottom, left-bottom.
        private int mode = -1;
        /**
         * The previous event's position; MOVE deltas are measured from it.
         */
        private float lastX, lastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2 * density);
            shadePaint.setColor(0x99000000);
        }

        public void setImageBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            // The view may have no size yet; fitImage then does nothing and onSizeChanged fits the
            // image later, which is why both call it.
            fitImage();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            fitImage();
        }

        private void fitImage() {
            int w = getWidth() - getPaddingLeft() - getPaddingRight();
            int h = getHeight() - getPaddingTop() - getPaddingBottom();
            if (bitmap == null || w <= 0 || h <= 0) {
                return;
            }
            // Fits the whole bitmap, centred: a 1000x800 content area and a 2000x1000 bitmap give
            // scale min(0.5, 0.8) = 0.5, a 1000x500 image at top (800 - 500) / 2 = 150.
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float left = getPaddingLeft() + (w - bitmap.getWidth() * scale) / 2;
            float top = getPaddingTop() + (h - bitmap.getHeight() * scale) / 2;
            imageRect.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
            // Every fit, including one after a resize, resets the frame to the whole image and
            // drops the frame the user had set.
            crop.set(imageRect);
        }

        /** The frame in view coordinates. */
        public RectF getCropRect() {
            return new RectF(crop);
        }

        /** The part of the bitmap under the frame, or the whole bitmap before the view is laid out. */
        public Bitmap getCroppedBitmap() {
            if (imageRect.isEmpty()) {
                return bitmap;
            }
            // Bitmap pixels per view pixel; one factor serves both axes because the fit keeps the
            // aspect ratio. In the example above s = 2, so a frame starting 100 view pixels right
            // of the image starts at bitmap x = 200.
            float s = bitmap.getWidth() / imageRect.width();
            int x = Math.max(0, Math.round((crop.left - imageRect.left) * s));
            int y = Math.max(0, Math.round((crop.top - imageRect.top) * s));
            // Rounding can push an edge one pixel past the bitmap, so width and height are clamped
            // to what is left after x and y, and to at least 1 for createBitmap.
            int w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(crop.width() * s)));
            int h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(crop.height() * s)));
            return Bitmap.createBitmap(bitmap, x, y, w, h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) {
                return;
            }
            canvas.drawBitmap(bitmap, null, imageRect, null);
            // Four bands darken the image outside the frame. The bands above and below span the
            // full image width, and the left and right bands span only the frame's height, so they
            // never overlap.
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, crop.top, shadePaint);
            canvas.drawRect(imageRect.left, crop.bottom, imageRect.right, imageRect.bottom, shadePaint);
            canvas.drawRect(imageRect.left, crop.top, crop.left, crop.bottom, shadePaint);
            canvas.drawRect(crop.right, crop.top, imageRect.right, crop.bottom, shadePaint);
            canvas.drawRect(crop, framePaint);
            // The corner handles are squares 12 dp across, centred on each corner.
            float r = 6 * density;
            canvas.drawRect(crop.left - r, crop.top - r, crop.left + r, crop.top + r, framePaint);
            canvas.drawRect(crop.right - r, crop.top - r, crop.right + r, crop.top + r, framePaint);
            canvas.drawRect(crop.right - r, crop.bottom - r, crop.right + r, crop.bottom + r, framePaint);
            canvas.drawRect(crop.left - r, crop.bottom - r, crop.left + r, crop.bottom + r, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Corners are tested first, so a touch near a corner but inside the frame
                    // resizes rather than moves.
                    mode = findCorner(x, y);
                    if (mode < 0 && crop.contains(x, y)) {
                        mode = 4;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    drag(x - lastX, y - lastY);
                    invalidate();
                    break;
                // UP, CANCEL and any other action end the gesture; later MOVE events then do
                // nothing in drag.
                default:
                    mode = -1;
                    break;
            }
            // Stored on every event, DOWN included, so the first MOVE measures from the touch-down
            // point.
            lastX = x;
            lastY = y;
            // Returning true for DOWN claims the gesture, even outside the frame, so MOVE events
            // keep arriving.
            return true;
        }

        private int findCorner(float x, float y) {
            // The hit area is a 48 dp square around each corner; on a small frame these overlap,
            // and the lowest index in the 0..3 order wins.
            float touch = 24 * density;
            float[] xs = {crop.left, crop.right, crop.right, crop.left};
            float[] ys = {crop.top, crop.top, crop.bottom, crop.bottom};
            for (int i = 0; i < 4; i++) {
                if (Math.abs(x - xs[i]) <= touch && Math.abs(y - ys[i]) <= touch) {
                    return i;
                }
            }
            return -1;
        }

        private void drag(float dx, float dy) {
            if (mode == 4) {
                // The shift is clamped so no edge leaves the image: with crop.left 10 px right of
                // imageRect.left, a dx of -30 becomes -10.
                dx = Math.max(imageRect.left - crop.left, Math.min(imageRect.right - crop.right, dx));
                dy = Math.max(imageRect.top - crop.top, Math.min(imageRect.bottom - crop.bottom, dy));
                crop.offset(dx, dy);
                return;
            }
            if (mode < 0) {
                return;
            }
            // The minimum frame is 48 dp, or the image size when that is smaller, so an image
            // shown under 48 dp can still be framed.
            float minW = Math.min(48 * density, imageRect.width());
            float minH = Math.min(48 * density, imageRect.height());
            if (mode == 0 || mode == 3) {
                // Corners 0 and 3 move the left edge and 1 and 2 the right; each edge stays inside
                // the image and at least minW from the opposite edge. With density 2 and
                // crop.right at 500, dragging the left edge to 450 stops it at 404.
                crop.left = Math.max(imageRect.left, Math.min(crop.right - minW, crop.left + dx));
            } else {
                crop.right = Math.min(imageRect.right, Math.max(crop.left + minW, crop.right + dx));
            }
            if (mode == 0 || mode == 1) {
                // In the same way, corners 0 and 1 move the top edge and 2 and 3 the bottom.
                crop.top = Math.max(imageRect.top, Math.min(crop.bottom - minH, crop.top + dy));
            } else {
                crop.bottom = Math.min(imageRect.bottom, Math.max(crop.top + minH, crop.bottom + dy));
            }
        }
    }
}
