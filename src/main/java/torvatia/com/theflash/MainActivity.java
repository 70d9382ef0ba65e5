/*
 * Runs a flashlight screen that drives the camera torch through android.hardware.Camera and offers
 * two modes. The timer mode counts down and turns the light off at zero, and the strobe mode
 * flashes with a period that grows with a level. A dial over a circular progress bar sets the
 * seconds or the level from the touch angle. Each mode runs its loop on a new background thread
 * that sleeps on a Signal. To stop a loop, its looping flag is cleared, its Signal is raised to
 * wake it, and the caller waits on loopStoppedSignal for the loop to report that it has left.
 * Settings are read from the database in onCreate and written back on back press.
 */
package torvatia.com.theflash;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity {
    /**
     * Static and shared by the UI thread and the loop threads; null whenever the camera has been
     * released.
     */
    public static Camera camera = null;
    /**
     * Filled on the first layout pass and used by getAngle to find the dial's center.
     */
    private int dialerHeight;
    private int dialerWidth;
    ImageView dialButton;
    ImageView powerButton = null;
    ImageView holdButton = null;
    ImageView timerButton = null;
    ImageView flickerButton = null;

    boolean isPowerOn = false;
    boolean isHolding = false;

    boolean isTimerOn = false;

    boolean isFlickerOn = false;

    Runnable pendingTask = null;

    public boolean isBitOn = false;
    public boolean isRunningBit = false;
    public boolean hasLoopEnded = true;

    DbOpenHelper dbHelper = null;
    View overlayView = null;
    TextView statusText = null;
    TextView dialText = null;
    /**
     * Mode codes as stored in the mode column: 1 is the timer and 2 is the strobe.
     */
    final int timerMode = 1;
    int currentMode = 0;
    final int defaultMode = 1;
    final int flickerMode = 2;
    TextView modeText = null;
    /**
     * Timer seconds, counted down once per second by timerLoop, set by the dial in the range 0 to
     * 1799, and saved as the time column.
     */
    int remainingSeconds = 0;
    final int defaultTimerSeconds = 60;
    /**
     * Strobe level, set by the dial in the range 0 to 29 and saved as the level column.
     */
    int flickerLevel = 0;
    final int defaultFlickerLevel = 2;
    ProgressBar circularProgressBar = null;
    ImageView backgroundImage = null;
    Signal timerSignal = null;
    boolean isTimerLooping = false;
    Handler uiHandler = null;
    Runnable updateTimerDisplayTask = null;
    Runnable timerOffTask = null;
    boolean isTimerPausedByDial = false;
    Signal flickerSignal = null;
    boolean isFlickerLooping = false;
    Handler dialHandler = null;
    Runnable flickerDisplayTask = null;
    boolean flickerPausedByDial = false;
    /**
     * The strobe interval is the level times this value, so level 2 gives 40 ms.
     */
    final int flickerMsPerLevel = 20;
    boolean flashOpened = false;
    /**
     * Each new loop thread takes the next number, and a loop runs only while its number is still
     * the latest. A second loop that is started therefore ends the older one.
     */
    int timerLoopGeneration = 0;
    int flickerLoopGeneration = 0;
    // signaled by a timer or flicker loop when it has ended
    Signal loopStoppedSignal = null;
    /**
     * 30 minutes, that is 1800 seconds.
     */
    final int maxTimerSeconds = 30 * 60;
    final int maxFlickerLevel = 30;

    @Override
    public void onBackPressed() {
        // Settings are saved before the running mode is stopped, so the current seconds and level
        // are kept.
        updateModeAndDialTimeAndFlickerLevel();
        if (true == isTimerOn) {
            stopTimer();
            // Gives the loop thread up to a second to report its exit before the torch is turned
            // off and the camera released.
            loopStoppedSignal.waitSignal(1000);
            timerButton.setImageResource(R.drawable.bt_timer_off);
            isTimerOn = false;
        } else if (true == isFlickerOn) {
            stopFlicker();
            loopStoppedSignal.waitSignal(1000);
            flickerButton.setImageResource(R.drawable.bt_flicker_off);
            isFlickerOn = false;
        }
        if (true == isPowerOn) {
            turnOffPower();
        }
        releaseCamera();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // setup banner
        AdView mAdView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        // setup DB
        this.dbHelper = DbOpenHelper.getInstance(this);

        if (null == this.dbHelper) {
            Toast.makeText(getApplicationContext(), "ERROR occurs on database.", Toast.LENGTH_LONG).show();
        }

        // database
        readModeAndDialTimeAndFlickerLevel();

        this.backgroundImage = this.findViewById(R.id.backgoundImage);
        this.setProgressBar();

        this.modeText = findViewById(R.id.modeText);
        this.modeText.setTypeface(Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf"));
        this.setBackground();
        this.dialText = findViewById(R.id.dialText);
        this.dialText.setTypeface(Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf"));
        if (timerMode == currentMode) {
            dialText.setTextColor(getResources().getColor(R.color.timerTextColor));
            displayTimer();
        } else {
            dialText.setTextColor(getResources().getColor(R.color.strobeTextColor));
            displayFlicker();
        }
        this.dialButton = this.findViewById(R.id.dialButton);
        this.dialButton.setOnTouchListener(new DialOnTouchListener());
        ViewTreeObserver vto = dialButton.getViewTreeObserver();
        // The dial's size is zero until the first layout, so it is read here once and then left
        // alone.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if ((0 == dialerHeight) || (0 == dialerWidth)) {
                    dialerHeight = dialButton.getHeight();
                    dialerWidth = dialButton.getWidth();
                }
            }
        });
        // Created before any button can start a loop, because every stop path waits on it.
        loopStoppedSignal = new Signal();
        isPowerOn = true;
        powerButton = this.findViewById(R.id.powerButton);
        powerButton.setImageResource(R.drawable.bt_power_on);
        powerButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // While the hold button is pressed, the power button is ignored.
                if (true != isHolding) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            clickPowerButton(v);
                            break;
                        default:
                            break;
                    }
                }
                // Returning true keeps receiving the rest of the gesture, so ACTION_UP arrives.
                return true;
            }
        });
        openFlash();
        flashLightOn();
        flashOpened = true;
        isHolding = false;
        holdButton = this.findViewById(R.id.holdButton);
        holdButton.setImageResource(R.drawable.bt_hold_off);
        holdButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                if (true == isPowerOn) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            untouchHoldButton(v);
                            break;
                        case MotionEvent.ACTION_DOWN:
                            touchingHoldButton(v);
                            break;
                        default:
                            break;
                    }
                }
                return true;
            }
        });
        // Created on the UI thread, so tasks posted to it from the loop threads run on the UI
        // thread and may touch views.
        uiHandler = new Handler();
        updateTimerDisplayTask = new Runnable() {
            @Override
            public void run() {
                displayTimer();
            }
        };
        timerOffTask = new Runnable() {
            @Override
            public void run() {
                displayTurnOffTimer();
            }
        };
        timerSignal = new Signal();
        isTimerOn = false;
        timerButton = this.findViewById(R.id.timerButton);
        timerButton.setImageResource(R.drawable.bt_timer_off);
        timerButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                if (true == isPowerOn) {
                    if (true != isHolding) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                if (true == isTimerOn) {
                                    stopTimer();
                                    loopStoppedSignal.waitSignal(1000);
                                    timerButton.setImageResource(R.drawable.bt_timer_off);
                                    isTimerOn = false;
                                } else {
                                    if (true == isFlickerOn) {
                                        stopFlicker();
                                        loopStoppedSignal.waitSignal(1000);
                                        flickerButton.setImageResource(R.drawable.bt_flicker_off);
                                        isFlickerOn = false;

                                        // The strobe loop can end with the torch off, so it is lit
                                        // again before the timer starts.
                                        if (!isFlashOn()) {
                                            flashLightOn();
                                        }
                                    }
                                    goTimer();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                return true;
            }
        });
        isFlickerOn = false;
        dialHandler = new Handler();
        flickerDisplayTask = new Runnable() {
            @Override
            public void run() {
                displayFlicker();
            }
        };
        flickerSignal = new Signal();
        flickerButton = this.findViewById(R.id.flickerButton);
        flickerButton.setImageResource(R.drawable.bt_flicker_off);
        flickerButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                if (true == isPowerOn) {
                    if (true != isHolding) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                if (true == isFlickerOn) {
                                    turnOffFlicker();
                                } else {
                                    if (true == isTimerOn) {
                                        stopTimer();
                                        loopStoppedSignal.waitSignal(1000);
                                        timerButton.setImageResource(R.drawable.bt_timer_off);
                                        isTimerOn = false;
                                    }
                                    goFlicker();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setVisible(true);
        // Only after onCreate has opened the flash and power has since been turned off: the camera
        // is reopened and power is turned back on.
        if ((true == flashOpened) &&
                (false == isPowerOn)) {
            releaseCamera();
            openFlash();
            turnOnPower();
        }
    }

    public boolean isFlashOn() {
        // Only torch mode counts as on.
        final Camera.Parameters params = camera.getParameters();
        final String state = params.getFlashMode();
        if (!state.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
            return false;
        }
        return true;
    }

    public void openFlash() {
        // Any camera held before is released first, so only one instance is open. Camera.open then
        // opens the first back-facing camera.
        releaseCamera();
        camera = Camera.open();
    }

    /**
     * Synchronized with flashLightOff, so the strobe thread and the UI thread never interleave
     * parameter changes. It does nothing when the torch is already on.
     */
    public synchronized void flashLightOn() {
        if (true != isFlashOn()) {
            final Camera.Parameters params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            camera.startPreview();
        }
    }

    public synchronized void flashLightOff() {
        if (true == isFlashOn()) {
            final Camera.Parameters params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.stopPreview();
        }
    }

    public void releaseFlash() {
        releaseCamera();
    }

    private void releaseCamera() {
        if (null != camera) {
            camera.release();
            camera = null;
        }
    }

    public void updateModeAndDialTimeAndFlickerLevel() {
        if (null != dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The table has one row, so an update without a where clause rewrites that row. The
            // values are ints, so the concatenation yields plain numbers.
            db.execSQL("update time_level_mode set time = " + remainingSeconds +
                    ", level = " + flickerLevel +
                    ", mode = " + currentMode);
            dbHelper.closeWritableDatabase(db);
        }
    }

    private void readModeAndDialTimeAndFlickerLevel() {
        if (null != dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("select time, level, mode from time_level_mode", null);
            // With an empty table, the in-code defaults are used.
            if (0 == cursor.getCount()) {
                remainingSeconds = defaultTimerSeconds;
                flickerLevel = defaultFlickerLevel;
                currentMode = defaultMode;
            } else {
                cursor.moveToFirst();
                // If there were several rows, the last one read would win.
                while (!cursor.isAfterLast()) {
                    remainingSeconds = cursor.getInt(0);
                    flickerLevel = cursor.getInt(1);
                    currentMode = cursor.getInt(2);
                    // Any stored mode other than 1 or 2 falls back to the timer.
                    if ((timerMode != currentMode) &&
                            flickerMode != currentMode) {
                        currentMode = timerMode;
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
            dbHelper.closeWritableDatabase(db);
        }
    }

    public void setBackground() {
        // The timer mode clears the skin image and paints the window background with a flat color.
        // The strobe mode sets the strobe skin through ScreenFunction.
        if (timerMode == currentMode) {
            modeText.setTextColor(getResources().getColor(R.color.timerTextColor));
            modeText.setText("LIGHT TIMER");
            backgroundImage.setImageDrawable(null);
            Window window = getWindow();
            View view = window.getDecorView();
            view.setBackgroundColor(Color.parseColor("#28d3d7"));
        } else {
            modeText.setTextColor(getResources().getColor(R.color.strobeTextColor));
            modeText.setText("STROBE INTERVAL");
            ScreenFunction.setBackground(this, R.id.backgoundImage, R.drawable.strobe_skin);
        }
    }

    private void goTimer() {
        currentMode = timerMode;
        // A countdown that reached zero starts again from 60 seconds.
        if (0 == remainingSeconds) {
            remainingSeconds = defaultTimerSeconds;
        }
        this.setBackground();
        this.setProgressBar();
        timerButton.setImageResource(R.drawable.bt_timer_on);
        // Set before the thread starts so that timerLoop's while check passes on its first test.
        isTimerLooping = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                timerLoop();
            }
        }).start();
        isTimerOn = true;
    }

    /**
     * Resumes counting from the current seconds, without touching the mode, the bar or the button
     * image.
     */
    public void continueTimer() {
        isTimerLooping = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                timerLoop();
            }
        }).start();
    }

    private void goFlicker() {
        currentMode = flickerMode;
        this.setBackground();
        this.setProgressBar();
        displayFlicker();
        flickerButton.setImageResource(R.drawable.bt_flicker_on);
        isFlickerLooping = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                flickerLoop();
            }
        }).start();
        isFlickerOn = true;
    }

    public void continueFlicker() {
        isFlickerLooping = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                flickerLoop();
            }
        }).start();
    }


    public void clickPowerButton(final View v) {
        // A running mode is stopped before the torch is turned off, so its loop cannot light it
        // again.
        if (true == isPowerOn) {
            if (true == isTimerOn) {
                turnOffTimer();
            } else if (true == isFlickerOn) {
                turnOffFlicker();
            }
            turnOffPower();
        } else {
            turnOnPower();
        }
    }

    public void turnOnPower() {
        powerButton.setImageResource(R.drawable.bt_power_on);
        flashLightOn();
        isPowerOn = true;
    }

    public void turnOffPower() {
        if (true == isPowerOn) {
            powerButton.setImageResource(R.drawable.bt_power_off);
            flashLightOff();
            isPowerOn = false;
        }
    }

    public int getFlickerInterval() {
        final int interval = flickerLevel * flickerMsPerLevel;
        // Level 0 would give 0, and waitSignal(0) waits until signaled, so 1 ms is used instead.
        // Because waitSignal sleeps in 100 ms steps, any interval under 100 ms still pauses about
        // 100 ms.
        if (0 == interval) return 1;
        return interval;
    }

    public void flickerLoop() {

        // a newer loop started later makes this one end
        int myGeneration = ++flickerLoopGeneration;
        // The camera is reopened here when it has been released, for example after the activity
        // was left and resumed.
        if (null == camera) {
            camera = Camera.open();
        }
        boolean isFirstPass = true;

        while ((true == isFlickerLooping) &&
                (myGeneration == flickerLoopGeneration)) {
            // The first pass only darkens the torch, so a strobe always starts from off.
            if (isFirstPass) {
                flashLightOff();
                isFirstPass = false;
            } else {
                // short flash
                flashLightOn();
                flashLightOff();
            }
            // Returns early when stopFlicker raises the signal, so stopping does not wait a full
            // interval.
            flickerSignal.waitSignal(getFlickerInterval());
            // If power went off meanwhile, the torch is forced off after this step.
            if (!isPowerOn) {
                flashLightOff();
            }
        }
        // Lets the thread that stopped this loop continue past its wait on loopStoppedSignal.
        loopStoppedSignal.signal();
    }

    public void timerLoop() {
        // a newer loop started later makes this one end
        int myGeneration = ++timerLoopGeneration;
        boolean isFirstPass = true;

        while ((true == isTimerLooping) &&
                (true == isPowerOn) &&
                (myGeneration == timerLoopGeneration)) {
            // The first pass does not count down, so the starting value is shown at once.
            if (isFirstPass) {
                isFirstPass = false;
            } else {
                --remainingSeconds;
            }
            if (0 > remainingSeconds) remainingSeconds = 0;
            // Views may only be changed on the UI thread, so the display update is posted there.
            uiHandler.postDelayed(updateTimerDisplayTask, 0);
            if (0 >= remainingSeconds) {
                // Raised before turnOffTimer, whose own wait on loopStoppedSignal then returns at
                // once instead of timing out.
                loopStoppedSignal.signal();
                // Runs on this loop thread. The button and power changes reach the UI through the
                // task that turnOffTimer posts.
                turnOffTimer();
                // take back turnOffTimer's stop signal, else the next count loses its first second
                timerSignal.waitSignal(1000);
                return;
            }
            // One-second tick, which ends early when stopTimer raises the signal.
            timerSignal.waitSignal(1000);
            if (!isPowerOn) {
                flashLightOff();
            }
        }
        loopStoppedSignal.signal();
    }

    public void dialFlicker(final double angle) {
        // 12 degrees per level. For example, 90 degrees gives 7.5, which is truncated to 7. Angles
        // below 360 keep the level between 0 and 29.
        flickerLevel = (int) (angle / (360.0 / maxFlickerLevel));
        displayFlicker();
    }

    public void dialTimer(final double angle) {
        // 5 seconds per degree. For example, 90 degrees gives 450 seconds, which shows as 07 : 30.
        remainingSeconds = (int) (maxTimerSeconds / 360.0 * angle);
        circularProgressBar.setProgress(0);
        circularProgressBar.setProgress(remainingSeconds);
        displayDialTime();
    }

    public void displayTimer() {
        circularProgressBar.setProgress(0);
        circularProgressBar.setProgress(remainingSeconds);
        displayDialTime();
    }

    public void displayFlicker() {
        circularProgressBar.setProgress(0);
        circularProgressBar.setProgress(flickerLevel);
        dialText.setText(Integer.toString(flickerLevel));
    }

    public void displayTurnOffTimer() {
        timerButton.setImageResource(R.drawable.bt_timer_off);
        isTimerOn = false;
        turnOffPower();
    }

    private void displayDialTime() {

        // For example, 125 seconds gives 2 and 5, which show as "02 : 05".
        final int min = Math.min(remainingSeconds / 60, 60);
        final int sec = remainingSeconds % 60;
        final String remainingTimeMin = String.format("%02d", min);
        final String remainingTimeSec = String.format("%02d", sec);
        String displayTime = remainingTimeMin + " : " + remainingTimeSec;
        dialText.setText(displayTime);
    }

    public void turnOffTimer() {
        stopTimer();
        loopStoppedSignal.waitSignal(1000);
        // This can run on the timer thread, so the button and power changes are posted to the UI
        // thread.
        uiHandler.post(timerOffTask);
    }

    public void turnOffFlicker() {
        stopFlicker();
        loopStoppedSignal.waitSignal(1000);
        flickerButton.setImageResource(R.drawable.bt_flicker_off);
        isFlickerOn = false;
    }

    private void touchingHoldButton(final View v) {
        // Set first so the other buttons and the dial ignore touches while the button is held.
        isHolding = true;
        if (true == isTimerOn) {
            stopTimer();
            loopStoppedSignal.waitSignal(1000);
        } else if (true == isFlickerOn) {
            stopFlicker();
            loopStoppedSignal.waitSignal(1000);
        }
        // The torch stays dark while the button is held, and it is lit again on release.
        flashLightOff();
        holdButton.setImageResource(R.drawable.bt_hold_on);
    }

    private void untouchHoldButton(final View v) {
        // Resumes whichever mode was running when the hold began.
        if (true == isTimerOn) {
            continueTimer();
        } else if (true == isFlickerOn) {
            continueFlicker();
        }
        flashLightOn();
        holdButton.setImageResource(R.drawable.bt_hold_off);
        isHolding = false;
    }

    private void stopTimer() {
        // The flag ends the loop at its next check, and the signal wakes it from its one-second
        // wait.
        isTimerLooping = false;
        timerSignal.signal();
    }

    private void stopFlicker() {
        isFlickerLooping = false;
        flickerSignal.signal();
    }

    // angle in degrees, 0 at the top of the dial, growing clockwise
    public double getAngle(final double xTouch, final double yTouch) {
        // atan2 of the offset from the dial's center, with screen y growing downward, plus a
        // quarter turn. For example, a touch right of center gives 0 plus 90, which is 90 degrees,
        // and a touch left of center gives 180 plus 90, which is 270.
        double angle = Math.toDegrees(Math.atan2(yTouch - (dialerHeight / 2d), xTouch - (dialerWidth / 2d))
                + Math.PI / 2);
        return angle < 0 ? angle + 360 : angle;
    }

    public void setProgressBar() {
        if (null != circularProgressBar) {
            circularProgressBar = null;
        }
        circularProgressBar = findViewById(R.id.circular_progress_bar);
        if (timerMode == currentMode) {
            circularProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.circular));
            circularProgressBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.circular_background));
            // The maximum is one less than the limit, matching the highest value the dial can
            // produce (1799 seconds, or level 29).
            circularProgressBar.setMax(maxTimerSeconds - 1);
        } else {
            circularProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.circular_flicker));
            circularProgressBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.circular_background_flicker));
            circularProgressBar.setMax(maxFlickerLevel - 1);
        }
    }

    private class DialOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // The dial responds only when power is on, the hold button is not pressed, and one of
            // the modes is active.
            if ((true == isPowerOn) &&
                    (true != isHolding) &&
                    ((true == isTimerOn) ||
                            (true == isFlickerOn))) {
                if (true == isTimerOn) {
                    switch (event.getAction()) {
                        // Dragging sets the value continuously from the finger's angle.
                        case MotionEvent.ACTION_MOVE:
                            dialTimer(getAngle(event.getX(), event.getY()));
                            break;
                        case MotionEvent.ACTION_DOWN:
                            // pause the timer while the dial is being turned
                            if (true == isTimerLooping) {
                                stopTimer();
                                loopStoppedSignal.waitSignal(1000);
                                isTimerPausedByDial = true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Only a loop that this dial press paused is restarted when the finger
                            // lifts.
                            if (true == isTimerPausedByDial) {
                                continueTimer();
                                isTimerPausedByDial = false;
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            dialFlicker(getAngle(event.getX(), event.getY()));
                            break;
                        case MotionEvent.ACTION_DOWN:
                            // pause the flicker while the dial is being turned
                            if (true == isFlickerLooping) {
                                stopFlicker();
                                loopStoppedSignal.waitSignal(1000);
                                flickerPausedByDial = true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (true == flickerPausedByDial) {
                                continueFlicker();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            return true;
        }
    }
}
