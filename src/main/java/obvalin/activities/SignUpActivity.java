/*
 * Runs the sign-up screen. It collects a name, username, email, phone with a dial code, and a
 * password twice, and checks them in a fixed order. It then checks connectivity, Google Play
 * Services and the device token before posting the fields to fleetSignUp. On success it saves the
 * returned access token, marks the app as logged in, hands the fleet info to LoginDataParser and
 * closes the task's activities. A profile photo can be picked through ImageUtils (request codes
 * 301 and 302); it is compressed and shown as a circle. The two password fields each toggle
 * between masked and plain text on tap.
 */
package obvalin.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;

import java.io.IOException;

import retrofit2.Call;
import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.LoginDataParser;
import obvalin.appdata.Restring;
import obvalin.dialog.OptionsDialog;
import obvalin.model.FleetInfo;
import obvalin.model.UniversalPojo;
import obvalin.plugin.MaterialEditText;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.ImageUtils;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.PicassoUtils;
import obvalin.utility.Transition;
import obvalin.utility.Utils;
import obvalin.utility.ViewUtils;

/**
 * The activity is its own listener for clicks, country selection and editor actions; onClick tells
 * views apart by comparing their ids with the id fields below.
 */
public final class SignUpActivity extends BaseActivity implements View.OnClickListener, CountryPickerListener, TextView
		.OnEditorActionListener {

	/**
	 * These view ids are kept in fields so onClick can compare against them and onCreate can look
	 * the views up with the same values.
	 */
	private final int iSignIn = R.id.tvSignIn;
	private final int iProfile = R.id.profileRl;
	private final int iSignUP = R.id.btnSignUp;
	private Button btnSignUp;
	private MaterialEditText metEmail, metFirstName, metLastName, metUserName, metPhone, metPassword,
			metConfirmPassword;
	private TextView tvSignIn, tvCountryCode;
	private CountryPicker countryPicker;
	private final int iCountryCode = R.id.rlCountryCode;
	/**
	 * Holds the result of the last evaluateLoginStatus call; registerUserOnServer only sends the
	 * request when it is SUCCESS.
	 */
	private Constants.LoginStatus registrationStatus;
	private ImageUtils imageUtils;
	private ImageView profileImg;
	private final String TAG = SignUpActivity.class.getName();
	/**
	 * Both flags start false, so the first tap on a password field reveals its text.
	 */
	private boolean isPasswordShowing = false;
	private boolean isConfirmPasswordShowing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tkn_signup);
		metEmail = findViewById(R.id.metEmail);
		profileImg = findViewById(R.id.profileImg);
		tvCountryCode = findViewById(R.id.tvCountryCode);
		// The picker is built eagerly here; onClick rebuilds it only if it has become null.
		countryPicker = CountryPicker.newInstance(getString(R.string.select_country));
		countryPicker.setCountriesList(Utils.getCountryList());
		countryPicker.setListener(this);
		// The default dial code comes from the SIM's country, falling back to "+1" when none can
		// be read.
		Country country = Country.getCountryFromSIM(this);
		tvCountryCode.setText(country != null ? country.getDialCode() : "+1");
		metPhone = findViewById(R.id.metPhone);
		metPassword = findViewById(R.id.metPassword);
		final RelativeLayout profileRl = findViewById(iProfile);
		metConfirmPassword = findViewById(R.id.metConfirmPassword);
		metFirstName = findViewById(R.id.metFirstName);
		metLastName = findViewById(R.id.metLastName);
		metUserName = findViewById(R.id.metUserName);
		imageUtils = new ImageUtils(this);
		// Pressing Done on the last field submits the form through onEditorAction.
		metConfirmPassword.setOnEditorActionListener(this);
		final TextView tvTAndC = findViewById(R.id.tvTAndC);
		final String termsAndConditions1 = Restring.getString(this, R.string.read_and_accept);
		// The terms line is built from two spans, a grey prefix and an accent-coloured link text,
		// with a plain space appended between them.
		tvTAndC.append(getColoredString(termsAndConditions1, ContextCompat.getColor(this, R.color.black_30)));
		tvTAndC.append(" ");
		tvTAndC.append(getColoredString(Restring.getString(this, R.string.t_and_c),
				ContextCompat.getColor(this, R.color.accent)));
		tvSignIn = findViewById(iSignIn);
		final String haveAnAccount = Restring.getString(this, R.string.have_an_account);
		tvSignIn.append(getColoredString(haveAnAccount, ContextCompat.getColor(this, R.color.black_30)));
		// The leading space is inside the accent span, so only the sign-in word and that space
		// take the accent colour.
		tvSignIn.append(getColoredString(" " + Restring.getString(this, R.string.sign_in),
				ContextCompat.getColor(this, R.color.accent)));
		btnSignUp = findViewById(iSignUP);

		// Extra top padding for the country code row on API 21 and 22
		if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {
			LinearLayout llCountryCode = findViewById(iCountryCode);
			// setPadding takes raw pixels, so this is 8 pixels rather than 8 dp.
			llCountryCode.setPadding(0, 8, 0, 0);
		}
		// One listener serves all five views; the profile row opens the camera and the country row
		// opens the picker.
		Utils.setOnClickListener(this, tvSignIn, btnSignUp, tvTAndC, findViewById(iCountryCode), profileRl);
		setPasswordListener();
		setConfirmPasswordListener();
		setStrings();
	}

	/**
	 * Each field gets the same string as both its hint and its floating label, so the two always
	 * match.
	 */
	private void setStrings() {
		((TextView) findViewById(R.id.tvSignInText)).setText(Restring.getString(this, R.string.sign_up_heading));
		metFirstName.setHint(Restring.getString(this, R.string.first_name));
		metLastName.setHint(Restring.getString(this, R.string.last_name));
		metUserName.setHint(Restring.getString(this, R.string.username_text));
		metEmail.setHint(Restring.getString(this, R.string.your_email));
		metPhone.setHint(Restring.getString(this, R.string.your_phone));
		metPassword.setHint(Restring.getString(this, R.string.password_hint));
		metConfirmPassword.setHint(Restring.getString(this, R.string.confirm_password_text));
		metFirstName.setFloatingLabelText(Restring.getString(this, R.string.first_name));
		metLastName.setFloatingLabelText(Restring.getString(this, R.string.last_name));
		metUserName.setFloatingLabelText(Restring.getString(this, R.string.username_text));
		metEmail.setFloatingLabelText(Restring.getString(this, R.string.your_email));
		metPhone.setFloatingLabelText(Restring.getString(this, R.string.your_phone));
		metPassword.setFloatingLabelText(Restring.getString(this, R.string.password_hint));
		metConfirmPassword.setFloatingLabelText(Restring.getString(this, R.string.confirm_password_text));
		btnSignUp.setText(Restring.getString(this, R.string.sign_up));
	}

	/**
	 * The toggle fires on any tap on the field. The right-hand drawable shows the action the next
	 * tap will perform: ic_password_show while the text is masked, ic_password_hide while it is
	 * plain.
	 */
	private void setPasswordListener() {
		metPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (isPasswordShowing) {
					isPasswordShowing = false;
					ViewUtils.setCompoundDrawables(0, 0, R.drawable.ic_password_show, 0, metPassword);
					// TYPE_CLASS_TEXT combined with the password variation masks the text;
					// TYPE_CLASS_TEXT alone shows it.
					metPassword.setInputType(
							InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					isPasswordShowing = true;
					ViewUtils.setCompoundDrawables(0, 0, R.drawable.ic_password_hide, 0, metPassword);
					metPassword.setInputType(InputType.TYPE_CLASS_TEXT);
				}
				// After the input type changes, this puts the cursor back at the end of the text.
				metPassword.setSelection(metPassword.getText().length());
			}
		});
	}

	/**
	 * Mirrors setPasswordListener but uses its own flag, so the two fields toggle independently.
	 */
	private void setConfirmPasswordListener() {
		metConfirmPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (isConfirmPasswordShowing) {
					isConfirmPasswordShowing = false;
					ViewUtils.setCompoundDrawables(0, 0, R.drawable.ic_password_show, 0, metConfirmPassword);
					metConfirmPassword.setInputType(
							InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					isConfirmPasswordShowing = true;
					ViewUtils.setCompoundDrawables(0, 0, R.drawable.ic_password_hide, 0, metConfirmPassword);
					metConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT);
				}
				metConfirmPassword.setSelection(metConfirmPassword.getText().length());
			}
		});
	}

	/**
	 * compressImage returns a file path, or null when it fails. On null a snackbar is shown on
	 * rlParent and the current image is left as it is.
	 */
	private void compressAndSaveImageBitmap() {
		final String imagePath = imageUtils.compressImage();
		if (imagePath == null) {
			Utils.snackBar(this, Restring.getString(this, R.string.could_not_read_from_source_text),
					findViewById(R.id.rlParent), 0);
			return;
		}
		PicassoUtils.loadCircularImage(imagePath, profileImg, R.mipmap.tkn_profile_placeholder);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored. Request code 301 matches the code onClick sets
		// before starting the camera.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 301:
					compressAndSaveImageBitmap();
					getAppManager().logFirebaseEvent("profile_image_camera");
					break;
				case 302:
					// Gallery results are first copied from the returned URI into ImageUtils and
					// then compressed the same way as camera shots. If the copy throws
					// IOException, the trace is printed and neither compression nor the event log
					// runs.
					try {
						imageUtils.copyFileFromUri(data.getData());
						compressAndSaveImageBitmap();
						getAppManager().logFirebaseEvent("profile_image_gallery");
						break;
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}

	/**
	 * colorId receives a resolved colour value from ContextCompat.getColor. The span covers the
	 * whole string, and EXCLUSIVE_EXCLUSIVE keeps text appended later at either edge from
	 * inheriting the colour.
	 */
	private static Spannable getColoredString(final String mString, final int colorId) {
		final Spannable spannable = new SpannableString(mString);
		spannable.setSpan(new ForegroundColorSpan(colorId), 0, spannable.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	@Override
	public void onClick(final View view) {
		final int id = view.getId();
		// The request code is set before startCamera so the photo comes back to onActivityResult
		// as 301.
		if (id == iProfile) {
			Utils.hideSoftKeyboard(this);
			imageUtils.cameraRequestCode = 301;
			imageUtils.startCamera();
		} else if (id == iSignIn) {
			performBackAction();
		} else if (id == iSignUP) {
			attemptSignUp();
		} else if (id == R.id.tvTAndC) {
			Utils.redirectUserToUrl(this, Restring.getString(this, R.string.t_and_c));
		} else if (id == iCountryCode) {
			Utils.hideSoftKeyboard(this, tvCountryCode);
			// Recreates and re-wires the picker if it is null, so show always has an instance with
			// a listener.
			if (countryPicker == null) {
				countryPicker = CountryPicker.newInstance(getString(R.string.select_country));
				countryPicker.setCountriesList(Utils.getCountryList());
				countryPicker.setListener(this);
			}
			countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
		}
	}

	/**
	 * Checks run in order and stop at the first failure, which puts an error on the failing field.
	 * Only when every check passes is the server call attempted.
	 */
	private void attemptSignUp() {
		if (Utils.areEmpty(metUserName, metFirstName, metLastName, metEmail, metPhone, metPassword,
				metConfirmPassword)) {
			return;
		}

		if (!Utils.isValidUserName(metUserName.getText().toString())) {
			Utils.setErrorOn(metUserName,
					Restring.getString(SignUpActivity.this, R.string.username_vaildation));
			return;
		}

		if (!Utils.isEmailValid(Utils.get(metEmail))) {
			Utils.setErrorOn(metEmail, Restring.getString(this, R.string.please_enter_valid_email_text));
			return;
		}
		boolean isValid = Utils.isValidPhoneNumber(metPhone.getText().toString());
		if (!isValid) {
			Utils.setErrorOn(metPhone, Restring.getString(this, R.string.invalid_phone_number));
			return;
		}

		// A minimum of six characters: "abcde" is rejected, while "abcdef" goes on to the match
		// check against the confirmation field.
		if (Utils.get(metPassword).length() < 6) {
			Utils.setErrorOn(metPassword, Restring.getString(this, R.string.password_too_short));
			return;
		}
		if (!Utils.get(metPassword).equals(Utils.get(metConfirmPassword))) {
			Utils.setErrorOn(metConfirmPassword, Restring.getString(this, R.string.password_not_match));
			return;
		}

		registerUserOnServer();
	}

	/**
	 * The back key and the sign-in link both leave through Transition.exit.
	 */
	private void performBackAction() {
		Transition.exit(this);
	}

	@Override
	public void onBackPressed() {
		performBackAction();
	}

	/**
	 * Nothing is sent unless every precondition in evaluateLoginStatus holds. On the offline path,
	 * retry comes back here and re-runs all the checks.
	 */
	private void registerUserOnServer() {
		Utils.hideSoftKeyboard(this);
		registrationStatus = evaluateLoginStatus();
		if (registrationStatus == Constants.LoginStatus.SUCCESS) {
			// The button and sign-in link are disabled while the request is in flight, so it
			// cannot be sent twice or the screen left mid-request; failure re-enables them.
			btnSignUp.setText(Restring.getString(this, R.string.signing_up));
			btnSignUp.setClickable(false);
			tvSignIn.setEnabled(false);
			// The first and last names are joined with one space, e.g. "Ann" and "Lee" become "Ann
			// Lee", and are also sent separately.
			final String fullName = Utils.get(metFirstName) + " " + Utils.get(metLastName);
			final CommonParams commonParams =
					new CommonParams.Builder().add("name", fullName).add("first_name", Utils.get(metFirstName))
							.add("last_name", Utils.get(metLastName)).add("login_id", Utils.get(metUserName))
							.add("phone", Utils.get(metPhone)).add("email", Utils.get(metEmail))
							.add("device_type", Dependencies.getDeviceType(this))
							.add("country_code", Utils.get(tvCountryCode))
							.add("password", Utils.get(metPassword))
							.add("device_token", Dependencies.getDeviceToken(this))
							.build();
			final Call<CommonResponse> registerCall = RestClient.getApiInterface(this).fleetSignUp
					(commonParams.getMap());
			registerCall.enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
				@Override
				public void success(final CommonResponse commonResponse) {
					UniversalPojo parser = commonResponse.toResponseModel(UniversalPojo.class);
					// The access token is stored before the logged-in flag is set, so the session
					// is marked logged in only once a token is saved.
					Dependencies.saveAccessToken(SignUpActivity.this, parser.getAccessToken());
					getAppManager().setLoggedIn(SignUpActivity.this, true);
					getAppManager().logFirebaseEvent("signup_completed");
					FleetInfo fleetInfo = parser.getFleet_info();
					// The registration status arrives at the top level of the response and is
					// copied onto the fleet info before it is handed on.
					fleetInfo.setRegistration_status(parser.getRegistration_status());
					Bundle bundle = new Bundle();
					bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
					new LoginDataParser(SignUpActivity.this).enBundleAndPassData(fleetInfo);
					// finishAffinity closes this activity and those below it in the task, so back
					// does not return to sign-up.
					finishAffinity();
				}

				@Override
				public void failure(final APIError error) {
					// Restores the button label, its clickability and the sign-in link so the user
					// can try again.
					btnSignUp.setText(Restring.getString(SignUpActivity.this, R.string.sign_up));
					btnSignUp.setClickable(true);
					tvSignIn.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Only the dial code is kept, e.g. "+44"; the name, ISO code and flag are ignored.
	 */
	@Override
	public void onSelectCountry(final String name, final String code, final String dialCode,
								final int flagDrawableResID) {
		tvCountryCode.setText(dialCode);
		Utils.hideSoftKeyboard(this, tvCountryCode);
		countryPicker.dismiss();
	}

	/**
	 * The checks run in order: network, then Play Services, then device token. Only the offline
	 * case shows a dialog here; the Play Services case shows its own dialog or snackbar inside
	 * checkPlayServices, and a missing token returns NO_DEVICE_TOKEN without any message.
	 */
	private Constants.LoginStatus evaluateLoginStatus() {
		Log.e(TAG, "evaluateLoginStatus");
		if (!NetworkUtils.isDeviceOnline(this)) {
			new OptionsDialog.Builder(this).message(Constants.StatusDescription.NO_INTERNET.getMessage(this))
					.positiveButton(R.string.retry_text).negativeButton(R.string.cancel_text)
					.listener(new OptionsDialog.Listener() {
						@Override
						public void performPositiveAction(final int purpose, final Bundle backpack) {
							registerUserOnServer();
						}

						// Cancel just closes the dialog; the form stays filled and can be
						// submitted again.
						@Override
						public void performNegativeAction(final int purpose, final Bundle backpack) {

						}

					})
					.build()
					.show();
			return Constants.LoginStatus.NO_INTERNET;
		} else if (!checkPlayServices()) {
			return Constants.LoginStatus.PLAY_SERVICES_UNAVAILABLE;
		} else if (Utils.isEmpty(Dependencies.getDeviceToken(this))) {
			return Constants.LoginStatus.NO_DEVICE_TOKEN;
		}
		return Constants.LoginStatus.SUCCESS;
	}

	@Override
	public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
		// Done goes through performClick, so it takes exactly the same path as tapping the button,
		// including the validation in attemptSignUp.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			btnSignUp.performClick();
		}
		// Returning false leaves the editor action unconsumed.
		return false;
	}

	private boolean checkPlayServices() {
		final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		final int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
		// A resolvable error shows Google's own dialog under REQ_CODE_PLAY_SERVICES_RESOLUTION;
		// any other error shows a device-not-supported snackbar. Both cases return false and stop
		// the sign-up.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (googleApiAvailability.isUserResolvableError(resultCode)) {
				googleApiAvailability
						.getErrorDialog(this, resultCode, Codes.Request.REQ_CODE_PLAY_SERVICES_RESOLUTION)
						.show();
			} else {
				Utils.snackBar(this, Restring.getString(this, R.string.error_device_not_supported), 0);
			}
			return false;
		}
		return true;
	}
}
