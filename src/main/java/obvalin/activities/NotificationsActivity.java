/*
 * Shows stored notifications newest first in a pull-to-refresh list and hands control back to the
 * calling screen through an activity result. getAdapter reads the list that
 * NotificationOperations.getAllNotifications returns, marks notifications seen, reverses the order
 * into appNotificationsList and wraps it in a new NotificationsAdapter. The swipe-to-refresh,
 * clear-all and task-status callbacks all rebuild through that same path, and setMessage then
 * updates the empty-state text. The bottom navigation bar does not start screens itself. It sets
 * an OK result whose extras tell the caller which screen to show, passing back the date and fleet
 * info received in the launch intent.
 */
package obvalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import obvalin.adapter.NotificationsAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Restring;
import obvalin.database.NotificationOperations;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.model.AppNotification;
import obvalin.model.FleetInfo;
import obvalin.structure.BaseActivity;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public class NotificationsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TaskNotificationDialog.Listener {

	/**
	 * Bundle key under which the displayed list is saved in onSaveInstanceState and read back in
	 * onCreate.
	 */
	private final String APP_NOTIFICATIONS_LIST = "app_notifications_list";

	private SwipeRefreshLayout srlRefreshNotification;
	private ArrayList<AppNotification> appNotificationsList;
	private RecyclerView rvNotificationsList;
	private TextView tvMessage;
	private TextView tvClearNotifications;
	/**
	 * View ids compared in onClick to route taps from the clear-all text and the close area.
	 */
	private final int iClearNotifications = R.id.tvClearNotifications;
	private final int iClose = R.id.llCloseMenu;
	private AppManager appManager;
	private NotificationOperations operations;
	private boolean isHistoryScreen;
	/**
	 * Launch extras; fleetInfo and currentDate are copied unchanged into the results built by
	 * openHistoryScreen and openHomeScreen.
	 */
	private FleetInfo fleetInfo;
	private String currentDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tkn_notifications);
		// initData later reassigns appNotificationsList from the database through getAdapter, so
		// the list shown after recreation is the one read from storage.
		if (savedInstanceState != null) {
			appNotificationsList = savedInstanceState.getParcelableArrayList(APP_NOTIFICATIONS_LIST);
		}
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The same keys are written by openHistoryScreen and openHomeScreen when this screen
			// returns its result.
			isHistoryScreen = extras.getBoolean("opened_from_home_side_menu");
			fleetInfo = extras.getParcelable(FleetInfo.class.getName());
			currentDate = extras.getString("selected_date");
		}
		initData();
		initHomeNavigation();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The list is written before super so it is part of the bundle the framework keeps.
		outState.putParcelableArrayList(APP_NOTIFICATIONS_LIST, appNotificationsList);
		super.onSaveInstanceState(outState);
	}

	private void initData() {
		appManager = getAppManager();
		srlRefreshNotification = findViewById(R.id.srlRefreshNotification);
		tvClearNotifications = findViewById(iClearNotifications);
		tvClearNotifications.setOnClickListener(this);
		tvMessage = findViewById(R.id.tvMessage);
		rvNotificationsList = findViewById(R.id.rvNotificationsList);
		rvNotificationsList.setLayoutManager(new LinearLayoutManager(this));
		rvNotificationsList.setAdapter(getAdapter());
		srlRefreshNotification.setOnRefreshListener(this);
		LinearLayout llClose = findViewById(R.id.llCloseMenu);
		llClose.setOnClickListener(this);
		// Must run after setAdapter, because getAdapter is what fills appNotificationsList, which
		// setMessage reads.
		setMessage();
		// Runs after setMessage and sets the clear-all label unconditionally, so on first display
		// the label is shown even when the list is empty.
		setStrings();
	}

	private void setStrings() {
		tvClearNotifications.setText(Restring.getString(this, R.string.clear_all_text));
		((TextView) findViewById(R.id.tvNotificationText)).setText(Restring.getString(this, R.string.notifications_text));

	}

	/**
	 * Each call builds a fresh appNotificationsList, so an adapter created earlier keeps referring
	 * to its own old list. The stored order is reversed: stored [A, B, C] becomes [C, B, A].
	 * seenNotification runs only after the stored list has been read.
	 */
	private RecyclerView.Adapter getAdapter() {
		ArrayList<AppNotification> savedAppNotifications = getNotificationsDatabase().getAllNotifications();
		getNotificationsDatabase().seenNotification();
		appNotificationsList = new ArrayList<>();
		for (int position = savedAppNotifications.size() - 1; position >= 0; position--) {
			appNotificationsList.add(savedAppNotifications.get(position));
		}
		return new NotificationsAdapter(this, appNotificationsList);
	}

	/**
	 * Created lazily on first use and reused by every later database call in this activity.
	 */
	private NotificationOperations getNotificationsDatabase() {
		if (operations == null) {
			operations = new NotificationOperations(this);
		}
		return operations;
	}

	private void askUserToClearAllNotifications() {
		new OptionsDialog.Builder(this).message(R.string.clear_all_notifications_text).positiveButton(R.string.clear_text)
				.negativeButton(R.string.cancel_text).listener(new OptionsDialog.Listener() {
			@Override
			public void performPositiveAction(int purpose, Bundle backpack) {
				// After deleting, onRefresh rebuilds the adapter so the list and the empty-state
				// text reflect the cleared storage.
				getNotificationsDatabase().deleteAllNotifications();
				onRefresh();
			}

			@Override
			public void performNegativeAction(int purpose, Bundle backpack) {
			}
		}).build().show();
	}

	/**
	 * An empty list shows the no-notifications message and blanks the clear-all label. A non-empty
	 * list blanks the message and restores the label.
	 */
	private void setMessage() {
		tvMessage.setText(Restring.getString(this, appNotificationsList.isEmpty()
				? R.string.no_notifications_for_now : R.string.empty));
		tvClearNotifications.setText(Restring.getString(this, appNotificationsList.isEmpty()
				? R.string.empty : R.string.clear_all_text));
	}

	@Override
	public void onRefresh() {
		refreshNotificationsData();
	}

	private void refreshNotificationsData() {
		// The field is cleared first. getAdapter then assigns the newly read list before
		// setMessage dereferences it.
		appNotificationsList = null;
		rvNotificationsList.setAdapter(getAdapter());
		// Stops the swipe spinner. When refresh is reached from the dialog or clear-all paths, the
		// spinner is not showing.
		srlRefreshNotification.setRefreshing(false);
		setMessage();
	}

	@Override
	public void onBackPressed() {
		performBackAction();
	}

	private void performBackAction() {
		// The result carries no data intent, unlike the navigation results, so the caller receives
		// OK without extras.
		setResult(Activity.RESULT_OK);
		Transition.exit(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == iClearNotifications) {
			askUserToClearAllNotifications();

		} else if (id == iClose) {
			performBackAction();

		}
	}

	/**
	 * TaskNotificationDialog reports a status change, and the list is reloaded from storage to
	 * show it.
	 */
	@Override
	public void onTaskStatusChanged(int purpose, Bundle backpack) {
		refreshNotificationsData();
	}

	private void initHomeNavigation() {
		LinearLayout nv_homeLL = findViewById(R.id.nv_homeLL);
		ImageView nv_homeIV = findViewById(R.id.nv_homeIV);
		TextView nv_homeTV = findViewById(R.id.nv_homeTV);

		LinearLayout nv_historyLL = findViewById(R.id.nv_historyLL);
		ImageView nv_historyIV = findViewById(R.id.nv_historyIV);
		TextView nv_historyTV = findViewById(R.id.nv_historyTV);

		LinearLayout nv_notificationLL = findViewById(R.id.nv_notificationLL);
		ImageView nv_notificationIV = findViewById(R.id.nv_notificationIV);
		TextView nv_notificationTV = findViewById(R.id.nv_notificationTV);

		// Initial state: home and history are grey and notifications is highlighted in the accent
		// colour.
		nv_homeIV.setImageResource(R.drawable.ic_home_gray);
		nv_homeTV.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));

		nv_historyIV.setImageResource(R.drawable.ic_home_gray);
		nv_historyTV.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));

		nv_notificationIV.setImageResource(R.drawable.ic_notifications_theme_dark);
		nv_notificationTV.setTextColor(ContextCompat.getColor(this, R.color.accent));

		// One listener serves all three items. Only home and history have branches, so tapping the
		// notifications item does nothing. The icon updates run after Transition.exit has been
		// requested.
		Utils.setOnClickListener(v -> {
			int id1 = v.getId();
			if (id1 == R.id.nv_homeLL) {
				openHomeScreen();
				nv_homeIV.setImageResource(R.drawable.ic_home_theme_color);
				nv_homeTV.setTextColor(ContextCompat.getColor(this, R.color.accent));

				nv_historyIV.setImageResource(R.drawable.ic_home_gray);
				nv_historyTV.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));

				nv_notificationIV.setImageResource(R.drawable.ic_home_gray);
				nv_notificationTV.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
			} else if (id1 == R.id.nv_historyLL) {
				openHistoryScreen();
				nv_homeIV.setImageResource(R.drawable.ic_home_gray);
				nv_homeTV.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));

				nv_historyIV.setImageResource(R.drawable.ic_home_theme_color);
				nv_historyTV.setTextColor(ContextCompat.getColor(this, R.color.accent));

				nv_notificationIV.setImageResource(R.drawable.ic_home_gray);
				nv_notificationTV.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
			}
		}, nv_homeLL, nv_historyLL, nv_notificationLL);

	}

	private void openHistoryScreen() {
		Bundle extras = new Bundle();
		// The history result sets the flag true and includes fleetInfo.
		extras.putBoolean("opened_from_home_side_menu", true);
		extras.putString("selected_date", currentDate);
		extras.putParcelable(FleetInfo.class.getName(), fleetInfo);
		setResult(Activity.RESULT_OK, new Intent().putExtras(extras));
		Transition.exit(this);
	}

	private void openHomeScreen() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("opened_from_home_side_menu", false);
		bundle.putString("selected_date", currentDate);
		// The home result sets the flag false, omits fleetInfo and adds should_api_hit.
		bundle.putBoolean("should_api_hit", true);
		setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
		Transition.exit(this);
	}

}
