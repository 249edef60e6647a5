/*
 * Robolectric tests that run LevelRulerActivity through its lifecycle, feed it accelerometer
 * readings and draw its SimulationView into a recording Canvas. They then check the readout texts,
 * bitmap positions, dialogs, shared preferences and started intents. A test that needs stored
 * state writes the preferences before it calls launch, because the activity reads them when it
 * starts. relaunch tears the activity down completely to show that values persist. hold sends one
 * reading for each frame it draws, so the frame count sets how much of the app's averaging window
 * a reading fills.
 */
package com.dalnebex.levelruler;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class LevelRulerActivityTest {
	// Order in which onDraw draws its bitmaps
	private static final int BACKGROUND = 0, RULER_CMS = 1, RULER_INCHES = 2, LEVEL_HOR = 3,
			BUBBLE_HOR = 4, LEVEL_VER = 7, BUBBLE_VER = 8, CALIBRATE_HOR = 11, CALIBRATE_VER = 12;
	/**
	 * Both the buy menu item and the expired-trial dialog are expected to open this page with
	 * ACTION_VIEW.
	 */
	private static final Uri STORE_PAGE = Uri.parse("market://details?id=com.dalnebex.levelrulerpro");
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	/**
	 * This is the activity's own preferences file. Tests read it to check stored values and write
	 * it before launch to seed them; Robolectric resets it between tests.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("LevelRulerActivity", Context.MODE_PRIVATE);
	private ActivityController<LevelRulerActivity> controller;
	private LevelRulerActivity activity;

	/** Records what one onDraw frame draws: the readouts and each bitmap's place. */
	static class Frame extends Canvas {
		/**
		 * Readouts arrive in draw order: horizontal first, then vertical, as every asserted pair
		 * shows.
		 */
		final List<String> texts = new ArrayList<>();
		final List<Rect> rects = new ArrayList<>();

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			// super is not called and the Canvas has no bitmap, so a Frame only records and
			// renders nothing.
			texts.add(text);
		}

		@Override
		public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
			// dst is copied, so each recorded place stays fixed even if the drawing code later
			// reuses or changes the Rect it passed.
			rects.add(new Rect(dst));
		}
	}

	@Before
	public void addAccelerometer() {
		shadowOf(sensorManager()).addSensor(accelerometer);
	}

	private SensorManager sensorManager() {
		return RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
	}

	private void launch() {
		// setup() runs create, start and resume, so the sensor listener and the wake lock are
		// active once this returns.
		controller = Robolectric.buildActivity(LevelRulerActivity.class).setup();
		activity = controller.get();
	}

	private void relaunch() {
		// After a full teardown, the new instance can only get its state back from the
		// preferences.
		controller.pause().stop().destroy();
		launch();
	}

	private LevelRulerActivity.SimulationView view() {
		// This assumes the SimulationView is the first child of the content frame.
		return (LevelRulerActivity.SimulationView)
				((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Holds the phone still at (x, y) for the given frames; returns the last frame. */
	private Frame hold(float x, float y, int frames) {
		Frame frame = null;
		for (int i = 0; i < frames; i++) {
			// One reading goes in before each draw, so after 40 frames the whole averaging window
			// holds this reading.
			shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] {x, y, 0}).build());
			frame = new Frame();
			view().onDraw(frame);
		}
		return frame;
	}

	private void touch(int x, int y) {
		// Only ACTION_DOWN is sent; the tests expect taps to act on the press alone.
		view().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private AlertDialog dialog() {
		// This returns the latest dialog of the whole test, so callers check it right after the
		// action that should show one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void assertDialog(String title, String message) {
		assertEquals(title, shadowOf(dialog()).getTitle());
		assertEquals(message, shadowOf(dialog()).getMessage());
	}

	private void pressPositive() {
		dialog().getButton(BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work the click posted, such as showing the next dialog,
		// before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertOpensStoreAndFinishes() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(STORE_PAGE, intent.getData());
		assertTrue(activity.isFinishing());
	}

	/** The app counts a date as year * 365 + month * 30 + day. */
	private void storeFirstRunDaysAgo(int days) {
		Calendar now = Calendar.getInstance();
		prefs.edit().putInt("year", now.get(Calendar.YEAR)).putInt("month", now.get(Calendar.MONTH))
				.putInt("day", now.get(Calendar.DAY_OF_MONTH) - days).commit();
	}

	@Test
	public void firstLaunchStoresTodayAndOffersRulerCalibrationOnce() {
		launch();
		assertEquals("Level and Ruler Pro", shadowOf(dialog()).getTitle());
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR), prefs.getInt("year", 0));
		assertEquals(now.get(Calendar.MONTH), prefs.getInt("month", -1));
		assertEquals(now.get(Calendar.DAY_OF_MONTH), prefs.getInt("day", 0));
		// A stored length of 0 marks the ruler as uncalibrated.
		assertEquals(0f, prefs.getFloat("rulerslengthincms", -1), 0f);
		pressPositive();
		assertEquals("Rulers > Length Calibration", shadowOf(dialog()).getTitle());
		// After relaunch no new dialog may appear, even though the length is still 0. The stored
		// date suppresses the first-run dialog, and the calibration offer is not repeated.
		int shown = ShadowDialog.getShownDialogs().size();
		relaunch();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void levelFollowsTheReading() {
		launch();
		Frame flat = hold(0, 0, 1);
		// The readout is linear, 90º per 9.81. A reading of 4.905 gives 45.0. A reading of 1 gives
		// 9.17, shown as 9.2.
		Frame tilted = hold(4.905f, 1f, 40);
		assertEquals(asList("45.0º", "9.2º"), tilted.texts);
		// A positive x moves the horizontal bubble right, and a positive y moves the vertical
		// bubble up.
		assertTrue(tilted.rects.get(BUBBLE_HOR).left > flat.rects.get(BUBBLE_HOR).left);
		assertTrue(tilted.rects.get(BUBBLE_VER).top < flat.rects.get(BUBBLE_VER).top);
	}

	@Test
	public void calibrateButtonsZeroTheirAxisAndTheOffsetIsKept() {
		launch();
		Frame frame = hold(1f, -2f, 40);
		Rect hor = frame.rects.get(CALIBRATE_HOR), ver = frame.rects.get(CALIBRATE_VER);
		touch(hor.centerX(), hor.centerY());
		assertDialog("Horizontal - Level", "Successful Calibration!");
		// The stored offset is the negated averaged reading, so the reading plus the offset is
		// zero.
		assertEquals(-1f, prefs.getFloat("horcaloff", 0), 0f);
		touch(ver.centerX(), ver.centerY());
		assertDialog("Vertical - Level", "Successful Calibration!");
		assertEquals(2f, prefs.getFloat("vercaloff", 0), 0f);
		assertEquals(asList("0.0º", "0.0º"), hold(1f, -2f, 1).texts);

		int shown = ShadowDialog.getShownDialogs().size();
		// A tap away from both buttons, here at (0, 0), must show no dialog and must leave the
		// offsets unchanged.
		hold(3f, 3f, 40);
		touch(0, 0);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertEquals(-1f, prefs.getFloat("horcaloff", 0), 0f);
		assertEquals(2f, prefs.getFloat("vercaloff", 0), 0f);

		relaunch();
		// After relaunch, the offsets come back from the preferences.
		assertEquals(asList("0.0º", "0.0º"), hold(1f, -2f, 40).texts);
	}

	@Test
	public void menuRestoresFactoryCalibrationOfEachAxis() {
		prefs.edit().putFloat("horcaloff", 3f).putFloat("vercaloff", -3f).commit();
		launch();
		shadowOf(activity).clickMenuItem(0);
		assertDialog("Horizontal - Level", "Calibration Reset to Default Factory");
		assertEquals(0f, prefs.getFloat("horcaloff", -1), 0f);
		// Only the horizontal axis is reset. The vertical offset of -3 still reads -3 / 9.81 * 90
		// = -27.52, shown as -27.5.
		assertEquals(asList("0.0º", "-27.5º"), hold(0, 0, 1).texts);
		shadowOf(activity).clickMenuItem(1);
		assertDialog("Vertical - Level", "Calibration Reset to Default Factory");
		assertEquals(0f, prefs.getFloat("vercaloff", -1), 0f);
		assertEquals(asList("0.0º", "0.0º"), hold(0, 0, 1).texts);
	}

	@Test
	public void screenLengthRescalesBothRulersAndIsKept() {
		launch();
		Frame before = hold(0, 0, 1);
		// 12.7 / 2.54 / 10 = 0.5, so both rulers are expected at twice the background's height.
		int rescaled = (int) (before.rects.get(BACKGROUND).height() / (12.7f / 2.54f / 10));
		shadowOf(activity).clickMenuItem(2);
		EditText input = (EditText) shadowOf(dialog()).getView();
		// With nothing stored, the input starts at "0.0".
		assertEquals("0.0", input.getText().toString());
		input.setText("12.7");
		pressPositive();
		assertEquals(12.7f, prefs.getFloat("rulerslengthincms", 0), 0f);
		Frame after = hold(0, 0, 1);
		assertEquals(rescaled, after.rects.get(RULER_CMS).height());
		assertEquals(rescaled, after.rects.get(RULER_INCHES).height());

		relaunch();
		assertEquals(rescaled, hold(0, 0, 1).rects.get(RULER_CMS).height());
		shadowOf(activity).clickMenuItem(2);
		input = (EditText) shadowOf(dialog()).getView();
		assertEquals("12.7", input.getText().toString());
		input.setText("0");
		pressPositive();
		assertEquals(0f, prefs.getFloat("rulerslengthincms", -1), 0f);
		// Storing 0 does not undo the scale already applied in this run.
		assertEquals(rescaled, hold(0, 0, 1).rects.get(RULER_CMS).height());
		// No number keeps the stored length; a comma decimal reads as a point
		for (String typed : asList("", ".", "12,7")) {
			shadowOf(activity).clickMenuItem(2);
			((EditText) shadowOf(dialog()).getView()).setText(typed);
			pressPositive();
		}
		assertEquals(12.7f, prefs.getFloat("rulerslengthincms", 0), 0f);
	}

	@Test
	public void buyOpensTheStorePageAndFinishes() {
		launch();
		// Menu item 3 is the buy item.
		shadowOf(activity).clickMenuItem(3);
		assertOpensStoreAndFinishes();
	}

	@Test
	public void trialExpiresAfterFourteenDays() {
		storeFirstRunDaysAgo(14);
		launch();
		// A first run exactly 14 days ago is still within the trial, and the stored date stops the
		// first-run dialog, so no dialog appears at all.
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		// The teardown is done by hand instead of through relaunch, because the preferences must
		// be written again before the next launch.
		controller.pause().stop().destroy();

		storeFirstRunDaysAgo(15);
		launch();
		assertEquals("Level and Ruler Pro - Trial expired", shadowOf(dialog()).getTitle());
		// The dialog cannot be cancelled, so its positive button is the only way out, and that
		// button leads to the store.
		assertFalse(shadowOf(dialog()).isCancelable());
		pressPositive();
		assertOpensStoreAndFinishes();
	}

	@Test
	public void pauseStopsTheSensorAndReleasesTheWakeLock() {
		launch();
		assertTrue(shadowOf(sensorManager()).hasListener(view(), accelerometer));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause();
		// After pause, the view must have no listener on any sensor, not just on the
		// accelerometer.
		assertFalse(shadowOf(sensorManager()).hasListener(view()));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume();
		assertTrue(shadowOf(sensorManager()).hasListener(view(), accelerometer));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void readingsAreAveragedOverFortyFramesAndClampedAtGravity() {
		prefs.edit().putFloat("horcaloff", -5f).putFloat("vercaloff", 5f).commit();
		// The vertical axis mirrors this. -3 averages to -0.75, and adding 5 gives 4.25, about
		// 39.0º. Forty frames later all ten old readings have left the window; 9 + 5 = 14 is
		// clamped to 9.81, which reads 90.0º.
		launch();
		// 10 of the 40 slots hold the reading: 3 averages to 0.75, and 0.75 - 5 reads -39.0
		assertEquals(asList("-39.0º", "39.0º"), hold(3f, -3f, 10).texts);
		// 20 is clamped to 9.81 before the offset, and 9 + 5 after it
		assertEquals(asList("44.1º", "90.0º"), hold(20f, 9f, 40).texts);
	}

	@Test
	public void bubblesStopAtTheEndsOfTheirLevels() {
		launch();
		Frame frame = hold(20f, -20f, 40);
		Rect levelHor = frame.rects.get(LEVEL_HOR), levelVer = frame.rects.get(LEVEL_VER);
		// At full positive tilt the bubble sits 139 px into its level, and at full negative tilt
		// 23 px, a travel of 116 px. These pixel values hold for Robolectric's default screen. A
		// negative y moves the vertical bubble to the far end.
		assertEquals(levelHor.left + 139, frame.rects.get(BUBBLE_HOR).left);
		assertEquals(levelVer.top + 139, frame.rects.get(BUBBLE_VER).top);
		frame = hold(-20f, 20f, 40);
		assertEquals(levelHor.left + 23, frame.rects.get(BUBBLE_HOR).left);
		assertEquals(levelVer.top + 23, frame.rects.get(BUBBLE_VER).top);
	}

	@Test
	public void aReadingThatRoundsToMinusZeroPointOneShowsZero() {
		launch();
		// -0.01 reads about -0.09º, which would round to -0.1º but is shown as 0.0º. -0.02 reads
		// about -0.18º and keeps its sign as -0.2º.
		assertEquals(asList("0.0º", "-0.2º"), hold(-0.01f, -0.02f, 40).texts);
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void layoutFollowsTheScreenWidth() {
		launch();
		// The positions are absolute pixels for this screen qualifier, so any change to the
		// width-based layout math shows up here.
		assertEquals(new Rect(93, 96, 93 + 293, 96 + 121), hold(0, 0, 1).rects.get(LEVEL_HOR));
	}
}
