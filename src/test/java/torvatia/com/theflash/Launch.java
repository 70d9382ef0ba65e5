/*
 * Runs the app from a terminal: main hands this class to JUnit, so the Robolectric runner sets up
 * the Android environment before run() starts. run() builds MainActivity and reads one command per
 * line until standard input ends. Each command becomes touch events, key events, lifecycle steps
 * or a timed wait. After each accepted command, work queued on the main looper runs and one status
 * line is printed with the mode, the dial text, the progress, the torch state and the four button
 * images. Helpers such as touch, tap, await and image are shared with MainActivityTest.
 */
package torvatia.com.theflash;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

// The start: Robolectric is the Android host here. It creates MainActivity through its lifecycle on the
// project's own manifest and resources, then takes a user's acts as lines on standard input.
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * The words listed here are the cases of the switch in run(), and the text is printed for any
     * line it cannot handle.
     */
    static final String usage = "usage: power | timer | strobe | hold | release | dial X Y | wait S | pause | resume | back | start";
    ActivityController<MainActivity> controller = null;
    MainActivity activity = null;

    public static void main(final String[] args) {
        // runClasses runs run() as an ordinary Robolectric test, so the whole session lives inside
        // that one test.
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only if the session ended without a failure; each failure's stack
        // trace is printed first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        start();
        // The dial's size in pixels is printed so that the X and Y of a dial command can be chosen
        // to fall inside it.
        System.out.println("dial: " + activity.dialButton.getWidth() + " x " + activity.dialButton.getHeight() + " px");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The loop ends when readLine returns null at the end of input.
        for (String line; null != (line = in.readLine()); ) {
            // Leading and trailing spaces are dropped, and any run of whitespace separates words.
            // An empty line gives a single empty word, which reaches the default case.
            final String[] words = line.trim().split("\\s+");
            try {
                // Once back has finished the activity, only start is accepted, because the other
                // commands would act on a closed activity.
                if (activity.isFinishing() && !"start".equals(words[0])) {
                    System.out.println("the app is closed: start");
                    continue;
                }
                switch (words[0]) {
                    case "power": tap(activity.powerButton); break;
                    case "timer": tap(activity.timerButton); break;
                    case "strobe": tap(activity.flickerButton); break;
                    case "hold": touch(activity.holdButton, MotionEvent.ACTION_DOWN, 0, 0); break;
                    case "release": touch(activity.holdButton, MotionEvent.ACTION_UP, 0, 0); break;
                    case "dial":
                        final float x = Float.parseFloat(words[1]);
                        final float y = Float.parseFloat(words[2]);
                        touch(activity.dialButton, MotionEvent.ACTION_DOWN, x, y);
                        touch(activity.dialButton, MotionEvent.ACTION_MOVE, x, y);
                        touch(activity.dialButton, MotionEvent.ACTION_UP, x, y);
                        break;
                    // Seconds become milliseconds, for example "wait 1.5" gives 1500. The
                    // condition is never true, so await idles the main looper for the whole time.
                    case "wait": await(() -> false, (long) (Double.parseDouble(words[1]) * 1000)); break;
                    case "pause": controller.pause().stop(); break;
                    case "resume": controller.restart().resume(); break;
                    case "back":
                        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                        // A finished activity is taken through pause, stop and destroy, as the
                        // system would do, before a later start builds a new one.
                        if (activity.isFinishing()) controller.pause().stop().destroy();
                        break;
                    case "start": start(); break;
                    // Here continue skips the looper run and the status line, so an unknown word
                    // prints only the usage.
                    default: System.out.println(usage); continue;
                }
            } catch (final RuntimeException e) {
                // A missing argument or a number that cannot be parsed throws a RuntimeException.
                // It is reported with the usage, and the session goes on.
                System.out.println(usage);
                continue;
            }
            // Work posted to the main thread by the command, or by the loop threads, runs now so
            // that the status line reflects it.
            ShadowLooper.idleMainLooper();
            System.out.println(screen());
        }
    }

    void start() {
        // setup() takes the activity through create, start and resume. A later start replaces both
        // fields with a new activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    // the main thread runs what is posted to it while the timer and strobe loops run on their own threads
    static boolean await(final BooleanSupplier condition, final long ms) throws InterruptedException {
        // The deadline is measured in wall-clock time because the loop threads also sleep in real
        // time.
        final long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One last idle and a fresh check mean that a condition met during the final sleep is
        // still reported as true.
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    static void touch(final View view, final int action, final float x, final float y) {
        final long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0. The coordinates are relative
        // to the view that receives the event.
        final MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event returns to MotionEvent's pool once it has been dispatched, so it must not be
        // used after this.
        event.recycle();
    }

    static void tap(final View view) {
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        touch(view, MotionEvent.ACTION_UP, 0, 0);
    }

    String screen() {
        // A null static camera is reported as released. Otherwise the status shows the flash mode
        // from the camera's parameters and, from the Robolectric shadow, whether the preview is
        // running.
        final String torch = null == MainActivity.camera ? "camera released"
                : "flash " + MainActivity.camera.getParameters().getFlashMode()
                + (shadowOf(MainActivity.camera).isPreviewing() ? ", preview on" : ", preview off");
        return activity.modeText.getText() + " | " + activity.dialText.getText()
                + " | progress " + activity.circularProgressBar.getProgress() + "/" + activity.circularProgressBar.getMax()
                + " | " + torch + " | " + image(activity.powerButton) + " " + image(activity.holdButton)
                + " " + image(activity.timerButton) + " " + image(activity.flickerButton);
    }

    static String image(final ImageView view) {
        // Gives the resource entry name of the drawable the view was last given by resource id,
        // for example bt_power_on. The main test compares these names.
        return view.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
