package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.dialog.AddImagesDialog;
import obvalin.utility.PicassoUtils;

/**
 * adapter for signup templates reference images
 */
public class RefrenceImagesAdapter extends RecyclerView.Adapter<RefrenceImagesAdapter.ViewHolder> {

    private final int SQUARE_EDGE;
    private ArrayList<String> imagesList;
    private Context context;
    private Activity activity;

    /**
     * user constructor
     *
     * @param activity   activity
     * @param imagesList list of Images
     */
    public RefrenceImagesAdapter(Activity activity, @NonNull ArrayList<String> imagesList) {
        this.imagesList = imagesList;
        this.activity = activity;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Half the screen width in pixels, e.g. 1080 px wide gives 540.
        SQUARE_EDGE = dm.widthPixels / 2;
    }

    /**
     * called when a view holder item is to be instantiated.
     *
     * @param parent   Parent viewgroup of inflated view
     * @param viewType type of view in recycler view
     * @return returns the view holder
     */
    @Override
    public RefrenceImagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the parent each time a holder is created, replacing the
        // previous value.
        context = parent.getContext();
        View taskItem = LayoutInflater.from(context).inflate(R.layout.tkn_refrence_image_item, parent, false);
        RefrenceImagesAdapter.ViewHolder viewHolder = new RefrenceImagesAdapter.ViewHolder(taskItem);
        return viewHolder;
    }

    /**
     * set the data values to display in the views in recycler view item
     *
     * @param viewHolder view holder
     * @param position   position of item
     */
    @Override
    public void onBindViewHolder(RefrenceImagesAdapter.ViewHolder viewHolder, int position) {
        PicassoUtils.loadRoundedImage(imagesList.get(position), viewHolder.imgSnapshot);
        // The listener captures the position at bind time and opens the viewer at that index.
        viewHolder.imgSnapshot.setOnClickListener(view -> viewImages(position));
    }

    /**
     * getting the count of item in recycler view
     *
     * @return item count
     */
    @Override
    public int getItemCount() {
        return imagesList.size();
    }


    /**
     * view holder instance for the item of recycler view
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private View snapshotView;
        private ImageView imgSnapshot;

        /**
         * user constructor for view holder
         *
         * @param itemView item view
         */
        ViewHolder(View itemView) {

            super(itemView);
            snapshotView = itemView;
            imgSnapshot = (ImageView) snapshotView.findViewById(R.id.imgSnapshot);
        }
    }

    /**
     * view the images
     */
    private void viewImages(int position) {
        // Passes the whole list plus a starting position, so the dialog opens on the tapped image
        // and can page through the rest.
        new AddImagesDialog.Builder(activity).images(imagesList).title("Images").position(position).build().show();
    }

}
