package obvalin.utility;

import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obvalin.agent.sdk.R;
import obvalin.plugin.CircleTransform;
import obvalin.plugin.ResizeTransform;
import obvalin.plugin.RoundedCornerTransform;

/**
 * Loads remote or local images with the shared Picasso instance. Shaped variants first apply
 * ResizeTransform with 1440 by 2560.
 */
public class PicassoUtils {
    private static final int MAX_WIDTH = 1440;
    private static final int MAX_HEIGHT = 2560;

    private static void loadImage(final String path,
                                  final ImageView imageView,
                                  @DrawableRes final int placeHolder,
                                  List<Transformation> transformations,
                                  Callback callback) {
        if (path.startsWith("https://") || path.startsWith("http://")) {
            // Null transformations skip the transform call entirely.
            if (transformations != null) {
                Picasso.get()
                        .load(path)
                        .transform(transformations)
                        .placeholder(placeHolder)
                        .into(imageView, callback);
            } else {
                Picasso.get()
                        .load(path)
                        .placeholder(placeHolder)
                        .into(imageView, callback);
            }
        } else {
            if (transformations != null) {
                Picasso.get()
                        .load(new File(path))
                        .transform(transformations)
                        .placeholder(placeHolder)
                        .into(imageView, callback);
            } else {
                Picasso.get()
                        .load(new File(path))
                        .placeholder(placeHolder)
                        .into(imageView, callback);
            }
        }
    }

    public static void loadImage(String path, ImageView imageView, Callback callback) {
        // Unshaped load with the default placeholder.
        loadImage(path, imageView, R.mipmap.tkn_image_placeholder, null, callback);
    }

    /**
     * To set image in circular
     *
     * @param path      url of image or local physical path
     * @param imageView imageView object to set image in it
     */
    public static void loadCircularImage(final String path, final ImageView imageView) {
        // No completion callback is passed.
        loadImage(path, imageView, R.mipmap.tkn_image_placeholder,
                getCircularTransform(), null);
    }

    /**
     * To set image in circular with place holder
     *
     * @param path      url of image or local physical path
     * @param imageView imageView object to set image in it
     * @param error     drawable that is shown as placeholder while the image loads
     */
    public static void loadCircularImage(final String path,
                                         final ImageView imageView,
                                         @DrawableRes final int error) {
        loadImage(path, imageView, error, getCircularTransform(), null);
    }

    /**
     * To set image in Rounded corner
     *
     * @param path      url of image or local physical path
     * @param imageView imageView object to set image in it
     */
    public static void loadRoundedImage(final String path, final ImageView imageView) {
        loadImage(path, imageView, R.mipmap.tkn_image_placeholder,
                getRoundedTransform(), null);
    }

    /**
     * To set image in Rounded corner
     *
     * @param path      url of image or local physical path
     * @param imageView imageView object to set image in it
     */
    public static void loadRoundedImage(final String path, final ImageView imageView,
                                        Callback callback) {
        loadImage(path, imageView, R.mipmap.tkn_image_placeholder,
                getRoundedTransform(), callback);
    }

    private static List<Transformation> getRoundedTransform() {
        // Picasso applies transformations in list order, so corners are cut on the resized bitmap.
        List<Transformation> transformations = new ArrayList<>();
        transformations.add(new ResizeTransform(MAX_WIDTH, MAX_HEIGHT));
        transformations.add(new RoundedCornerTransform());
        return transformations;
    }

    private static List<Transformation> getCircularTransform() {
        List<Transformation> transformations = new ArrayList<>();
        // Resizing runs before cropping to a circle, for the same ordering reason as the rounded
        // variant.
        transformations.add(new ResizeTransform(MAX_WIDTH, MAX_HEIGHT));
        transformations.add(new CircleTransform());
        return transformations;
    }

}
