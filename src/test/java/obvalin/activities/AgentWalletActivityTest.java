package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static java.nio.charset.StandardCharsets.UTF_8;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import obvalin.adapter.CalendarAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.example.ExampleHostActivity;
import obvalin.model.DateInfo;
import obvalin.testing.BackendTestCase;

public class AgentWalletActivityTest extends BackendTestCase {

    /** Home's side menu opens the wallet; today's transactions are loaded from the stand-in. */
    private AgentWalletActivity wallet() {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1); // else every screen asks for network time
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStartedActivity(host)).setup().get();
        home.findViewById(R.id.ivMenu).performClick();
        home.findViewById(R.id.tvMenuWallet).performClick();
        AgentWalletActivity wallet = Robolectric.buildActivity(AgentWalletActivity.class, nextStartedActivity(home)).setup().get();
        waitFor(() -> wallet.findViewById(R.id.shimmer_view_container).getVisibility() == View.GONE);
        return wallet;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The amount lines ("CREDIT - 450.00") of the listed transactions, after the list has loaded. */
    private static List<String> shown(AgentWalletActivity wallet) {
        waitFor(() -> wallet.findViewById(R.id.shimmer_view_container).getVisibility() == View.GONE);
        List<String> shown = new ArrayList<>();
        if (wallet.findViewById(R.id.llTransactionData).getVisibility() != View.VISIBLE) return shown;
        RecyclerView list = wallet.findViewById(R.id.rvTransactionList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(text(list.getChildAt(i), R.id.tvWalletValue) + " " + text(list.getChildAt(i), R.id.tvOrderId));
        }
        return shown;
    }

    private static void tap(AgentWalletActivity wallet, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than a second apart are ignored; animations end
        wallet.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The calendar cell of a day of the shown month. */
    private static View day(AgentWalletActivity wallet, int dayOfMonth) {
        GridView grid = wallet.findViewById(R.id.gvCalendar);
        CalendarAdapter adapter = (CalendarAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            DateInfo info = adapter.getItem(i);
            if (!info.isExtra() && info.getDateItem().getDay() == dayOfMonth) return adapter.getView(i, null, grid);
        }
        throw new AssertionError("no day " + dayOfMonth);
    }

    @Test
    public void showsTheBalancesAndTodaysTransactions() {
        AgentWalletActivity wallet = wallet();
        assertEquals("WALLET", text(wallet.getWindow().getDecorView(), R.id.tvWalletBalanceLabel));
        assertEquals("629.50", text(wallet.getWindow().getDecorView(), R.id.tvWalletBalanceValue)); // 450 + 300 - 120.50
        assertEquals("200.00", text(wallet.getWindow().getDecorView(), R.id.tvCreditBalanceValue));
        assertEquals(List.of("CREDIT - 450.00 Order ID - A-17", "DEBIT - 120.50 Order ID - C-31", "CREDIT - 200.00 Order ID - N/A"), shown(wallet));

        View debit = wallet.<RecyclerView>findViewById(R.id.rvTransactionList).getChildAt(1);
        assertEquals("Description: Cash collected", text(debit, R.id.tvDescriptionValue));
        assertEquals("Remark: Cash on delivery", text(debit, R.id.tvRemarksValue));
    }

    @Test
    public void theCalendarLoadsTheMonthsTasksAndAPickedDaysTransactionsAndFiltersNarrowTheList() throws Exception {
        AgentWalletActivity wallet = wallet();
        HttpURLConnection done = (HttpURLConnection) new URL(backend.url() + "change_job_status").openConnection();
        done.setDoOutput(true); // today's pickup is completed (from the task screen)
        done.getOutputStream().write(("access_token=" + URLEncoder.encode(Dependencies.getAccessToken(app), "UTF-8") + "&job_id=5001&job_status=2").getBytes(UTF_8));
        assertEquals(200, done.getResponseCode());

        Calendar today = Calendar.getInstance(), yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        SimpleDateFormat monthYear = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        tap(wallet, R.id.llDate);
        View calendar = wallet.findViewById(R.id.layout_calendar_view);
        assertEquals(View.VISIBLE, calendar.getVisibility());
        assertEquals(monthYear.format(today.getTime()), text(calendar, R.id.tvMonthYear));
        assertEquals(42, wallet.<GridView>findViewById(R.id.gvCalendar).getCount());
        waitFor(() -> wallet.findViewById(R.id.pbLoadingCalendar).getVisibility() == View.GONE);
        assertEquals("3", text(day(wallet, today.get(Calendar.DATE)), R.id.tvTaskCount)); // all of today's tasks, the completed one too

        if (yesterday.get(Calendar.MONTH) != today.get(Calendar.MONTH)) tap(wallet, R.id.btnPrevious);
        assertEquals(monthYear.format(yesterday.getTime()), text(calendar, R.id.tvMonthYear));
        day(wallet, yesterday.get(Calendar.DATE)).performClick();
        tap(wallet, R.id.btnViewTasks);
        assertEquals(View.GONE, calendar.getVisibility());
        assertEquals(List.of("CREDIT - 300.00 Order ID - B-02"), shown(wallet));
        assertEquals(new SimpleDateFormat("MMMM dd", Locale.getDefault()).format(yesterday.getTime()), text(wallet.getWindow().getDecorView(), R.id.tvDate));

        tap(wallet, R.id.llDate);
        tap(wallet, R.id.btnNext);
        Calendar next = (Calendar) yesterday.clone();
        next.add(Calendar.MONTH, 1);
        assertEquals(monthYear.format(next.getTime()), text(calendar, R.id.tvMonthYear));
        tap(wallet, R.id.llToday);
        assertEquals(3, shown(wallet).size());

        tap(wallet, R.id.llFilterIcon);
        tap(wallet, R.id.rl_filter_transaction_debit);
        tap(wallet, R.id.btnApplyFilter);
        assertEquals(List.of("DEBIT - 120.50 Order ID - C-31"), shown(wallet));
        tap(wallet, R.id.llFilterIcon);
        wallet.<EditText>findViewById(R.id.etSearch).setText("a-17");
        tap(wallet, R.id.btnApplyFilter);
        assertTrue(shown(wallet).isEmpty());
        assertEquals("No result found", text(wallet.getWindow().getDecorView(), R.id.tvAllClear));
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.llNoDataFound).getVisibility());
    }
}
