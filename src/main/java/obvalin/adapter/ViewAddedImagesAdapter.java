/*
 * Pages through image paths in a ViewPager, one zoomable image per page with an optional caption
 * and a status message. Each page is inflated and attached in instantiateItem and removed in
 * destroyItem; the page view itself is the key object, which isViewFromObject compares by
 * identity. Images load asynchronously through PicassoUtils, whose callback hides or rewrites the
 * status text. Returning POSITION_NONE makes the pager rebuild every page whenever
 * notifyDataSetChanged is called.
 */
package obvalin.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Callback;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.plugin.TouchImageView;
import obvalin.utility.PicassoUtils;

/**
 * <h1>ViewAddedImagesAdapter</h1>
 * Displays captured images in full screen.
 *
 * @see {@link PagerAdapter}
 **/
public final class ViewAddedImagesAdapter extends PagerAdapter {

    private Activity activity;
    private ArrayList<String> imagesList;
    private final LayoutInflater layoutInflater;
    /**
     * Captions are matched to imagesList by index. The list may be null, in which case no page
     * shows a caption.
     */
    private final ArrayList<String> caption;

    public ViewAddedImagesAdapter(Activity activity, ArrayList<String> imagesList, ArrayList<String> caption) {
        this.activity = activity;
        this.imagesList = imagesList;
        this.caption = caption;
        // The inflater is fetched once here and reused for every page.
        layoutInflater = (LayoutInflater) activity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, @SuppressLint("RecyclerView") int position) {

        final View customFieldImageView;

        // attachToRoot is false because the page is added to the container explicitly below, after
        // it has been filled.
        customFieldImageView = layoutInflater.inflate(R.layout.list_item_tkn_custom_field_image, container, false);

        String imagePath = imagesList.get(position);

        final TouchImageView imgSnapshot = (TouchImageView) customFieldImageView.findViewById(R.id.imgSnapshot);
        final TextView tvInformation = (TextView) customFieldImageView.findViewById(R.id.tvInformation);
        final TextView tvCaptions = (TextView) customFieldImageView.findViewById(R.id.tvCaptions);
        // When a caption list is present it needs an entry for every image position, since
        // get(position) is called on it. An empty caption leaves the caption view as inflated and
        // sets no click listener.
        if (caption != null && !caption.get(position).isEmpty()) {
            tvCaptions.setVisibility(View.VISIBLE);
            tvCaptions.setText(caption.get(position));
            imgSnapshot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the image toggles the caption between shown and hidden.
                    tvCaptions.setVisibility(tvCaptions.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
        }

        // The status text starts as the loading message and stays visible until a load succeeds.
        tvInformation.setVisibility(View.VISIBLE);
        tvInformation.setText(Restring.getString(activity, R.string.loading_text));

        // A null path skips loading entirely and leaves the could-not-load message.
        if (imagePath == null) {
            tvInformation.setText(Restring.getString(activity, R.string.could_not_load_image));
        } else {
            PicassoUtils.loadImage(imagePath, imgSnapshot, new Callback() {
                @Override
                public void onSuccess() {
                    tvInformation.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    // On failure the status text stays visible and switches to the connectivity
                    // message.
                    tvInformation.setText(Restring.getString(activity, R.string.internet_connectivity_issue_text));
                }
            });
        }
        // The page is attached to the container before it is returned, because the pager expects
        // instantiateItem to add the view it hands back.
        container.addView(customFieldImageView);
        return customFieldImageView;
    }

    @Override
    public int getCount() {
        return imagesList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

}
