/*
 * Shows an agent's wallet and credit balances and the transactions for one day, with a slide-down
 * filter panel and a month calendar for picking that day. onCreate binds views, wires clicks,
 * renders the current month, seeds default balances and starts the first transaction load. Every
 * later load reads the shared fields currentDate, walletType, transactionType and searchKeyword.
 * Ticks in the filter panel are only staged UI until Apply copies them into those fields, and a
 * tapped calendar date stays in selectedDate until View Transactions copies it into currentDate.
 * The calendar fetches per-day task counts for the shown month after rendering it, and a response
 * for a month the user has since left is ignored.
 */
package obvalin.activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import obvalin.adapter.CalendarAdapter;
import obvalin.adapter.TransactionAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.listener.CalenderListener;
import obvalin.model.DateInfo;
import obvalin.model.DateItem;
import obvalin.model.DateTasks;
import obvalin.model.FleetInfo;
import obvalin.model.Transaction;
import obvalin.model.Wallet;
import obvalin.model.WalletData;
import obvalin.plugin.MyGridView;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * Implements CalenderListener: onDateSelected stores a tapped date and isDateSelected tests a cell
 * against the loaded date.
 */
public final class AgentWalletActivity extends BaseActivity implements View.OnClickListener,CalenderListener {
    private final String TAG = AgentWalletActivity.class.getName();

