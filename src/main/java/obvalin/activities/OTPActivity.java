/*
 * Collects a four-part verification code through four EditText fields and sends it to the
 * verifyOTP endpoint together with the stored access token. GenericTextWatcher and
 * GenericKeyListener move focus forward as text arrives and backward on deletion. Filling the last
 * field clicks the verify button itself. After a successful check, a fleetInfo that has a name
 * gets the returned registration status and is forwarded through
 * LoginDataParser.enBundleAndPassData. Otherwise the app logs in again with the access token and
 * passes the resulting LoginData to parseLoginData2. updateRegistrationStatus takes the same two
 * branches when a notification arrives, and the failure callbacks re-enable the controls that
 * verification disables.
 */
package obvalin.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.LoginDataParser;
import obvalin.appdata.Restring;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.ProgressDialog;
import obvalin.listener.AdvertisingIDListener;
import obvalin.location.LocationUtils;
import obvalin.model.AppNotification;
import obvalin.model.FleetInfo;
import obvalin.model.LoginData;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Utils;

public final class OTPActivity extends BaseActivity implements View.OnClickListener, Constants {


	private EditText etOTP1, etOTP2, etOTP3, etOTP4;
	private final int iVerify = R.id.btnVerify;
	private final int iResendOTP = R.id.tvResendOTP;
	private Button btnVerify;
	private TextView tvResndOTP;
	private final String TAG = SubTaskActivity.class.getName();
	/**
	 * Read from saved state or the launch intent. Whether it has a name decides which path follows
	 * a successful verification.
	 */
	private FleetInfo fleetInfo;
	private TextView tvLogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_tkn_otp);

		try {
			// Once the activity is recreated, saved state takes precedence over the intent.
			// onSaveInstanceState writes fleetInfo under this same key.
			Bundle extras = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
			if (extras != null) {
				fleetInfo = extras.getParcelable(FleetInfo.class.getName());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Must run before setFilters and setStrings, both of which use the views it looks up.
		initData();
		setFilters();

		setStrings();
	}

	private void setStrings() {

		((TextView) findViewById(R.id.tvVerifyMobileTitle)).setText(Restring.getString(this, R.string.verify_mobile_number));
		((TextView) findViewById(R.id.tvEnterOtpLabel)).setText(Restring.getString(this, R.string.otp_message));
		tvResndOTP.setText(Restring.getString(this, R.string.resend_otp));
		btnVerify.setText(Restring.getString(this, R.string.verify));
		tvLogout.setText(Restring.getString(this, R.string.logout));
	}

	private void initData() {

		etOTP1 = findViewById(R.id.etOTP1);
		etOTP2 = findViewById(R.id.etOTP2);
		etOTP3 = findViewById(R.id.etOTP3);
		etOTP4 = findViewById(R.id.etOTP4);
		btnVerify = findViewById(iVerify);
		tvResndOTP = findViewById(iResendOTP);
		tvLogout = findViewById(R.id.tvLogout);

		Log.i("messsage", "==" + (fleetInfo == null ? null : fleetInfo.getFleet_signup_otp_message()));
		// Only verify and resend are registered here. The logout text gets no listener in this
		// class; logout(View) is the entry to the logout flow.
		Utils.setOnClickListener(this, btnVerify, tvResndOTP);
	}


	private void setFilters() {
		etOTP1.addTextChangedListener(new GenericTextWatcher(etOTP1));
		etOTP2.addTextChangedListener(new GenericTextWatcher(etOTP2));
		etOTP3.addTextChangedListener(new GenericTextWatcher(etOTP3));
		etOTP4.addTextChangedListener(new GenericTextWatcher(etOTP4));

		etOTP1.setOnKeyListener(new GenericKeyListener(etOTP1));
		etOTP2.setOnKeyListener(new GenericKeyListener(etOTP2));
		etOTP3.setOnKeyListener(new GenericKeyListener(etOTP3));
		etOTP4.setOnKeyListener(new GenericKeyListener(etOTP4));

	}

	/**
	 * onTextChanged receives the field's whole text. Non-empty text moves focus to the next field
	 * and empty text moves it back. Example: typing into etOTP3 focuses etOTP4, and typing into
	 * etOTP4 hides the keyboard and starts verification.
	 */
	private class GenericTextWatcher implements TextWatcher {
		private EditText editText;

		private GenericTextWatcher(EditText editText) {
			this.editText = editText;
		}

		public void afterTextChanged(Editable editable) {
		}

		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			if (charSequence.length() >= 1) {
				int id1 = editText.getId();
				if (id1 == R.id.etOTP1) {
					etOTP2.requestFocus();
				} else if (id1 == R.id.etOTP2) {
					etOTP3.requestFocus();
				} else if (id1 == R.id.etOTP3) {
					etOTP4.requestFocus();
				} else if (id1 == R.id.etOTP4) {
					etOTP4.clearFocus();
					Utils.hideSoftKeyboard(OTPActivity.this);
					// performClick goes through onClick to validate, so an earlier field left
					// empty is still caught before any request is sent.
					btnVerify.performClick();
				}
			} else if (charSequence.length() == 0) {
				int id1 = editText.getId();
				if (id1 == R.id.etOTP2) {
					etOTP1.requestFocus();
				} else if (id1 == R.id.etOTP3) {
					etOTP2.requestFocus();
				} else if (id1 == R.id.etOTP4) {
					etOTP3.requestFocus();
				}
			}
		}
	}

	/**
	 * Handles delete pressed on an already empty field, where the text watcher gets no change
	 * event. It returns false so the EditText still processes the key itself.
	 */
	private class GenericKeyListener implements View.OnKeyListener {
		private EditText editText;

		private GenericKeyListener(EditText editText) {
			this.editText = editText;
		}

		public boolean onKey(View v, int keyCode, KeyEvent event) {
			int id1 = editText.getId();
			if (id1 == R.id.etOTP2) {
				if (keyCode == 67 && etOTP2.getText().toString().trim().length() == 0) { // keycode 67 is hard key value for delete
					etOTP1.requestFocus();
				}
			} else if (id1 == R.id.etOTP3) {
				if (keyCode == 67 && etOTP3.getText().toString().trim().length() == 0) {
					etOTP2.requestFocus();
				}
			} else if (id1 == R.id.etOTP4) {
				if (keyCode == 67 && etOTP4.getText().toString().trim().length() == 0) {
					etOTP3.requestFocus();
				}
			}
			return false;
		}
	}


	/**
	 * The body is empty and super is not called, so the back key leaves the user on this screen.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id== iVerify) {
			validate();
		} else if (id == iResendOTP) {
			resendOTP();
		}
	}

	/**
	 * Fields are checked from 4 down to 1, so the last assignment wins and focus lands on the
	 * earliest gap. With fields 2 and 4 empty, focusView ends as etOTP2. A snackbar is requested
	 * for each empty field.
	 */
	private void validate() {
		View focusView = null;
		boolean cancel = false;
		if (TextUtils.isEmpty(etOTP4.getText().toString())) {
			Utils.snackBar(this, Restring.getString(this, R.string.verification_code_field_required), 0);
			focusView = etOTP4;
			cancel = true;
		}
		if (TextUtils.isEmpty(etOTP3.getText().toString())) {
			Utils.snackBar(this, Restring.getString(this, R.string.verification_code_field_required), 0);
			focusView = etOTP3;
			cancel = true;
		}
		if (TextUtils.isEmpty(etOTP2.getText().toString())) {
			Utils.snackBar(this, Restring.getString(this, R.string.verification_code_field_required), 0);
			focusView = etOTP2;
			cancel = true;
		}
		if (TextUtils.isEmpty(etOTP1.getText().toString())) {
			Utils.snackBar(this, Restring.getString(this, R.string.verification_code_field_required), 0);
			focusView = etOTP1;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
		} else {
			verifyOTP();
		}
	}

	private void verifyOTP() {
		// Controls are disabled while the request is in flight. The failure callbacks here and in
		// getResponseResolver turn them back on.
		btnVerify.setClickable(false);
		btnVerify.setText(Restring.getString(this, R.string.verifying));
		tvResndOTP.setClickable(false);
		tvLogout.setClickable(false);

		// Joins the fields in order: "1", "2", "3", "4" becomes "1234".
		String otp=etOTP1.getText().toString()+etOTP2.getText().toString()+etOTP3.getText().toString()+etOTP4.getText().toString();
		CommonParams.Builder commonParams = new CommonParams.Builder()
				.add("otp",otp )
				.add("access_token",Dependencies.getAccessToken(this));

		RestClient.getApiInterface(this).verifyOTP(commonParams.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
			@Override
			public void success(CommonResponse commonResponse) {
				// A named fleetInfo is forwarded with the registration status taken from the
				// response. Otherwise a fresh access-token login supplies the data.
				if (fleetInfo != null && fleetInfo.getName() != null) {
					UniversalPojo universalPojo=commonResponse.toResponseModel(UniversalPojo.class);
					fleetInfo.setRegistration_status(universalPojo.getRegistration_status());
					new LoginDataParser(OTPActivity.this).enBundleAndPassData(fleetInfo);
				} else {
					loginViaAccessToken();

				}

			}

			@Override
			public void failure(APIError error) {
				btnVerify.setClickable(true);
				btnVerify.setText(Restring.getString(OTPActivity.this, R.string.verify));
				tvResndOTP.setClickable(true);
				tvLogout.setClickable(true);
			}
		});

	}

	/**
	 * Nothing is disabled during this call. On success the server's message is shown in a
	 * snackbar.
	 */
	private void resendOTP() {

		CommonParams.Builder commonParams = new CommonParams.Builder()
				.add("access_token", Dependencies.getAccessToken(this));
		RestClient.getApiInterface(this).resendOTP(commonParams.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
			@Override
			public void success(CommonResponse userData) {
				Utils.snackBar(OTPActivity.this,userData.getMessage(), 1);
			}

			@Override
			public void failure(APIError error) {

			}
		});
	}

	public void logout(View v) {
		askUserToLogout();

	}

	private void askUserToLogout() {

		getAppManager().logFirebaseEvent("task_list_action_icon_logout");

		// With caching enabled and no network, logout is refused before any dialog appears.
		if (getAppManager().isCachingEnable(OTPActivity.this) && !NetworkUtils.isDeviceOnline(OTPActivity.this)) {

			Utils.snackBar(OTPActivity.this, Restring.getString(OTPActivity.this, R.string.not_connected_to_internet_text), 0);
			return;
		}
		OptionsDialog dialog = new OptionsDialog.Builder(OTPActivity.this).listener(new OptionsDialog.Listener() {
			@Override
			public void performPositiveAction(int purpose, Bundle backpack) {
				performLogoutAction(OTPActivity.this);

			}

			@Override
			public void performNegativeAction(int purpose, Bundle backpack) {
				getAppManager().logFirebaseEvent("task_list_action_icon_logout_no");
			}
		}).build();

		dialog.show();

	}

	private void performLogoutAction(final Activity activity) {
		CommonParams commonParams = new CommonParams.Builder()
				.add("access_token", Dependencies.getAccessToken(activity))
				.build();
		RestClient.getApiInterface(activity).fleetLogout(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
			@Override
			public void success(CommonResponse commonResponse) {

				// The session is invalidated only after the server confirms logout. A failed call
				// leaves it in place.
				getAppManager().invalidateSession(activity, false);

			}

			@Override
			public void failure(APIError error) {

			}
		});
	}


	/**
	 * Builds the device and session parameters. The login request is sent only from the onSuccess
	 * callback of getAdvertisingIDWithParam, using the builder that callback receives.
	 */
	private void loginViaAccessToken() {
		Log.e(TAG, "loginViaAccessToken");

		CommonParams.Builder commonParams = new CommonParams.Builder()
				.add("device_type", Integer.toString(Dependencies.getDeviceType(this)))
				.add("access_token", Dependencies.getAccessToken(this))
				.add("device_token", Dependencies.getDeviceToken(this))
				.add("latitude", LocationUtils.LATITUDE)
				.add("longitude", LocationUtils.LONGITUDE)
				.add("app_version", Dependencies.getAppVersionCode(this))
				.add("device_os", Dependencies.getDeviceOSVersion())
				.add("imei_number", Dependencies.getDeviceId(this))
				.add("store_version", Dependencies.getAppVersionName(this))
				.add("bat_lvl", Utils.getBatteryLevel(this))
				.add("version", "v2")
				.add("apk_validation",1);

		Dependencies.getAdvertisingIDWithParam(this, commonParams, new AdvertisingIDListener() {
			@Override
			public void onSuccess(CommonParams.Builder commonParams) {
				RestClient.getApiInterface(OTPActivity.this).fleetAccessTokenLogin(commonParams.build().getMap()).enqueue(getResponseResolver());

			}
		});
	}

	private ResponseResolver<CommonResponse> getResponseResolver() {
		Log.e(TAG, "getResponseResolver");
		return new ResponseResolver<CommonResponse>(this, false, true) {
			@Override
			public void success(CommonResponse commonResponse) {
				// The LoginData is stored through Dependencies before parseLoginData2 runs, so
				// stored values already reflect the new login while parsing.
				final LoginData result = commonResponse.toResponseModel(LoginData.class);
				Dependencies.saveLoginData(OTPActivity.this, result);
				new LoginDataParser(OTPActivity.this).parseLoginData2(result);
			}

			@Override
			public void failure(APIError error) {
				btnVerify.setClickable(true);
				btnVerify.setText(Restring.getString(OTPActivity.this, R.string.verify));
				tvResndOTP.setClickable(true);
				tvLogout.setClickable(true);
			}
		};
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written only when non-null, under the key onCreate reads back.
		if (fleetInfo != null) {
			outState.putParcelable(FleetInfo.class.getName(), fleetInfo);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	/**
	 * Can be called from any thread, because its work is posted to the UI thread. A named
	 * fleetInfo gets a progress dialog for 1500 ms, then takes the notification's registration
	 * status and is forwarded. Otherwise an access-token login starts at once.
	 */
	public void updateRegistrationStatus(AppNotification notification) {
		runOnUiThread(() -> {
			if (fleetInfo != null && fleetInfo.getName() != null) {
				ProgressDialog.show(OTPActivity.this);
				// This Handler is created inside the runOnUiThread block, so it is tied to the
				// main thread and the delayed block also runs there.
				Handler handler = new Handler();
				handler.postDelayed(() -> {
					ProgressDialog.dismiss();
					fleetInfo.setRegistration_status(notification.getRegistration_status());
					new LoginDataParser(OTPActivity.this).enBundleAndPassData(fleetInfo);
				}, 1500);

			} else {

				loginViaAccessToken();
			}
		});
	}

}
