/*
 * Lets the user type an address, shows place predictions and returns the chosen place to the
 * caller as an activity result. afterTextChanged debounces edits and then a delayed runnable calls
 * onSearchUpdate, which queries the autocomplete endpoint and feeds the results to
 * PlaceSearchAdapter via onListRefreshed. A tapped prediction arrives in onAddressSelected. If it
 * has a place id, getPlaceDetails first fetches its coordinates, and onSearchPicked then packs the
 * Location and address into the result and closes. Both requests must first pass
 * isInternetAndMapKeyNotAvailable, and going back returns RESULT_CANCELED.
 */
package obvalin.utility.placeapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Map;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.location.LocationUtils;
import obvalin.model.jungleworks.MapConfig;
import obvalin.model.subtask.Location;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public class PlaceSearchActivity extends BaseActivity implements PlaceSearchAdapter.OnItemListener, TextWatcher, View.OnClickListener {

    private RecyclerView rvSearchList;
    private PlaceSearchAdapter placeSearchAdapter;
    private ArrayList<Predictions> predictionList;
    private AppCompatEditText etSearch;
    private AppCompatImageButton ivDelete;
    /**
     * Shown while a request is in flight and hidden when it completes; starts INVISIBLE.
     */
    private LinearLayout llSearch;
    private RelativeLayout rlNoSearchResult;
    private TextView tvNoSearchResults;
    /**
     * Text of the last search actually sent, compared case-insensitively so retyping the same text
     * does not query again; reset to empty when the field is cleared.
     */
    private String lastSearch = "";
    /**
     * searchHandler and searchRunnable form the debounce: each edit cancels the pending runnable
     * and may post it again.
     */
    private Handler searchHandler;
    private Runnable searchRunnable;
    private View vLogoSeperator;
    private LinearLayout llAddressListParent;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_tkn_place_search);
        initViews();
    }

    private void initViews() {
        predictionList = new ArrayList<>();
        rvSearchList = findViewById(R.id.rvSearchList);
        etSearch = findViewById(R.id.etSearch);
        ivDelete = findViewById(R.id.ivDelete);
        llSearch = findViewById(R.id.llSearch);

        rlNoSearchResult = findViewById(R.id.rlNoSearchResult);
        tvNoSearchResults = findViewById(R.id.tvNoSearchResults);
        vLogoSeperator = findViewById(R.id.vLogoSeperator);
        llAddressListParent = findViewById(R.id.llAddressListParent);

        vLogoSeperator.setVisibility(View.GONE);

        rvSearchList.setVisibility(View.VISIBLE);
        rlNoSearchResult.setVisibility(View.GONE);

        llSearch.setVisibility(View.INVISIBLE);
        etSearch.addTextChangedListener(this);
        Utils.setOnClickListener(this, ivDelete, findViewById(R.id.llBack));
        placeSearchAdapter = new PlaceSearchAdapter(this, predictionList);
        rvSearchList.setLayoutManager(new LinearLayoutManager(this));
        rvSearchList.setAdapter(placeSearchAdapter);

        // Reads the field when it runs, not when posted, so the query uses the text after the user
        // pauses. lastSearch is set before the request, so a failed search still counts as sent.
        searchRunnable = () -> {
            lastSearch = Utils.get(etSearch);
            onSearchUpdate(lastSearch);
        };
        // The no-argument Handler binds to the current thread's looper, so the runnable runs on
        // the UI thread.
        searchHandler = new Handler();
        etSearch.requestFocus();


    }

    @Override
    public void onBackPressed() {
        // Reached by the system back key and by the llBack click in onClick.
        setResult(RESULT_CANCELED);
        Transition.exit(this);
    }

    @Override
    public void onAddressSelected(Predictions prediction) {
        if (Utils.hasData(prediction.getPlaceID())) {
            getPlaceDetails(prediction);
        } else {
            onSearchPicked(prediction);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }


    /**
     * Sends the text, the LocationUtils position, offering 1 and the channel. With a MapConfig it
     * also sends skip_cache, fm_token, options and the same type-based credentials as the
     * directions request.
     */
    private Map<String, String> getSearchRequest(String searchKeyword) {
        MapConfig mapConfig = AppManager.getInstance().getFleetInfo().getMapConfig();
        CommonParams.Builder commonParams = new CommonParams.Builder()
                .add("text", searchKeyword)
                .add("currentlatitude", LocationUtils.LATITUDE)
                .add("offering", 1)
                .add("type", Dependencies.getChannel(this))
                .add("currentlongitude", LocationUtils.LONGITUDE);
        if (mapConfig != null) {
            commonParams.add("skip_cache", mapConfig.getJungleMap().getSkip_cache());
            commonParams.add("fm_token", mapConfig.getJungleMap().getAndroid_fm_key());
            commonParams.add("options", mapConfig.getType());
            if (mapConfig.getType() == 1) {
                commonParams.add("app_id", mapConfig.getHereMap().getAppId());
                commonParams.add("app_code", mapConfig.getHereMap().getAppCode());
            } else if (mapConfig.getType() == 2) {
                if (Utils.hasData(mapConfig.getGoogleMap().getClientId()) &&
                        Utils.hasData(mapConfig.getGoogleMap().getSignature())) {
                    commonParams.add("client_id", mapConfig.getGoogleMap().getClientId());
                    commonParams.add("signature", mapConfig.getGoogleMap().getSignature());
                } else {
                    commonParams.add("api_key", mapConfig.getGoogleMap().getApiKey());
                }
            } else if (mapConfig.getType() == 3) {
                commonParams.add("access_token", mapConfig.getMapBox().getAccessToken());
            }
        }
        return commonParams.build().getMap();
    }


    private void onSearchUpdate(final String searchKeyword) {
        // Aborts with a snackbar before any view changes when offline or when no Google key is
        // set.
        if (isInternetAndMapKeyNotAvailable()) return;
        llSearch.setVisibility(View.VISIBLE);
        rvSearchList.setVisibility(View.VISIBLE);
        llAddressListParent.setVisibility(View.VISIBLE);
        rlNoSearchResult.setVisibility(View.GONE);
        vLogoSeperator.setVisibility(View.GONE);
        RestClient.getJungleMapsApi().getAddressFromJunglePlaceApi(getSearchRequest(searchKeyword)).enqueue(new ResponseResolver<AutoComplete>(this, false, true) {
            @Override
            public void success(AutoComplete autoComplete) {
                llSearch.setVisibility(View.INVISIBLE);
                try {
                    // With no predictions, the list is replaced by the no-results text followed by
                    // the keyword this request used, and the adapter is cleared.
                    if (Utils.hasData(autoComplete.getPredictions())) {
                        onListRefreshed(autoComplete.getPredictions());
                    } else {
                        rvSearchList.setVisibility(View.GONE);
                        llAddressListParent.setVisibility(View.GONE);
                        rlNoSearchResult.setVisibility(View.VISIBLE);
                        tvNoSearchResults.setText(String.format("%s %s", getString(R.string.no_results_for), searchKeyword));
                        onListRefreshed(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.snackBar(PlaceSearchActivity.this, getString(R.string.some_error_occurred));
                }
            }

            @Override
            public void failure(APIError error) {
                // The list is hidden and cleared and the server message is shown; the no-result
                // panel stays hidden from the request start.
                llSearch.setVisibility(View.INVISIBLE);
                rvSearchList.setVisibility(View.GONE);
                Utils.snackBar(PlaceSearchActivity.this, error.getMessage());
                onListRefreshed(null);

            }
        });
    }

    /**
     * The single place that swaps the data set: null or empty hides the separator and delete
     * button, and a non-empty list shows both. initViews already creates the adapter, so normally
     * the refresh branch runs.
     */
    private void onListRefreshed(ArrayList<Predictions> predictionList) {
        this.predictionList = predictionList;
        vLogoSeperator.setVisibility(predictionList != null && !predictionList.isEmpty() ? View.VISIBLE : View.GONE);
        ivDelete.setVisibility(predictionList != null && !predictionList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        if (placeSearchAdapter == null) {
            placeSearchAdapter = new PlaceSearchAdapter(PlaceSearchActivity.this, predictionList);
            rvSearchList.setAdapter(placeSearchAdapter);
        } else {
            placeSearchAdapter.refreshAdapterDataSet(predictionList);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Typing "caf" posts a search 800 ms later, and typing "cafe" within that time cancels and
        // reposts it, so only "cafe" is sent. One or two characters only cancel a pending search;
        // an empty field resets lastSearch and clears the list at once.
        searchHandler.removeCallbacks(searchRunnable);
        if (editable.toString().length() > 2) {
            if (!lastSearch.equalsIgnoreCase(Utils.get(etSearch)) && searchHandler != null && searchRunnable != null) {
                searchHandler.postDelayed(searchRunnable, 800);
            }
        } else if (editable.toString().isEmpty()) {
            lastSearch = "";
            onListRefreshed(null);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivDelete) {
            onDeleteSearch();
        } else if (id == R.id.llBack) {
            onBackPressed();
        }
    }

    /**
     * setText("") also fires afterTextChanged with empty text, which resets lastSearch and clears
     * the list; the refresh below repeats the clear.
     */
    private void onDeleteSearch() {
        vLogoSeperator.setVisibility(View.GONE);
        etSearch.setText("");
        onListRefreshed(null);
    }

    /**
     * Returns true after showing the reason, and callers then skip the request. The fleet Map's
     * Google key is required even when MapConfig selects another provider type.
     */
    private boolean isInternetAndMapKeyNotAvailable() {
        if (!NetworkUtils.isDeviceOnline(this)) {
            Utils.snackBar(this, getString(R.string.not_connected_to_internet_text));
            return true;
        }
        obvalin.model.Map map = AppManager.getInstance().getFleetInfo().getMap();
        if (map == null || Utils.isEmpty(map.getGoogleKey())) {
            Utils.snackBar(this, getString(R.string.google_map_key_is_empty));
            return true;
        }
        return false;
    }

    /**
     * Keyed by placeId with the fleet's Google key as api_key; unlike the search request it sends
     * no options or skip_cache.
     */
    private Map<String, String> getPlaceDetailsRequest(Predictions prediction) {
        MapConfig mapConfig = AppManager.getInstance().getFleetInfo().getMapConfig();
        CommonParams.Builder commonParams = new CommonParams.Builder()
                .add("placeId", prediction.getPlaceID())
                .add("api_key", AppManager.getInstance().getFleetInfo().getMap().getGoogleKey())
                .add("currentlatitude", LocationUtils.LATITUDE)
                .add("offering", 1)
                .add("type", Dependencies.getChannel(this))
                .add("currentlongitude", LocationUtils.LONGITUDE);
        if (mapConfig != null) {
            commonParams.add("fm_token", mapConfig.getJungleMap().getAndroid_fm_key());
            if (mapConfig.getType() == 1) {
                commonParams.add("app_id", mapConfig.getHereMap().getAppId());
                commonParams.add("app_code", mapConfig.getHereMap().getAppCode());
            } else if (mapConfig.getType() == 2) {
                if (Utils.hasData(mapConfig.getGoogleMap().getClientId()) &&
                        Utils.hasData(mapConfig.getGoogleMap().getSignature())) {
                    commonParams.add("client_id", mapConfig.getGoogleMap().getClientId());
                    commonParams.add("signature", mapConfig.getGoogleMap().getSignature());
                } else {
                    commonParams.add("api_key", mapConfig.getGoogleMap().getApiKey());
                }
            } else if (mapConfig.getType() == 3) {
                commonParams.add("access_token", mapConfig.getMapBox().getAccessToken());
            }
        }
        return commonParams.build().getMap();
    }

    private void getPlaceDetails(final Predictions prediction) {
        if (isInternetAndMapKeyNotAvailable()) return;
        // Hides the keyboard 200 ms later through a new Handler while the request proceeds.
        new Handler().postDelayed(() -> Utils.hideSoftKeyboard(PlaceSearchActivity.this, etSearch), 200);
        llSearch.setVisibility(View.VISIBLE);
        RestClient.getJungleMapsApi().getPlaceDetailsFromPlaceID(getPlaceDetailsRequest(prediction)).enqueue(new ResponseResolver<PlaceDetails>(this, true, true) {
            @Override
            public void success(PlaceDetails placeDetails) {
                // The first result's geometry location becomes the prediction's coordinates;
                // onSearchPicked hides the loader.
                prediction.setLatLng(placeDetails.getResultData().getResults().get(0).getGeometry().getLocation().getLatLng());
                onSearchPicked(prediction);
            }

            @Override
            public void failure(APIError error) {
                // The screen stays open with the loader hidden and the list cleared.
                llSearch.setVisibility(View.INVISIBLE);
                onListRefreshed(null);

            }
        });
    }

    private void onSearchPicked(Predictions prediction) {
        llSearch.setVisibility(View.INVISIBLE);
        Bundle bundle = new Bundle();
        String address = prediction.getAddress();
        // Prefixes the name when the address lacks it: "City Library" with "5 Park Rd" gives "City
        // Library, 5 Park Rd". The check is case-sensitive.
        if (Utils.hasData(address) && Utils.hasData(prediction.getName()) && !address.contains(prediction.getName())) {
            address = prediction.getName() + ", " + address;
        }
        // Callers must read the Location under Location's class name and the text under "address".
        bundle.putParcelable(Location.class.getName(), prediction.getLocation());
        bundle.putString("address", address);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        Transition.exit(this);
    }

}
