/*
 * Shows a web page whose title and URL come from the "header_webview" and "url_webview" intent
 * extras. reloadWebView hides the content and runs a shimmer placeholder.
 * MyWebViewClient.onPageFinished reverses that when a page completes. Pull-to-refresh reloads the
 * launch URL, and followed links load inside the same WebView. Both the close row and the back key
 * set RESULT_OK and exit.
 */
package obvalin.activities;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;

import obvalin.agent.sdk.R;
import obvalin.structure.BaseActivity;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public final class DynamicSideMenuWebView extends BaseActivity implements View.OnClickListener {
    private final int iCloseMenu = R.id.llCloseMenu; // close menu
    private WebView webView; // web view
    private ShimmerFrameLayout shimmerFrameLayout;// it has a loader view
    private SwipeRefreshLayout swipeContainer;// to reload the web view


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_dynamic_web_view);

        webView = findViewById(R.id.webViewInvoice);
        swipeContainer = findViewById(R.id.swipeContainer);
        shimmerFrameLayout = findViewById(R.id.shimmer_view_container);
        // Auto-start is off, so the shimmer runs only when reloadWebView starts it. It repeats
        // indefinitely until it is hidden.
        shimmerFrameLayout.setAutoStart(false);
        shimmerFrameLayout.setDuration(1000);
        shimmerFrameLayout.setRepeatCount(ValueAnimator.INFINITE);
        shimmerFrameLayout.setRepeatDelay(0);
        shimmerFrameLayout.setRepeatMode(ValueAnimator.RESTART);
        shimmerFrameLayout.setBaseAlpha(0.1f);
        TextView tvLabel = findViewById(R.id.tvLabel);
        // Both values stay empty when there are no extras. The tvLabel and loadUrl calls below use
        // whatever these hold.
        String headerWebView = "";
        String url_web_view = "";
        if (getIntent().getExtras() != null) {
            headerWebView = getIntent().getExtras().getString("header_webview");
            url_web_view = getIntent().getExtras().getString("url_webview");
        }

        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript and DOM storage are enabled so that scripted pages can run and keep local
        // storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        tvLabel.setText(headerWebView);
        reloadWebView(url_web_view);
        Utils.setOnClickListener(this, findViewById(iCloseMenu));
        // The URL is copied into a final local so the anonymous refresh listener can capture it. A
        // refresh therefore reloads the launch URL, not the page the user has navigated to.
        final String finalUrl_web_view = url_web_view;
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadWebView(finalUrl_web_view);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == iCloseMenu) {
            performBackAction();
        }
    }

    private void performBackAction() {
        setResult(RESULT_OK);
        Transition.exit(DynamicSideMenuWebView.this);
    }


    /**
     * Both shouldOverrideUrlLoading overloads load the URL into this same view and return true, so
     * navigation stays in-app instead of going to an external browser.
     */
    private class MyWebViewClient extends WebViewClient {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Repeats the TargetApi guard; below that level the request is still consumed (true)
            // but nothing is loaded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.loadUrl(request.getUrl().toString());
                Log.e("URL", request.getUrl().toString() + "");
            }
            return true;
        }


        /**
         * The older string-URL callback, used by platforms that do not call the request-based
         * variant.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            Log.e("URL", url + "");
            return true;
        }

        /**
         * Runs for every finished page, including in-view link navigations. It swaps the shimmer
         * back for the content and stops the pull-to-refresh spinner.
         */
        public void onPageFinished(WebView view, String url) {
            shimmerFrameLayout.setVisibility(View.GONE);
            swipeContainer.setVisibility(View.VISIBLE);
            swipeContainer.setRefreshing(false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Hides the swipe container and shows the shimmer before loading. onPageFinished is what makes
     * the content visible again.
     */
    private void reloadWebView(String url_web_view) {
        swipeContainer.setVisibility(View.GONE);
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        shimmerFrameLayout.startShimmerAnimation();
        webView.loadUrl(url_web_view);
    }

    /**
     * The back key does not step through WebView history; it always closes the screen.
     */
    public void onBackPressed() {
        performBackAction();
    }

}
