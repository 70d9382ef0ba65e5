/*
 * Drives MainActivity under Robolectric by tapping its views through Launch's helpers, and checks
 * button images, texts, progress values and camera state. Two pieces of state outlive an activity:
 * the static MainActivity.camera and DbOpenHelper's singleton. setUp clears both before each test,
 * and tearDown stops the timer and strobe threads after it. Stored settings are written with store
 * before start, because the activity reads them when it is set up. Loop threads post their work to
 * the main thread, so timing checks wait with await or pass, which keep idling the main looper.
 */
package torvatia.com.theflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torvatia.com.theflash.Launch.await;
import static torvatia.com.theflash.Launch.image;

import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.android.gms.ads.AdView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both fields are replaced by start(). A test that restarts the app therefore checks the new
     * activity through the same names.
     */
    ActivityController<MainActivity> controller;
    MainActivity a;

    // counts the torch being lit, since a strobe's flash is too short to be seen
    @Implements(Camera.class)
    public static class CountingCamera extends ShadowCamera {
        /**
         * The counter is static because Robolectric creates the shadow; tests reset it before they
         * count.
         */
        static final AtomicInteger lit = new AtomicInteger();

        @Implementation
        @Override
        protected void setParameters(final Camera.Parameters params) {
            // Only a change into torch mode is counted. The call is still passed to ShadowCamera
            // so that getParameters reflects it.
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode())) lit.incrementAndGet();
            super.setParameters(params);
        }
    }

    @Before
    public void setUp() throws Exception {
        // A camera left from an earlier test would otherwise be found again by the new activity.
        MainActivity.camera = null;
        // The private static singleton is cleared by reflection, so getInstance builds a new
        // helper on the current test's application and database.
        java.lang.reflect.Field instance = DbOpenHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        if (null != a) {
            // Clearing the flags and then signalling wakes any thread blocked on a Signal, so it
            // sees its loop has ended. The sleep gives those threads time to exit before the next
            // test.
            a.isTimerLooping = false;
            a.isFlickerLooping = false;
            a.timerSignal.signal();
            a.flickerSignal.signal();
            Thread.sleep(300);
        }
    }

    void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
    }

    /**
     * Lets the given milliseconds pass while keeping the main looper running.
     */
    static void pass(final long ms) throws InterruptedException {
        await(() -> false, ms);
    }

    /**
     * Lit means torch flash mode and a running preview. MainActivity.camera must be set when this
     * is called.
     */
    static boolean torchLit() {
        return Camera.Parameters.FLASH_MODE_TORCH.equals(MainActivity.camera.getParameters().getFlashMode())
                && shadowOf(MainActivity.camera).isPreviewing();
    }

    void store(final int time, final int level, final int mode) {
        DbOpenHelper helper = DbOpenHelper.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // The statement has no where clause, so it changes every row. For example, store(2, 2, 1)
        // asks for a 2-second timer, level 2 and mode 1.
        db.execSQL("update time_level_mode set time = ?, level = ?, mode = ?", new Object[] {time, level, mode});
        helper.closeWritableDatabase(db);
    }

    @Test
    public void startLightsTheTorchWithTheStoredSettings() {
        start();
        // With no stored changes the app starts powered on with the torch lit, in timer mode, with
        // a 60-second time shown as "01 : 00" and strobe level 2.
        assertTrue(torchLit());
        assertEquals("bt_power_on", image(a.powerButton));
        assertEquals("bt_hold_off", image(a.holdButton));
        assertEquals("bt_timer_off", image(a.timerButton));
        assertEquals("bt_flicker_off", image(a.flickerButton));
        // The AdView stub keeps the last request it was given, so a non-null value shows that an
        // ad was requested during setup.
        assertNotNull(((AdView) a.findViewById(R.id.adView)).request);
        assertEquals("LIGHT TIMER", a.modeText.getText().toString());
        assertEquals("01 : 00", a.dialText.getText().toString());
        assertEquals(2, a.flickerLevel);
    }

    @Test
    public void powerPutsTheTorchOutAndEndsTheTimer() throws Exception {
        start();
        Launch.tap(a.timerButton);
        Launch.tap(a.powerButton);
        // Ending the timer may pass through the loop thread, so the test waits up to 2 s for the
        // flag to drop instead of checking at once.
        assertTrue(await(() -> !a.isTimerOn, 2000));
        assertEquals("bt_timer_off", image(a.timerButton));
        assertEquals("bt_power_off", image(a.powerButton));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, MainActivity.camera.getParameters().getFlashMode());
        assertFalse(shadowOf(MainActivity.camera).isPreviewing());
        Launch.tap(a.powerButton);
        assertTrue(torchLit());
        assertEquals("bt_power_on", image(a.powerButton));
    }

    @Test
    public void holdDarkensAndPausesTheTimerButNotWhilePowerIsOff() throws Exception {
        start();
        Launch.tap(a.timerButton);
        // The 300 ms lets the countdown get going before hold is pressed.
        pass(300);
        Launch.touch(a.holdButton, MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals("bt_hold_on", image(a.holdButton));
        assertFalse(torchLit());
        final CharSequence held = a.dialText.getText().toString();
        // The dial text must not change during 1.5 s of hold, which is more than one tick of a
        // one-second countdown.
        pass(1500);
        assertEquals(held, a.dialText.getText().toString());
        Launch.touch(a.holdButton, MotionEvent.ACTION_UP, 0, 0);
        assertEquals("bt_hold_off", image(a.holdButton));
        assertTrue(torchLit());
        assertTrue(await(() -> !held.equals(a.dialText.getText().toString()), 2000));

        Launch.tap(a.powerButton);
        assertTrue(await(() -> !a.isTimerOn, 2000));
        // With the power off, pressing hold changes neither the image nor the flag.
        Launch.touch(a.holdButton, MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals("bt_hold_off", image(a.holdButton));
        assertFalse(a.isHolding);
    }

    @Test
    public void timerEndsTheStrobeCountsDownAndPutsTheTorchOutAtZero() throws Exception {
        store(2, 2, 1);
        start();
        Launch.tap(a.flickerButton);
        // Strobe mode sets a background image, so the later null check shows that starting the
        // timer cleared it.
        assertNotNull(a.backgroundImage.getDrawable());
        Launch.tap(a.timerButton);
        assertEquals("bt_flicker_off", image(a.flickerButton));
        assertEquals("bt_timer_on", image(a.timerButton));
        assertEquals("LIGHT TIMER", a.modeText.getText().toString());
        assertNull(a.backgroundImage.getDrawable());
        // The test expects the progress maximum to be one below maxTimerSeconds after the timer
        // starts.
        assertEquals(a.maxTimerSeconds - 1, a.circularProgressBar.getMax());
        assertTrue(torchLit());
        // From the stored 2 seconds, the first tick should show "00 : 01" with progress 1. The
        // countdown then reaches zero within the next 4 s, and this turns both the timer and the
        // power off.
        assertTrue(await(() -> "00 : 01".equals(a.dialText.getText().toString()), 2000));
        assertEquals(1, a.circularProgressBar.getProgress());
        assertTrue(await(() -> !a.isTimerOn, 4000));
        assertEquals("00 : 00", a.dialText.getText().toString());
        assertEquals("bt_timer_off", image(a.timerButton));
        assertEquals("bt_power_off", image(a.powerButton));
        assertFalse(torchLit());

        // a new count starts from the default time, and a second tap stops it
        Launch.tap(a.powerButton);
        Launch.tap(a.timerButton);
        // The prefix matches any of "00 : 50" to "00 : 59", so the count has begun below one
        // minute rather than from the stored 2 seconds.
        assertTrue(await(() -> a.dialText.getText().toString().startsWith("00 : 5"), 2000));
        Launch.tap(a.timerButton);
        assertEquals("bt_timer_off", image(a.timerButton));
        final String stopped = a.dialText.getText().toString();
        pass(1500);
        assertEquals(stopped, a.dialText.getText().toString());
    }

    @Test
    @Config(shadows = CountingCamera.class)
    public void strobeFlashesTheTorchUntilTappedAgain() throws Exception {
        start();
        Launch.tap(a.timerButton);
        Launch.tap(a.flickerButton);
        assertFalse(a.isTimerOn);
        assertEquals("bt_timer_off", image(a.timerButton));
        assertEquals("bt_flicker_on", image(a.flickerButton));
        assertEquals("STROBE INTERVAL", a.modeText.getText().toString());
        assertEquals("strobe_skin", image(a.backgroundImage));
        assertEquals("2", a.dialText.getText().toString());
        // The counter is zeroed after the strobe starts, so only lightings within the next second
        // are counted. Five is a lower bound, not an exact figure.
        CountingCamera.lit.set(0);
        pass(1000);
        assertTrue(CountingCamera.lit.get() >= 5);
        Launch.tap(a.flickerButton);
        assertEquals("bt_flicker_off", image(a.flickerButton));
        // After the second tap, no further lighting may happen in the following 500 ms.
        final int flashes = CountingCamera.lit.get();
        pass(500);
        assertEquals(flashes, CountingCamera.lit.get());
    }

    @Test
    public void dialSetsTimeAndLevelAndPausesWhileTouched() throws Exception {
        start();
        Launch.tap(a.timerButton);
        pass(300);
        // Touching (199, 100) gives 90 degrees, as the angle test shows for the nearby (200, 100).
        // 90 degrees gives 450 s, shown as "07 : 30". With 359.9 degrees giving 1799 s, both fit
        // 1800 s per full turn, cut down to whole seconds.
        Launch.touch(a.dialButton, MotionEvent.ACTION_DOWN, 199, 100);
        Launch.touch(a.dialButton, MotionEvent.ACTION_MOVE, 199, 100);
        assertEquals("07 : 30", a.dialText.getText().toString());
        assertEquals(450, a.circularProgressBar.getProgress());
        // While the finger stays down, the remaining time stays at 450 for 1.5 s; after the finger
        // is lifted it ticks on to 449.
        pass(1500);
        assertEquals(450, a.remainingSeconds);
        Launch.touch(a.dialButton, MotionEvent.ACTION_UP, 199, 100);
        assertTrue(await(() -> "07 : 29".equals(a.dialText.getText().toString()), 2000));

        Launch.tap(a.flickerButton);
        // The bottom of the dial, near 180 degrees, sets strobe level 15 out of the 29 that 359.9
        // degrees gives. Changing the level leaves the strobe loop running.
        Launch.touch(a.dialButton, MotionEvent.ACTION_DOWN, 100, 199);
        Launch.touch(a.dialButton, MotionEvent.ACTION_MOVE, 100, 199);
        Launch.touch(a.dialButton, MotionEvent.ACTION_UP, 100, 199);
        assertEquals("15", a.dialText.getText().toString());
        assertEquals(15, a.circularProgressBar.getProgress());
        assertTrue(a.isFlickerLooping);
    }

    @Test
    public void backKeepsTheSettingsAndReleasesTheCamera() throws Exception {
        start();
        Launch.tap(a.timerButton);
        // The timer runs for 1.3 s so that the remaining time drops below the default 60. The
        // check after the restart can then tell a kept time from a reset one.
        pass(1300);
        Launch.tap(a.flickerButton);
        // A quarter turn sets strobe level 7, which the new activity must show again.
        a.dialFlicker(90);
        final int time = a.remainingSeconds;
        final Camera camera = MainActivity.camera;
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        // The camera is kept before back is pressed because finishing clears the static field;
        // only the old reference can show it was released.
        assertTrue(shadowOf(camera).isReleased());
        assertNull(MainActivity.camera);
        assertFalse(a.isFlickerLooping);
        controller.pause().stop().destroy();

        start();
        assertEquals("STROBE INTERVAL", a.modeText.getText().toString());
        assertEquals("7", a.dialText.getText().toString());
        assertTrue(time < 60);
        assertEquals(time, a.remainingSeconds);
        assertTrue(torchLit());

        // with the power off too
        Launch.tap(a.powerButton);
        // With the power off the camera is still held, and back must release it as well.
        final Camera unlit = MainActivity.camera;
        a.onBackPressed();
        assertTrue(shadowOf(unlit).isReleased());
    }

    @Test
    public void comingBackWithThePowerOffLightsTheTorch() {
        start();
        Launch.tap(a.powerButton);
        final Camera camera = MainActivity.camera;
        controller.pause().stop();
        controller.restart().resume();
        // Coming back through restart and resume opens a new camera and lights the torch, even
        // though the power was off before.
        assertNotSame(camera, MainActivity.camera);
        assertTrue(torchLit());
        assertEquals("bt_power_on", image(a.powerButton));
    }

    @Test
    public void storedModeThatIsNeitherTimerNorStrobeIsReadAsTimer() {
        // The stored time 60 and level 2 match the defaults, so only the mode value 7 is under
        // test, and the activity reads it as timer mode.
        store(60, 2, 7);
        start();
        assertEquals(a.timerMode, a.currentMode);
        assertEquals("LIGHT TIMER", a.modeText.getText().toString());
    }

    @Test
    public void dialAngleGivesTimeAndLevel() {
        start();
        // Touch coordinates give degrees clockwise from the top. The right edge at (200, 100)
        // gives 90, and the corner (0, 0) gives 315, which fits a centre at (100, 100).
        assertEquals(90, a.getAngle(200, 100), 0.001);
        assertEquals(315, a.getAngle(0, 0), 0.001);
        a.dialTimer(359.9);
        assertEquals("29 : 59", a.dialText.getText().toString());
        a.dialFlicker(359.9);
        assertEquals(29, a.flickerLevel);
    }

    @Test
    public void strobeIntervalIsLevelTimesTwentyMsWithAFloorAtLevelZero() {
        start();
        a.flickerLevel = 3;
        // The interval is the level times 20 ms, so level 3 gives 60. Level 0 gives 1 ms instead
        // of 0.
        assertEquals(60, a.getFlickerInterval());
        a.flickerLevel = 0;
        assertEquals(1, a.getFlickerInterval());
    }
}
