/*
 * Builds a multi-stop task order on screen and submits it in one create-task request. The first
 * screen depends on the fleet's layout type: types 1 and 2 open a details form with start and end
 * times, and the other types first offer a pickup or delivery choice. Each saved form becomes a
 * TaskCreated in createdTaskList, which is shown in a review list where the user can add more
 * points, edit or delete. YoYo animation listeners chain the three panels (options, details form,
 * review), so most panel swaps happen inside animation callbacks rather than in the click handler.
 * Create order turns the list into JSON arrays, posts them with the fleet id and access token, and
 * finishes with RESULT_OK.
 */
package obvalin.activities;

import android.animation.Animator;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import obvalin.activities.addNewTask.GetAddress;
import obvalin.adapter.CreatedTasksListAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AccessControl;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.OptionsDialog;
import obvalin.fragment.picker.DatePickerFragment;
import obvalin.fragment.picker.TimePickerFragment;
import obvalin.location.LocationUtils;
import obvalin.metering.utils.MapUtils;
import obvalin.model.FleetInfo;
import obvalin.model.Map;
import obvalin.model.TaskCreated;
import obvalin.plugin.DividerView;
import obvalin.plugin.MaterialEditText;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.sdk.ObvalinConfigAttributes;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;
import obvalin.utility.apis.ApiCallBack;

/**
 * Acts as its own listener for clicks, for the date and time pickers and for item selection. Its
 * state is spread across fields that the form, the review list and the network calls all read, so
 * the order in which onClick, saveDetails and notifyAdapter run matters.
 */
public final class CreateTaskActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, AdapterView.OnItemSelectedListener {

