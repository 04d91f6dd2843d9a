/*
 * Runs the settings screen: initData loads stored preferences from AppManager, init binds the
 * views and shows those values, and setStrings fills every label through Restring. Each tap goes
 * through onClick, which either flips a toggle and saves it, or slides one of several panels up
 * over the shared vOverlay. A choice made in a panel is written back to AppManager, and the panel
 * then slides down. The vehicle section edits a FleetInfo taken from the intent or saved state,
 * and sends it to the server only when it differs. Leaving returns that FleetInfo and a
 * map-style-changed flag to the caller. render uses the edit fields bound in init, so init must
 * run first.
 */
package obvalin.activities;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.io.File;
import java.util.ArrayList;

import obvalin.adapter.LanguageAdapter;
import obvalin.adapter.RightsAdapter;
import obvalin.adapter.RingtoneAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Keys;
import obvalin.appdata.Restring;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.ProgressDialog;
import obvalin.dialog.TextInputDialog;
import obvalin.model.FleetInfo;
import obvalin.model.Translation;
import obvalin.model.UniversalPojo;
import obvalin.plugin.MaterialEditText;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.AutoStartPermissionHelper;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * Also acts as the callback target for three adapters: LanguageAdapter calls onLanguageSelected,
 * RingtoneAdapter calls closeNotificationSoundChooser and RightsAdapter calls
 * onFleetRightSelected, so each list panel hands its choice back here.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, LanguageAdapter.LanguageSelected, RingtoneAdapter.RingtoneSelected, RightsAdapter.OnItemListener {
    private final String TAG = SettingsActivity.class.getName();
    /**
     * View ids are kept in fields so that onClick can compare v.getId() against the same constants
     * that init used to look up and register the rows.
     */
    private final int iBack = R.id.llBack, iToggleMapTraffic = R.id.rlToggleMapTraffic, iChangeNavigationApp = R.id.llSelectApp,
            iToggleNotificationSound = R.id.rlToggleNotificationSound, iToggleNotificationVibrations = R.id.rlToggleNotificationVibrations,
            iChangeLanguage = R.id.llChangeLanguage, iTogglePowerSaver = R.id.rlTogglePowerSaver, iRepeatNotifications = R.id.rlRepeatNotifications,
            iNavHelper = R.id.rlNavHelper, iChangeMapStyle = R.id.llMapStyle, irlGoogleMap = R.id.rlGoogleMap, irlWaze = R.id.rlWaze;
    /**
     * Summary labels on the main list; each is rewritten when its panel closes with a new choice.
     */
    private TextView tvNotificationsTone, tvNotificationVibrations, tvChangeLanguage, tvLightMap, tvDarkMap, tvGoogleMap, tvWaze,
    tvNavigationApp, tvMapStyleApp, tvVehicleName;
    /**
     * Tile images for the vehicle picker plus the selection markers; image* markers get the blue
     * drawable when their row is the chosen one and the black one otherwise.
     */
    private ImageView imgTruck, imgFoot, imgCycle, imgScooter, imgVan, imgJetSky, imgBike, imgCar, imageLightMap, imageDarkMap, imageGoogleMap, imageWaze, imageLong, imageSystem;
    private SwitchCompat chkToggleMapTraffic, chkTogglePowerSaver, chkRepeatNotifications;
    private AppManager appManager;
    /**
     * mapTraffic, powerSaving and repeatNotifications mirror the persisted switches and are
     * flipped in onClick. isVehicleInfoSaving is true while an editProfile request is in flight,
     * and it blocks performBackAction from leaving.
     */
    private boolean mapTraffic, powerSaving, repeatNotifications, isVehicleInfoSaving;
    /**
     * vibrationLevel is an index into vibrationLevels. selectedVehicleType, selectedVehicleIcon
     * and selectedVehicleName describe the tile picked in the vehicle panel, which may not be
     * saved yet. isMapStyleChanged is 0 or 1 and is returned to the caller as "map_style_changed".
     */
    private int vibrationLevel, selectedVehicleType, selectedVehicleIcon, isMapStyleChanged;
    /**
     * Display names of Constants.VibrationLevel in enum order, so a stored level works directly as
     * an array index.
     */
    private String[] vibrationLevels;
    private Constants.AppLanguage language;
    private String notificationTone, selectedVehicleName;
    private Constants.NavigationApps navigationApp;
    private Constants.MapStyleApps mapStyleApp;
    /**
     * Local copy of the agent's vehicle data: it is read from extras or saved state, replaced
     * field by field only after a successful save, and returned in the result bundle.
     */
    private FleetInfo fleetInfo;
    private SwitchCompat chkNavHelper;
    private RecyclerView rvLanguageList, rvRingtoneList, rvRights;
    /**
     * Slide-up panels. At most one is expected to be visible at a time, with vOverlay shown
     * beneath it; back and overlay taps close them in a fixed priority order.
     */
    private View layoutVibrationSetting, layoutLanguageSetting, vOverlay, layoutRingtoneSetting, layoutVehicleSetting, layoutNavigationAppSetting, layoutMapStyleSetting, vVehicleIcon, layoutRights;
    private MaterialEditText etModel, etLicensePlate, etColor;
    private RelativeLayout rlFoot, rlCycle, rlScooter, rlBike, rlCar, rlTrucke, rlVan, rlJetSky;
    private Button btnSubmitVehicleType;
    /**
     * Rows whose visibility is decided at runtime in init rather than by the layout.
     */
    private RelativeLayout rlSendLogs, rlAutoStart;

    /**
     * Ignores the passed layout id and always inflates activity_tkn_settings through the
     * superclass before any findViewById call.
     */
    @Override
    protected void init(int layoutResourceId) {
        super.init(R.layout.activity_tkn_settings);
        // Must run before the view setup below, because navigationApp, mapStyleApp,
        // notificationTone, language and vibrationLevels are read while labels are filled.
        initData();
        // Reset on every init so the result reports 0 unless closeMapStyleSelector changes the
        // style during this visit.
        isMapStyleChanged = 0;
        RelativeLayout rlLongVibration = (RelativeLayout) findViewById(R.id.rlLongVibration), rlSystemVibration = (RelativeLayout) findViewById(R.id.rlSystemVibration);
        layoutMapStyleSetting = findViewById(R.id.layout_settings_map_style);
        layoutNavigationAppSetting = findViewById(R.id.layout_settings_navigation);
        RelativeLayout rlGoogleMap = (RelativeLayout) findViewById(irlGoogleMap), rlWaze = (RelativeLayout) findViewById(irlWaze);
        imageLightMap = (ImageView) findViewById(R.id.imageLightMap);
        imageDarkMap = (ImageView) findViewById(R.id.imageDarkMap);
        imageGoogleMap = (ImageView) findViewById(R.id.imageGoogleMap);
        imageWaze = (ImageView) findViewById(R.id.imageWaze);
        tvLightMap = (TextView) findViewById(R.id.tvLightMap);
        tvDarkMap = (TextView) findViewById(R.id.tvDarkMap);
        tvGoogleMap = (TextView) findViewById(R.id.tvGoogleMap);
        tvWaze = (TextView) findViewById(R.id.tvWaze);
        RelativeLayout rlDarkMap = (RelativeLayout) findViewById(R.id.rlDarkMap), rlLightMap = (RelativeLayout) findViewById(R.id.rlLightMap);
        imgFoot = (ImageView) findViewById(R.id.imgFoot);
        imgCycle = (ImageView) findViewById(R.id.imgCycle);
        imgScooter = (ImageView) findViewById(R.id.imgScooter);
        imgBike = (ImageView) findViewById(R.id.imgBike);
        imgCar = (ImageView) findViewById(R.id.imgCar);
        imgTruck = (ImageView) findViewById(R.id.imgTruck);
        imgVan = (ImageView) findViewById(R.id.imgVan);
        imgJetSky = (ImageView) findViewById(R.id.imgJetSky);
        etModel = (MaterialEditText) findViewById(R.id.etModel);
        etLicensePlate = (MaterialEditText) findViewById(R.id.etLicensePlate);
        etColor = (MaterialEditText) findViewById(R.id.etColor);
        rlFoot = (RelativeLayout) findViewById(R.id.rlFoot);
        rlCycle = (RelativeLayout) findViewById(R.id.rlCycle);
        rlScooter = (RelativeLayout) findViewById(R.id.rlScooter);
        rlBike = (RelativeLayout) findViewById(R.id.rlBike);
        rlCar = (RelativeLayout) findViewById(R.id.rlCar);
        rlVan = (RelativeLayout) findViewById(R.id.rlVan);
        rlJetSky = (RelativeLayout) findViewById(R.id.rlJetSky);
        rlTrucke = (RelativeLayout) findViewById(R.id.rlTrucke);
        rvLanguageList = (RecyclerView) findViewById(R.id.rvLanguage);
        rvRingtoneList = (RecyclerView) findViewById(R.id.rvRingtone);
        rvRights = (RecyclerView) findViewById(R.id.settings_rv_rights);
        btnSubmitVehicleType = (Button) findViewById(R.id.btnSubmitVehicleType);
        imageLong = (ImageView) findViewById(R.id.imageLong);
        imageSystem = (ImageView) findViewById(R.id.imageSystem);
        layoutVibrationSetting = findViewById(R.id.layout_settings_vibration);
        layoutLanguageSetting = findViewById(R.id.layout_settings_language);
        layoutVehicleSetting = findViewById(R.id.layout_settings_vehicle);
        layoutRingtoneSetting = findViewById(R.id.layout_settings_ringtone);
        vOverlay = findViewById(R.id.vOverlay);
        RelativeLayout rlEditVehicle = (RelativeLayout) findViewById(R.id.rlEditVehicle);
        vVehicleIcon = findViewById(R.id.vVehicleIcon);
        tvVehicleName = (TextView) findViewById(R.id.tvVehicleName);
        RelativeLayout rlToggleMapTraffic = (RelativeLayout) findViewById(iToggleMapTraffic);
        chkToggleMapTraffic = (SwitchCompat) findViewById(R.id.chkToggleMapTraffic);
        RelativeLayout llChangeNavigationApp = (RelativeLayout) findViewById(iChangeNavigationApp);
        tvNavigationApp = (TextView) findViewById(R.id.tvNavigationApp);
        // navigationApp was resolved in initData from the stored code; its res field gives the
        // label resource.
        tvNavigationApp.setText(Restring.getString(this, navigationApp.res));
        RelativeLayout llChangeMapStyleApp = (RelativeLayout) findViewById(iChangeMapStyle);
        layoutRights = findViewById(R.id.layout_settings_right);
        tvMapStyleApp = (TextView) findViewById(R.id.tvMapStyle);
        tvMapStyleApp.setText(Restring.getString(this, mapStyleApp.name));
        RelativeLayout rlToggleNotificationSound = (RelativeLayout) findViewById(iToggleNotificationSound);
        tvNotificationsTone = (TextView) findViewById(R.id.tvNotificationsTone);
        // A null notificationTone (none stored) is passed together with the localized "default"
        // text, which Utils.assign receives as the alternative to show.
        tvNotificationsTone.setText(Utils.assign(notificationTone, Restring.getString(this, R.string.default_text)));
        RelativeLayout rlToggleNotificationVibrations = (RelativeLayout) findViewById(iToggleNotificationVibrations);
        tvNotificationVibrations = (TextView) findViewById(R.id.tvNotificationVibrations);
        // The stored vibration level must be a valid index into vibrationLevels, whose length
        // equals the number of VibrationLevel constants.
        tvNotificationVibrations.setText(vibrationLevels[vibrationLevel]);
        RelativeLayout llChangeLanguage = (RelativeLayout) findViewById(iChangeLanguage);
        tvChangeLanguage = (TextView) findViewById(R.id.tvChangeLanguage);
        tvChangeLanguage.setText(language.name);
        RelativeLayout rlTogglePowerSaver = (RelativeLayout) findViewById(iTogglePowerSaver);
        chkTogglePowerSaver = (SwitchCompat) findViewById(R.id.chkTogglePowerSaver);
        RelativeLayout rlNavHelper = (RelativeLayout) findViewById(iNavHelper);
        chkNavHelper = (SwitchCompat) findViewById(R.id.chkNavHelper);
        View vNavHelperSeperator = (View) findViewById(R.id.vNavHelperSeperator);
        chkRepeatNotifications = (SwitchCompat) findViewById(R.id.chkRepeatNotifications);
        RelativeLayout rlRepeatNotifications = (RelativeLayout) findViewById(iRepeatNotifications);
        TextView tvAppVersion = (TextView) findViewById(R.id.tvAppVersion);
        String appVersion = Restring.getString(this, R.string.version_text) + " " + Dependencies.getAppVersionName(this);
        tvAppVersion.setText(appVersion);
        LinearLayout llBack = (LinearLayout) findViewById(iBack);
        rlSendLogs = (RelativeLayout) findViewById(R.id.rlSendLogs);
        rlAutoStart = (RelativeLayout) findViewById(R.id.rlAutoStart);
        rlSendLogs.setVisibility(View.GONE);
        // The auto-start row appears only when AutoStartPermissionHelper reports that the device
        // offers such a setting.
        rlAutoStart.setVisibility(AutoStartPermissionHelper.getInstance().isAutoStartPermissionAvailable(this) ? View.VISIBLE : View.GONE);
        // This activity is the single click listener for every row, the three edit fields, the
        // overlay and the panel items. onClick then sorts the clicks by view id. The vehicle-type
        // tiles are not registered here; onSelectVehicleType handles them.
        Utils.setOnClickListener(this, rlEditVehicle, rlToggleMapTraffic, llChangeNavigationApp, llChangeMapStyleApp, rlToggleNotificationSound, rlToggleNotificationVibrations, llChangeLanguage, rlTogglePowerSaver, rlRepeatNotifications, llBack, rlNavHelper, rlLongVibration, rlSystemVibration, btnSubmitVehicleType, etColor, etLicensePlate, etModel, vOverlay, rlGoogleMap, rlWaze, rlDarkMap, rlLightMap, findViewById(R.id.rlRights), rlSendLogs, rlAutoStart);

        // The stored values are applied before any change listener is attached, so the listeners
        // below do not fire for this initial state; the green track tint is therefore applied by
        // hand a few lines later.
        chkToggleMapTraffic.setChecked(mapTraffic);
        chkTogglePowerSaver.setChecked(powerSaving);
        chkRepeatNotifications.setChecked(repeatNotifications);
        // The overlay permission check (Settings.canDrawOverlays) exists from API 23 on. On those
        // versions the row and its separator are made visible, and the switch shows whether the
        // permission is currently granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rlNavHelper.setVisibility(View.VISIBLE);
            vNavHelperSeperator.setVisibility(View.VISIBLE);
            chkNavHelper.setChecked(Settings.canDrawOverlays(this));
        }
        // Gives the initially checked switches a green track. Unchecked ones keep the track from
        // the layout until a listener recolors them.
        if (chkToggleMapTraffic.isChecked())
            chkToggleMapTraffic.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
        if (chkTogglePowerSaver.isChecked())
            chkTogglePowerSaver.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
        if (chkNavHelper.isChecked())
            chkNavHelper.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
        if (chkRepeatNotifications.isChecked())
            chkRepeatNotifications.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);

        // Recolors the track on every check change, including the ones caused by changeSetting:
        // green when on, the separator color when off. The same pattern repeats for the next three
        // switches.
        chkToggleMapTraffic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chkToggleMapTraffic.isChecked())
                    chkToggleMapTraffic.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
                else
                    chkToggleMapTraffic.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.separator), PorterDuff.Mode.SRC_IN);
            }
        });

        chkTogglePowerSaver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chkTogglePowerSaver.isChecked())
                    chkTogglePowerSaver.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
                else
                    chkTogglePowerSaver.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.separator), PorterDuff.Mode.SRC_IN);
            }
        });
        // Also fires when onActivityResult updates the switch after the user returns from the
        // system overlay settings screen.
        chkNavHelper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chkNavHelper.isChecked())
                    chkNavHelper.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
                else
                    chkNavHelper.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.separator), PorterDuff.Mode.SRC_IN);
            }
        });
        chkRepeatNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chkRepeatNotifications.isChecked())
                    chkRepeatNotifications.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
                else
                    chkRepeatNotifications.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.separator), PorterDuff.Mode.SRC_IN);
            }
        });
        // Re-reads the vibration level and navigation code straight from AppManager to place the
        // selection markers. Level 0 marks the Long row and any other value marks the System row,
        // the same mapping that selectVibrationLevel uses.
        vibrationLevel = appManager.getNotificationVibration(this);
        int navigationAppCode = appManager.getNavigationApp(this);
        if (vibrationLevel == 0) {
            imageLong.setImageResource(R.drawable.ic_right_traingle_blue);
            imageSystem.setImageResource(R.drawable.ic_right_triangle_black);
        } else {
            imageSystem.setImageResource(R.drawable.ic_right_traingle_blue);
            imageLong.setImageResource(R.drawable.ic_right_triangle_black);
        }
        // Code 0 marks the first navigation row; any other stored code marks the second, matching
        // the codes that closeNavigationAppSelector passes (0 and 1).
        if (navigationAppCode == 0) {
            imageGoogleMap.setImageResource(R.drawable.ic_right_traingle_blue);
            imageWaze.setImageResource(R.drawable.ic_right_triangle_black);
        } else {
            imageWaze.setImageResource(R.drawable.ic_right_traingle_blue);
            imageGoogleMap.setImageResource(R.drawable.ic_right_triangle_black);
        }
        // Map style 0 marks the light row, and anything else marks the dark row, as in
        // closeMapStyleSelector.
        int mapStyleCode = appManager.getMapStyleApp(this);
        if (mapStyleCode == 0) {
            imageLightMap.setImageResource(R.drawable.ic_right_traingle_blue);
            imageDarkMap.setImageResource(R.drawable.ic_right_triangle_black);
        } else {
            imageLightMap.setImageResource(R.drawable.ic_right_triangle_black);
            imageDarkMap.setImageResource(R.drawable.ic_right_traingle_blue);
        }
        // Runs last because it writes into fields such as tvLightMap, etModel and
        // btnSubmitVehicleType, which are only assigned above.
        setStrings();
    }

    /**
     * Sets every static label through Restring.getString instead of keeping the layout's text, so
     * the screen shows whatever strings Restring resolves for the current language.
     */
    private void setStrings() {
        ((TextView) findViewById(R.id.tvTitle)).setText(Restring.getString(this, R.string.settings));
        ((TextView) findViewById(R.id.tvVehicleLabel)).setText(Restring.getString(this, R.string.vehicle));
        ((TextView) findViewById(R.id.tvNotificationText)).setText(Restring.getString(this, R.string.notifications_text));
        ((TextView) findViewById(R.id.tvNotificationsToneText)).setText(Restring.getString(this, R.string.notifications_tone_text));
        ((TextView) findViewById(R.id.tvVibrationLabel)).setText(Restring.getString(this, R.string.vibrations_text));
        ((TextView) findViewById(R.id.tvRepeatLabel)).setText(Restring.getString(this, R.string.repeat_text));
        ((TextView) findViewById(R.id.tvAdvancedLabel)).setText(Restring.getString(this, R.string.advanced_text));
        ((TextView) findViewById(R.id.tvLanguageLabel)).setText(Restring.getString(this, R.string.language_text));
        ((TextView) findViewById(R.id.tvNavigationLabel)).setText(Restring.getString(this, R.string.navigation));
        ((TextView) findViewById(R.id.tvMapStyleLabel)).setText(Restring.getString(this, R.string.map_style));
        ((TextView) findViewById(R.id.tvShowTraffic)).setText(Restring.getString(this, R.string.show_traffic_text));
        ((TextView) findViewById(R.id.tvPowerSaver)).setText(Restring.getString(this, R.string.power_saving_mode_text));
        ((TextView) findViewById(R.id.tvExerciseRights)).setText(Restring.getString(this, R.string.exercise_your_rights));
        ((TextView) findViewById(R.id.tvNavigationHelper)).setText(Restring.getString(this, R.string.nav_helper_text));
        ((TextView) findViewById(R.id.tvChooseLanguage)).setText(Restring.getString(this, R.string.choose_language));
        ((TextView) findViewById(R.id.tvChooseMapStyleLabel)).setText(Restring.getString(this, R.string.choose_map_style));
        tvLightMap.setText(Restring.getString(this, R.string.day_view));
        tvDarkMap.setText(Restring.getString(this, R.string.night_view));
        ((TextView) findViewById(R.id.tvChooseNavigationMap)).setText(Restring.getString(this, R.string.choose_navigation_map));
        ((TextView) findViewById(R.id.tvGoogleMap)).setText(Restring.getString(this, R.string.google_map));
        ((TextView) findViewById(R.id.tvWaze)).setText(Restring.getString(this, R.string.waze));
        ((TextView) findViewById(R.id.tvChooseExerciseRights)).setText(Restring.getString(this, R.string.exercise_your_rights));
        ((TextView) findViewById(R.id.tvChooseRingtone)).setText(Restring.getString(this, R.string.choose_notifications_ringtone));
        ((TextView) findViewById(R.id.tvChooseVehicleType)).setText(Restring.getString(this, R.string.choose_vehicle_type));
        // The edit fields get the same localized text as both floating label and hint.
        etModel.setFloatingLabelText(Restring.getString(this, R.string.model_text));
        etLicensePlate.setFloatingLabelText(Restring.getString(this, R.string.license_plate_text));
        etColor.setFloatingLabelText(Restring.getString(this, R.string.color_text));

        etModel.setHint(Restring.getString(this, R.string.model_text));
        etLicensePlate.setHint(Restring.getString(this, R.string.license_plate_text));
        etColor.setHint(Restring.getString(this, R.string.color_text));

        btnSubmitVehicleType.setText(Restring.getString(this, R.string.submit));
        ((TextView) findViewById(R.id.tvChooseVibrationStyle)).setText(Restring.getString(this, R.string.choose_vibration_style));
        ((TextView) findViewById(R.id.tvSystemVibration)).setText(Restring.getString(this, R.string.system_text));
        ((TextView) findViewById(R.id.tvLongVibrartion)).setText(Restring.getString(this, R.string.long_text));
    }

    /**
     * Fills the vehicle section from the FleetInfo passed by the caller, or from the one saved in
     * onSaveInstanceState after a recreation.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void render(Bundle savedInstanceState) {
        // A restored instance takes precedence over the launching intent, so a vehicle edited and
        // saved earlier in this visit is not replaced by the caller's older copy.
        Bundle extras = (savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
        if (extras != null)
            fleetInfo = extras.getParcelable(FleetInfo.class.getName());
        // With no FleetInfo under the class-name key, the vehicle section is left as laid out and
        // fleetInfo stays null.
        if (fleetInfo == null) {
            return;
        }
        // transport_type is stored as a string; Utils.toInt receives 0 as its fallback, and a
        // string such as "3" yields 3, which getTransportTypeByCode turns into an enum constant.
        int transportTypeValue = Utils.toInt(fleetInfo.getTransport_type(), 0);
        Constants.TransportType transportType = Constants.TransportType.getTransportTypeByCode(transportTypeValue);
        // manageIconUI runs before the fields are filled, because for SELECT, FOOT and BICYCLE it
        // clears some or all of them. The setText calls below then write the stored values back,
        // including into fields that stay hidden.
        manageIconUI(transportType);
        String model = Utils.assign(fleetInfo.getTransport_desc());
        etModel.setText(model);
        String color = Utils.assign(fleetInfo.getColor());
        etColor.setText(color);
        String licensePlateNumber = Utils.assign(fleetInfo.getLicense());
        etLicensePlate.setText(licensePlateNumber);
        // Refreshes the summary row (icon and name) from fleetInfo and clears isVehicleInfoSaving.
        onVehicleInfoChange();
    }

    /**
     * Loads every persisted preference into fields before any view is bound; init depends on this
     * order.
     */
    private void initData() {
        isVehicleInfoSaving = false;
        appManager = getAppManager();
        Constants.VibrationLevel[] values = Constants.VibrationLevel.values();
        int size = values.length;
        vibrationLevels = new String[size];
        // Builds the display names once, so vibrationLevels[i] is the message of the i-th
        // VibrationLevel constant.
        for (int position = 0; position < size; position++)
            vibrationLevels[position] = values[position].getMessage(this);
        mapTraffic = appManager.getSetting(this, Keys.Setting.TRAFFIC_ON_MAP);
        powerSaving = appManager.getSetting(this, Keys.Setting.POWER_SAVING);
        repeatNotifications = appManager.getSetting(this, Keys.Setting.REPEAT_NOTIFICATIONS);
        // notificationTone is set only when a tone name is stored; otherwise it stays null and the
        // label uses the default text.
        if (appManager.getNotificationToneName(this) != null)
            notificationTone = appManager.getNotificationToneName(this);
        vibrationLevel = appManager.getNotificationVibration(this);
        String languageCode = appManager.getLanguage(this);
        // Maps the stored language code to its enum constant, whose name is shown in
        // tvChangeLanguage.
        language = Constants.AppLanguage.getLanguageByCode(languageCode);
        // The navigation app and map style are stored as integer codes and turned into enum
        // constants here for their label resources.
        navigationApp = Constants.NavigationApps.getNavigationApp(appManager.getNavigationApp(this));
        mapStyleApp = Constants.MapStyleApps.getMapStyleApp(appManager.getMapStyleApp(this));
    }

    /**
     * The system back key logs its own event and then takes the same path as the header back
     * button.
     */
    @Override
    public void onBackPressed() {
        getAppManager().logFirebaseEvent("action_settings_android_back");
        performBackAction();
    }

    /**
     * Each back press closes only the first visible panel, checked in a fixed order with the
     * vehicle panel first, so several presses unwind nested panels one at a time. Only when no
     * panel is open does it either wait for a pending save or finish the screen.
     */
    private void performBackAction() {
        if (layoutVehicleSetting.getVisibility() == View.VISIBLE)
            closeLayoutWithAnimation(layoutVehicleSetting);
        else if (layoutRingtoneSetting.getVisibility() == View.VISIBLE)
            closeLayoutWithAnimation(layoutRingtoneSetting);
        else if (layoutLanguageSetting.getVisibility() == View.VISIBLE)
            closeLayoutWithAnimation(layoutLanguageSetting);
        else if (layoutVibrationSetting.getVisibility() == View.VISIBLE)
            closeLayoutWithAnimation(layoutVibrationSetting);
        else if (layoutNavigationAppSetting.getVisibility() == View.VISIBLE)
            closeLayoutWithAnimation(layoutNavigationAppSetting);
        else if (layoutMapStyleSetting.getVisibility() == View.VISIBLE)
            closeLayoutWithAnimation(layoutMapStyleSetting);
        else if (layoutRights.getVisibility() == View.VISIBLE) {
            closeLayoutWithAnimation(layoutRights);
        } else if (isVehicleInfoSaving) {
            Utils.snackBar(this, Restring.getString(this, R.string.please_wait_while_updating_data_text), findViewById(R.id.rlParent), 2);
        } else {
            // The result carries the current fleetInfo under its class name and map_style_changed
            // as 0 or 1 for the caller to read.
            Bundle bundle = new Bundle();
            bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
            bundle.putInt("map_style_changed", isMapStyleChanged);
            setResult(RESULT_OK, new Intent().putExtras(bundle));
            Transition.exit(this);
        }
    }

    /**
     * Every click first hides the soft keyboard. The branches for the edit fields then show it
     * again for the tapped field, so taps on other rows always close it.
     */
    @Override
    public void onClick(View v) {
        Utils.hideSoftKeyboard(this);
        final int viewId = v.getId();
        if (viewId == R.id.rlEditVehicle)
            openVehicleInfo();
        else if (viewId == iBack) {
            getAppManager().logFirebaseEvent("action_settings_back");
            performBackAction();
        } else if (viewId == iToggleMapTraffic) {
            // Each toggle row flips its field, then changeSetting persists the value and moves the
            // switch to match; the switch listener recolors the track. The logged "selected" value
            // is the new state.
            mapTraffic = !mapTraffic;
            changeSetting(Keys.Setting.TRAFFIC_ON_MAP, chkToggleMapTraffic, mapTraffic);
            logEvent("hamburger_settings_map_show_traffic", mapTraffic);
        } else if (viewId == iToggleNotificationSound) {
            getAppManager().logFirebaseEvent("setting_notifications_tone");
            openNotificationSoundChooser();
        } else if (viewId == iToggleNotificationVibrations) {
            openVibrationLevelSelector();
        } else if (viewId == iChangeLanguage) {
            openLanguageSelector();
        } else if (viewId == iChangeNavigationApp) {
            openNavigationAppSelector();
        } else if (viewId == iChangeMapStyle) {
            openMapStyleSelector();
        } else if (viewId == iTogglePowerSaver) {
            powerSaving = !powerSaving;
            changeSetting(Keys.Setting.POWER_SAVING, chkTogglePowerSaver, powerSaving);
            logEvent("hamburger_settings_battery_power_saving", powerSaving);
        } else if (viewId == iRepeatNotifications) {
            repeatNotifications = !repeatNotifications;
            // Here the event is logged before saving. The flipped value is already set, so the
            // order does not change what is logged or stored.
            logEvent("setting_notifications_repeat", repeatNotifications);
            changeSetting(Keys.Setting.REPEAT_NOTIFICATIONS, chkRepeatNotifications, repeatNotifications);
        } else if (viewId == iNavHelper) {
            // Opens the system overlay-permission screen; the switch is refreshed in
            // onActivityResult, not here.
            openOverlayPermission();
        } else if (viewId == R.id.rlSystemVibration) {
            // The System row selects level 1 and the Long row level 0, so both indices must exist
            // in vibrationLevels.
            selectVibrationLevel(1);
        } else if (viewId == R.id.rlLongVibration) {
            selectVibrationLevel(0);
        } else if (viewId == R.id.btnSubmitVehicleType) {
            // Submitting the vehicle panel closes it and starts the save.
            closeVehicleInfo();
        } else if (viewId == R.id.etColor) {
            Utils.showSoftKeyboard(this, etColor);
        } else if (viewId == R.id.etModel) {
            Utils.showSoftKeyboard(this, etModel);
        } else if (viewId == R.id.etLicensePlate) {
            Utils.showSoftKeyboard(this, etLicensePlate);
        } else if (viewId == R.id.vOverlay) {
            // Tapping the dimmed overlay closes the topmost open panel but never leaves the
            // screen.
            closeOverlayLayout();
        } else if (viewId == irlGoogleMap) {
            // The navigation rows pass fixed codes 0 and 1, the same codes that init reads back to
            // place the markers.
            closeNavigationAppSelector(0);
        } else if (viewId == irlWaze) {
            closeNavigationAppSelector(1);
        } else if (viewId == R.id.rlLightMap) {
            // The map-style rows pass 0 for the light style and 1 for the dark style.
            closeMapStyleSelector(0);
        } else if (viewId == R.id.rlDarkMap) {
            closeMapStyleSelector(1);
        } else if (viewId == R.id.rlRights) {
            openRightsSelector();
        } else if (viewId == R.id.rlSendLogs) {
            sendLogFiles();
        } else if (viewId == R.id.rlAutoStart) {
            AutoStartPermissionHelper.getInstance().getAutoStartPermission(this);
        }
    }

    /**
     * Sends the user to the system screen that grants overlay permission for this package, and
     * expects the answer in onActivityResult under ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE.
     */
    @SuppressWarnings("all")
    private void openOverlayPermission() {
        try {
            // The "package:" URI opens the settings entry for this app rather than the list of all
            // apps.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, Codes.Request.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            overridePendingTransition(R.anim.tkn_right_in, R.anim.tkn_left_out);

        } catch (Exception e) {
        }

    }

    /**
     * Builds the rights list from fleetInfo each time the panel opens. A choice comes back through
     * onFleetRightSelected with the right's value.
     */
    private void openRightsSelector() {
        rvRights.setLayoutManager(new LinearLayoutManager(this));
        rvRights.setAdapter(new RightsAdapter(this, fleetInfo.getFleetRights()));
        openLayoutWithAnimation(layoutRights);
    }

    /**
     * Logs an analytics event whose only parameter is the boolean under the key "selected".
     */
    private void logEvent(String event, boolean isOnCall) {
        Bundle params = new Bundle();
        params.putBoolean("selected", isOnCall);
        getAppManager().logFirebaseEvent(event, params);
    }

    private void openVibrationLevelSelector() {
        openLayoutWithAnimation(layoutVibrationSetting);
        getAppManager().logFirebaseEvent("hamburger_settings_vibration");
    }

    /**
     * Selecting a row moves the marker, updates the summary text, persists the index and logs the
     * level's display name, then slides the panel down. For example, position 1 marks the System
     * row and shows vibrationLevels[1].
     */
    private void selectVibrationLevel(int position) {
        vibrationLevel = position;
        if (vibrationLevel == 0) {
            imageLong.setImageResource(R.drawable.ic_right_traingle_blue);
            imageSystem.setImageResource(R.drawable.ic_right_triangle_black);
        } else {
            imageSystem.setImageResource(R.drawable.ic_right_traingle_blue);
            imageLong.setImageResource(R.drawable.ic_right_triangle_black);
        }
        tvNotificationVibrations.setText(vibrationLevels[position]);
        appManager.setNotificationVibration(this, position);
        Bundle params = new Bundle();
        params.putString("Selected Vibration level", vibrationLevels[position]);
        getAppManager().logFirebaseEvent("hamburger_settings_vibration_selected", params);
        closeLayoutWithAnimation(layoutVibrationSetting);
    }

    /**
     * The language panel opens only after the server returns the list; if that request fails,
     * nothing opens.
     */
    private void openLanguageSelector() {
        getAllLanguges();
    }

    @Override
    public void onLanguageSelected(String language, String code) {
        getTranslation(language, code);
    }

    private void openNavigationAppSelector() {
        openLayoutWithAnimation(layoutNavigationAppSetting);
        getAppManager().logFirebaseEvent("hamburger_settings_navigaton");
    }

    /**
     * Persists the chosen code and copies the row's own label into the summary, so the summary
     * matches whatever text setStrings gave that row. Both branches log the same key with the
     * chosen label.
     */
    private void closeNavigationAppSelector(int code) {
        Bundle params = new Bundle();
        if (code == 0) {
            imageGoogleMap.setImageResource(R.drawable.ic_right_traingle_blue);
            imageWaze.setImageResource(R.drawable.ic_right_triangle_black);
            tvNavigationApp.setText(tvGoogleMap.getText());
            appManager.setNavigationApp(this, code);
            params.putString("selected_app:", "" + tvGoogleMap.getText());
        } else {
            imageWaze.setImageResource(R.drawable.ic_right_traingle_blue);
            imageGoogleMap.setImageResource(R.drawable.ic_right_triangle_black);
            tvNavigationApp.setText(tvWaze.getText());
            appManager.setNavigationApp(this, code);
            params.putString("selected_app:", "" + tvWaze.getText());
        }
        getAppManager().logFirebaseEvent("hamburger_settings_navigation_selected", params);
        closeLayoutWithAnimation(layoutNavigationAppSetting);
    }

    private void openMapStyleSelector() {
        getAppManager().logFirebaseEvent("hamburger_settings_map_style");
        openLayoutWithAnimation(layoutMapStyleSetting);
    }

    /**
     * Acts only when the chosen style differs from the stored one. Choosing the current style
     * leaves the panel open and the flag untouched, so back or the overlay is then needed to close
     * it.
     */
    private void closeMapStyleSelector(int code) {
        Bundle params = new Bundle();
        if (appManager.getMapStyleApp(this) != code) {
            if (code == 0) {
                imageLightMap.setImageResource(R.drawable.ic_right_traingle_blue);
                imageDarkMap.setImageResource(R.drawable.ic_right_triangle_black);
                appManager.setMapStyleApp(this, code);
                params.putString("selected_app:", "" + tvLightMap.getText());
                tvMapStyleApp.setText(tvLightMap.getText());
            } else {
                imageLightMap.setImageResource(R.drawable.ic_right_triangle_black);
                imageDarkMap.setImageResource(R.drawable.ic_right_traingle_blue);
                params.putString("selected_app:", "" + tvDarkMap.getText());
                appManager.setMapStyleApp(this, code);
                tvMapStyleApp.setText(tvDarkMap.getText());
            }
            // Once set, the flag stays 1 for the rest of the visit. Switching light to dark and
            // back to light still reports 1, because each step differed from the stored value at
            // that moment.
            isMapStyleChanged = 1;
            getAppManager().logFirebaseEvent("hamburger_settings_map_style_selected", params);
            closeLayoutWithAnimation(layoutMapStyleSetting);
        }
    }

    /**
     * A fresh RingtoneAdapter is created on each open. It reports the chosen tone back through
     * closeNotificationSoundChooser.
     */
    private void openNotificationSoundChooser() {
        rvRingtoneList.setLayoutManager(new LinearLayoutManager(this));
        rvRingtoneList.setAdapter(new RingtoneAdapter(this));
        openLayoutWithAnimation(layoutRingtoneSetting);
    }

    @Override
    public void closeNotificationSoundChooser(String ringtoneName) {
        tvNotificationsTone.setText(Utils.assign(ringtoneName, Restring.getString(this, R.string.default_text)));
        closeLayoutWithAnimation(layoutRingtoneSetting);
    }

    /**
     * Persists first, then checks the switch, whose change listener handles the track color; the
     * switch therefore always ends up matching the stored value.
     */
    private void changeSetting(Keys.Setting setting, SwitchCompat chkIndicator, boolean enable) {
        appManager.saveSetting(this, setting, enable);
        chkIndicator.setChecked(enable);
    }

    /**
     * Only the overlay-permission request is handled. The result code is not used, because the
     * permission is checked directly with Settings.canDrawOverlays, which also covers the user
     * returning without a change.
     */
    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Codes.Request.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    chkNavHelper.setChecked(Settings.canDrawOverlays(this));
                }
                break;
        }
    }

    /**
     * Redraws the summary row from fleetInfo, meaning the last saved vehicle and not the tile
     * picked in the panel. Type code 0 hides the icon. It also clears isVehicleInfoSaving, so it
     * runs after every successful save and at the end of render.
     */
    private void onVehicleInfoChange() {
        int transportTypeValue = Utils.toInt(fleetInfo.getTransport_type(), 0);
        Constants.TransportType transportType = Constants.TransportType.getTransportTypeByCode(transportTypeValue);
        if (transportType.code == 0) {
            vVehicleIcon.setVisibility(View.GONE);
        } else {
            vVehicleIcon.setVisibility(View.VISIBLE);
            vVehicleIcon.setBackgroundResource(transportType.smallIconResourceId);
        }
        tvVehicleName.setVisibility(View.VISIBLE);
        tvVehicleName.setText(Restring.getString(this, transportType.textResourceId));
        isVehicleInfoSaving = false;
    }

    /**
     * Stores the current fleetInfo, including values saved during this visit, under the key that
     * render reads back after a recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(FleetInfo.class.getName(), fleetInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * Slides the vehicle panel up. When the slide ends, the tiles are highlighted again from
     * fleetInfo's saved type, so a tile picked earlier but not submitted is replaced by the stored
     * one.
     */
    private void openVehicleInfo() {
        YoYo.with(Techniques.SlideInUp).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                layoutVehicleSetting.setVisibility(View.VISIBLE);
                vOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                int transportTypeValue = Utils.toInt(fleetInfo.getTransport_type(), 0);
                Constants.TransportType transportType = Constants.TransportType.getTransportTypeByCode(transportTypeValue);
                manageIconUI(transportType);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).duration(400).playOn(layoutVehicleSetting);

    }

    /**
     * Updates the summary from the selected* fields right away, before the server answers.
     * saveVehicleInfo then decides whether anything needs sending.
     */
    private void closeVehicleInfo() {
        Utils.hideSoftKeyboard(this);
        tvVehicleName.setVisibility(View.VISIBLE);
        tvVehicleName.setText(selectedVehicleName);
        vVehicleIcon.setBackgroundResource(selectedVehicleIcon);
        // A zero icon resource leaves the icon's visibility as it was instead of forcing it
        // visible.
        if (selectedVehicleIcon != 0)
            vVehicleIcon.setVisibility(View.VISIBLE);
        closeLayoutWithAnimation(layoutVehicleSetting);
        saveVehicleInfo();
    }

    /**
     * Resets all tiles, then highlights the one for transportType and records its code, icon and
     * name for closeVehicleInfo and saveVehicleInfo. Field rules: SELECT and FOOT clear and hide
     * all three fields, BICYCLE clears and hides model and plate but keeps color, and the rest
     * keep all three and focus model.
     */
    private void manageIconUI(Constants.TransportType transportType) {
        resetVehicleIconUI();
        selectedVehicleType = transportType.code;
        selectedVehicleIcon = transportType.smallIconResourceId;
        selectedVehicleName = Restring.getString(this, transportType.textResourceId);
        // Despite its name, this holds the drawable id of the highlighted tile border.
        int color = R.drawable.green_rounded_border;

        switch (transportType) {
            case SELECT:
                etColor.setText("");
                etModel.setText("");
                etLicensePlate.setText("");
                Utils.setVisibility(View.GONE, etColor, etModel, etLicensePlate);
                Utils.hideSoftKeyboard(this, etModel, etColor, etLicensePlate);
                break;
            case FOOT:
                imgFoot.setBackgroundResource(R.drawable.walk_large_selected);
                rlFoot.setBackgroundResource(color);
                etColor.setVisibility(View.GONE);
                etColor.setText("");
                etModel.setText("");
                etLicensePlate.setText("");
                etModel.setVisibility(View.GONE);
                etLicensePlate.setVisibility(View.GONE);
                Utils.hideSoftKeyboard(this, etModel, etColor, etLicensePlate);
                break;
            case BICYCLE:
                etModel.setVisibility(View.GONE);
                etModel.setText("");
                etLicensePlate.setText("");
                etLicensePlate.setVisibility(View.GONE);
                rlCycle.setBackgroundResource(color);
                etModel.setVisibility(View.GONE);
                etLicensePlate.setVisibility(View.GONE);
                imgCycle.setBackgroundResource(R.drawable.cycle_large_selected);
                // Color is the only field a bicycle keeps, so it receives the keyboard.
                Utils.showSoftKeyboard(this, etColor);
                break;
            case SCOOTER:
                rlScooter.setBackgroundResource(color);
                imgScooter.setBackgroundResource(R.drawable.scooter_large_selected);
                Utils.showSoftKeyboard(this, etModel);
                break;
            case BIKE:
                rlBike.setBackgroundResource(color);
                imgBike.setBackgroundResource(R.drawable.bike_large_selected);
                Utils.showSoftKeyboard(this, etModel);
                break;
            case CAR:
                rlCar.setBackgroundResource(color);
                imgCar.setBackgroundResource(R.drawable.car_large_selected);
                Utils.showSoftKeyboard(this, etModel);
                break;
            case VAN:
                rlVan.setBackgroundResource(color);
                imgVan.setBackgroundResource(R.drawable.ic_mini_van_white);
                Utils.showSoftKeyboard(this, etModel);
                break;
            case TRUCK:
                rlTrucke.setBackgroundResource(color);
                imgTruck.setBackgroundResource(R.drawable.truck_large_selected);
                Utils.showSoftKeyboard(this, etModel);
                break;
            case JETSKY:
                rlJetSky.setBackgroundResource(color);
                imgJetSky.setBackgroundResource(R.drawable.ic_jetsky_white);
                Utils.showSoftKeyboard(this, etModel);
                break;
        }
    }

    /**
     * Puts every tile back to the grey border and unselected image, and makes all three fields
     * visible; manageIconUI then hides only what the chosen type does not use.
     */
    private void resetVehicleIconUI() {
        rlFoot.setBackgroundResource(R.drawable.grey_rounded_border);
        rlCycle.setBackgroundResource(R.drawable.grey_rounded_border);
        rlScooter.setBackgroundResource(R.drawable.grey_rounded_border);
        rlBike.setBackgroundResource(R.drawable.grey_rounded_border);
        rlVan.setBackgroundResource(R.drawable.grey_rounded_border);
        rlJetSky.setBackgroundResource(R.drawable.grey_rounded_border);
        rlCar.setBackgroundResource(R.drawable.grey_rounded_border);
        rlTrucke.setBackgroundResource(R.drawable.grey_rounded_border);
        imgCar.setBackgroundResource(R.drawable.car_large);
        imgBike.setBackgroundResource(R.drawable.bike_large);
        imgScooter.setBackgroundResource(R.drawable.scooter_large);
        imgCycle.setBackgroundResource(R.drawable.cycle_large);
        imgFoot.setBackgroundResource(R.drawable.walk_large);
        imgVan.setBackgroundResource(R.drawable.ic_mini_van_black);
        imgJetSky.setBackgroundResource(R.drawable.ic_jetsky_black);
        imgTruck.setBackgroundResource(R.drawable.truck_large);
        etColor.setVisibility(View.VISIBLE);
        etModel.setVisibility(View.VISIBLE);
        etLicensePlate.setVisibility(View.VISIBLE);
        etLicensePlate.setVisibility(View.VISIBLE);
        etColor.setVisibility(View.VISIBLE);
        etModel.setVisibility(View.VISIBLE);
        // Clears focus left on the color field by a previous bicycle selection.
        etColor.clearFocus();
    }

    /**
     * Compares the panel's state with fleetInfo and sends editProfile only when something differs.
     * Example: stored transport_type "3" with selectedVehicleType 5 counts as a change even if all
     * three texts match. With no difference it returns without setting isVehicleInfoSaving.
     */
    private void saveVehicleInfo() {
        boolean isVehicleTypeChanged = selectedVehicleType != Utils.toInt(fleetInfo.getTransport_type(), 0);
        boolean isModelChanged = !Utils.get(etModel).equals(Utils.assign(fleetInfo.getTransport_desc()));
        boolean isColorChanged = !Utils.get(etColor).equals(Utils.assign(fleetInfo.getColor()));
        boolean isLicensePlateChanged = !Utils.get(etLicensePlate).equals(Utils.assign(fleetInfo.getLicense()));
        boolean isVehicleInfoChanged = isVehicleTypeChanged || isModelChanged || isColorChanged || isLicensePlateChanged;
        if (!isVehicleInfoChanged)
            return;
        // Set before the request so that performBackAction refuses to leave until success, or
        // until the failure dialog is cancelled.
        isVehicleInfoSaving = true;
        // Clears the fields the chosen type does not use, so empty strings are sent for them: all
        // three for SELECT and FOOT, plate and model for BICYCLE.
        switch (Constants.TransportType.getTransportTypeByCode(selectedVehicleType)) {
            case SELECT:
            case FOOT:
                etLicensePlate.setText("");
                etModel.setText("");
                etColor.setText("");
                break;
            case BICYCLE:
                etLicensePlate.setText("");
                etModel.setText("");
                break;
        }
        // Read after the clearing above and kept final, so the success callback stores exactly the
        // values that were sent.
        final String licenceNumber = Utils.get(etLicensePlate);
        final String color = Utils.get(etColor);
        final String model = Utils.get(etModel);

        // The request carries the session and device identifiers along with the four vehicle
        // values; the timezone is sent as the negation of getTimeZoneInMinutes.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("timezone", -Dependencies.getTimeZoneInMinutes())
                .add("device_type", Dependencies.getDeviceType(this))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("transport_type", selectedVehicleType)
                .add("transport_desc", model)
                .add("license", licenceNumber)
                .add("color", color)
                .build();
        RestClient.getApiInterface(this).editProfile(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this) {
            @Override
            public void success(CommonResponse commonResponse) {
                // fleetInfo is updated only here, after the server accepts the change;
                // onVehicleInfoChange then redraws the summary and clears the saving flag.
                fleetInfo.setTransport_type(String.valueOf(selectedVehicleType));
                fleetInfo.setTransport_desc(model);
                fleetInfo.setColor(color);
                fleetInfo.setLicense(licenceNumber);
                onVehicleInfoChange();
            }

            @Override
            public void failure(APIError error) {
                // The failure dialog appends the server's error message. Retry calls
                // saveVehicleInfo again, which compares against the unchanged fleetInfo and so
                // resends the same edits; onVehicleInfoChange then runs at once, redrawing the
                // summary from the saved values and clearing the flag.
                new OptionsDialog.Builder(SettingsActivity.this).message(Restring.getString(SettingsActivity.this, R.string.failed_to_save_profile_text) + error.getMessage()).positiveButton(R.string.retry_text).negativeButton(R.string.cancel_text).listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        saveVehicleInfo();
                        onVehicleInfoChange();
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {
                        // Cancelling lets the screen be left again; fleetInfo keeps its last saved
                        // values.
                        isVehicleInfoSaving = false;
                    }
                }).build().show();
            }
        });
    }

    /**
     * Handles taps on the vehicle tiles by view id. Tapping the tile that is already selected does
     * nothing, except for the bicycle tile, which always re-runs manageIconUI and also shows the
     * keyboard on the color field when switching to it.
     */
    public void onSelectVehicleType(View view) {
        int viewId = view.getId();
        if (viewId == R.id.rlFoot) {
            if (selectedVehicleType != Constants.TransportType.FOOT.code)
                manageIconUI(Constants.TransportType.FOOT);
        } else if (viewId == R.id.rlCycle) {
            if ((selectedVehicleType != Constants.TransportType.BICYCLE.code))
                Utils.showSoftKeyboard(this, etColor);
            manageIconUI(Constants.TransportType.BICYCLE);
        } else if (viewId == R.id.rlScooter) {
            if (selectedVehicleType != Constants.TransportType.SCOOTER.code)
                manageIconUI(Constants.TransportType.SCOOTER);
        } else if (viewId == R.id.rlBike) {
            if (selectedVehicleType != Constants.TransportType.BIKE.code)
                manageIconUI(Constants.TransportType.BIKE);
        } else if (viewId == R.id.rlCar) {
            if (selectedVehicleType != Constants.TransportType.CAR.code)
                manageIconUI(Constants.TransportType.CAR);
        } else if (viewId == R.id.rlVan) {
            if (selectedVehicleType != Constants.TransportType.VAN.code)
                manageIconUI(Constants.TransportType.VAN);
        } else if (viewId == R.id.rlTrucke) {
            if (selectedVehicleType != Constants.TransportType.TRUCK.code)
                manageIconUI(Constants.TransportType.TRUCK);
        } else if (viewId == R.id.rlJetSky) {
            if (selectedVehicleType != Constants.TransportType.JETSKY.code)
                manageIconUI(Constants.TransportType.JETSKY);
        }
    }

    /**
     * Slides a panel down over 400 ms and hides both the panel and the shared overlay only when
     * the slide ends, so the panel stays visible while it moves.
     */
    private void closeLayoutWithAnimation(final View view) {
        YoYo.with(Techniques.SlideOutDown).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                vOverlay.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).duration(400).playOn(view);
    }

    /**
     * Makes the panel and overlay visible when the slide-up starts, because an invisible view
     * would animate unseen.
     */
    private void openLayoutWithAnimation(final View view) {
        YoYo.with(Techniques.SlideInUp).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
                vOverlay.setVisibility(View.VISIBLE);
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
        }).duration(400).playOn(view);
    }

    /**
     * Closes the first visible panel in the same order as performBackAction, without the
     * wait-or-exit step.
     */
    private void closeOverlayLayout() {
        if (layoutVehicleSetting.getVisibility() == View.VISIBLE)
            closeLayoutWithAnimation(layoutVehicleSetting);
        else if (layoutRingtoneSetting.getVisibility() == View.VISIBLE)
            closeLayoutWithAnimation(layoutRingtoneSetting);
        else if (layoutLanguageSetting.getVisibility() == View.VISIBLE)
            closeLayoutWithAnimation(layoutLanguageSetting);
        else if (layoutVibrationSetting.getVisibility() == View.VISIBLE)
            closeLayoutWithAnimation(layoutVibrationSetting);
        else if (layoutNavigationAppSetting.getVisibility() == View.VISIBLE)
            closeLayoutWithAnimation(layoutNavigationAppSetting);
        else if (layoutMapStyleSetting.getVisibility() == View.VISIBLE)
            closeLayoutWithAnimation(layoutMapStyleSetting);
        else if (layoutRights.getVisibility() == View.VISIBLE)
            closeLayoutWithAnimation(layoutRights);
    }

    @Override
    public void onFleetRightSelected(final int value) {
        YoYo.with(Techniques.SlideOutDown).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                vOverlay.setVisibility(View.GONE);
                layoutRights.setVisibility(View.GONE);
                new TextInputDialog.Builder(SettingsActivity.this).hint(Restring.getString(SettingsActivity.this, R.string.add_a_reason_text)).positiveButton(Restring.getString(SettingsActivity.this, R.string.submit)).negativeButton(Restring.getString(SettingsActivity.this, R.string.discard_text)).listener(new TextInputDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        // The typed reason arrives in the backpack under "message" and is sent
                        // with the chosen right's value.
                        ProgressDialog.dismiss();
                        Utils.hideSoftKeyboard(SettingsActivity.this);
                        closeLayoutWithAnimation(layoutRights);
                        submitFleetRights(backpack.getString("message"), value);
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {
                    }
                }).build().show();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).duration(400).playOn(layoutRights);
    }

    /**
     * Posts the chosen right with the reason as comments. On success the server's message is shown
     * in a snackbar; a failure brings no further action here.
     */
    private void submitFleetRights(String reason, int value) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("comments", reason)
                .add("right_type", value)
                .build();
        RestClient.getApiInterface(this).submitFleetRight(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Utils.snackBar(SettingsActivity.this, commonResponse.getMessage(), 1);
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * Fetches the language list for offering 1. Only on success is the adapter attached, the panel
     * opened and the open event logged.
     */
    private void getAllLanguges() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("offering", 1)
                .build();
        RestClient.getApiInterface(this).getAllLanguages(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                UniversalPojo pojo = commonResponse.toResponseModel(UniversalPojo.class);
                rvLanguageList.setLayoutManager(new LinearLayoutManager(SettingsActivity.this));
                rvLanguageList.setAdapter(new LanguageAdapter(SettingsActivity.this, pojo.getLanguages()));
                openLayoutWithAnimation(layoutLanguageSetting);
                getAppManager().logFirebaseEvent("hamburger_settings_language");
            }

            @Override
            public void failure(APIError error) {
            }
        });

    }

    /**
     * Downloads the translations for the chosen code and stores them through the AppManager
     * singleton under that code. The labels on this screen are not reapplied, which is why the
     * snackbar says the change takes effect after a restart.
     */
    private void getTranslation(final String lang, final String code) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("app_type", 0)
                .add("offering", 1)
                .add("lang", code)
                .build();
        RestClient.getApiInterface(this).getTranslations(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Translation translations = commonResponse.toResponseModel(Translation.class);
                AppManager.getInstance().setLanguageStrings(SettingsActivity.this, translations, code);
                // The label shows the display name passed by the adapter, not a translated string.
                tvChangeLanguage.setText(lang);
                closeLayoutWithAnimation(layoutLanguageSetting);
                Utils.snackBar(SettingsActivity.this, Restring.getString(SettingsActivity.this, R.string.language_affects_after_restart_text));
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * Builds one email intent that attaches every file in the log directory. Any exception along
     * the way is caught and reported with a generic error snackbar.
     */
    private void sendLogFiles() {
        try {
            Utils.hideSoftKeyboard(this);
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // The intent is sent to a fixed list of recipients, with the agent's fleet id in the
            // subject.
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File logFile = Utils.getDirectory(Constants.FileType.LOG_FILE);
            // listFiles returns null when the directory cannot be read; the loop below then
            // throws, and the catch block shows the error snackbar.
            File[] files = logFile.listFiles();
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"logs.one@mail.example", "logs.two@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Location Logs :: Agent ID :: " + Dependencies.getFleetId(this));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            ArrayList<Uri> uris = new ArrayList<>();
            for (File file : files) {
                Uri contentUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    contentUri = FileProvider.getUriForFile(SettingsActivity.this, Dependencies.getSDKAgentData(this).getProvider(), file);
                else
                    contentUri = Uri.fromFile(file);
                uris.add(contentUri);

            }
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // A chooser lets the user pick the mail app that receives the attachments.
            startActivity(Intent.createChooser(emailIntent, "Send mail using..."));
        } catch (Exception e) {
            Utils.snackBar(SettingsActivity.this, Restring.getString(SettingsActivity.this, R.string.some_error_occurred));
            e.printStackTrace();
        }
    }
}