    private DateUtils dateUtils;
    private TextView tvMonthYear;
    private TextView tvTodayDate;
    /**
     * The shown calendar month is zero-based as in java.util.Calendar (0 is January, 11 is
     * December), with its year alongside; both hold the default 0 until renderCurrentMonth sets
     * them.
     */
    private int month, year;
    private ProgressBar pbLoadingCalendar;
    private MyGridView gvCalendar;
    private ArrayList<DateInfo> dateInfoList;
    /**
     * The date last tapped in the calendar, stored as yyyy-MM-dd; it stays null until a tap, and
     * only View Transactions copies it into currentDate.
     */
    private String selectedDate;
    private CalendarAdapter calendarAdapter;
    private TextView tvDate;
    /**
     * The day whose transactions are loaded, kept as the date part of a date-and-time string; it
     * is sent as both starting_date and ending_date.
     */
    private String currentDate;
    private LinearLayout llFilterIcon;
    private RelativeLayout llFilter;
    private Button btnApplyFilter;
    private LinearLayout llCloseFilters;
    private EditText etSearch;
    private RelativeLayout rlClearKeyword;
    private RelativeLayout rlWalletTypeArrow;
    private RelativeLayout rlClearWalletType;
    private View vWallet;
    private RelativeLayout rlTransactionTypeArrow;
    private RelativeLayout rlClearTransactionType;
    private View vTransaction;
    private ImageView imgTickWalletCredit;
    private ImageView imgTickWalletWallet;
    private ImageView imgTickTransactionCredit;
    private ImageView imgTickTransactionDebit;
    private TextView tvFilterWalletCredit;
    private TextView tvFilterWalletWallet;
    private TextView tvFilterTransactionCredit;
    private TextView tvFilterTranscationDebit;
    private TextView tvWalletBalanceValue;
    private TextView tvCreditBalanceValue;
    private TextView tvWalletBalanceLabel;
    private TextView tvCreditBalanceLabel;
    private RelativeLayout rlFilterWalletCredit;
    private RelativeLayout rlFilterWalletWallet;
    private RelativeLayout rlFilterTransactionCredit;
    private RelativeLayout rlFilterTranscationDebit;
    /**
     * Committed filter codes, changed only by onFilterApplied: for transactionType 1 is debit and
     * 2 is credit, for walletType 1 is wallet and 2 is credit, and 0 means no filter, which leaves
     * the parameter out of the request.
     */
    private int transactionType;
    private int walletType;
    private ArrayList<Transaction> transactionList;
    private TransactionAdapter transactionAdapter;
    private View layoutCalender;
    private ImageView ivCalendarOverlay;
    private FleetInfo fleetInfo;
    /**
     * Guards loadTransaction so that only one wallet request is in flight; onWalletApiHitFinished
     * clears it on both success and failure.
     */
    private boolean isApiHitInProgress = false;
    private RecyclerView rvTransactionList;
    private Button btnCancelCalender;
    private Button btnViewTransaction;
    private ShimmerFrameLayout shimmerFrameLayout;
    private LinearLayout llNoDataFound;
    private WalletData walletData;
    private ImageView imgFilterIcon;
    private ImageView imgSunFace;
    private TextView tvAllClear;
    private TextView tvNoTaskMessage;
    private ArrayList<Wallet> walletList;
    /**
     * Committed search text from the last Apply; it starts empty, so isFilterApplied is false on
     * the first load.
     */
    private String searchKeyword = "";
    private SwipeRefreshLayout srlRefreshTransaction;
    private TextView tvTransactionLabel;
    private LinearLayout llTransactionData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_tkn_agent_wallet);
        // Order matters here: views must be bound before listeners are attached, and setData must
        // set fleetInfo before loadTransaction reads its fleet id and setStrings builds the header
        // from it. initCalendar also binds tvTodayDate, which setStrings fills.
        initID();
        setListener();
        // Renders the current month and starts its task-count request right away, before the
        // calendar is ever opened.
        initCalendar();
        setData();
        loadTransaction(false);
        setStrings();
    }

    private void setListener() {
        // Registers this activity for all listed views; btnCancelCalender and btnViewTransaction
        // carry the ids btnTravelSummary and btnViewTasks, which is why onClick tests those ids.
        Utils.setOnClickListener(this, findViewById(R.id.llBack), findViewById(R.id.llDate), llFilterIcon,
                ivCalendarOverlay, findViewById(R.id.llCloseCalender), btnApplyFilter, llCloseFilters
                , findViewById(R.id.llWalletBar), findViewById(R.id.llTransactionBar),
                rlFilterWalletCredit, rlFilterWalletWallet, rlFilterTransactionCredit, rlFilterTranscationDebit,
                rlClearTransactionType, rlClearWalletType, btnCancelCalender, btnViewTransaction,
                findViewById(R.id.ll_agent_wallet_filter), rlClearKeyword,findViewById(R.id.llToday));
        // A pull-to-refresh reloads with isSwipeRefresh true, so the list stays on screen under
        // the refresh spinner instead of being swapped for the shimmer.
        srlRefreshTransaction.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTransaction(true);
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear-keyword button tracks whether the box has text; typing also reveals
                // Apply so that a new keyword can be committed.
                rlClearKeyword.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
                if (editable.length() > 0) {
                    btnApplyFilter.setVisibility(View.VISIBLE);
                } else {
                    setApplyButtonVisibility();
                }
            }
        });
    }

    private void setData() {
        // Keeps the text before the first space, the date part of the date-and-time string;
        // setDateText later appends a midnight time to parse it again.
        currentDate = DateUtils.getInstance().getTodaysDate().split(" ")[0];
        setDateText(currentDate);
        // fleetInfo must be set here, before loadTransaction dereferences it for the fleet id.
        fleetInfo = Dependencies.getFleetInfo(this);
        // The calendar layout's task-details row is hidden, and its two buttons are relabelled and
        // restyled as Cancel and View Transactions.
        findViewById(R.id.llTaskDetails).setVisibility(View.GONE);
        btnCancelCalender.setText(Restring.getString(this, R.string.cancel));
        btnCancelCalender.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_btn_background_white));
        btnCancelCalender.setTextColor(ContextCompat.getColor(this, R.color.app_text_color));
        btnViewTransaction.setText(Restring.getString(this, R.string.view_transactions));
        rvTransactionList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Sets the filter icon and the empty-state texts for the starting no-filter state.
        toggleFilter();
        // Passing null fills both balances with 0.00 and the default localized labels until the
        // first response arrives.
        setWalletAdapter(null);
    }

    private void initID() {

        llFilterIcon = findViewById(R.id.llFilterIcon);
        tvDate = findViewById(R.id.tvDate);
        srlRefreshTransaction = findViewById(R.id.srlRefreshTransaction);
        rvTransactionList = (RecyclerView) findViewById(R.id.rvTransactionList);
        ivCalendarOverlay = findViewById(R.id.ivCalendarOverlay);
        layoutCalender = findViewById(R.id.layout_calendar_view);
        tvMonthYear = findViewById(R.id.tvMonthYear);


        llFilter = findViewById(R.id.ll_agent_wallet_filter);
        btnApplyFilter = findViewById(R.id.btnApplyFilter);
        llCloseFilters = findViewById(R.id.llCloseFilters);
        etSearch = findViewById(R.id.etSearch);
        rlClearKeyword = findViewById(R.id.rlClearKeyword);

        rlWalletTypeArrow = findViewById(R.id.rl_wallet_type_arrow);
        rlClearWalletType = findViewById(R.id.rl_clear_wallet_type);
        vWallet = findViewById(R.id.vWallet);

        imgTickWalletCredit = findViewById(R.id.img_tick_wallet_credit);
        imgTickWalletWallet = findViewById(R.id.img_tick_wallet_wallet);
        imgTickTransactionDebit = findViewById(R.id.img_tick_transaction_debit);
        imgTickTransactionCredit = findViewById(R.id.img_tick_transaction_credit);

        rlTransactionTypeArrow = findViewById(R.id.rl_transaction_type_arrow);
        rlClearTransactionType = findViewById(R.id.rl_clear_transaction_type);
        vTransaction = findViewById(R.id.vTransaction);

        tvFilterWalletCredit = findViewById(R.id.tv_filter_wallet_credit);
        tvFilterWalletWallet = findViewById(R.id.tv_filter_wallet_wallet);
        tvFilterTransactionCredit = findViewById(R.id.tv_filter_transaction_credit);
        tvFilterTranscationDebit = findViewById(R.id.tv_filter_transaction_debit);

        rlFilterWalletCredit = findViewById(R.id.rl_filter_wallet_credit);
        rlFilterWalletWallet = findViewById(R.id.rl_filter_wallet_wallet);
        rlFilterTransactionCredit = findViewById(R.id.rl_filter_transaction_credit);
        rlFilterTranscationDebit = findViewById(R.id.rl_filter_transaction_debit);
        // The calendar buttons keep their layout ids; only their text and style are changed, in
        // setData.
        btnCancelCalender = findViewById(R.id.btnTravelSummary);
        btnViewTransaction = findViewById(R.id.btnViewTasks);

        tvCreditBalanceValue = findViewById(R.id.tvCreditBalanceValue);
        tvWalletBalanceValue = findViewById(R.id.tvWalletBalanceValue);
        tvTransactionLabel = findViewById(R.id.tvTransactionLabel);
        tvCreditBalanceLabel = findViewById(R.id.tvCreditBalanceLabel);
        tvWalletBalanceLabel = findViewById(R.id.tvWalletBalanceLabel);
        llNoDataFound = findViewById(R.id.llNoDataFound);
        shimmerFrameLayout = findViewById(R.id.shimmer_view_container);
        imgFilterIcon = findViewById(R.id.imgFilterIcon);
        tvNoTaskMessage = findViewById(R.id.tvNoTaskMessage);
        imgSunFace = findViewById(R.id.imgSunFace);
        llTransactionData = findViewById(R.id.llTransactionData);
        tvAllClear = findViewById(R.id.tvAllClear);
        // Auto-start is off, so the shimmer runs only between loadTransaction and
        // onWalletApiHitFinished; while running it loops every 1000 ms with no pause, at a faint
        // 0.1 base alpha.
        shimmerFrameLayout.setAutoStart(false);
        shimmerFrameLayout.setDuration(1000);
        shimmerFrameLayout.setRepeatCount(Animation.INFINITE);
        shimmerFrameLayout.setRepeatDelay(0);
        shimmerFrameLayout.setRepeatMode(ValueAnimator.RESTART);
        shimmerFrameLayout.setBaseAlpha(0.1f);
    }

    private void setDateText(String date) {
        // Rebuilds a full date-time string by adding midnight so DateUtils can parse it, then
        // formats it as month name and two-digit day in the app locale, for example "March 05".
        String titleDate = DateUtils.getInstance().parseDateAs(date + " 00:00:00", "MMMM dd", Dependencies.getLocale(AgentWalletActivity.this), AgentWalletActivity.this);
        tvDate.setText(titleDate);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.llBack) {
            onBackPressed();
        } else if (id == R.id.llDate) {
            // The calendar loads task counts from the server, so it is not opened while the device
            // is offline.
            if (!NetworkUtils.isDeviceOnline(this)) {
                Utils.snackBar(this, Restring.getString(this, R.string.not_connected_to_internet_text), 0);
                return;
            }
            // false is the calendar's current state, meaning it is not showing yet, so this call
            // opens it.
            manageCalenderVisibility(false);
        } else if (id == R.id.llFilterIcon) {
            if (!Utils.isClickable())
                return;
            // Opening the panel shows ticks for the committed walletType and transactionType, and
            // Apply stays hidden until the user changes something.
            showFiltersLayout(true);
            setWalletUI(walletType);
            setTransactionUI(transactionType);
            btnApplyFilter.setVisibility(View.GONE);
        } else if (id == R.id.ivCalendarOverlay || id == R.id.llCloseCalender || id == R.id.btnTravelSummary) {
            // Closing leaves currentDate unchanged, so nothing reloads; the grid is redrawn only
            // when a date other than currentDate was tapped.
            if (selectedDate != null)
                if (!currentDate.equals(selectedDate))
                    calendarAdapter.notifyDataSetChanged();
            manageCalenderVisibility(true);

        } else if (id == R.id.ll_agent_wallet_filter || id == R.id.llCloseFilters) {
            // Tapping the panel background or its close button hides the panel without committing
            // any staged picks.
            onFilterClicked();

        } else if (id == R.id.llWalletBar) {
            onWalletBarClicked();

        } else if (id == R.id.llTransactionBar) {
            onTransactionBarClicked();

        } else if (id == R.id.tvMonthYear) {
          // Tapping the month title jumps back to the current month; nothing happens if that month
          // is already shown.
          renderCurrentMonth();
        }
        else if (id == R.id.btnPrevious) {
            renderPreviousMonth();
        } else if (id == R.id.btnNext) {
            renderNextMonth();
        }else if (id == R.id.rl_filter_wallet_credit) {
            // The wallet rows act like a radio pair that can also be unset: the other tick is
            // cleared, then this tick flips, so tapping an already ticked Credit leaves neither
            // row ticked.
            imgTickWalletWallet.setVisibility(View.INVISIBLE);
            setFilterUI(false, imgTickWalletWallet, tvFilterWalletWallet);
            setFilterUI(imgTickWalletCredit.getVisibility() != View.VISIBLE, imgTickWalletCredit, tvFilterWalletCredit);
            checkForClearStatusButton();
            setApplyButtonVisibility();
        } else if (id == R.id.rl_filter_wallet_wallet) {
            imgTickWalletCredit.setVisibility(View.INVISIBLE);
            setFilterUI(false, imgTickWalletCredit, tvFilterWalletCredit);
            setFilterUI(imgTickWalletWallet.getVisibility() != View.VISIBLE, imgTickWalletWallet, tvFilterWalletWallet);
            checkForClearStatusButton();
            setApplyButtonVisibility();
        } else if (id == R.id.rl_filter_transaction_credit) {
            // Same pairing for transaction type, with Credit set against Debit.
            imgTickTransactionDebit.setVisibility(View.INVISIBLE);
            setFilterUI(false, imgTickTransactionDebit, tvFilterTranscationDebit);
            setFilterUI(imgTickTransactionCredit.getVisibility() != View.VISIBLE, imgTickTransactionCredit, tvFilterTransactionCredit);
            checkForClearStatusButton();
            setApplyButtonVisibility();
        } else if (id == R.id.rl_filter_transaction_debit) {
            imgTickTransactionCredit.setVisibility(View.INVISIBLE);
            setFilterUI(false, imgTickTransactionCredit, tvFilterTransactionCredit);
            setFilterUI(imgTickTransactionDebit.getVisibility() != View.VISIBLE, imgTickTransactionDebit, tvFilterTranscationDebit);
            checkForClearStatusButton();
            setApplyButtonVisibility();
        } else if (id == R.id.rl_clear_wallet_type) {
            // Clear hides its own link and unticks both rows of the section; nothing is committed
            // until Apply.
            rlClearWalletType.setVisibility(View.GONE);
            setWalletUI(0);
            setApplyButtonVisibility();
        } else if (id == R.id.rl_clear_transaction_type) {
            rlClearTransactionType.setVisibility(View.GONE);
            setTransactionUI(0);
            setApplyButtonVisibility();
        } else if (id == R.id.btnApplyFilter) {
            // Hiding starts first, and toggleFilter runs at the end of that 600 ms animation,
            // after onFilterApplied has stored the new filter fields, so the icon and empty-state
            // texts match what was applied.
            onFilterClicked();
            onFilterApplied();
        } else if (id == R.id.btnViewTasks) {
            // A tapped date becomes the loaded date only here; without a tap, the current date is
            // reloaded.
            if (selectedDate != null)
                currentDate = selectedDate;
            manageCalenderVisibility(true);
            loadTransaction(false);
        } else if (id == R.id.rlClearKeyword) {
            // Clearing the text also fires the TextWatcher, which hides the clear button.
            etSearch.setText("");
            setApplyButtonVisibility();
        } else if (id == R.id.llToday) {
            // Resets the loaded day to today; the month shown in the calendar is not changed.
            currentDate = DateUtils.getInstance().getTodaysDate().split(" ")[0];
            manageCalenderVisibility(true);
            loadTransaction(false);
            calendarAdapter.notifyDataSetChanged();
        }
    }

    private void setApplyButtonVisibility() {
        btnApplyFilter.setVisibility(View.VISIBLE);
    }

    /**
     * Shows each section's Clear link while either of its two ticks is visible, using tick
     * visibility as the selection state.
     */
    private void checkForClearStatusButton() {
        boolean isAnyTransactionTypeSelected = false;
        boolean isAnyWalletTypeSelected = false;
        if (isChecked(imgTickTransactionCredit) || isChecked(imgTickTransactionDebit)) {
            isAnyTransactionTypeSelected = true;
        }
        if (isChecked(imgTickWalletCredit) || isChecked(imgTickWalletWallet)) {
            isAnyWalletTypeSelected = true;
        }
        rlClearWalletType.setVisibility(isAnyWalletTypeSelected ? View.VISIBLE : View.GONE);
        rlClearTransactionType.setVisibility(isAnyTransactionTypeSelected ? View.VISIBLE : View.GONE);
    }

    private boolean isChecked(ImageView imgTick) {
        // VISIBLE means selected; setFilterUI uses INVISIBLE for unselected rows, so each row
        // keeps its width.
        return imgTick.getVisibility() == View.VISIBLE;
    }

    private void renderPreviousMonth() {
        AppManager.getInstance().logFirebaseEvent("task_calendar_view_change_month");
        // Wraps January back to December of the previous year: month 0 of year Y becomes month 11
        // of year Y - 1.
        if (month == 0) {
            month = 11;
            year--;
        } else {
            month--;
        }
        renderAndFetch();
    }

    private void renderNextMonth() {
        AppManager.getInstance().logFirebaseEvent("task_calendar_view_change_month");
        // Wraps December forward to January of the next year: month 11 of year Y becomes month 0
        // of year Y + 1.
        if (month == 11) {
            month = 0;
            year++;
        } else {
            month++;
        }
        renderAndFetch();
    }

    private void onWalletBarClicked() {
        // Toggles the wallet section open or shut; the arrow sits at 0 degrees while open and 180
        // while shut, matching the collapsed state that showFiltersLayout sets.
        final boolean isVisible = vWallet.getVisibility() == View.VISIBLE;
        vWallet.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        rlWalletTypeArrow.setRotation(isVisible ? 180 : 0);
        Utils.hideSoftKeyboard(this);
    }

    private void onTransactionBarClicked() {
        // Same toggle for the transaction-type section.
        final boolean isSortingVisible = vTransaction.getVisibility() == View.VISIBLE;
        vTransaction.setVisibility(isSortingVisible ? View.GONE : View.VISIBLE);
        rlTransactionTypeArrow.setRotation(isSortingVisible ? 180 : 0);
        Utils.hideSoftKeyboard(this);
    }

    private void onFilterClicked() {
        // Hides the panel and the keyboard; on its own this leaves the committed filter fields
        // untouched.
        if (!Utils.isClickable())
            return;
        showFiltersLayout(false);
        Utils.hideSoftKeyboard(this, etSearch);
    }

    private void setTransactionUI(int transactionType) {
        // Sets ticks for a committed code: 0 clears both, 1 ticks Debit and 2 ticks Credit, the
        // same codes that onFilterApplied reads back.
        switch (transactionType) {
            case 0:
                setFilterUI(false, imgTickTransactionCredit, tvFilterTransactionCredit);
                setFilterUI(false, imgTickTransactionDebit, tvFilterTranscationDebit);
                rlClearTransactionType.setVisibility(View.GONE);
                break;

            case 1:
                rlClearTransactionType.setVisibility(View.VISIBLE);
                setFilterUI(true, imgTickTransactionDebit, tvFilterTranscationDebit);
                break;

            case 2:
                rlClearTransactionType.setVisibility(View.VISIBLE);
                setFilterUI(true, imgTickTransactionCredit, tvFilterTransactionCredit);
                break;
        }
    }

    /**
     * Turns staged ticks into committed codes; Debit is checked first, so it would win if both
     * were ticked.
     */
    private void onFilterApplied() {
        if (imgTickTransactionDebit.getVisibility() == View.VISIBLE) {
            transactionType = 1;
        } else if (imgTickTransactionCredit.getVisibility() == View.VISIBLE) {
            transactionType = 2;
        } else {
            transactionType = 0;
        }

        if (imgTickWalletWallet.getVisibility() == View.VISIBLE) {
            walletType = 1;
        } else if (imgTickWalletCredit.getVisibility() == View.VISIBLE) {
            walletType = 2;
        } else {
            walletType = 0;
        }
        // The reload that follows sends the newly committed filters together with currentDate.
        searchKeyword = Utils.get(etSearch);
        loadTransaction(false);
    }


    private boolean isFilterApplied() {
        // Drives the filter icon and the empty-state wording; a null or empty keyword counts as no
        // search.
        return transactionType != 0 || walletType != 0 || (searchKeyword != null && !searchKeyword.isEmpty());
    }

    private void setWalletUI(int walletType) {
        // Wallet counterpart of setTransactionUI: 1 ticks Wallet and 2 ticks Credit, matching the
        // wallet_type codes and the wallet types that setWalletAdapter displays.
        switch (walletType) {
            case 0:
                setFilterUI(false, imgTickWalletCredit, tvFilterWalletCredit);
                setFilterUI(false, imgTickWalletWallet, tvFilterWalletWallet);
                rlClearWalletType.setVisibility(View.GONE);
                break;
            case 1:
                rlClearWalletType.setVisibility(View.VISIBLE);
                setFilterUI(true, imgTickWalletWallet, tvFilterWalletWallet);
                rlClearWalletType.setVisibility(View.VISIBLE);
                break;
            case 2:
                setFilterUI(true, imgTickWalletCredit, tvFilterWalletCredit);
                rlClearWalletType.setVisibility(View.VISIBLE);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes layers from the top down: first the calendar, then the filter panel, and
        // only then the screen itself.
        if (layoutCalender.getVisibility() == View.VISIBLE)
            manageCalenderVisibility(true);
        else if (llFilter.getVisibility() == View.VISIBLE)
            showFiltersLayout(false);
        else {
            // Returns the last tapped calendar date as selected_date, which is null if no date was
            // tapped.
            Bundle bundle = new Bundle();
            bundle.putString("selected_date", selectedDate);
            setResult(RESULT_OK, new Intent().putExtras(bundle));
            Transition.exit(this);
        }
    }

    private void showFiltersLayout(final boolean isShow) {
        // On open, both sections start collapsed with their arrows at 180 degrees, and the search
        // box shows the committed keyword, replacing any text typed since the last Apply.
        if (isShow) {
            vWallet.setVisibility(View.GONE);
            rlWalletTypeArrow.setRotation(180);
            vTransaction.setVisibility(View.GONE);
            rlTransactionTypeArrow.setRotation(180);
            etSearch.setText(searchKeyword);

        }
        YoYo.with(isShow ? Techniques.BounceInDown : Techniques.SlideOutUp)
                .duration(600)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // The panel becomes visible as the drop-in starts so the animation can be
                        // seen; when hiding, it stays visible until the slide-out ends.
                        if (isShow)
                            llFilter.setVisibility(View.VISIBLE);
                        etSearch.requestFocus();
                        Utils.showSoftKeyboard(AgentWalletActivity.this, etSearch);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // After the slide-out the panel is removed, and toggleFilter refreshes the
                        // icon and empty-state texts from the committed filters.
                        if (!isShow) {
                            AppManager.getInstance().logFirebaseEvent("close_filter");
                            llFilter.setVisibility(View.GONE);
                            etSearch.clearFocus();
                            toggleFilter();
                            Utils.hideSoftKeyboard(AgentWalletActivity.this, etSearch);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(llFilter);
    }

    private void manageCalenderVisibility(boolean isCalenderVisible) {
        if (!isCalenderVisible) {
            // Re-renders the shown month and refetches its task counts on every open.
            renderAndFetch();
            YoYo.with(Techniques.BounceInDown).duration(500).withListener
                    (new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            // The calendar and its dimming overlay become visible as the animation
                            // starts; the overlay fades in over 550 ms against the 500 ms drop.
                            layoutCalender.setVisibility(View.VISIBLE);
                            ivCalendarOverlay.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.FadeIn).duration(550).playOn(ivCalendarOverlay);

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            AppManager.getInstance().logFirebaseEvent("open_calendar");
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }
                    ).playOn(layoutCalender);
        } else {

            YoYo.with(Techniques.SlideOutUp).duration(300).withListener
                    (new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            // The overlay fades over 350 ms while the calendar slides out in 300
                            // ms; both are hidden only when the slide ends.
                            YoYo.with(Techniques.FadeOut).duration(350).playOn(ivCalendarOverlay);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            layoutCalender.setVisibility(View.GONE);
                            ivCalendarOverlay.setVisibility(View.GONE);
                            AppManager.getInstance().logFirebaseEvent("close_calendar");
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    }).playOn(layoutCalender);
        }
    }

    /**
     * Title, grid and task counts are refreshed in this order, because fetchTasksCountFor fills
     * cells of the dateInfoList that renderMonthOnCalendar has just built.
     */
    private void renderAndFetch() {
        setMonthYear();
        renderMonthOnCalendar();
        fetchTasksCountFor();
    }

    private void fetchTasksCountFor() {
        // Copies the shown month and year so the callback can tell whether the user has since
        // moved to another month.
        final int month = this.month, year = this.year;
        pbLoadingCalendar.setVisibility(View.VISIBLE);
        // The month is sent one-based: field value 0 is sent as 1.
        final CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("month", month + 1)
                .add("year", year)
                .add("version", "v2")
                .build();
        RestClient.getApiInterface(this).viewTasksForMonth(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>
                (this, false,true) {
            @Override
            public void success(final CommonResponse commonResponse) {
                // Ignore responses for a month the user has already navigated away from
                if (AgentWalletActivity.this.month == month && AgentWalletActivity.this.year == year) {
                    // Counts go onto real days in order, skipping padding cells: entry n of the
                    // response array goes to the n-th day of the month, counting from 0.
                    int count = 0;
                    DateTasks[] dateTask = commonResponse.toResponseModel(DateTasks[].class);
                    for (DateInfo dateInfo : dateInfoList) {
                        if (!dateInfo.isExtra()) {
                            DateTasks dateTasks = dateTask[count];
                            dateInfo.setDateTasks(dateTasks);
                            count++;
                        }
                    }
                    pbLoadingCalendar.setVisibility(View.GONE);
                    calendarAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(APIError error) {
                // On failure the spinner stops and the calendar closes.
                Log.e(TAG, "viewTasksForMonth -> error: " + error.getMessage());
                pbLoadingCalendar.setVisibility(View.GONE);
                manageCalenderVisibility(true);
            }
        });
    }

    private void setMonthYear() {
        // Formats the first day of the shown month as full month name and year in the device
        // locale for the title.
        final Date intendedDate = new GregorianCalendar(year, month, 1).getTime();
        final String monthYear = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(intendedDate);
        tvMonthYear.setText(monthYear);
    }

    private void renderMonthOnCalendar() {
        // Each render builds a new list, and invokeAdapter then creates a new adapter for it.
        dateInfoList = new ArrayList<>();
        final ArrayList<DateItem> allDatesInMonth = dateUtils.getAllDatesInMonth(month, year);
        final DateItem firstDateInMonthItem = allDatesInMonth.get(0);
        final Calendar calendar = new GregorianCalendar(firstDateInMonthItem.getYear(),
                firstDateInMonthItem.getMonth(),
                firstDateInMonthItem.getDay());
        // The weekday value of day 1 fixes the number of leading padding cells, which is
        // firstDayOfWeek - 1.
        final int firstDayOfWeek = dateUtils.get(calendar, Calendar.DAY_OF_WEEK);
        final int daysInLastMonth;
        if (month == 0) {
            // January (0): the previous month is December of last year.
            daysInLastMonth = dateUtils.getDaysCount(11, year - 1);
        } else {
            daysInLastMonth = dateUtils.getDaysCount(month - 1, year);
        }
        for (final DateItem mDateItem : allDatesInMonth) {
            final DateInfo dateInfo = new DateInfo();
            dateInfo.setDateItem(mDateItem);
            dateInfoList.add(dateInfo);
        }
        // Leading cells are inserted at the front while counting down, so with 3 cells and a
        // 31-day previous month the row starts 29, 30, 31.
        for (int position = 0; position < firstDayOfWeek - 1; position++) {
            final DateItem dateItem = DateItem.create(daysInLastMonth - position);
            final DateInfo dateInfo = new DateInfo();
            dateInfo.setDateItem(dateItem);
            dateInfo.setIsExtra(true);
            dateInfoList.add(0, dateInfo);
        }
        // Pad the grid to 6 weeks of 7 days
        int remainingColumns = 42 - dateInfoList.size();
        // After the leading cells and the real days, the rest of the 42 cells are numbered from 1;
        // for example, 3 leading cells plus 30 days leave 9 cells showing 1 to 9.
        for (int position = 1; position <= remainingColumns; position++) {
            final DateItem dateItem = DateItem.create(position);
            final DateInfo dateInfo = new DateInfo();
            dateInfo.setDateItem(dateItem);
            // Padding cells are flagged as extra, so fetchTasksCountFor skips them when assigning
            // counts.
            dateInfo.setIsExtra(true);
            dateInfoList.add(dateInfo);
            allDatesInMonth.add(DateItem.create(position));
        }
        invokeAdapter();
    }

    private void invokeAdapter() {
        calendarAdapter = new CalendarAdapter(AgentWalletActivity.this, dateInfoList);
        gvCalendar.setAdapter(calendarAdapter);
    }

    private void initCalendar() {
        dateUtils = DateUtils.getInstance();
        tvTodayDate = findViewById(R.id.tvTodayDate);
        tvMonthYear = findViewById(R.id.tvMonthYear);
        pbLoadingCalendar = findViewById(R.id.pbLoadingCalendar);
        gvCalendar = (MyGridView) findViewById(R.id.gvCalendar);
        findViewById(R.id.btnPrevious).setOnClickListener(AgentWalletActivity.this);
        findViewById(R.id.btnNext).setOnClickListener(AgentWalletActivity.this);
        tvMonthYear.setOnClickListener(AgentWalletActivity.this);
        final LinearLayout llWeekDays = (LinearLayout) findViewById(R.id.llWeekDays);

        // month and year still hold their default 0 here, so this first render runs.
        renderCurrentMonth();
    }

    private void renderCurrentMonth() {
        final int currentMonth = dateUtils.getCurrentMonth();
        final int currentYear = dateUtils.getCurrentYear();
        // Skips the re-render and refetch when the current month is already shown.
        if (month == currentMonth && year == currentYear) {
            return;
        } else {
            month = currentMonth;
            year = currentYear;
        }
        renderAndFetch();
    }


    @Override
    public void onDateSelected(@NotNull String date) {
        // Parses the incoming date string and stores it as yyyy-MM-dd, the same format the wallet
        // request sends; nothing reloads until View Transactions.
        final Date parsedDate = DateUtils.getInstance().getDate(date, this);
        selectedDate = DateUtils.getInstance().getFormattedDate(parsedDate, "yyyy-MM-dd");
    }


    @Override
    public void updateCalender(DateTasks tasks) {

    }

    @Override
    public boolean isDateSelected(DateItem dateItem) {
        // Compares each cell against the loaded currentDate, not the tapped selectedDate; the
        // cell's month is compared with Calendar.MONTH, which is zero-based.
        final Date selected = DateUtils.getInstance().getDate(currentDate + " 00:00:00", this);
        final Calendar cal = Calendar.getInstance();
        cal.setTime(selected);
        return dateItem.getDay() == cal.get(Calendar.DATE) &&
                dateItem.getMonth() == cal.get(Calendar.MONTH) &&
                dateItem.getYear() == cal.get(Calendar.YEAR);
    }

    private void setFilterUI(boolean isSelect, ImageView imgTick, TextView tvStatus) {
        // INVISIBLE rather than GONE keeps the row layout stable, and the label switches between
        // semi-bold when selected and light when not.
        imgTick.setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);
        tvStatus.setTextAppearance(this, isSelect ? R.style.CustomTextAppearance_SemiBold : R.style.CustomTextAppearance_Light);
    }

    private void loadTransaction(boolean isSwipeRefresh) {
        // A normal load swaps the list for the shimmer; a swipe refresh keeps the list and relies
        // on the refresh spinner.
        if (!isSwipeRefresh) {
            shimmerFrameLayout.setVisibility(View.VISIBLE);
            shimmerFrameLayout.startShimmerAnimation();
            llTransactionData.setVisibility(View.GONE);
            llNoDataFound.setVisibility(View.GONE);
        }
        // Calls made while a request is in flight send nothing; a dropped non-swipe call still
        // shows the shimmer, which the pending response then hides.
        if (!isApiHitInProgress) {
            isApiHitInProgress = true;
            // The date title is updated before the request, so it already shows the day being
            // loaded.
            setDateText(currentDate);
            CommonParams.Builder builder = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(AgentWalletActivity.this))
                    .add("fleet_id", fleetInfo.getFleet_id())
                    .add("starting_date", currentDate)
                    .add("ending_date", currentDate)
                    .add("timezone", -Dependencies.getTimeZoneInMinutes())
                    .add("limit", 999999999);
            // Filters are sent only when set; code 0 leaves the parameter out.
            if (walletType != 0)
                builder.add("wallet_type", walletType);
            if (transactionType != 0)
                builder.add("transaction_type", transactionType);
            if (searchKeyword != null && !searchKeyword.isEmpty())
                builder.add("reference_id", Utils.get(etSearch));

            RestClient.getApiInterface(this).getAgentWalletData(builder.build().getMap())
                    .enqueue(new ResponseResolver<CommonResponse>(this, false,true) {
                        @Override
                        public void success(CommonResponse commonResponse) {
                            WalletData walletData = commonResponse.toResponseModel(WalletData.class);
                            // The in-flight flag and the shimmer are reset before the data is
                            // shown, on both the success and the failure path.
                            onWalletApiHitFinished();
                            setTransactionData(walletData);
                        }

                        @Override
                        public void failure(APIError error) {
                            onWalletApiHitFinished();
                            // A failed request shows the empty state, whose wording comes from the
                            // last toggleFilter call.
                            llNoDataFound.setVisibility(View.VISIBLE);
                            llTransactionData.setVisibility(View.GONE);
                        }
                    });
        }
    }

    private void setTransactionData(WalletData walletData) {
        // Keeps the parsed response and passes its transaction list and its balances to the two
        // views.
        this.walletData = walletData;
        transactionList = walletData.getTransactionHistory();
        walletList = walletData.getWalletBalance();
        setTransactionAdapter(transactionList);
        setWalletAdapter(walletList);
    }

    private void setTransactionAdapter(ArrayList<Transaction> transactionList) {
        // A null or empty list shows the empty state instead of an adapter.
        if (transactionList != null && !transactionList.isEmpty()) {
            transactionAdapter = new TransactionAdapter(this, transactionList);
            rvTransactionList.setAdapter(transactionAdapter);
            llTransactionData.setVisibility(View.VISIBLE);
            llNoDataFound.setVisibility(View.GONE);
        } else {
            llNoDataFound.setVisibility(View.VISIBLE);
            llTransactionData.setVisibility(View.GONE);
        }
    }

    private void onWalletApiHitFinished() {
        // Stops both loading indicators, whichever one was started, and lets loadTransaction send
        // again.
        srlRefreshTransaction.setRefreshing(false);
        isApiHitInProgress = false;
        shimmerFrameLayout.setVisibility(View.GONE);
        shimmerFrameLayout.stopShimmerAnimation();
    }

    private void toggleFilter() {
        // Reads only the committed filters, so staged ticks in an open panel do not change the
        // icon or the texts.
        boolean isFilter = isFilterApplied();
        imgFilterIcon.setImageResource(isFilter ? R.drawable.filter_applied_white : R.drawable.ic_combined_shape);
        imgSunFace.setBackgroundResource(isFilter ? R.drawable.ic_sad_face : R.drawable.ic_sun);
        tvNoTaskMessage.setText(Restring.getString(this, isFilter ? R.string.no_transaction_found_for_the_filter_applied : R.string.no_transaction_found_for_this_day));
        tvAllClear.setText(Restring.getString(this, isFilter ? R.string.no_result_found : R.string.all_clear));
    }

    private void setWalletAdapter(ArrayList<Wallet> walletList) {
        // Both values are reset to 0.00 first, so a type missing from the response shows zero
        // rather than the previous day's figure.
        tvWalletBalanceValue.setText("0.00");
        tvCreditBalanceValue.setText("0.00");
        if (walletList != null && walletList.size() > 0) {
            for (Wallet wallet : walletList) {
                // Type 1 fills the wallet balance and type 2 the credit balance, each with the
                // server's wallet name and the balance at two decimals in the app locale; other
                // types are ignored, and a later entry of the same type overwrites an earlier one.
                if (wallet.getWalletType() == 1) {
                    tvWalletBalanceLabel.setText(wallet.getWalletName());
                    tvWalletBalanceValue.setText(Utils.convertToTwoDecimal(wallet.getWalletBalance(), Dependencies.getLocale(this)));
                }
                if (wallet.getWalletType() == 2) {
                    tvCreditBalanceLabel.setText(wallet.getWalletName());
                    tvCreditBalanceValue.setText(Utils.convertToTwoDecimal(wallet.getWalletBalance(), Dependencies.getLocale(this)));
                }
            }
        } else {
            // With no balances, the labels fall back to the localized Wallet and Credit words in
            // upper case.
            tvWalletBalanceLabel.setText(Restring.getString(this, R.string.wallet).toUpperCase(Dependencies.getLocale(this)));
            tvCreditBalanceLabel.setText(Restring.getString(this, R.string.credit).toUpperCase(Dependencies.getLocale(this)));
        }
    }

    /**
     * The header joins the getCallFleetAs text with the Wallet word when fleetInfo is present, and
     * otherwise uses the agent wallet string.
     */
    private void setStrings() {
        ((TextView) findViewById(R.id.tvWalletHeader)).setText(fleetInfo != null ? fleetInfo.getCallFleetAs(AgentWalletActivity.this) + " " + Restring.getString(this, R.string.wallet) : Restring.getString(this, R.string.agent_wallet));
        ((TextView) findViewById(R.id.tv_wallet_type)).setText(Restring.getString(this, R.string.wallet_type));
        ((TextView) findViewById(R.id.tv_transaction_type)).setText(Restring.getString(this, R.string.transaction_type));
        ((TextView) findViewById(R.id.tv_clear_transaction_type)).setText(Restring.getString(this, R.string.clear_text));
        ((TextView) findViewById(R.id.tv_clear_wallet_type)).setText(Restring.getString(this, R.string.clear_text));
        ((TextView) findViewById(R.id.tv_filter_wallet_credit)).setText(Restring.getString(this, R.string.credit));
        ((TextView) findViewById(R.id.tv_filter_wallet_wallet)).setText(Restring.getString(this, R.string.wallet));
        ((TextView) findViewById(R.id.tv_filter_transaction_credit)).setText(Restring.getString(this, R.string.credit));
        ((TextView) findViewById(R.id.tv_filter_transaction_debit)).setText(Restring.getString(this, R.string.debit));
        tvTransactionLabel.setText(Restring.getString(this, R.string.transactions));
        btnApplyFilter.setText(Restring.getString(this, R.string.apply));
        etSearch.setHint(Restring.getString(this, R.string.search));
        // The Today button shows only the day of the month, formatted as dd in the app locale.
        tvTodayDate.setText(DateUtils.getInstance().getTodaysDate("dd", Dependencies.getLocale(this)));
    }
}
