/*
 * Phone: a plain stand-in for the phone and its user, not part of the app. Robolectric hosts
 * LevelRulerActivity; this class adds the accelerometer that Robolectric lacks, plays the steps of
 * the system property "steps" (tilt, tap, menu, type, button, restart) and prints what the app shows.
 * Started by the README's command: mvn -q test -Dtest=Phone -Dsteps="..."
 */
package com.dalnebex.levelruler;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
	private static final int FRAMES = 40;
	private ActivityController<LevelRulerActivity> controller;
	private LevelRulerActivity activity;
	private ShadowSensorManager sensors;
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private int dialogsShown;

	@Test
	public void run() throws Exception {
		String screen = System.getProperty("screen", "");
		if (!screen.isEmpty()) RuntimeEnvironment.setQualifiers(screen);
		sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
		sensors.addSensor(accelerometer);
		launch();
		report();
		for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
			if (step.isEmpty()) continue;
			System.out.println("> " + step);
			String arg = step.substring(step.indexOf(':') + 1);
			if (step.startsWith("tilt:")) tilt(arg.split(","));
			else if (step.startsWith("tap:")) tap(arg.split(","));
			else if (step.startsWith("menu:")) menu(Integer.parseInt(arg));
			else if (step.startsWith("type:")) ((EditText) shadowOf(openDialog()).getView()).setText(arg);
			else if (step.startsWith("button:")) button(arg);
			else if (step.equals("restart")) {
				controller.pause().stop().destroy();
				launch();
			} else throw new IllegalArgumentException("Unknown step: " + step);
			shadowOf(Looper.getMainLooper()).idle();
			report();
		}
		View screenView = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screenView.getWidth(), screenView.getHeight(),
				Bitmap.Config.ARGB_8888);
		screenView.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/phone.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved: target/phone.png");
	}

	private void launch() {
		controller = Robolectric.buildActivity(LevelRulerActivity.class).setup();
		activity = controller.get();
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		System.out.println("Launched; screen " + screen.widthPixels + "x" + screen.heightPixels + " px");
	}

	private View simulationView() {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void tilt(String[] xy) {
		LevelRulerActivity.SimulationView view = (LevelRulerActivity.SimulationView) simulationView();
		// The z value stays at standard gravity whatever x and y are. On a real accelerometer at
		// rest, the three readings together keep a magnitude of about one g, so z would fall as
		// the phone tilts.
		SensorEvent event = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {
				Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), SensorManager.GRAVITY_EARTH}).build();
		final List<String> texts = new ArrayList<>();
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		};
		for (int frame = 0; frame < FRAMES; frame++) {
			sensors.sendSensorEventToListeners(event);
			texts.clear();
			view.onDraw(canvas);
		}
		System.out.println("Readouts: horizontal " + texts.get(0) + ", vertical " + texts.get(1));
	}

	private void tap(String[] xy) {
		// Only a down event is sent, with no move or up event, unlike a real finger tap, which
		// ends with ACTION_UP.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
		simulationView().dispatchTouchEvent(down);
		down.recycle();
	}

	private void menu(int item) {
		View decor = activity.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("Menu " + menu.getItem(i).getItemId() + ": " + menu.getItem(i).getTitle());
		}
		activity.onOptionsItemSelected(menu.findItem(item));
	}

	private AlertDialog openDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing()) throw new IllegalStateException("No dialog is open");
		return dialog;
	}

	private void button(String which) {
		if (!which.equals("positive") && !which.equals("negative")) {
			throw new IllegalArgumentException("Unknown button: " + which);
		}
		openDialog().getButton(which.equals("positive") ? DialogInterface.BUTTON_POSITIVE
				: DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	private void report() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (; dialogsShown < shown.size(); dialogsShown++) {
			AlertDialog dialog = (AlertDialog) shown.get(dialogsShown);
			StringBuilder line = new StringBuilder("Dialog \"" + shadowOf(dialog).getTitle() + "\": "
					+ shadowOf(dialog).getMessage().toString().replace("\n", " / ") + " [");
			for (int id : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
				Button button = dialog.getButton(id);
				if (button != null && button.getVisibility() == View.VISIBLE) {
					line.append(" ").append(button.getText()).append(" ");
				}
			}
			System.out.println(line.append("]"));
		}
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
			System.out.println("Started activity: " + started.getAction() + " " + started.getData());
		}
		System.out.println("Finishing: " + activity.isFinishing());
	}
}
