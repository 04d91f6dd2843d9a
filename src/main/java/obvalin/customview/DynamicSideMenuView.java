/*
 * Builds one side menu row that shows a dynamic menu option's name and, when tapped, opens a web
 * view screen for that option's URL. The constructor inflates the row once. render must run before
 * any tap, because openWebView reads the option that render stores.
 */
package obvalin.customview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obvalin.activities.DynamicSideMenuWebView;
import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.model.DynamicMenuOptions;
import obvalin.utility.Transition;

public class DynamicSideMenuView implements View.OnClickListener {
    private final View view;
    private TextView tvLabel;
    private LinearLayout llDynamicMenuOptions;
    private Activity context;
    private DynamicMenuOptions dynamicMenuOptions;

    public DynamicSideMenuView(Activity activity) {
        super();
        this.context = activity;
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.tkn_side_menu_item, null);
        tvLabel = (TextView) view.findViewById(R.id.tvLabel);
        llDynamicMenuOptions = (LinearLayout) view.findViewById(R.id.llDynamicMenuOptions);
    }

    /**
     * The click listener goes on the inner container llDynamicMenuOptions, so only taps on it open
     * the page.
     */
    public View render(DynamicMenuOptions dynamicMenuOptions) {
        this.dynamicMenuOptions = dynamicMenuOptions;
        tvLabel.setText(dynamicMenuOptions.getName());
        llDynamicMenuOptions.setOnClickListener(this);
        return view;
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llDynamicMenuOptions) {
            openWebView();
        }
    }

    /**
     * The URL and title go into the bundle under "url_webview" and "header_webview". The screen is
     * started for a result with OPEN_WEBVIEW_ACTIVITY as the request code.
     */
    private void openWebView() {
        Bundle bundle = new Bundle();
        bundle.putString("url_webview", dynamicMenuOptions.getUrl());
        bundle.putString("header_webview", dynamicMenuOptions.getName());
        Transition.transitForResult(context, DynamicSideMenuWebView.class, Codes.Request.OPEN_WEBVIEW_ACTIVITY, bundle);
    }
}
