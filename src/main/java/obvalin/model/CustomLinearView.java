/*
 * A bare View subclass, not a LinearLayout despite its name, whose constructors pass their
 * arguments unchanged to View so it can be built from code or inflated from XML.
 */
package obvalin.model;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public final class CustomLinearView extends View {

    public CustomLinearView(Context context) {
        super(context);
    }

    public CustomLinearView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This four-argument form calls a View constructor that exists only from API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CustomLinearView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
