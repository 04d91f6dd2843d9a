package obvalin.plugin;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation scaling the image down to fit within maxWidth x maxHeight
 */
public class ResizeTransform implements Transformation {
    private final int maxWidth;
    private final int maxHeight;

    public ResizeTransform(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return source;
        }
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        Bitmap result = Bitmap.createScaledBitmap(source,
                Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "resize_" + maxWidth + "x" + maxHeight;
    }
}
