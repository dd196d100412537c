package com.quavidex.btsmartsweeper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.btsmartsweeper.activity.MainActivity;
import com.quavidex.btsmartsweeper.host.HostApplication;
import com.quavidex.btsmartsweeper.host.Robot;
import com.quavidex.btsmartsweeper.utils.SharePreferecnceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The app as a phone runs it: the application with the host's part, the real screens, and one
 * robot in range. Helpers act as a user does and read what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public abstract class RunningApp {
    protected static final String MAC = "A0:B1:C2:D3:E4:F5";
    protected static final String NAME = "Sweeper";
    protected BtSmartSweeperApplication app;
    protected Robot robot;
    protected ActivityController<MainActivity> mainController;

    @Before
    public void robotInRange() {
        app = (BtSmartSweeperApplication) RuntimeEnvironment.getApplication();
        BtSmartSweeperApplication.UPDATE_IS_UPDATE = true;
        robot = new Robot(NAME, MAC);
    }

    @After
    public void closeApp() {
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so the main screen is
     * laid out before the first read.
     */
    protected MainActivity launch() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        // The main looper is paused, so work the activity posts in its first 500 ms of looper time
        // runs only here.
        idle(500);
        return mainController.get();
    }

    /**
     * The app starts again with the robot's address saved by an earlier pairing; the main screen
     * is returned once the robot's status has arrived.
     */
    protected MainActivity launchLinked() {
        // The address is saved before the application's onCreate is run again, so that start finds
        // the earlier pairing.
        SharePreferecnceUtil.setMacAddress(app, MAC);
        app.onCreate();
        MainActivity main = launch();
        waitUntil(() -> app.getDeviceInfo() != null);
        return main;
    }

    protected static void idle(long ms) {
        // Moves the paused main looper's clock ahead by ms and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Lets the main looper and the app's timer threads run until the condition holds.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        // At most 500 rounds: 25 s of looper time and at least 10 s of real time before the test
        // fails. The real sleep is what lets timer threads, which ignore the looper clock, make
        // progress.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The flag is kept set, so later sleeps throw at once and the remaining rounds run
                // without real waits.
                Thread.currentThread().interrupt();
            }
        }
        // Checked once more so that a condition reached in the last round still passes.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * The view with that id that the user can see on the screen.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T visible(Activity activity, int id) {
        // Lets pending layout and posted work settle before the view tree is searched.
        idle(20);
        View found = find(activity.getWindow().getDecorView(), id);
        assertTrue("nothing visible with id " + id, found != null);
        return (T) found;
    }

    private static View find(View view, int id) {
        // A hidden view, or one with no area on screen, is skipped with its whole subtree, so a
        // page off screen with the same id is never returned; the first match in depth-first order
        // wins.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The threads of the timers that are running now.
     */
    protected static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" plus a number unless a name is given, so
            // named timers are not counted.
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) visible(activity, id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        visible(activity, id).performClick();
        idle(100);
    }

    protected static int backgroundColor(View view) {
        // Fails with ClassCastException when the background is not a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    protected static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    protected String string(int id) {
        return app.getString(id);
    }
}
