/*
 * Lists the device's ringtones in a RecyclerView, with the app's own default tone first, and lets
 * the user pick one as the notification sound. getRingtoneList queries RingtoneManager and fills
 * two parallel lists, one of names and one of URIs, whose indices match. Rows display the names,
 * and a click looks up the URI at the same index. The current choice is read from and written to
 * AppManager, and a click hands the chosen name back to the hosting SettingsActivity.
 */
package obvalin.adapter;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import obvalin.activities.SettingsActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;

public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.ViewHolder> {


    private Context context;
    private ArrayList<String> mArrayList;
    /**
     * Rows displayed and counted. After construction this is the same object as ringtoneNameList,
     * so its indices line up with ringtoneUriList.
     */
    private ArrayList<String> mFilteredList;
    /**
     * Tone URIs as strings, parallel to ringtoneNameList: index 0 is the app's bundled default,
     * and index n+1 is the cursor's n-th ringtone.
     */
    private ArrayList<String> ringtoneUriList;
    private ArrayList<String> ringtoneNameList;
    private RingtoneManager ringtoneManager;
    private Constants.AppLanguage[] appLanguages;
    private AppManager appManager;

    /**
     * user constructor
     *
     * @param context ,context
     */
    public RingtoneAdapter(Context context) {

        this.context = context;
        // getRingtoneList rebuilds the manager and both parallel lists on each call, so after the
        // second call the URI list comes from the same run as mFilteredList.
        mArrayList = getRingtoneList();
        mFilteredList = getRingtoneList();
        appManager = AppManager.getInstance();
    }

    /**
     * called when a view holder item is to be instantiated.
     *
     * @param viewGroup parent view of instantiated view
     * @param i         type of view in recycler view
     * @return viewHolder
     */
    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tkn_ringtone_row, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * set the data values to display in the views in recycler view item
     *
     * @param viewHolder viewHolder
     * @param position   position of item
     */
    @Override
    public void onBindViewHolder(@NotNull final ViewHolder viewHolder, final int position) {
        viewHolder.tvRingtone.setText(mFilteredList.get(position));
        // The row whose title equals the stored tone name gets the blue marker. The match is by
        // name, so two ringtones with the same title would both be marked.
        if (appManager.getNotificationToneName(context).equals(mFilteredList.get(position))) {
            viewHolder.imgRightArrow.setImageResource(R.drawable.ic_right_traingle_blue);
        } else {
            viewHolder.imgRightArrow.setImageResource(R.drawable.ic_right_triangle_black);
        }
        // position is captured at bind time and indexes the URI and name lists directly, which
        // relies on both lists staying aligned with mFilteredList. The context must be a
        // SettingsActivity, or the cast throws ClassCastException.
        viewHolder.rlRingtone.setOnClickListener(v -> {
            appManager.setNotificationTone(context, ringtoneUriList.get(position));
            appManager.setNotificationToneName(context, ringtoneNameList.get(position));
            ((SettingsActivity) context).closeNotificationSoundChooser(viewHolder.tvRingtone.getText().toString());

        });

    }


    /**
     * @return returns the count of ringtones
     */
    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    /**
     * ViewHolder instance for item view of ringtone item
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout rlRingtone;
        private ImageView imgRightArrow;
        private TextView tvRingtone;

        ViewHolder(View view) {
            super(view);
            rlRingtone = (RelativeLayout) view.findViewById(R.id.rlRingtone);
            imgRightArrow = (ImageView) view.findViewById(R.id.imgRightArrow);
            tvRingtone = (TextView) view.findViewById(R.id.tvRingtone);
        }
    }

    /**
     * @return returns the list of ringtone names available, starting with the app default
     */
    private ArrayList<String> getRingtoneList() {


        ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
        Cursor cursor = ringtoneManager.getCursor();


        ringtoneUriList = new ArrayList<>();
        ringtoneNameList = new ArrayList<>();
        // The default entry goes in first, at index 0 of both lists, and points at the raw
        // resource tkn_notification inside this app's package, so it is offered even when the
        // cursor is empty.
        ringtoneNameList.add(Restring.getString(context, R.string.default_text));
        ringtoneUriList.add("android.resource://" + context.getPackageName() + "/" + R.raw.tkn_notification);


        // Each cursor row adds one title and one URI in the same step, which keeps the two lists
        // the same length. getRingtoneUri takes the cursor's current position, and the + "" turns
        // the Uri into its string form.
        while (cursor.moveToNext()) {
            String notificationTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            Log.e("getRingtoneList: ", notificationTitle);
            String notificationUri = ringtoneManager.getRingtoneUri(cursor.getPosition()) + "";
            Log.e("getRingtoneUriList: ", notificationUri);
            ringtoneNameList.add(notificationTitle);
            ringtoneUriList.add(notificationUri);
        }
        return ringtoneNameList;
    }

    /**
     * Declares the same callback signature that the row click invokes on SettingsActivity.
     */
    public interface RingtoneSelected {
        void closeNotificationSoundChooser(String ringtoneName);
    }

}
