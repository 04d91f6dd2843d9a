/*
 * Inflates the splash layout, applies the logo and overlay images of the current festival theme,
 * and sets the localized tagline, which it makes visible only in non-white-label builds. As in the
 * other launcher fragments, one instance is cached statically and handed out by getInstance.
 */
package obvalin.fragment.launcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import obvalin.agent.sdk.R;
import obvalin.appdata.Config;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.structure.BaseFragmentX;

public class SplashFragment extends BaseFragmentX {

    private static SplashFragment splashFragment;

    public static Fragment getInstance() {
        if (splashFragment == null)
            splashFragment = new SplashFragment();
        return splashFragment;
    }

    /**
     * Replaces the cached instance; a fragment of another class fails the cast.
     */
    public static void setInstance(Fragment instance) {
        splashFragment = (SplashFragment) instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_tkn_splash, container, false);
        ImageView imgSplashLogo = parentView.findViewById(R.id.imgSplashLogo);
        Constants.FestivalTheme theme = Constants.FestivalTheme.getTheme();
        imgSplashLogo.setBackgroundResource(theme.splash_logo);
        ImageView imgOverlay = parentView.findViewById(R.id.imgOverlay);
        imgOverlay.setBackgroundResource(theme.overlay);
        // Any error while setting the tagline is printed, and the logo and overlay already set
        // still show.
        try {
            TextView tvSplashText = parentView.findViewById(R.id.tvSplashText);
            tvSplashText.setText(Restring.getString(tvSplashText.getContext(), R.string.empowering_fieldforce));
            if (!Config.isWhiteLabel) {
                tvSplashText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parentView;
    }


}
