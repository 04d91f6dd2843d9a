/*
 * Shows one cell of a subtask table: the value of a Body under its Head column, with a label and
 * an editable text field. The text watcher writes every edit back into the Body. Phone and
 * location cells also get an icon and tap behaviour. Outside edit mode, a tap opens the dialer or
 * a navigation app. In edit mode, tapping a location cell opens the address picker for a result.
 * render(Body, Head, boolean, LinkedTreeMap) must run before any click or edit, since the handlers
 * read body and bodyHead. render(CustomField) returns null, and the shown reflect() has an empty
 * body.
 */
package obvalin.customview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import obvalin.activities.SubTaskActivity;
import obvalin.activities.addNewTask.GetAddress;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.location.LocationUtils;
import obvalin.model.CustomField;
import obvalin.model.Map;
import obvalin.model.Task;
import obvalin.model.subtask.Body;
import obvalin.model.subtask.Head;
import obvalin.model.subtask.Location;
import obvalin.plugin.MaterialEditText;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public class TableField implements CustomField.Listener, View.OnClickListener, TextWatcher {
    private final String TAG = this.getClass().getSimpleName();
    private View view;
    private Body body;
    private Head bodyHead;
    private EditText tvTableValue;
    private TextView tvTableLabel;
    private LinearLayout llCustomTableField;
    private Context context;
    private SubTaskActivity activity;
    private Constants.ActionEvent event;
    private String lastData;
    private Task task;
    private ImageView imgTableFieldType;
    private RelativeLayout rlTableFieldParent;
    private boolean isEditTask;
    private View vEditableLine;
    private LatLng latlng = null;
    LinkedTreeMap<String, String> linkedTreeMap;
    private MaterialEditText materialEditText;


    public TableField(Context context) {
        this.context = context;
        // The context must be a SubTaskActivity, or the cast throws. With a null context, the
        // constructor returns early and view stays null.
        activity = (SubTaskActivity) context;
        if (activity == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_table_field, null);
        tvTableLabel = view.findViewById(R.id.tvTableLabel);
        llCustomTableField = view.findViewById(R.id.llCustomTableField);
        tvTableValue = view.findViewById(R.id.tvTableValue);
        imgTableFieldType = view.findViewById(R.id.imgTableFieldType);
        rlTableFieldParent = view.findViewById(R.id.rlTableFieldParent);
        vEditableLine = view.findViewById(R.id.vEditableLine);
        llCustomTableField.setClickable(false);
        rlTableFieldParent.setOnClickListener(this);
        // The last known location is read once here. It is later passed to the address picker as a
        // starting point, and is left out of the bundle when it is null.
        latlng = LocationUtils.getLastLatLng(context);
    }

    /**
     * Stores the row data and edit mode, then sets the label, value, hint, input type and click
     * behaviour according to the column type.
     */
    public View render(Body body, Head bodyHead, boolean isEditTask, LinkedTreeMap<String, String> linkedTreeMap) {
        this.body = body;
        this.bodyHead = bodyHead;
        this.isEditTask = isEditTask;
        this.linkedTreeMap = linkedTreeMap;
        // Mandatory columns get a red asterisk through HTML font markup.
        String label = bodyHead.isMandatory() ?
                bodyHead.getLabel() + " <font color=\"red\">*</font>" : bodyHead.getLabel();
        tvTableLabel.setText(Utils.fromHtml(label));
        tvTableValue.setText(body.getVal(bodyHead.getType()));
        body.isEditable();
        // The parent row starts disabled, and the value is editable only when both the cell and
        // its column are editable; the type-specific branches below may override this.
        rlTableFieldParent.setEnabled(false);
        boolean isEnable = body.isEditable() && bodyHead.isEditable();
        tvTableValue.setEnabled(isEnable);

        if (isEditTask && body.isEditable()) {
            llCustomTableField.setOnClickListener(this);
        }
        if (isEnable) {
            tvTableValue.addTextChangedListener(this);
        }
        // The hint appears only for editable columns. For example, type "phone" gives the add_text
        // string, then "phone", then the here_text string, separated by spaces.
        if (bodyHead.isEditable()) {
            tvTableValue.setHint(getHint(bodyHead.getType()));
        }
        switch (Utils.assign(bodyHead.getType())) {
            case "phone":
                tvTableValue.setInputType(InputType.TYPE_CLASS_PHONE);
                imgTableFieldType.setVisibility(View.VISIBLE);
                imgTableFieldType.setBackgroundResource(R.drawable.call);
                // In edit mode, a phone cell becomes typeable and its row tap is turned off.
                // Otherwise the row is enabled, so a tap dials the number.
                if (isEditTask) {
                    if (body.isEditable()) {
                        tvTableValue.setEnabled(true);
                    }
                    tvTableValue.addTextChangedListener(this);
                    rlTableFieldParent.setEnabled(false);
                } else {
                    rlTableFieldParent.setEnabled(true);
                }
                break;
            case "location": {
                imgTableFieldType.setVisibility(View.VISIBLE);
                imgTableFieldType.setBackgroundResource(R.drawable.directions);
                // A location value is stored as JSON and parsed into Location, and only its
                // address is displayed. An editable cell in edit mode is made non-focusable, so
                // taps reach the parent row and open the address picker.
                if (!body.getVal("location").isEmpty()) {
                    try {
                        Gson gson = new Gson();
                        if (isEditTask) {
                            if (body.isEditable()) {
                                tvTableValue.setFocusable(false);
                                tvTableValue.setClickable(false);
                                rlTableFieldParent.setEnabled(true);
                                rlTableFieldParent.setClickable(true);

                            }
                            try {
                                Location location = gson.fromJson(body.getVal("location"), Location.class);
                                tvTableValue.setText(location.getAdd());
                            } catch (Exception e) {
                                if (linkedTreeMap.get("add").equalsIgnoreCase("")) {
                                    tvTableValue.setText(body.getLoc());
                                } else if (linkedTreeMap.get("add") == null) {
                                    tvTableValue.setText("");
                                } else {
                                    tvTableValue.setText(linkedTreeMap.get("add"));
                                }
                            }
                        } else {
                            Location location = gson.fromJson(body.getVal("location"), Location.class);
                            tvTableValue.setText(location.getAdd());
                            rlTableFieldParent.setEnabled(true);
                        }
                    } catch (Exception e) {
                        tvTableValue.setText("");
                        e.printStackTrace();
                    }
                }
                break;
            }
            case "number":
                // Number columns get a numeric keypad that accepts decimals.
                tvTableValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                tvTableValue.setSingleLine(false);
                break;
            default:
                // Types without special handling hide the icon.
                imgTableFieldType.setVisibility(View.GONE);
                break;
        }
        return view;
    }

    private void enableControls(boolean enable) {
        tvTableValue.setEnabled(enable);
    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return event;
    }

    @Override
    public void reflect(CustomField customField) {

    }

    @Override
    public View render(CustomField customField) {
        return null;
    }

    @Override
    public View getItemView() {
        // Returns the inflated row view; it is null when the constructor returned early.
        return view;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Both the inner layout and the parent row route here, and the column type decides the
        // action.
        if (viewId == R.id.llCustomTableField || viewId == R.id.rlTableFieldParent) {
            switch (bodyHead.getType()) {
                case "phone": {
                    // Phone taps do nothing while editing, so a tap while typing does not open the
                    // dialer.
                    if (isEditTask) {
                        return;
                    }
                    AppManager.getInstance().logFirebaseEvent("custom_field_table_call");
                    Utils.openCallDialer(activity, body.getVal(""));
                    break;
                }
                case "location": {
                    // In edit mode, the address picker is opened for a result under
                    // OPEN_GET_ADDRESS_ACTIVITY. The row position goes in the bundle, so the
                    // returned address can be matched back to this Body.
                    if (isEditTask) {
                        Map map = AppManager.getInstance().getFleetInfo().getMap();
                        if (map == null || Utils.isEmpty(map.getGoogleKey())) {
                            Utils.snackBar((Activity) context, Restring.getString(context, R.string.google_map_key_is_empty));
                        }
                        Bundle bundle = new Bundle();
                        if (latlng != null) {
                            bundle.putDouble("obvalin_latitude", latlng.latitude);
                            bundle.putDouble("obvalin_longitude", latlng.longitude);
                        }
                        bundle.putString("address", Utils.get(materialEditText));
                        bundle.putBoolean("isFromHistory", true);
                        bundle.putInt("position", body.getPosition());
                        bundle.putBoolean("is_edit_task", isEditTask);
                        Transition.transitForResult((Activity) context, GetAddress.class, Codes.Request.OPEN_GET_ADDRESS_ACTIVITY, bundle);
                        return;
                    } else {
                        // Outside edit mode, the stored location JSON is parsed and handed to a
                        // navigation app; a parse failure only prints the stack trace and does
                        // nothing else.
                        try {
                            AppManager.getInstance().logFirebaseEvent("custom_field_table_navigation");
                            Location location = new Gson().fromJson(body.getVal("location"), Location.class);
                            Utils.openNavigationApp(activity, location.getLatLng());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Each text change is copied into the Body's updated value, and afterTextChanged also
        // writes it to val, so both fields follow the text.
        body.setUpdatedValue(charSequence.toString());
    }

    @Override
    public void afterTextChanged(Editable editable) {
        body.setVal(tvTableValue.getText().toString());
    }

    private String getHint(String title) {
        // Builds the hint from two localized strings around the column type, separated by spaces.
        return Restring.getString(activity, R.string.add_text) + " " + title + " " + Restring.getString(activity, R.string.here_text);
    }
}
