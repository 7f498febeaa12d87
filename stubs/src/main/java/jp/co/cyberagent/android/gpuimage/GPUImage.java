// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage.GPUImage): the real library renders
// with OpenGL ES, which Robolectric has not. This one applies its lookup filter on the CPU and
// returns a new bitmap. The table is the usual 512x512 layout: 8x8 tiles of 64x64; a pixel's blue
// picks the tile, its red the column and its green the row within the tile; the result is
// interpolated between the two tiles next to the exact blue.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

public class GPUImage {

    private Bitmap image;
    private GPUImageLookupFilter filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageLookupFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        Bitmap table = filter.getBitmap();
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);

        int tableWidth = table.getWidth();
        int[] lut = new int[tableWidth * table.getHeight()];
        table.getPixels(lut, 0, tableWidth, 0, 0, tableWidth, table.getHeight());
        // 64 for a 512-wide table
        int tile = tableWidth / 8;

        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float blue = (p & 0xFF) / 255f * 63f;
            int lowTile = (int) Math.floor(blue);
            int highTile = (int) Math.ceil(blue);
            float mix = blue - lowTile;
            int x = Math.round(((p >> 16) & 0xFF) / 255f * (tile - 1));
            int y = Math.round(((p >> 8) & 0xFF) / 255f * (tile - 1));
            int low = lut[((lowTile / 8) * tile + y) * tableWidth + (lowTile % 8) * tile + x];
            int high = lut[((highTile / 8) * tile + y) * tableWidth + (highTile % 8) * tile + x];
            pixels[i] = (p & 0xFF000000)
                    | (blend(low >> 16, high >> 16, mix) << 16)
                    | (blend(low >> 8, high >> 8, mix) << 8)
                    | blend(low, high, mix);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int blend(int low, int high, float mix) {
        return Math.round((low & 0xFF) * (1 - mix) + (high & 0xFF) * mix);
    }
}
