// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage.GPUImage): the real library renders
// with OpenGL ES, which Robolectric has not. This one applies its filter on the CPU and returns a
// new bitmap.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private Bitmap image;
    private c filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(c filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return filter.apply(image);
    }
}
