// Stand-in for GPUImage's lookup-table filter
// (jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter): the real library needs OpenGL
// ES, which Robolectric has not. It holds the table; the stand-in GPUImage applies it on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public class GPUImageLookupFilter {

    private Bitmap bitmap;

    /** Sets the lookup table. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
