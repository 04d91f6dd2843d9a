/*
 * Lets the user pick an address on a map whose camera centre is the chosen point, then returns
 * that point and address to the caller. The start point comes from the extras, or from the
 * LocationUtils defaults when both coordinates are zero. The start address comes from the extras
 * or is reverse-geocoded. Touching the map clears the address, and when the camera settles its
 * target is reverse-geocoded into the address view. A place search moves the camera with its
 * address already known, and the isFromPlaceAutoComplete flag makes the next settle skip one
 * lookup. The pick button is visible only while an address is shown, and it returns the point, the
 * address and the list position.
 */
package obvalin.activities.addNewTask;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Restring;
import obvalin.location.LocationUtils;
import obvalin.mapfiles.LocationDialogs;
import obvalin.mapfiles.MapStateListener;
import obvalin.mapfiles.TouchableMapFragment;
import obvalin.metering.utils.MapUtils;
import obvalin.model.Map;
import obvalin.model.subtask.Location;
import obvalin.structure.BaseActivity;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;
import obvalin.utility.apis.ApiCallBack;
import obvalin.utility.placeapi.PlaceSearchActivity;

public final class GetAddress extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {
    private GoogleMap map;
    private TextView tvAddress;
    /**
     * Static, so it is shared by every instance. It holds the point returned on pick and is
     * updated from the extras, from search results and on each map settle that triggers a lookup.
     */
    public static LatLng currentLatLng;
    private Button btnPickThisLocation;
    /**
     * True means the next camera settle comes from a camera move whose address is already known,
     * so one reverse-geocode is skipped. Because it starts true, the settle after the initial
     * moveCamera in onMapReady keeps the address from the extras.
     */
    private boolean isFromPlaceAutoComplete = true;
    private String TAG = GetAddress.class.getName();
    /**
     * Read only for edit-task launches and echoed back in the pick result, so the caller can tell
     * which entry the address belongs to.
     */
    int position;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tkn_content_main);
        btnPickThisLocation = findViewById(R.id.btnPickThisLocation);
        btnPickThisLocation.setOnClickListener(this);

        tvAddress = findViewById(R.id.tvAddress);
        tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearchAddressActivity();
            }
        });
        LinearLayout llBack = findViewById(R.id.llBack);
        llBack.setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.title);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String addressType = bundle.getString("address_type");
            if (bundle.getBoolean("is_edit_task"))
                position=bundle.getInt("position");
            if (!Utils.isEmpty(addressType)) {
                switch (addressType) {
                    case "pickup":
                        tvTitle.setText(Restring.getString(this, R.string.pickup_address));
                        break;
                    case "delivery":
                        tvTitle.setText(Restring.getString(this, R.string.delivery_address));
                        break;
                    default:
                        tvTitle.setText(Restring.getString(this, R.string.address));
                        break;
                }
            }
            if (bundle.getDouble("obvalin_latitude") == 0
                    && bundle.getDouble("obvalin_longitude") == 0) {
                currentLatLng = new LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE);
            } else {
                currentLatLng = new LatLng(bundle.getDouble("obvalin_latitude"),
                        bundle.getDouble("obvalin_longitude"));
            }
            tvAddress.setText(Utils.assign(bundle.getString("address")));
            // An empty address is filled by reverse-geocoding the start point; the callback also
            // shows the pick button once text is present.
            if (tvAddress.getText().toString().isEmpty()) {
                MapUtils.getGAPIAddress(GetAddress.this, currentLatLng, new ApiCallBack<String>() {
                    @Override
                    public void onDataObtained(String result) {
                        if (tvAddress != null) {
                            tvAddress.setText(result);
                            managePickLocationVisibility();
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                });
            } else {
                managePickLocationVisibility();
            }

        }
        // The service and location checks run before the map is requested, so their dialogs appear
        // while the map loads.
        checkLocationRequirements();
        initializeMap();
        setStrings();
    }

    private void setStrings() {
        btnPickThisLocation.setText(Restring.getString(this, R.string.pick_this_location));
    }

    /**
     * method to init map
     */
    private void initializeMap() {
        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * method to check essential requirements of map
     */
    private void checkLocationRequirements() {
        // Any Play Services status other than SUCCESS shows the Play Services error alert;
        // otherwise the location-settings alert is shown.
        int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (resp != ConnectionResult.SUCCESS) {
            Log.e("Google Play Service", "=" + resp);
            new LocationDialogs().showGooglePlayErrorAlert(this);
        } else {
            new LocationDialogs().showLocationSettingsAlert(this);
        }
    }

    /**
     * lets user search address
     */
    public void startSearchAddressActivity() {
        // Search opens only when the fleet's map settings carry a non-empty Google key; otherwise
        // a snackbar explains why.
        Map googleKey = AppManager.getInstance().getFleetInfo().getMap();

        if (googleKey != null && !Utils.isEmpty(googleKey.getGoogleKey())) {
            Transition.transitForResult(this, PlaceSearchActivity.class, Codes.Request.PLACE_AUTOCOMPLETE_REQUEST_CODE, null);
        } else {
            Utils.snackBar(this, getString(R.string.google_map_key_is_empty));
        }
    }

    /**
     * method to manage visibility of pick location button
     */
    private void managePickLocationVisibility(){
        // Keeps the pick button hidden while no address is shown, so a pick never returns a blank
        // address.
        if (tvAddress.getText() == null || tvAddress.getText().equals("")) {
            btnPickThisLocation.setVisibility(View.GONE);
        } else {
            btnPickThisLocation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * method to move map
     * @param searchLatLng - selected LatLng
     * @param address - selected address
     */
    private void moveMap(final LatLng searchLatLng, final String address) {
        // The UI work is posted with runOnUiThread. A non-empty address sets the flag, which makes
        // the settle after the animation keep the searched address; an empty one lets that settle
        // geocode the new centre.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (searchLatLng != null) {
                    isFromPlaceAutoComplete = !Utils.isEmpty(address);
                    if (isFromPlaceAutoComplete) {
                        tvAddress.setText(address);
                        managePickLocationVisibility();
                    }
                    if (map != null) map.animateCamera(CameraUpdateFactory.newLatLng(
                            new LatLng(searchLatLng.latitude, searchLatLng.longitude)));
                }
            }
        });
    }

    /**
     * check location permissions
     */
    private boolean checkLocationPermissions() {
        String[] permissionsRequired = {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};

        return AppManager.getInstance().askUserToGrantPermission(this, permissionsRequired,
                Restring.getString(this, R.string.please_grant_permission_location_text), Codes.Permission.LOCATION);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    /**
     * Back returns RESULT_CANCELED with empty extras.
     */
    private void performBackAction(){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        setResult(Activity.RESULT_CANCELED,intent);
        Transition.exit(this);
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Returns the current point, the shown address and the position given at launch.
        if (id == R.id.btnPickThisLocation){
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("selected_latlng",currentLatLng);
            bundle.putString("selected_address", tvAddress.getText().toString());
            bundle.putInt("position",position);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            Transition.exit(this);
        }else if (id == R.id.llBack){
            performBackAction();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Codes.Request.PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The button stays hidden until moveMap sets the searched address, and it remains
                // hidden if the result lacks a location or an address.
                btnPickThisLocation.setVisibility(View.GONE);
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String address = bundle.getString("address");
                    Location location = bundle.getParcelable(Location.class.getName());
                    if ((location != null && !Utils.isEmpty(address))) {
                        currentLatLng = location.getLatLng();
                        moveMap(currentLatLng, address);
                        Log.e(TAG, "address :: " + address);
                    }
                }
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        TouchableMapFragment mMapFragment =
                (TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (map != null) {
            // With zoom gestures and controls off, the camera stays at the zoom of 17 set below
            // and only its centre moves.
            map.getUiSettings().setZoomGesturesEnabled(false);

            map.getUiSettings().setZoomControlsEnabled(false);
            // My-location is enabled only when the permission helper reports that the permission
            // is granted, and a SecurityException is caught in case it is not.
            if (checkLocationPermissions()) {
                try {
                    map.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

            map.getUiSettings().setTiltGesturesEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 17));

            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng arg0) {
                    Log.e("arg0", "=" + arg0);
                }
            });

            // Returning true consumes marker taps, so the map applies no default marker handling.
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker arg0) {
                    return true;
                }
            });

            new MapStateListener(map, mMapFragment, this) {
                @Override
                public void onMapTouched() {
                    // Touching the map clears the address and the flag, so the pick button hides
                    // until the next settle geocodes the new centre.
                    tvAddress.setText("");
                    isFromPlaceAutoComplete = false;
                    Log.e(TAG, "On Map Touched");
                    managePickLocationVisibility();
                }

                @Override
                public void onMapReleased() {
                    Log.e("Map released", "===");
                }

                @Override
                public void onMapUnsettled() {
                    Log.e("Map unsettled", "===");
                }

                @Override
                public void onMapSettled() {
                    // A settle caused by a search only clears the flag. Any other settle takes the
                    // camera target as the new point and reverse-geocodes it.
                    if (isFromPlaceAutoComplete) {
                        isFromPlaceAutoComplete = false;
                    } else {
                        currentLatLng = map.getCameraPosition().target;
                        MapUtils.getGAPIAddress(GetAddress.this, currentLatLng, new ApiCallBack<String>() {
                            @Override
                            public void onDataObtained(String result) {
                                if (tvAddress != null) {
                                    tvAddress.setText(result);
                                    managePickLocationVisibility();
                                }
                            }

                            @Override
                            public void onFailure(String error) {

                            }
                        });
                    }
                }
            };
        }

    }

}
