/*
 * Screen that shows invoice HTML, taken from an Extras parcel in the launching intent, in a
 * WebView with JavaScript enabled, under a localized title. The on-screen back control and the
 * system back key both run performBackAction, which returns RESULT_OK with an empty bundle and
 * then leaves through Transition.exit.
 */
package obvalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.model.Extras;
import obvalin.model.Task;
import obvalin.structure.BaseActivity;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public final class InvoiceWebView extends BaseActivity implements View.OnClickListener {

    /**
     * The same id finds the back control and matches it in onClick.
     */
    private final int iBack = R.id.llBack;
    private Task nextTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_ride_completed_web_view);

        WebView webViewInvoice = (android.webkit.WebView) findViewById(R.id.webViewInvoice);
        webViewInvoice.getSettings().setJavaScriptEnabled(true);
        Bundle mBundle = getIntent().getExtras();
        Extras extras = null;
        if (mBundle != null) {
            // The key is the Extras class name; without this parcel extras stays null and the next
            // step cannot read the HTML.
            extras = mBundle.getParcelable(Extras.class.getName());
        }
        // A null base URL makes the WebView use about:blank as the page origin.
        webViewInvoice.loadDataWithBaseURL(null, extras.getInvoice_html(), "text/html", "utf-8", null);

        Utils.setOnClickListener(this, findViewById(iBack));

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(Restring.getString(this, R.string.view_invoice));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == iBack) {
            performBackAction();
        }
    }

    private void performBackAction() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        Transition.exit(this);
    }

    /**
     * Replaces the default back handling so the system back key also returns RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        performBackAction();
    }
}
