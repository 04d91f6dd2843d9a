package obvalin.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import obvalin.activities.HomeActivity;
import obvalin.agent.sdk.R;
import obvalin.testing.BackendTestCase;

/**
 * The screens on a 360 x 740 dp phone, walked by touch from the start: each control the code listens to has a size,
 * lies on the screen (or in something that scrolls) and gets the touch at its centre; each text has a size.
 */
@Config(qualifiers = "w360dp-h740dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmallPhoneWalkTest extends BackendTestCase {

    private final List<String> faults = new ArrayList<>();

    @Test
    public void everyScreenAndTabWithinThreeTouchesOfTheStartIsUsable() throws Exception {
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStartedActivity(host)).setup().get();
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.rvTasks)).getChildCount() > 0);
        check(home);
        tap(home, home.findViewById(R.id.ivMenu));
        check(home, home.findViewById(R.id.svSideMenu)); // the open menu covers the rest
        for (int entry : new int[]{R.id.tvMenuProfile, R.id.tvMenuSettings, R.id.tvMenuNotifications, R.id.tvMenuSchedule,
                R.id.tvMenuEarnings, R.id.tvMenuWallet, R.id.tvMenuStripe, R.id.tvMenuPaytm, R.id.tvMenuCapacity,
                R.id.tvMenuIncentives, R.id.tvMenuFreelancer}) {
            if (home.findViewById(R.id.svSideMenu).getVisibility() != View.VISIBLE) tap(home, home.findViewById(R.id.ivMenu));
            tap(home, home.findViewById(entry));
            Activity screen = open(home);
            check(screen);
            TabLayout tabs = screen.findViewById(screen.findViewById(R.id.tabLayout) != null ? R.id.tabLayout : R.id.tabPaytmPayout);
            if (tabs != null) {
                tap(screen, tabs.getTabAt(1).view);
                check(screen);
            }
        }
        tap(home, ((RecyclerView) home.findViewById(R.id.rvTasks)).getChildAt(0).findViewById(R.id.rlTask));
        check(open(home));
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    /** A finger on the view's centre, as a user taps it. */
    private static void tap(Activity activity, View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than a second apart are ignored
        int[] at = centre(view);
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, at));
        root.dispatchTouchEvent(event(MotionEvent.ACTION_UP, at));
        Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) { // a second of frames drawn, as a screen does: scrolls and animations end
            root.draw(screen);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static Activity open(Activity from) throws ClassNotFoundException {
        Intent intent = nextStartedActivity(from);
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the backend answers, animations end
        return next;
    }

    private void check(Activity activity) {
        check(activity, activity.getWindow().getDecorView());
    }

    private void check(Activity activity, View part) {
        View root = activity.getWindow().getDecorView();
        root.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        check(activity.getClass().getSimpleName(), root, part);
    }

    private void check(String screen, View root, View view) {
        if (!view.isShown()) return;
        boolean control = view.hasOnClickListeners() && view.isEnabled();
        boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
        if (control || text) {
            String name = screen + " " + (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName());
            int[] at = centre(view);
            boolean onScreen = at[0] >= 0 && at[1] >= 0 && at[0] < root.getWidth() && at[1] < root.getHeight();
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(name + " is " + view.getWidth() + " x " + view.getHeight() + " px");
            } else if (!onScreen && !scrolls(view)) {
                faults.add(name + " is off the screen at " + at[0] + "," + at[1]);
            } else if (control && onScreen && !touched(root, view, at)) {
                faults.add(name + " is covered: a touch at its centre goes elsewhere");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) check(screen, root, ((ViewGroup) view).getChildAt(i));
        }
    }

    /** Presses (and lets go of) the point: the view, or a view in it, is the one pressed. */
    private static boolean touched(View root, View view, int[] at) {
        root.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, at));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // in a scrolling parent the press waits a tap timeout
        boolean pressed = pressed(view);
        root.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL, at));
        shadowOf(Looper.getMainLooper()).idle();
        return pressed;
    }

    private static boolean pressed(View view) {
        if (view.isPressed()) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (pressed(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }

    private static boolean scrolls(View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof ScrollView || p instanceof NestedScrollView || p instanceof HorizontalScrollView
                    || p instanceof RecyclerView || p instanceof AbsListView || p instanceof ViewPager) return true;
        }
        return false;
    }

    /** Where the view's centre is in the window, through its parents' scrolling and any rotation or move. */
    private static int[] centre(View view) {
        float[] point = {view.getWidth() / 2f, view.getHeight() / 2f};
        for (View v = view; ; v = (View) v.getParent()) {
            v.getMatrix().mapPoints(point);
            point[0] += v.getLeft();
            point[1] += v.getTop();
            if (!(v.getParent() instanceof View)) return new int[]{(int) point[0], (int) point[1]};
            point[0] -= ((View) v.getParent()).getScrollX();
            point[1] -= ((View) v.getParent()).getScrollY();
        }
    }

    private static MotionEvent event(int action, int[] at) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, at[0], at[1], 0);
    }
}