    /**
     * View ids are kept in final fields so the same constant serves both findViewById in initView
     * and the id comparison in onClick.
     */
    private final int iPickup = R.id.btnPickup;
    private final int iDelivery = R.id.btnDelivery;
    private final int iDelete = R.id.llDelete;
    private final int iClose = R.id.llClose;
    private LinearLayout llPickupDeliveryOptions;
    private TextView tvHeading;
    private ImageView imgClose;
    private View layoutEnterTaskDetails;
    private final int iSaveDetails = R.id.btnSaveDetails;
    private Button btnSaveDetails;
    private MaterialEditText etDescription;
    private MaterialEditText metPhone;
    private MaterialEditText metEmail;
    private MaterialEditText metUserName;
    private MaterialEditText metDate;
    private MaterialEditText metAddress;
    private LatLng latlng;
    /**
     * Start and end date parts, with month 0-based as in Calendar.MONTH. The minute fields start
     * at -1 so showTimePicker can tell "never set" apart from a real 0. resetDateTime fills the
     * start fields, and fills the end fields only for layout types 1 and 2.
     */
    private int year = 0, month = 0, day = 0, hour = 0, minute = -1, endYear = 0,
            endMonth = 0, endDay = 0, endHour = 0, endMinute = -1;
    /**
     * Chooses whether picker results and setDateTimeText apply to the start fields or the end
     * fields; onClick sets it before each picker opens.
     */
    private boolean isStartDate;
    private MaterialEditText metEndTime;
    private final int iStartDate = R.id.llStartTime;
    private final int iEndDate = R.id.llEndTime;
    private LinearLayout llEndDate;
    private final int iAddress = R.id.llAddress;
    /**
     * Holds the layout type that drives almost every branch here. showEnterDetailsUI overwrites
     * that type with 3 or 4, so later reads see the user's pickup or delivery choice.
     */
    private FleetInfo fleetInfo;
    /**
     * Filled by createArray and then read by apiCreateTask. Only the arrays for the current layout
     * branch are rebuilt; the others keep their earlier value, which is null until first built.
     */
    JSONArray pickpups;
    JSONArray deliveries;
    JSONArray appointments;
    private MaterialEditText etTemplate;
    private RelativeLayout relTemplateParent;
    /**
     * Template names from the server, passed to SearchTemplateActivity and indexed by
     * onItemSelected; it stays null when the fetch fails, returns nothing or is skipped.
     */
    private String[] templatesArray;
    /**
     * Keeps the order the points were added in. The first entry gets the FIRST_TASK link status,
     * and the last entry decides which add-point buttons notifyAdapter shows.
     */
    private List<TaskCreated> createdTaskList = new ArrayList<>();
    private View layoutReviewDetails;
    private RecyclerView rvTasks;
    private CreatedTasksListAdapter createdTasksListAdapter;
    private final int iAddPickupPoint = R.id.llAddPickupPoint;
    private final int iAddDeliveryPoint = R.id.llAddDeliveryPoint;
    private LinearLayout llAddPickupPoint;
    private LinearLayout llAddDeliveryPoint;
    private TextView tvAddDeliveryPoint;
    private final int iCreateOrder = R.id.btnCreateOrder;
    /**
     * Null while a new point is being added. It is set by editTask so that saveDetails updates
     * this object in place instead of appending, and notifyAdapter resets it to null after every
     * save or delete.
     */
    private TaskCreated editableTask;
    private LinearLayout llDelete;
    private DividerView taskConnector;
    private final String TAG = CreateTaskActivity.class.getName();
    private Locale mLocale;
    /**
     * Canonical "yyyy-MM-dd HH:mm:ss" strings sent to the server; the text fields show the same
     * instants in the user's date format and locale.
     */
    private String startDate, endDate;
    private Button btnPickup;
    private Button btnDelivery;
    private LinearLayout llCreateUnassignedTask;
    private RadioButton rdBtnAutoAssign;
    private LinearLayout llAddress;
    private RadioButton rdBtnAssignToSelf;
    private ObvalinConfigAttributes driverData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_create_task);
        // Runs first because initView, render and resetDateTime all read fleetInfo.
        getBundleExtras(savedInstanceState);
        // driverData must be loaded before render, which skips the template fetch when the driver
        // already has a fixed template.
        driverData = Dependencies.getSDKAgentData(this);
        initView();
        setFloatingLabelText();
        setStrings();
        setOnClickListener();
        setAccessControl();
        render();
    }

    private void setOnClickListener() {
        Utils.setOnClickListener(this, btnPickup, btnDelivery, findViewById(iClose), btnSaveDetails, findViewById(iStartDate)
                , metDate, llEndDate, metEndTime, llAddress, metAddress, llAddDeliveryPoint, llAddPickupPoint
                , relTemplateParent, etTemplate, findViewById(iCreateOrder), llDelete);
    }

    private void getBundleExtras(Bundle bundle) {
        // A saved state bundle takes priority over the launch intent, so a recreated activity
        // reads the FleetInfo that onSaveInstanceState stored under the same class-name key.
        Bundle extras = (bundle == null) ? getIntent().getExtras() : bundle;
        if (extras != null) {
            fleetInfo = extras.getParcelable(FleetInfo.class.getName());
        }
        // Falls back to the app-wide FleetInfo when neither bundle carries one.
        if (fleetInfo == null) {
            fleetInfo = getAppManager().getFleetInfo();
        }

    }

    private void initView() {
        // In English the heading is "add new" followed by the configured task name; other
        // languages use a single translated string. The same expression is rebuilt when the
        // options and review panels reappear.
        String callTasks = getAppManager().isEnglishLanguage(this) ? Restring.getString(this, R.string.add_new) + " " + getAppManager().callTaskas(this) : Restring.getString(this, R.string.add_new_task);
        tvHeading = findViewById(R.id.tvHeading);
        tvHeading.setText(callTasks);
        imgClose = findViewById(R.id.imgClose);
        llDelete = findViewById(iDelete);
        llPickupDeliveryOptions = findViewById(R.id.llPickupDeliveryOptions);
        layoutEnterTaskDetails = findViewById(R.id.layoutEnterDetails);
        btnPickup = findViewById(iPickup);
        btnDelivery = findViewById(iDelivery);
        etDescription = findViewById(R.id.metDescription);
        // etDescription is passed through Utils.blockCharacter before any text is set on it.
        Utils.blockCharacter(etDescription);
        metPhone = findViewById(R.id.metPhone);
        metEmail = findViewById(R.id.metEmail);
        metUserName = findViewById(R.id.metUserName);
        metDate = findViewById(R.id.metDate);
        metEndTime = findViewById(R.id.metEndTime);
        llEndDate = findViewById(iEndDate);
        llAddress = findViewById(iAddress);
        metAddress = findViewById(R.id.metAddress);
        relTemplateParent = findViewById(R.id.relTemplateParent);
        etTemplate = findViewById(R.id.et_template);
        llAddPickupPoint = findViewById(iAddPickupPoint);
        llAddDeliveryPoint = findViewById(iAddDeliveryPoint);
        tvAddDeliveryPoint = findViewById(R.id.tvAddDeliveryPoint);
        taskConnector = findViewById(R.id.taskConnector);
        mLocale = Dependencies.getLocale(this);
        btnSaveDetails = findViewById(iSaveDetails);
        layoutReviewDetails = findViewById(R.id.layoutReviewDetails);
        llCreateUnassignedTask = findViewById(R.id.llCreateUnassignedTask);
        rdBtnAutoAssign = findViewById(R.id.rdBtnAutoAssign);
        rdBtnAssignToSelf = findViewById(R.id.rdBtnAssignToSelf);
    }

    private void setAccessControl() {
        // The row with the auto-assign and assign-to-self radio buttons is shown only when the
        // unassigned-task permission is on; apiCreateTask checks the same permission before
        // sending auto_assign.
        llCreateUnassignedTask.setVisibility(AccessControl.isCreateUnassignedTask(this) ? View.VISIBLE : View.GONE);
    }

    private void setStrings() {
        btnPickup.setText(Restring.getString(this, R.string.pickup));
        btnDelivery.setText(Restring.getString(this, R.string.delivery_text));
        rdBtnAutoAssign.setText(Restring.getString(this, R.string.send_to_others));
        rdBtnAssignToSelf.setText(Restring.getString(this, R.string.assign_to_self));
        TextView tvAddAnotherPickup = findViewById(R.id.tvAddAnotherPickup);
        tvAddAnotherPickup.setText(Restring.getString(this, R.string.add_another_pickup_point));
        Button btnCreateOrder = findViewById(iCreateOrder);
        btnCreateOrder.setText(Restring.getString(this, R.string.create_order));
    }

    private void setFloatingLabelText() {
        etDescription.setFloatingLabelText(Restring.getString(this, R.string.enter_description));
        metPhone.setFloatingLabelText(Restring.getString(this, R.string.phone));
        metEmail.setFloatingLabelText(Restring.getString(this, R.string.email));
        metUserName.setFloatingLabelText(Restring.getString(this, R.string.name));
        metDate.setFloatingLabelText(Restring.getString(this, R.string.start_time));
        metEndTime.setFloatingLabelText(Restring.getString(this, R.string.end_time));
        metAddress.setFloatingLabelText(Restring.getString(this, R.string.address));
        etTemplate.setFloatingLabelText(Restring.getString(this, R.string.template));
        etDescription.setHint(Restring.getString(this, R.string.enter_description));
        metPhone.setHint(Restring.getString(this, R.string.phone));
        metEmail.setHint(Restring.getString(this, R.string.email));
        metUserName.setHint(Restring.getString(this, R.string.name));
        metDate.setHint(Restring.getString(this, R.string.start_time));
        metEndTime.setHint(Restring.getString(this, R.string.end_time));
        // The address hint reads "fetching address" because resetAddress fills this field
        // asynchronously from a reverse geocode.
        metAddress.setHint(Restring.getString(this, R.string.fetching_address));
        etTemplate.setHint(Restring.getString(this, R.string.template));
    }

    private void render() {
        // Posts a Handler bound to the main thread's looper, so the initial UI work runs about 100
        // ms after onCreate returns. rvTasks is only assigned inside this runnable, so setAdapter
        // needs it to have run first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rvTasks = findViewById(R.id.rvTasks);
                rvTasks.setLayoutManager(new LinearLayoutManager(CreateTaskActivity.this, LinearLayoutManager.VERTICAL, false));
                rvTasks.setNestedScrollingEnabled(false);
                // layout types 1 and 2 are appointment-style layouts without pickup/delivery choice
                if (fleetInfo.getLayoutType() == 1 || fleetInfo.getLayoutType() == 2) {
                    showEnterDetailsUI(false);
                } else {
                    showPickupDeliveryOptions();
                }
                resetAddress();
                // Templates are fetched only when the driver has none configured; otherwise
                // saveDetails always uses the driver's template and the picker stays hidden or
                // disabled.
                if (Utils.isEmpty(driverData.getTemplate())) {
                    apiGetTemplates();
                }
                resetDateTime();
            }
        }, 100);
    }

    private void resetAddress() {
        // Starts from the last known device position and reverse geocodes it. The callback checks
        // metAddress for null, and a failed lookup leaves the field showing its hint.
        latlng = LocationUtils.getLastLatLng(CreateTaskActivity.this);
        MapUtils.getGAPIAddress(CreateTaskActivity.this, latlng, new ApiCallBack<String>() {
            @Override
            public void onDataObtained(String object) {
                if (metAddress != null) {
                    metAddress.setText(object);
                }
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    private void resetDateTime() {
        // The start time defaults to now plus 15 minutes and, for layout types 1 and 2, the end
        // time to 30 minutes after that. For example, at 10:50 the start is 11:05 and the end
        // 11:35.
        Calendar mcurrentTime = Calendar.getInstance();
        mcurrentTime.add(Calendar.MINUTE, 15);
        year = mcurrentTime.get(Calendar.YEAR);
        month = mcurrentTime.get(Calendar.MONTH);
        day = mcurrentTime.get(Calendar.DAY_OF_MONTH);
        hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        minute = mcurrentTime.get(Calendar.MINUTE);
        isStartDate = true;
        // setDateTimeText reads isStartDate, so the flag is set before each call to choose which
        // field gets written.
        setDateTimeText();
        if (fleetInfo.getLayoutType() == 1 || fleetInfo.getLayoutType() == 2) {
            llEndDate.setVisibility(View.VISIBLE);
            mcurrentTime.add(Calendar.MINUTE, 30);
            endYear = mcurrentTime.get(Calendar.YEAR);
            endMonth = mcurrentTime.get(Calendar.MONTH);
            endDay = mcurrentTime.get(Calendar.DAY_OF_MONTH);
            endHour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            endMinute = mcurrentTime.get(Calendar.MINUTE);
            // Leaves isStartDate false after an appointment-style reset; onClick sets it again
            // before opening any picker.
            isStartDate = false;
            setDateTimeText();
        }


    }

    private void showPickupDeliveryOptions() {
        // Makes the options row visible as the bounce starts. It restores the list heading and
        // close icon only when the bounce ends.
        YoYo.with(Techniques.BounceInUp).duration(300).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                llPickupDeliveryOptions.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                String callTasks = getAppManager().isEnglishLanguage(CreateTaskActivity.this) ? Restring.getString(CreateTaskActivity.this, R.string.add_new) + " " + getAppManager().callTaskas(CreateTaskActivity.this) : Restring.getString(CreateTaskActivity.this, R.string.add_new_task);
                tvHeading.setText(callTasks);
                imgClose.setBackgroundResource(R.drawable.ic_close_menu);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).playOn(llPickupDeliveryOptions);
    }


    @Override
    public void onClick(View v) {
        // Returns early, doing nothing, whenever Utils.isClickable() reports false.
        if (!Utils.isClickable()) {
            return;
        }
        // Hides the soft keyboard before any panel change or picker opens.
        Utils.hideSoftKeyboard(CreateTaskActivity.this, metDate);
        int id = v.getId();
        if (id == iAddPickupPoint) {
            hideReviewTaskLayout(true);
        } else if (id == iAddDeliveryPoint) {
            hideReviewTaskLayout(false);
        } else if (id == iClose) {
            performBackAction();
        } else if (id == iDelete) {
            // llDelete is only visible while editing, so editableTask is normally the task to
            // remove. notifyAdapter then clears the edit state and rebuilds the buttons from the
            // new last task.
            createdTaskList.remove(editableTask);
            notifyAdapter();
        } else if (id == iPickup) {
            openAddNewPointLayout(true);
        } else if (id == iDelivery) {
            openAddNewPointLayout(false);
        } else if (id == iSaveDetails) {
            // Validation runs before saveDetails, which adds its own start-before-end check for
            // appointment layouts.
            if (isValidDetails()) {
                saveDetails();
            }
        } else if (id == iStartDate || id == R.id.metDate) {
            isStartDate = true;
            openDatePicker();
        } else if (id == iEndDate || id == R.id.metEndTime) {
            isStartDate = false;
            openDatePicker();
        } else if (id == R.id.relTemplateParent || id == R.id.et_template) {
            // The result returns through onActivityResult with "selected_template".
            startActivityForResult(new Intent(CreateTaskActivity.this, SearchTemplateActivity.class)
                    .putExtra("templates_array", templatesArray), Codes.Request.OPEN_SEARCH_TEMPLATE_ACTIVITY);
        } else if (id == iAddress || id == R.id.metAddress) {
            // The Map settings are read from the app-wide FleetInfo, while the layout type below
            // comes from getFleetInfo(). Without a Google key the picker is never opened.
            Map map = AppManager.getInstance().getFleetInfo().getMap();
            if (map == null || Utils.isEmpty(map.getGoogleKey())) {
                Utils.snackBar(CreateTaskActivity.this, getString(R.string.google_map_key_is_empty));
                return;
            }
            Bundle bundle = new Bundle();
            // The current coordinates are included only when known, so the address screen may
            // receive just the address text.
            if (latlng != null) {
                bundle.putDouble("obvalin_latitude", latlng.latitude);
                bundle.putDouble("obvalin_longitude", latlng.longitude);
            }
            bundle.putString("address", Utils.get(metAddress));
            // Types 0 and 3 request a pickup address and 4 a delivery address. Any other type,
            // such as the appointment types 1 and 2, sends the generic "address".
            switch (getFleetInfo().getLayoutType()) {
                case 0:
                case 3:
                    bundle.putString("address_type", "pickup");
                    break;
                case 4:
                    bundle.putString("address_type", "delivery");
                    break;
                default:
                    bundle.putString("address_type", "address");
                    break;
            }
            Transition.transitForResult(this, GetAddress.class, Codes.Request.OPEN_GET_ADDRESS_ACTIVITY, bundle);
        } else if (id == iCreateOrder) {
            // createArray serialises the list and then calls apiCreateTask itself.
            createArray();
        }
    }

    /**
     * Used when the user goes from the review list back into the form. The form only appears after
     * the slide-out ends, so layoutReviewDetails is already gone when showEnterDetailsUI runs.
     */
    private void hideReviewTaskLayout(final boolean pickup) {
        YoYo.with(Techniques.SlideOutDown).duration(500).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layoutReviewDetails.setVisibility(View.GONE);
                showEnterDetailsUI(pickup);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).playOn(layoutReviewDetails);
    }

    private void saveDetails() {
        switch (getFleetInfo().getLayoutType()) {
            case 1:
            case 2:
                // For appointment layouts the end must be strictly after the start. Equal times
                // give compareTo 0 and are rejected, for example a start and end of 11:05.
                Date stDate = DateUtils.getInstance().getDate(startDate, this);
                Date enDate = DateUtils.getInstance().getDate(endDate, this);
                if (stDate.compareTo(enDate) >= 0) {
                    Utils.snackBar(this, Restring.getString(this, R.string.invalid_end_date), metDate, 2);
                    return;
                }
                break;
            default:
                break;
        }

        // Editing reuses the listed object, so the setters below change the entry already in
        // createdTaskList and nothing is appended.
        TaskCreated task = null;
        if (editableTask == null) {
            task = new TaskCreated();
        } else {
            task = editableTask;
        }
        task.setAddress(metAddress.getText().toString());
        task.setName(metUserName.getText().toString());
        task.setLatlng(latlng);
        task.setPhone(metPhone.getText().toString());
        // A template configured on the driver overrides whatever the template field holds.
        task.setTemplate_name(Utils.isEmpty(driverData.getTemplate()) ? etTemplate.getText().toString() : driverData.getTemplate());
        task.setDescription(etDescription.getText().toString());
        // The task type comes from the current layout type, which showEnterDetailsUI has already
        // set to 3 or 4 for pickup and delivery forms.
        task.setTaskType(getFleetInfo().getLayoutType());
        task.setDate(startDate);
        task.setEndDate(endDate);
        task.setEmail(metEmail.getText().toString());
        Constants.TaskType taskType = task.getTaskType();

        // Link status is assigned only when a task is added, never on edit.
        if (editableTask == null) {
            if (createdTaskList.isEmpty()) {
                task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.FIRST_TASK.status);
            }
            // Pickups are counted as the loop goes, and a new delivery is marked LAST_TASK as soon
            // as two pickups have been seen. With [pickup, pickup] and a new delivery, the second
            // element brings the count to 2 and the delivery is marked; a new pickup is never
            // marked.
            int pickupTaskCount = 0;
            for (TaskCreated taskCreated : createdTaskList) {
                if (taskCreated.getTaskType() == Constants.TaskType.PICK_UP)
                    pickupTaskCount++;
                if (pickupTaskCount >= 2 && taskType == Constants.TaskType.DELIVERY) {
                    task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.LAST_TASK.status);
                    break;
                }
            }
            createdTaskList.add(task);
        }
        notifyAdapter();
    }

    private void notifyAdapter() {
        // Clears the edit state first, so the form that clearUI resets next is treated as a new
        // point.
        editableTask = null;
        if (!createdTaskList.isEmpty()) {
            TaskCreated lastCreatedTask = createdTaskList.get(createdTaskList.size() - 1);
            Constants.TaskType taskType = lastCreatedTask.getTaskType();
            // The type of the last listed task decides what can be added next. After a pickup both
            // buttons show; after a delivery only "add another delivery" shows; appointment types
            // only allow another appointment.
            switch (taskType) {
                case PICK_UP:
                    llAddDeliveryPoint.setVisibility(View.VISIBLE);
                    llAddPickupPoint.setVisibility(View.VISIBLE);
                    tvAddDeliveryPoint.setText(Restring.getString(this, R.string.add_delivery_point));
                    break;
                case DELIVERY:
                    llAddPickupPoint.setVisibility(View.GONE);
                    llAddDeliveryPoint.setVisibility(View.VISIBLE);
                    tvAddDeliveryPoint.setText(Restring.getString(this, R.string.add_another_delivery_point));

                    // Once the list holds two or more pickups, the delivery button is hidden as
                    // well after a delivery, so nothing more can be added. For example, [pickup,
                    // pickup, delivery] shows neither add button.
                    int pickupTaskCount = 0;
                    for (TaskCreated taskCreated : createdTaskList) {
                        if (taskCreated.getTaskType() == Constants.TaskType.PICK_UP) {
                            pickupTaskCount++;
                        }
                        if (pickupTaskCount >= 2) {
                            llAddDeliveryPoint.setVisibility(View.GONE);
                            break;
                        }
                    }

                    break;
                case APPOINTMENT:
                    llAddDeliveryPoint.setVisibility(View.VISIBLE);
                    llAddPickupPoint.setVisibility(View.GONE);
                    tvAddDeliveryPoint.setText(Restring.getString(this, R.string.add_another_appointment));
                    break;
                case MOBILE_WORKFORCE:
                    llAddDeliveryPoint.setVisibility(View.VISIBLE);
                    llAddPickupPoint.setVisibility(View.GONE);
                    tvAddDeliveryPoint.setText(Restring.getString(this, R.string.add_another_appointment));
                    break;
                default:
                    break;
            }
        }
        // The adapter is created lazily on the first save and shares createdTaskList by reference,
        // so later changes need only notifyDataSetChanged.
        if (createdTasksListAdapter == null) {
            setAdapter();
        } else {
            createdTasksListAdapter.notifyDataSetChanged();
        }
        Log.i("createdTaskList", "" + createdTaskList);
        // An empty list (for example after deleting the only task) returns to the start screen;
        // otherwise the review list is shown.
        hideEnterDetailsUI(createdTaskList.isEmpty());
        clearUI();
        llDelete.setVisibility(View.GONE);
    }

    private void clearUI() {
        etDescription.setText("");
        metPhone.setText("");
        metUserName.setText("");
        metEmail.setText("");
        etTemplate.setText("");
        // Resetting also restores the default times and re-geocodes the current location, so the
        // next point starts from "now plus 15 minutes" at the device position.
        resetDateTime();
        resetAddress();
    }

    private boolean isValidDetails() {
        // Strips everything except digits and dots before checking. For example, "+1 (555)
        // 123-4567" becomes "15551234567". An empty result skips phone validation, so the phone
        // field is optional.
        String contact = Utils.get(metPhone).replaceAll("[^\\d.]", "");
        if (!contact.isEmpty()) {
            boolean isValidPhone = false;
            try {
                // An exception from the phone validator leaves isValidPhone false, so the number
                // is rejected.
                isValidPhone = Utils.isValidPhoneNumber(contact);
            } catch (Exception e) {
                Log.e(TAG, "Validating Phone Number: " + e);
            }
            if (!isValidPhone) {
                Utils.setErrorOn(metPhone, Restring.getString(this, R.string.invalid_phone_number));
                metPhone.requestFocus();
                return false;
            }
        }

        // Email is optional, but if present it must pass Utils.isEmailValid. Only the address is
        // required; fields are checked in order and the first failure gets focus.
        if (!metEmail.getText().toString().isEmpty() && !Utils.isEmailValid(metEmail.getText().toString())) {
            metEmail.setError(Restring.getString(this, R.string.invalid_email));
            metEmail.requestFocus();
            return false;
        }
        if (metAddress.getText().toString().isEmpty()) {
            metAddress.setError(Restring.getString(this, R.string.required));
            metAddress.requestFocus();
            return false;
        }
        return true;
    }

    private void createArray() {
        try {
            // Appointment layouts send start_time and end_time in one "appointments" array. Other
            // layouts split tasks by type, with PICK_UP into pickups and everything else into
            // deliveries, and send a single "time".
            switch (getFleetInfo().getLayoutType()) {
                case 1:
                case 2:
                    appointments = new JSONArray();
                    for (TaskCreated task : createdTaskList) {
                        JSONObject jObj = new JSONObject();
                        jObj.put("address", task.getAddress());
                        jObj.put("name", task.getName());
                        LatLng latLng = task.getLatlng();
                        // Coordinates are sent as strings, with an empty string when the task has
                        // no position.
                        jObj.put("latitude", latLng != null ? latLng.latitude + "" : "");
                        jObj.put("longitude", latLng != null ? latLng.longitude + "" : "");
                        jObj.put("phone", task.getPhone());
                        jObj.put("template_name", task.getTemplate_name());
                        jObj.put("description", task.getDescription());
                        jObj.put("start_time", task.getDate());
                        jObj.put("end_time", task.getEndDate());
                        jObj.put("email", task.getEmail());
                        appointments.put(jObj);
                    }
                    break;
                default:
                    pickpups = new JSONArray();
                    deliveries = new JSONArray();
                    for (TaskCreated task : createdTaskList) {
                        JSONObject jObj = new JSONObject();
                        jObj.put("address", task.getAddress());
                        jObj.put("name", task.getName());
                        LatLng latLng = task.getLatlng();
                        jObj.put("latitude", latLng != null ? latLng.latitude + "" : "");
                        jObj.put("longitude", latLng != null ? latLng.longitude + "" : "");
                        jObj.put("phone", task.getPhone());
                        jObj.put("template_name", task.getTemplate_name());
                        jObj.put("description", task.getDescription());
                        jObj.put("time", task.getDate());
                        jObj.put("email", task.getEmail());
                        if (task.getTaskType() == Constants.TaskType.PICK_UP)
                            pickpups.put(jObj);
                        else
                            deliveries.put(jObj);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        apiCreateTask();
    }

    private void apiCreateTask() {
        int layoutType = fleetInfo.getLayoutType();
        // pickup (3) and delivery (4) points are sent as the combined layout type 0
        layoutType = (layoutType == 3 || layoutType == 4) ? 0 : layoutType;
        CommonParams.Builder commonParamsBuilder = new CommonParams.Builder();
        commonParamsBuilder.add("pickups", pickpups)
                .add("deliveries", deliveries)
                .add("appointments", appointments)
                .add("access_token", Dependencies.getAccessToken(this))
                .add("fleet_id", getFleetInfo().getFleet_id())
                .add("layout_type", layoutType);
        // auto_assign is added only when the permission is on and "send to others" is checked;
        // otherwise the key is omitted.
        if (AccessControl.isCreateUnassignedTask(this) && rdBtnAutoAssign.isChecked()) {
            commonParamsBuilder.add("auto_assign", 1);
        }
        CommonParams commonParams = commonParamsBuilder.build();
        // On success the caller receives reload_tasks_list = true, which exit() never sets. The
        // failure callback is empty, so a failed create leaves the list and screen as they were.
        RestClient.getApiInterface(this).createTask(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                getAppManager().logFirebaseEvent("create_task_created");
                Bundle extras = new Bundle();
                extras.putBoolean("reload_tasks_list", true);
                Intent data = new Intent();
                data.putExtras(extras);
                setResult(RESULT_OK, data);
                Transition.exit(CreateTaskActivity.this);
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * Used from the initial pickup/delivery choice. The options row slides out, and only then does
     * the form open with the chosen type.
     */
    private void openAddNewPointLayout(final boolean pickup) {
        YoYo.with(Techniques.SlideOutDown).duration(200).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                llPickupDeliveryOptions.setVisibility(View.GONE);
                showEnterDetailsUI(pickup);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).playOn(llPickupDeliveryOptions);

    }

    private void showEnterDetailsUI(final boolean pickup) {
        // Layouts 1 and 2 get appointment or "fos" headings; other layouts get pickup or delivery
        // wording chosen by the flag. Each heading uses edit text when editableTask is set.
        switch (getFleetInfo().getLayoutType()) {
            case 1:
                tvHeading.setText(Restring.getString(this, editableTask != null ? R.string.edit_appointment : R.string.add_appointment));
                btnSaveDetails.setText(Restring.getString(this, R.string.save_appointment));
                break;
            case 2:
                String taskString = editableTask != null ? Restring.getString(this, R.string.edit_fos) : Restring.getString(this, R.string.add_fos);
                tvHeading.setText(taskString);
                btnSaveDetails.setText(Restring.getString(this, R.string.save_fos));
                break;
            default:
                if (editableTask != null) {
                    tvHeading.setText(pickup ? Restring.getString(this, R.string.edit_pickup_point) : Restring.getString(this, R.string.edit_delivery_point));
                } else {
                    tvHeading.setText(pickup ? Restring.getString(this, R.string.add_pickup_point) : Restring.getString(this, R.string.add_delivery_point));
                }
                btnSaveDetails.setText(pickup ? Restring.getString(this, R.string.save_pickup_point) : Restring.getString(this, R.string.save_delivery_point));
                metDate.setFloatingLabelText(pickup ? Restring.getString(this, R.string.pickup_before) : Restring.getString(this, R.string.deliver_before));
                // Writes the choice into the shared FleetInfo as layout type 3 for pickup or 4 for
                // delivery. From then on saveDetails, the address-type switch and apiCreateTask
                // all see this value rather than the original 0.
                getFleetInfo().setLayoutType(String.valueOf(pickup ? 3 : 4));
                break;
        }

        // The back icon signals that close will leave the form rather than the whole screen.
        imgClose.setBackgroundResource(R.drawable.back);

        YoYo.with(Techniques.BounceInUp).duration(500).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                layoutEnterTaskDetails.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).playOn(layoutEnterTaskDetails);
    }

    /**
     * isBack true means no tasks remain, so the user returns to the layout's starting panel; false
     * moves on to the review list.
     */
    private void hideEnterDetailsUI(final boolean isBack) {
        YoYo.with(Techniques.SlideOutDown).duration(500).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layoutEnterTaskDetails.setVisibility(View.GONE);
                if (isBack) {
                    if (fleetInfo.getLayoutType() == 1 || fleetInfo.getLayoutType() == 2) {
                        showEnterDetailsUI(false);
                    } else {
                        showPickupDeliveryOptions();
                    }
                } else {
                    showReviewTaskLayout();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).playOn(layoutEnterTaskDetails);
    }

    private void showReviewTaskLayout() {

        String callTasks = getAppManager().isEnglishLanguage(this) ? Restring.getString(this, R.string.add_new) + " " + getAppManager().callTaskas(this) : Restring.getString(this, R.string.add_new_task);
        tvHeading.setText(callTasks);
        imgClose.setBackgroundResource(R.drawable.ic_close_menu);

        YoYo.with(Techniques.BounceInUp).duration(500).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                layoutReviewDetails.setVisibility(View.VISIBLE);
                // The connector line between listed points is shown only for pickup/delivery
                // layouts.
                taskConnector.setVisibility(fleetInfo.getLayoutType() == 1 || fleetInfo.getLayoutType() == 2 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).playOn(layoutReviewDetails);
    }


    private void setDateTimeText() {
        // Only the date, hour and minute are set, so the seconds in the formatted string come from
        // the current clock.
        Calendar calendar = Calendar.getInstance();
        if (isStartDate) {
            calendar.set(year, month, day, hour, minute);
            startDate = DateUtils.getInstance().getFormattedDate(calendar.getTime(), "yyyy-MM-dd HH:mm:ss");
            // Stores the canonical server string first, then converts it for display with the
            // user's date-time format and locale.
            metDate.setText(DateUtils.getInstance().parseDateAs(startDate, "yyyy-MM-dd HH:mm:ss", Dependencies.getDateAndTimeFormat(this), mLocale));
        } else {
            calendar.set(endYear, endMonth, endDay, endHour, endMinute);
            endDate = DateUtils.getInstance().getFormattedDate(calendar.getTime(), "yyyy-MM-dd HH:mm:ss");
            metEndTime.setText(DateUtils.getInstance().parseDateAs(endDate, "yyyy-MM-dd HH:mm:ss", Dependencies.getDateAndTimeFormat(this), mLocale));
        }
    }

    private FleetInfo getFleetInfo() {
        // Falls back to the intent extras and then to the app-wide FleetInfo when the field is
        // null; neither fallback is stored back into the field.
        if (fleetInfo != null)
            return fleetInfo;
        if (getIntent().getExtras() != null)
            return getIntent().getExtras().getParcelable(FleetInfo.class.getName());
        else
            return AppManager.getInstance().getFleetInfo();
    }

    private void openDatePicker() {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setListener(this);
        // Past dates cannot be picked. The picker opens on the stored date only when year, day and
        // the 0-based month have valid values.
        datePickerFragment.setMinDate(System.currentTimeMillis());
        if (isStartDate) {
            if (year > 0 && month >= 0 && day > 0) {
                datePickerFragment.setDay(day);
                datePickerFragment.setMonth(month);
                datePickerFragment.setYear(year);
            }
        } else {
            if (endYear > 0 && endMonth >= 0 && endDay > 0) {
                datePickerFragment.setDay(endDay);
                datePickerFragment.setMonth(endMonth);
                datePickerFragment.setYear(endYear);
            }
        }
        datePickerFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showTimePicker() {
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.setIs24Format(Dependencies.is24HourFormat(this));
        timePickerFragment.setListener(this);
        if (isStartDate) {
            // The hour and minute are preset only when both are non-negative, which excludes the
            // initial -1 minute.
            if (hour >= 0 && minute >= 0) {
                timePickerFragment.setHour(hour);
                timePickerFragment.setMinute(minute);
            }
        } else {
            if (endHour >= 0 && endMinute >= 0) {
                timePickerFragment.setHour(endHour);
                timePickerFragment.setMinute(endMinute);
            }
        }
        timePickerFragment.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        setDateVariables(year, monthOfYear, dayOfMonth);
        // The time picker follows the date picker only when the date picker's view is still shown.
        // Otherwise only the date parts are updated and the displayed text stays as it was until a
        // time is set.
        if (view.isShown())
            showTimePicker();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        Log.i("Year", "==" + year + "===" + calendar.get(Calendar.YEAR));
        Log.i("month", "==" + month + "===" + calendar.get(Calendar.MONTH));
        Log.i("day", "==" + day + "===" + calendar.get(Calendar.DAY_OF_MONTH));
        Log.i("hour", "==" + hourOfDay + "===" + calendar.get(Calendar.HOUR));
        Log.i("minute", "==" + minute + "===" + calendar.get(Calendar.MINUTE));
        // Stores the time in the start or end fields according to isStartDate, then rebuilds that
        // side's string and text from all five parts.
        setTimeVariables(hourOfDay, minute);
        setDateTimeText();
    }

    private void setDateVariables(int year, int monthOfYear, int dayOfMonth) {
        if (isStartDate) {
            this.year = year;
            this.month = monthOfYear;
            this.day = dayOfMonth;
        } else {
            endYear = year;
            endMonth = monthOfYear;
            endDay = dayOfMonth;
        }
    }

    private void setTimeVariables(int hourOfDay, int minute) {
        if (isStartDate) {
            this.hour = hourOfDay;
            this.minute = minute;
        } else {
            endHour = hourOfDay;
            endMinute = minute;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: " + requestCode);
        // A cancelled picker screen leaves the current address, coordinates and template
        // unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        Bundle extras = data.getExtras();
        switch (requestCode) {
            case Codes.Request.OPEN_GET_ADDRESS_ACTIVITY:
                if (extras != null) {
                    metAddress.setText(extras.getString("selected_address"));
                    // Replaces both the shown address and the coordinates that saveDetails stores,
                    // keeping the two in step.
                    latlng = extras.getParcelable("selected_latlng");
                }
                break;
            case Codes.Request.OPEN_SEARCH_TEMPLATE_ACTIVITY:
                if (extras != null) {
                    etTemplate.setText(extras.getString("selected_template"));
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes templatesArray, which initializeTemplates fills only after a non-empty
        // server reply.
        etTemplate.setText(templatesArray[position]);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void apiGetTemplates() {
        // The template controls stay disabled until the request returns, so the search screen
        // cannot open with a null templatesArray.
        relTemplateParent.setEnabled(false);
        etTemplate.setEnabled(false);
        int layoutType = fleetInfo.getLayoutType();
        // Sends the same 3/4-to-0 layout mapping as apiCreateTask.
        layoutType = (layoutType == 3 || layoutType == 4) ? 0 : layoutType;
        Log.i(TAG, "getFleet_id(): " + fleetInfo.getFleet_id());
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("fleet_id", fleetInfo.getFleet_id())
                .add("layout_type", layoutType)
                .build();
        RestClient.getApiInterface(this).getTemplates(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                String[] templates = commonResponse.toResponseModel(String[].class);
                initializeTemplates(templates);
            }

            @Override
            public void failure(APIError error) {
                // A failed request is handled like an empty list: the template row is hidden.
                initializeTemplates(null);
            }
        });
    }

    private void initializeTemplates(String[] templates) {
        // A null or empty list hides the template row and leaves templatesArray unchanged.
        if (templates != null && templates.length > 0) {
            relTemplateParent.setVisibility(View.VISIBLE);
            relTemplateParent.setEnabled(true);
            etTemplate.setEnabled(true);
            templatesArray = templates;
        } else {
            relTemplateParent.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void performBackAction() {
        // Inside the form, back returns to the review list, or leaves the screen at once when no
        // tasks have been saved yet. From any other panel, a confirmation dialog is shown first.
        if (layoutEnterTaskDetails.getVisibility() == View.VISIBLE) {
            if (createdTaskList.isEmpty()) {
                exit();
            } else {
                hideEnterDetailsUI(false);
            }
        } else {

            String message = Restring.getString(this, R.string.are_you_sure_you_want_to_delete);
            // Replaces the lowercase default task word in the prompt with the lowercase configured
            // task name.
            message = message.replace(Restring.getString(this, R.string.task_en).toLowerCase(), AppManager.getInstance().callTaskas(this).toLowerCase());
            new OptionsDialog.Builder(this).message(message).listener(new OptionsDialog.Listener() {
                @Override
                public void performPositiveAction(int purpose, Bundle backpack) {
                    exit();
                }

                @Override
                public void performNegativeAction(int purpose, Bundle backpack) {
                }
            }).build().show();
        }
    }

    private void exit() {
        // Finishes with RESULT_OK but an empty extras bundle, so the caller gets no
        // reload_tasks_list flag, unlike a successful create.
        Bundle extras = new Bundle();
        Intent data = new Intent();
        data.putExtras(extras);
        setResult(RESULT_OK, data);
        Transition.exit(this);
    }

    private void setAdapter() {
        try {
            // An exception while building the adapter is caught and shown as a parse problem
            // instead of crashing.
            createdTasksListAdapter = new CreatedTasksListAdapter(this, createdTaskList);
            rvTasks.setAdapter(createdTasksListAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(this, Restring.getString(this, R.string.parse_problem), findViewById(R.id.rlParent), 0);
        }
    }

    public void editTask(TaskCreated task) {
        // editableTask is set before the animation starts, because showEnterDetailsUI runs when
        // the animation ends and reads it to choose edit headings. The task is a pickup form only
        // if its type is PICK_UP.
        editableTask = task;
        hideReviewTaskLayout(task.getTaskType() == Constants.TaskType.PICK_UP);
        etDescription.setText(task.getDescription());
        metPhone.setText(task.getPhone());
        metUserName.setText(task.getName());
        metEmail.setText(task.getEmail());
        // Only the string forms and the text fields are updated here; the numeric date fields keep
        // their earlier values, so the pickers open on those.
        if (!task.getDate().isEmpty()) {
            startDate = task.getDate();
            metDate.setText(DateUtils.getInstance().parseDateAs(task.getDate(), "yyyy-MM-dd HH:mm:ss", Dependencies.getDateAndTimeFormat(this), mLocale));
        }
        metAddress.setText(task.getAddress());
        latlng = task.getLatlng();
        if (!task.getEndDate().isEmpty()) {
            endDate = task.getEndDate();
            metEndTime.setText(DateUtils.getInstance().parseDateAs(task.getEndDate(), "yyyy-MM-dd HH:mm:ss", Dependencies.getDateAndTimeFormat(this), mLocale));
        }
        etTemplate.setText(task.getTemplate_name());
        // Shows delete only in edit mode; notifyAdapter hides it again after the save or delete.
        llDelete.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores fleetInfo, including any layout type set by showEnterDetailsUI, under the key
        // that getBundleExtras reads on recreation.
        outState.putParcelable(FleetInfo.class.getName(), fleetInfo);
        super.onSaveInstanceState(outState);
    }
}
