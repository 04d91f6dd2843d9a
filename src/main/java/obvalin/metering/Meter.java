/*
 * Starts and stops metering for a ride. start and stop both clear the cache, ask the database to
 * clear path items and stop the GPS distance calculator, then write the ON or OFF state to the
 * database and to preferences. Turning metering on starts MeteringService in the foreground.
 * Turning it off stops the service, on Android O and later after a five-second delay that is
 * skipped if metering is started again in that time.
 */
package obvalin.metering;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.metering.datastructure.GpsState;
import obvalin.utility.Log;
import obvalin.utility.Prefs;
import obvalin.utility.Utils;

public class Meter {
	private Context context;

	private static final String TAG = Meter.class.getSimpleName();

	public Meter(Context context) {
		this.context = context;
	}

	public void start() {
		initializeStartRideVariables(1);
	}

	public void stop() {
		displayFinalTotalDistance();
	}

	/**
	 * clears cached path data, stops the gps instance and starts or stops the metering service
	 */
	private void initializeStartRideVariables(int on) {

		// Runs for both start and stop; deleteAllCurrentPathItems keeps the path rows while 1 to
		// 799 of them still await upload.
		Utils.deleteCache(context);
		DatabaseMM db = DatabaseMM.getInstance(context);
		db.deleteAllCurrentPathItems();
		GpsDistanceCalculator gpsInstance = MeteringService.gpsInstance(context);
		gpsInstance.stop();
		startMeteringService(on);
	}

	/**
	 * starts the metering service when on is 1, otherwise stops it
	 */
	private void startMeteringService(int on) {
		Log.e(TAG, "startMeteringService: " + on);
		if (on == 1) {
			DatabaseMM db = DatabaseMM.getInstance(context);
			String meteringState = db.getMetringState();
			String meteringStatesp = Prefs.with(context).getString("meteringstate", DatabaseMM.OFF);
			// Saved tracking is reset to 0 only when neither the database nor preferences already
			// say ON, so starting again while metering is on keeps it.
			if (!DatabaseMM.ON.equalsIgnoreCase(meteringState) && !DatabaseMM.ON
					.equalsIgnoreCase(meteringStatesp)) {
				/* Reset saved tracking */
				GpsDistanceCalculator.saveTrackingToSP(context, 0);

			}
			int ret = db.updateMetringState(DatabaseMM.ON);
			Prefs.with(context).save("meteringstate", DatabaseMM.ON);
			// ret is the row count from updateMetringState, and 0 means the write failed; in that
			// case the service is not started, even though preferences already say ON.
			if (ret > 0) {
				Intent intent = new Intent(context, MeteringService.class);
				ContextCompat.startForegroundService(context, intent);

				Prefs.with(context).save("meter_start", 1);
			} else {
				Toast.makeText(
						context,
						Restring.getString(context, R.string.some_error_occurred),
						Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			DatabaseMM db = DatabaseMM.getInstance(context);
			int ret = db.updateMetringState(DatabaseMM.OFF);
			Prefs.with(context).save("meteringstate", DatabaseMM.OFF);
			if (ret > 0) {
				Prefs.with(context).save("meter_start", 0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					try {
						Log.e(TAG, "on stopService() called Handler Started");
						(new Handler(Looper.getMainLooper()))
								.postDelayed(new Runnable() {
									@Override
									public void run() {
										// meter_start is checked again after 5 seconds, so a start
										// in between, which saves 1, cancels this stop.
										if (Prefs.with(context).getInt("meter_start", 0) == 0) {
											Log.e(TAG, "on stopService() handler called After 5 Seconds");
											context.stopService(new Intent(context, MeteringService.class));
										}
									}
								}, 5000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Log.e(TAG, "on stopService() called");
					context.stopService(new Intent(context, MeteringService.class));
				}
			} else {
				Toast.makeText(
						context,
						Restring.getString(context, R.string.some_error_occurred),
						Toast.LENGTH_SHORT)
						.show();
			}
			// Saved whether or not the state write succeeded.
			Prefs.with(context).save("gps_state", GpsState.ZERO_TWO.getOrdinal());
		}

	}

	/**
	 * stops metering
	 */
	private void displayFinalTotalDistance() {
		initializeStartRideVariables(0);
	}
}
