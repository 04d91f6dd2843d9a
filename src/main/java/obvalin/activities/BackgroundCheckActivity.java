package obvalin.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.appdata.LoginDataParser;
import obvalin.appdata.Restring;
import obvalin.model.CheckerDocumentUrl;
import obvalin.model.FleetInfo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Utils;

/**
 * Background check (Checkr): the agent reads and agrees to the disclosure, then to the authorization;
 * the consent is saved and login routing goes on from the updated FleetInfo.
 */
public final class BackgroundCheckActivity extends BaseActivity implements View.OnClickListener {

    private FleetInfo fleetInfo;
    private TextView tvTitle;
    private WebView webView;
    private boolean isDisclosureAccepted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_background_check);

        fleetInfo = getAppManager().getFleetInfo(this);
        if (fleetInfo == null) {
            finish();
            return;
        }
        tvTitle = findViewById(R.id.tvTitle);
        webView = findViewById(R.id.webViewInvoice);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        Button btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setText(Restring.getString(this, R.string.agree_text));
        Utils.setOnClickListener(this, btnContinue);

        CheckerDocumentUrl documentUrl = fleetInfo.getCheckerDocumentUrl();
        showDocument(R.string.checkr_disclosure_title, documentUrl == null ? null : documentUrl.getDisclosure());
    }

    private void showDocument(int title, String url) {
        tvTitle.setText(Restring.getString(this, title));
        if (Utils.hasData(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.btnContinue) return;
        if (!isDisclosureAccepted) {
            isDisclosureAccepted = true;
            CheckerDocumentUrl documentUrl = fleetInfo.getCheckerDocumentUrl();
            showDocument(R.string.checkr_authorization_title, documentUrl == null ? null : documentUrl.getAuthorization());
        } else {
            authorizeBackgroundCheck();
        }
    }

    private void authorizeBackgroundCheck() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("checkr_authorization", 1)
                .build();
        RestClient.getApiInterface(this).updateFleetConsent(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                fleetInfo.setCheckerAuthorization(1);
                getAppManager().setFleetInfo(fleetInfo);
                Dependencies.saveFleetInfo(BackgroundCheckActivity.this, fleetInfo);
                new LoginDataParser(BackgroundCheckActivity.this).enBundleAndPassData(fleetInfo);
                finish();
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }
}
