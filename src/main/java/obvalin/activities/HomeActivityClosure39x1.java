/*
 * Runnable that hands the outer activity a message made of an API error's text followed by the
 * localized chat_admin string, through HomeActivity._access$9500.
 */
package obvalin.activities;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.retrofit2.APIError;

class HomeActivityClosure39x1 implements Runnable {

    final APIError error;
    final HomeActivity$39 outer;


    HomeActivityClosure39x1(final HomeActivity$39 outer, final APIError error) {
        this.outer = outer;
        this.error = error;
    }

    @Override
    public void run() {
       // A null error message shows up as the text null, because of string concatenation.
       HomeActivity._access$9500(outer
                .activity, error.getMessage() + Restring.getString(outer
                .activity, R.string.chat_admin));
    }

}
