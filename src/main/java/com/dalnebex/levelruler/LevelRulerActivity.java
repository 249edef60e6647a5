/*
 * Runs a full-screen bubble level and ruler. A custom view draws a horizontal level near the top,
 * a vertical level near the bottom, a centimetre ruler on the left edge and an inch ruler on the
 * right edge, all scaled from bitmaps into rectangles that are computed once from the display
 * size. The activity takes a screen wake lock and registers the view for accelerometer events in
 * onResume, and undoes both in onPause. Sensor callbacks only store the latest X and Y readings;
 * each onDraw pushes them into 40-slot ring buffers, averages them, adds calibration offsets and
 * then moves the bubbles and degree readouts. Calibration offsets, the measured screen length and
 * the first-use date live in the activity's private preferences, and the options menu and touch
 * handler change them.
 */
package com.dalnebex.levelruler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.Calendar;

/**
 * Owns the system services and wake lock that the inner view reads; because the view is an inner
 * class, its field initializers and dialogs use these fields and this activity as context.
 */
public class LevelRulerActivity extends Activity {
	private SensorManager mSensorManager;
	private Display mDisplay;
	private WindowManager mWindowManager;
	private PowerManager mPowerManager;
	/**
	 * Created in onCreate, acquired in onResume and released in onPause, so each acquire is paired
	 * with one release across the resume/pause cycle.
	 */
	private PowerManager.WakeLock mWakeLock;
	private SimulationView mSimulationView;

	@Override
	public void onCreate(Bundle savedInstanceState) {				
		// The services must be fetched before the view is built: SimulationView's field
		// initializer asks mSensorManager for the accelerometer during construction, so creating
		// the view first would find a null manager.
		super.onCreate(savedInstanceState);
		
		// Get an instance of the SensorManager
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
						
		// Get an instance of the PowerManager
		mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
				
		// Get an instance of the WindowManager
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mDisplay = mWindowManager.getDefaultDisplay();
		
		// Create a bright wake lock
		mWakeLock = mPowerManager.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
		
		// Instantiate the SimulationView object
		mSimulationView = new SimulationView(this);
						
		// Set Content view (our view) to your Activity
		setContentView(mSimulationView);
	}

	@Override
	protected void onResume() {
		// Paired with onPause: registering here and unregistering there keeps the accelerometer
		// listener active only while the activity is resumed.
		super.onResume();
		/* when the activity is resumed, we acquire a wake-lock so that the
		 * screen stays on, since the user will likely not be fiddling with the
		 * screen or buttons.
		 */
		// Force extreme Bright screen
		mWakeLock.acquire();
		// Start listening to the accelerometer
		mSimulationView.startSimulation();
	}

	@Override 
	protected void onPause() {
		// Stops the listener and releases the lock taken in onResume; the view keeps its buffers
		// and offsets, so resuming continues from the last averages.
		super.onPause();
		/* When the activity is paused, we make sure to stop the simulation,
		 * release our sensor resources and wake locks
		 */
		// Stop the sensor
		mSimulationView.stopSimulation();
		// and release the wake lock
		mWakeLock.release();
	}
	
   /* Menu options */
	@Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Item ids 0 to 3 are the ids onOptionsItemSelected dispatches on, and ids 0 to 2 match the
      // case numbers in SimulationView.menuItemNumber, so adding or reordering items means
      // changing both switches together.
      super.onCreateOptionsMenu(menu);
         menu.add(0,0,0,"Restore Horizontal-Level Calibration to Factory");
         menu.add(0,1,1,"Restore Vertical-Level Calibration to Factory");
         menu.add(0,2,2,"Digit Screen Length");
         menu.add(0,3,3,"BUY It!");
         return true;
   }
      
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      super.onOptionsItemSelected(item);
         // Ids 0, 1 and 2 go straight to menuItemNumber, which resets the horizontal offset,
         // resets the vertical offset, or opens the screen-length dialog; every branch, unknown
         // ids included, reports the item as handled.
         switch (item.getItemId()) {
            case 0:
            	mSimulationView.menuItemNumber(item.getItemId());   	
               return true;
            case 1:
            	mSimulationView.menuItemNumber(item.getItemId());
               return true;
            case 2:
	            mSimulationView.menuItemNumber(item.getItemId());
	            return true;
            case 3: 
               // Opens the store listing through a market URI and then finishes this activity, so
               // it is not left running behind the store screen.
               Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=com.dalnebex.levelrulerpro"));
            startActivity(i);
            finish(); 
               return true;
            default:
               return true;
         }
   }
   
	/**
	 * Custom view that both draws everything and listens to the accelerometer. The constructor
	 * computes every rectangle and loads every bitmap once; onDraw then only moves the two bubble
	 * rectangles and redraws. Touches on the two calibration buttons and menu choices update the
	 * offsets that onDraw adds.
	 */
	class SimulationView extends View implements SensorEventListener {
		/**
		 * This field initializer runs during construction, before the constructor body, which is
		 * why onCreate assigns mSensorManager before creating this view.
		 */
		private Sensor mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		private int _deviceWidth, _deviceHeight;
		private static final float GRAVITY = 9.81f;
		/**
		 * 9.81 * 30 / 90 = 3.27. A filtered reading of this size moves a bubble the whole way from
		 * its centre to a stop; in the 350-wide tier, (81 - 23) * 3.27 / 3.27 = 58 px takes the
		 * bubble from 81 to the right stop at 139.
		 */
		private static final float GRAVITY_30_GRADES = GRAVITY * 30 / 90;
		/**
		 * The unscaled rulers are drawn to span ten inches of screen: the constructor gives them a
		 * height of 10 * ydpi pixels, or ten inches worth of measured pixels once the length is
		 * calibrated.
		 */
		private static final float RULER_HEIGHT_INCHES = 10;
		/**
		 * Button height as a fraction of screen height, e.g. (int)(0.0775 * 1920) = 148 px; its
		 * top sits at 0.027 of the height (51 px on 1920), and its width is 0.69 of the horizontal
		 * level image width.
		 */
		private static final float CALIBRATE_HOR_HEIGHT_PERCENT = 0.0775f;
		private static final float CALIBRATE_HOR_HEIGHT_POS_PERCENT = 0.027f;
		private static final float CALIBRATE_HOR_WIDTH_PERCENT = 0.69f;
		/**
		 * Each ruler takes an eighth of the screen width, e.g. 1080 * 0.125 = 135 px, with the cm
		 * ruler at the left edge and the inch ruler at the right.
		 */
		private static final float RULER_PERCENT = 0.125f;
		/**
		 * Top of the horizontal level at 12% of screen height; the vertical level reuses the same
		 * fraction as its bottom margin, so the two are mirrored.
		 */
		private static final float LEVEL_HOR_HEIGHT_POS_PERCENT = 0.12f;
		// Horizontal - Values - Hor
		private int _levelHorWidth, _levelHorHeight;
		private int _bubbleHorWidth, _bubbleHorHeight;
		/**
		 * Offsets of the bubble's centred (level) position from the level image's top-left corner,
		 * in screen pixels for the chosen width tier.
		 */
		private int _bubbleHorXRel, _bubbleHorYRel;
		/**
		 * Relative X of the right and left stops; onDraw clamps the bubble between them.
		 */
		private int _bubbleHorRigXRel, _bubbleHorLefXRel;
		/**
		 * Relative X of the two marker lines drawn over the horizontal tube, and the relative Y
		 * they share.
		 */
		private int _lineVer1XRel, _lineVer2XRel, _lineVerYRel;
		private int _lineVerWidth, _lineVerHeight;
		private Rect _levelHorRectDest, _bubbleHorRectDest, _lineVer1RectDest, _lineVer2RectDest;
		private int _levelHorRectX, _levelHorRectY;
		private int _bubbleHorRectX, _bubbleHorRectY;
		private int _lineVer1RectX, _lineVer2RectX, _lineVerRectY;
		// Horizontal - Values - Ver
		private int _levelVerWidth, _levelVerHeight;
		private int _bubbleVerWidth, _bubbleVerHeight;	
		private int _bubbleVerXRel, _bubbleVerYRel;
		/**
		 * Relative Y of the bottom and top stops of the vertical bubble.
		 */
		private int _bubbleVerBotYRel, _bubbleVerTopYRel;
		private int _lineHor1YRel, _lineHor2YRel, _lineHorXRel;
		private int _lineHorWidth, _lineHorHeight;
		private Rect _levelVerRectDest, _bubbleVerRectDest, _lineHor1RectDest, _lineHor2RectDest;
		private int _levelVerRectX, _levelVerRectY;
		private int _bubbleVerRectX, _bubbleVerRectY;
		private int _lineHorRectX, _lineHor1RectY, _lineHor2RectY;
		// Rulers Values
		private Rect _rulerCmsRectDest, _rulerInchesRectDest;
		private int _rulerCmsWidth, _rulerCmsHeight;
		/**
		 * Vertical pixels per inch from the display metrics; only the default ruler height uses
		 * it.
		 */
		private float _rulerCmsHeightYdpi;
      /**
       * Left edge of the inch ruler, placed so the ruler ends flush with the right screen edge.
       */
      private int _rulerInchesRectX;
      // Calibration Values - Hor
		private int _calibrateHorWidth, _calibrateHorHeight;
		private int _calibrateHorRectX, _calibrateHorRectY;
		private Rect _calibrateHorRectDest;
		private int _levelHorDigitalAngleTextX, _levelHorDigitalAngleTextY;
		private float _levelHorDigitalAngleTextSize;
		private String _levelHorDigitalAngleText;
		// Calibration Values - Ver
		private int _calibrateVerWidth, _calibrateVerHeight;
		private int _calibrateVerRectX, _calibrateVerRectY;
		private Rect _calibrateVerRectDest;
		private int _levelVerDigitalAngleTextX, _levelVerDigitalAngleTextY;
		private float _levelVerDigitalAngleTextSize;
		private String _levelVerDigitalAngleText;
		// Others
		private Rect _backgroundRectDest;
		private Bitmap _background;
		private Bitmap _rulerCms;
		private Bitmap _rulerInches;
		private Bitmap _levelHor;
		private Bitmap _bubbleHor;
		private Bitmap _lineVer;
		private Bitmap _levelVer;
		private Bitmap _bubbleVer;
		private Bitmap _lineHor;
		private Bitmap _calibrateHor;
		private Bitmap _calibrateVer;
		// Variables for integration
		private int _lengthFifo = 40;
		private float _accSenX; // Accelerometer sensor X output
		private float _accSenY; // Accelerometer sensor Y output
		private float _accSenXFifo[] = new float [_lengthFifo]; //Accelerometer measure fifo
		private float _accSenYFifo[] = new float [_lengthFifo]; //Accelerometer measure fifo
		/**
		 * Next slot to overwrite; X and Y are written at the same index in each frame, so both
		 * buffers hold samples from the same frames.
		 */
		private int _pointerFifo = 0; // Pointer for fifo	
		private float _accSenXFifoAve = 0; // Average accSenFifo
		private float _accSenYFifoAve = 0; // Average accSenFifo
		/**
		 * Added to the filtered averages before use and persisted under horcaloff and vercaloff; a
		 * calibration tap sets each to minus the current average.
		 */
		private float _accSenXCalOffset = 0.0f; // Calibration Offset X
		private float _accSenYCalOffset = 0.0f; // Calibration Offset Y
		// Time of using
      private Calendar _nowCalendar;
      private int _nowYear, _nowMonth, _nowDay;
      /**
       * Set in the constructor from the first-use date; while true, onDraw requests its own next
       * frame.
       */
      private boolean _fullVersion;
		// Paint to write on Screen
		private Paint paint = new Paint();
		
      public SimulationView(Context context) {
	    	// Sizes come from the default display's metrics at construction rather than from
	    	// onSizeChanged, so a later size change does not move anything.
	    	super(context);
	    	// Get an instance of the Metrics
	    	DisplayMetrics metrics = new DisplayMetrics();
	    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    	_deviceWidth = metrics.widthPixels;
	    	_deviceHeight = metrics.heightPixels;
	    	_backgroundRectDest = new Rect (0,0,_deviceWidth,_deviceHeight);
			// Rulers - Calculate positions
	    	_rulerCmsHeightYdpi = metrics.ydpi;
			_rulerCmsWidth = (int)(_deviceWidth*RULER_PERCENT);
			// Computed in floats before the cast, where _deviceHeight cancels out and leaves 10 *
			// ydpi; ydpi 320 gives 3200 px, so the ruler bitmap can extend past the bottom of the
			// screen.
			_rulerCmsHeight = (int) (_deviceHeight / (_deviceHeight
					/ _rulerCmsHeightYdpi / RULER_HEIGHT_INCHES));
			_rulerCmsRectDest = new Rect (0,0,_rulerCmsWidth,_rulerCmsHeight);	
         // The inch ruler shares the cm ruler's width and height, so recalibration must rebuild
         // both rectangles.
         _rulerInchesRectX = _deviceWidth-_rulerCmsWidth;
         _rulerInchesRectDest = new Rect (_rulerInchesRectX,0,_deviceWidth,_rulerCmsHeight);
			// Horizontal Level dimensions by screen width
			// Horizontal Level Image - width up to 240
			if (_deviceWidth<=240) {
            _levelHorWidth=147;
            _levelHorHeight=61;
            _bubbleHorWidth=26;
            _bubbleHorHeight=26;
            _lineVerWidth=3;
            _lineVerHeight=33;
            _bubbleHorXRel=61;
            _bubbleHorYRel=17;
			_bubbleHorLefXRel=17;
			_bubbleHorRigXRel=105;
            _lineVer1XRel=58;
            _lineVer2XRel=87;
            _lineVerYRel=14;		
			}
			// Horizontal Level Image - width up to 350
			else if (240<_deviceWidth && _deviceWidth<=350) {
            _levelHorWidth=195;
            _levelHorHeight=81;
            _bubbleHorWidth=34;
            _bubbleHorHeight=34;
            _lineVerWidth=4;
            _lineVerHeight=44;
            _bubbleHorXRel=81;
            _bubbleHorYRel=22;
			_bubbleHorLefXRel=23;
			_bubbleHorRigXRel=139;
            _lineVer1XRel=77;
            _lineVer2XRel=116;
            _lineVerYRel=18;	
			}
			// Horizontal Level Image - width up to 510
			else if (350<_deviceWidth && _deviceWidth<=510) {
            _levelHorWidth=293;
            _levelHorHeight=121;
            _bubbleHorWidth=51;
            _bubbleHorHeight=51;
            _lineVerWidth=5;
            _lineVerHeight=66;	
            _bubbleHorXRel=122;
            _bubbleHorYRel=33;
			_bubbleHorLefXRel=35;
			_bubbleHorRigXRel=209;
            _lineVer1XRel=116;
            _lineVer2XRel=174;
            _lineVerYRel=27;	
			}
			// Horizontal Level Image - width up to 570
			else if (510<_deviceWidth && _deviceWidth<=570) {
            _levelHorWidth=328;
            _levelHorHeight=136;
            _bubbleHorWidth=58;
            _bubbleHorHeight=58;
            _lineVerWidth=6;
            _lineVerHeight=74;	
            _bubbleHorXRel=136;
            _bubbleHorYRel=38;
			_bubbleHorLefXRel=39;
			_bubbleHorRigXRel=233;
            _lineVer1XRel=129;
            _lineVer2XRel=194;
            _lineVerYRel=31;	
			}
			// Horizontal Level Image - width up to 630
			else if (570<_deviceWidth && _deviceWidth<=630) {
            _levelHorWidth=366;
            _levelHorHeight=152;
            _bubbleHorWidth=64;
            _bubbleHorHeight=64;
            _lineVerWidth=7;
            _lineVerHeight=83;
            _bubbleHorXRel=153;
            _bubbleHorYRel=42;
			_bubbleHorLefXRel=45;
			_bubbleHorRigXRel=261;
            _lineVer1XRel=145;
            _lineVer2XRel=218;
            _lineVerYRel=35;	
			}
			// Horizontal Level Image - width up to 750
			else if (630<_deviceWidth && _deviceWidth<=750) {
            _levelHorWidth=439;
            _levelHorHeight=182;
            _bubbleHorWidth=77;
            _bubbleHorHeight=77;
            _lineVerWidth=8;
            _lineVerHeight=99;
            _bubbleHorXRel=183;
            _bubbleHorYRel=50;
			_bubbleHorLefXRel=54;
			_bubbleHorRigXRel=312;
            _lineVer1XRel=174;
            _lineVer2XRel=261;
			_lineVerYRel=41;
			}
			// Horizontal Level Image - width up to 830
			else if (750<_deviceWidth && _deviceWidth<=830) {
            _levelHorWidth=486;
            _levelHorHeight=201;
            _bubbleHorWidth=85;
            _bubbleHorHeight=85;
            _lineVerWidth=9;
            _lineVerHeight=110;	
            _bubbleHorXRel=203;
            _bubbleHorYRel=56;
			_bubbleHorLefXRel=60;
			_bubbleHorRigXRel=346;
            _lineVer1XRel=193;
            _lineVer2XRel=289;
            _lineVerYRel=46;	
			}
			// Horizontal Level Image - width up to 1110
			else if (830<_deviceWidth && _deviceWidth<=1110) {
            _levelHorWidth=659;
            _levelHorHeight=273;	
            _bubbleHorWidth=115;
            _bubbleHorHeight=115;	
            _lineVerWidth=12;
            _lineVerHeight=149;	
            _bubbleHorXRel=274;
            _bubbleHorYRel=75;
			_bubbleHorLefXRel=78;
			_bubbleHorRigXRel=470;
            _lineVer1XRel=261;
            _lineVer2XRel=391;
            _lineVerYRel=61;
			}
			// Horizontal Level Image - wider screens
			else {
            _levelHorWidth=659;
            _levelHorHeight=273;	
            _bubbleHorWidth=115;
            _bubbleHorHeight=115;	
            _lineVerWidth=12;
            _lineVerHeight=149;	
            _bubbleHorXRel=274;
            _bubbleHorYRel=75;
			_bubbleHorLefXRel=78;
			_bubbleHorRigXRel=470;
            _lineVer1XRel=261;
            _lineVer2XRel=391;
            _lineVerYRel=61;
			}
        // _levelHorX is always centered
        _levelHorRectX = (int) ((_deviceWidth-_levelHorWidth)*0.5f);
		// .12 is the standard position on Y axis
		_levelHorRectY = (int) (_deviceHeight*LEVEL_HOR_HEIGHT_POS_PERCENT);
        // Example for a 480 x 800 screen: the 350–510 tier gives 293 x 121, X = (int)((480 - 293)
        // * 0.5) = 93 and Y = 800 * 0.12 = 96, so the level covers 93..386 by 96..217.
        _levelHorRectDest = new Rect (_levelHorRectX,_levelHorRectY,
        							_levelHorRectX+_levelHorWidth,_levelHorRectY+_levelHorHeight);
        // Calculate bubbleHorRectX,Y
        _bubbleHorRectX = _levelHorRectX + _bubbleHorXRel;
        _bubbleHorRectY = _levelHorRectY + _bubbleHorYRel;
        // Initial resting position only; onDraw recomputes this rectangle's edges every frame.
        _bubbleHorRectDest = new Rect (_bubbleHorRectX,_bubbleHorRectY,
    							_bubbleHorRectX+_bubbleHorWidth,_bubbleHorRectY+_bubbleHorHeight);	
        // Calculate lineVerRectX, Y
        _lineVer1RectX = _levelHorRectX + _lineVer1XRel;
        _lineVer2RectX = _levelHorRectX + _lineVer2XRel;
        _lineVerRectY = _levelHorRectY + _lineVerYRel;
        // Both marker lines share a Y and a size and differ only in X; for the 480 example they
        // start at 93 + 116 = 209 and 93 + 174 = 267.
        _lineVer1RectDest = new Rect (_lineVer1RectX,_lineVerRectY,
    							_lineVer1RectX+_lineVerWidth,_lineVerRectY+_lineVerHeight);
        _lineVer2RectDest = new Rect (_lineVer2RectX,_lineVerRectY,
							_lineVer2RectX+_lineVerWidth,_lineVerRectY+_lineVerHeight);        
        // Vertical Level dimensions by screen width
	    // Vertical Level Image - width up to 240
		if (_deviceWidth<=240) {
	    _levelVerWidth=61;
	    _levelVerHeight=147;
	    _bubbleVerWidth=26;
	    _bubbleVerHeight=26;
	    _lineHorWidth=33;
	    _lineHorHeight=3;
	    _bubbleVerXRel=18;
	    _bubbleVerYRel=61;
		_bubbleVerTopYRel=17;
		_bubbleVerBotYRel=105;
	    _lineHor1YRel=58;
	    _lineHor2YRel=87;
	    _lineHorXRel=14;
		}
		// Vertical Level Image - width up to 350
		else if (240<_deviceWidth && _deviceWidth<=350) {
	    _levelVerWidth=81;
	    _levelVerHeight=195;
	    _bubbleVerWidth=34;
	    _bubbleVerHeight=34;
	    _lineHorWidth=44;	
	    _lineHorHeight=4;
	    _bubbleVerXRel=24;
	    _bubbleVerYRel=81;
		_bubbleVerTopYRel=23;
		_bubbleVerBotYRel=139;
	    _lineHor1YRel=77;
	    _lineHor2YRel=116;
	    _lineHorXRel=18;	
		}
		// Vertical Level Image - width up to 510
		else if (350<_deviceWidth && _deviceWidth<=510) {
	    _levelVerWidth=121;
	    _levelVerHeight=293;	
	    _bubbleVerWidth=51;
	    _bubbleVerHeight=51;	
	    _lineHorWidth=66;	
	    _lineHorHeight=5;	
	    _bubbleVerXRel=36;
	    _bubbleVerYRel=122;	
		_bubbleVerTopYRel=35;
		_bubbleVerBotYRel=209;
	    _lineHor1YRel=116;
	    _lineHor2YRel=174;
	    _lineHorXRel=27;	
		}
		// Vertical Level Image - width up to 570
		else if (510<_deviceWidth && _deviceWidth<=570) {
	    _levelVerWidth=136;
	    _levelVerHeight=328;
	    _bubbleVerWidth=58;
	    _bubbleVerHeight=58;
	    _lineHorWidth=74;	
	    _lineHorHeight=6;
	    _bubbleVerXRel=40;
	    _bubbleVerYRel=136;	
		_bubbleVerTopYRel=39;
		_bubbleVerBotYRel=233;
	    _lineHor1YRel=129;
	    _lineHor2YRel=194;
	    _lineHorXRel=31;
		}
		// Vertical Level Image - width up to 630
		else if (570<_deviceWidth && _deviceWidth<=630) {
	    _levelVerWidth=152;
	    _levelVerHeight=366;
	    _bubbleVerWidth=64;
	    _bubbleVerHeight=64;
	    _lineHorWidth=83;	
	    _lineHorHeight=7;
	    _bubbleVerXRel=45;
	    _bubbleVerYRel=153;	
		_bubbleVerTopYRel=45;
		_bubbleVerBotYRel=261;
	    _lineHor1YRel=145;
	    _lineHor2YRel=218;
	    _lineHorXRel=35;
		}
		// Vertical Level Image - width up to 750
		else if (630<_deviceWidth && _deviceWidth<=750) {
	    _levelVerWidth=182;
	    _levelVerHeight=439;
	    _bubbleVerWidth=77;
	    _bubbleVerHeight=77;
	    _lineHorWidth=99;	
	    _lineHorHeight=8;
	    _bubbleVerXRel=55;	
	    _bubbleVerYRel=183;	
		_bubbleVerTopYRel=54;
		_bubbleVerBotYRel=312;
	    _lineHor1YRel=174;	
	    _lineHor2YRel=261;
		_lineHorXRel=41;
		}	
		// Vertical Level Image - width up to 830
		else if (750<_deviceWidth && _deviceWidth<=830) {
	    _levelVerWidth=201;
	    _levelVerHeight=486;
	    _bubbleVerWidth=85;
	    _bubbleVerHeight=85;
	    _lineHorWidth=110;	
	    _lineHorHeight=9;
	    _bubbleVerXRel=60;	
	    _bubbleVerYRel=203;	
		_bubbleVerTopYRel=60;
		_bubbleVerBotYRel=346;
	    _lineHor1YRel=193;	
	    _lineHor2YRel=289;
		_lineHorXRel=46;
		}	
	    // Vertical Level Image - width up to 1110
	    else if (830<_deviceWidth && _deviceWidth<=1110) {
        _levelVerWidth=273;	
        _levelVerHeight=659;
        _bubbleVerWidth=115;
        _bubbleVerHeight=115;
        _lineHorWidth=149;	
        _lineHorHeight=12;	
        _bubbleVerXRel=81;
        _bubbleVerYRel=274;	
		_bubbleVerTopYRel=78;
		_bubbleVerBotYRel=470;
        _lineHor1YRel=261;
        _lineHor2YRel=391;
        _lineHorXRel=61; 
	    }
	     // Vertical Level Image - wider screens
	      else {
         _levelVerWidth=273; 
         _levelVerHeight=659;
         _bubbleVerWidth=115;
         _bubbleVerHeight=115;
         _lineHorWidth=149; 
         _lineHorHeight=12;   
         _bubbleVerXRel=81;
         _bubbleVerYRel=274;   
			_bubbleVerTopYRel=78;
			_bubbleVerBotYRel=470;
         _lineHor1YRel=261;
         _lineHor2YRel=391;
         _lineHorXRel=61; 
        }
        // _levelVerX is always centered
        _levelVerRectX = (int) ((_deviceWidth-_levelVerWidth)*0.5f);
        // Places the level so its bottom sits 12% of the height above the screen bottom; for 480 x
        // 800 with a 293-tall image, 800 - 293 - 96 = 411.
        _levelVerRectY = (int) (_deviceHeight-_levelVerHeight-_deviceHeight*LEVEL_HOR_HEIGHT_POS_PERCENT);
        _levelVerRectDest = new Rect (_levelVerRectX, _levelVerRectY, 
    		_levelVerRectX+_levelVerWidth, _levelVerRectY+_levelVerHeight);
        // Calculate bubbleVerRectX,Y
        _bubbleVerRectX = _levelVerRectX + _bubbleVerXRel;
        _bubbleVerRectY = _levelVerRectY + _bubbleVerYRel;
        _bubbleVerRectDest = new Rect (_bubbleVerRectX,_bubbleVerRectY,
					_bubbleVerRectX+_bubbleVerWidth,_bubbleVerRectY+_bubbleVerHeight);
		// Calculate lineHorRectX,Y
        _lineHorRectX = _levelVerRectX + _lineHorXRel;
        _lineHor1RectY = _levelVerRectY + _lineHor1YRel;
        _lineHor2RectY = _levelVerRectY + _lineHor2YRel;
  	    _lineHor1RectDest = new Rect (_lineHorRectX,_lineHor1RectY,
					_lineHorRectX+_lineHorWidth,_lineHor1RectY+_lineHorHeight);
	    _lineHor2RectDest = new Rect (_lineHorRectX,_lineHor2RectY,
					_lineHorRectX+_lineHorWidth,_lineHor2RectY+_lineHorHeight);
	    // Calculate CalibrateHor/Ver Image
	    _calibrateHorWidth = (int) (_levelHorWidth * CALIBRATE_HOR_WIDTH_PERCENT);
	    // Button width scales with the level image but its height scales with the screen height;
	    // for 480 x 800 the width is (int)(293 * 0.69) = 202 and the height (int)(800 * 0.0775) =
	    // 62.
	    _calibrateHorHeight = (int) (_deviceHeight * CALIBRATE_HOR_HEIGHT_PERCENT);
	    // Left-aligned with the horizontal level, 21 px from the top in the 480 x 800 example.
	    _calibrateHorRectX = _levelHorRectX;
	    _calibrateHorRectY = (int) (_deviceHeight*CALIBRATE_HOR_HEIGHT_POS_PERCENT);
	  	_calibrateHorRectDest = new Rect (_calibrateHorRectX,_calibrateHorRectY,
						_calibrateHorRectX+_calibrateHorWidth,_calibrateHorRectY+_calibrateHorHeight); 
	  	// Text anchor X lies to the right of the button by 0.28 of its width, and with centre
	  	// alignment it marks the middle of the text; for the 480 example, 93 + 202 + 56 = 351.
	  	_levelHorDigitalAngleTextX = (_calibrateHorRectX + _calibrateHorWidth)+
		    			(int)(0.28f*_calibrateHorWidth);
	  	// Y is the text baseline at 0.72 of the button height: 21 + 44 = 65 in the 480 x 800
	  	// example.
	  	_levelHorDigitalAngleTextY = (_calibrateHorRectY) +
			    		(int)(0.72f*_calibrateHorHeight);
	  	// Vertical
	    _calibrateVerWidth = _calibrateHorWidth;
	    _calibrateVerHeight = _calibrateHorHeight;
	    // Mirrors the top button across the vertical centre line, so its gap to the right edge
	    // equals the top button's gap to the left edge: 480 - 202 - 93 = 185.
	    _calibrateVerRectX = _deviceWidth-_calibrateHorWidth-_calibrateHorRectX;
	    // The button's bottom sits 1.7% of the height above the screen bottom: (int)(800 - 13.6 -
	    // 62) = 724.
	    _calibrateVerRectY = (int) (_deviceHeight-_deviceHeight*0.017f-_calibrateVerHeight);
	  	_calibrateVerRectDest = new Rect (_calibrateVerRectX,_calibrateVerRectY,
						_calibrateVerRectX+_calibrateVerWidth,_calibrateVerRectY+_calibrateVerHeight); 
	  	// Mirrored text X: 480 - 351 = 129, which puts the lower readout to the left of the lower
	  	// button.
	  	_levelVerDigitalAngleTextX = _deviceWidth-_levelHorDigitalAngleTextX;
	  	_levelVerDigitalAngleTextY = (_calibrateVerRectY) +
			    		(int)(0.72f*_calibrateVerHeight);
		// Configure the Angle Text
	  	paint.setTextSize(0.64f*_calibrateHorHeight);
	  	paint.setColor(Color.rgb(204, 238, 204));	  	
	  	paint.setAntiAlias(true);
	  	paint.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);
	  	paint.setTypeface(Typeface.create("arial", Typeface.BOLD));
	  	paint.setTextAlign(Paint.Align.CENTER);
	  	// Create BitMaps
	  	// Set configuration
	  	BitmapFactory.Options opts = new BitmapFactory.Options();
	  	opts.inDither = true; // set dither to true
	  	opts.inPreferredConfig = Bitmap.Config.RGB_565; // set the color config
		// Read bitmaps
	  	_background = BitmapFactory.decodeResource(getResources(), 
				R.drawable.background_1080x1920, opts);
	  	_rulerCms = BitmapFactory.decodeResource(getResources(), 
  				R.drawable.ruler_cms_135x2032, opts);	  	
	  	_rulerInches = BitmapFactory.decodeResource(getResources(), 
  					R.drawable.ruler_inches_135x2032, opts);
  	   _levelHor = BitmapFactory.decodeResource(getResources(), 
  				R.drawable.level_hor_293x121, opts);
	  	_bubbleHor = BitmapFactory.decodeResource(getResources(), 
								R.drawable.bubble_hor_51x51, opts);
	  	_lineVer = BitmapFactory.decodeResource(getResources(), 
								R.drawable.line_ver_5x66, opts);
	  	_levelVer = BitmapFactory.decodeResource(getResources(), 
							R.drawable.level_ver_121x293, opts);
	  	_bubbleVer = BitmapFactory.decodeResource(getResources(), 
								R.drawable.bubble_ver_51x51, opts);	  	
	  	_lineHor = BitmapFactory.decodeResource(getResources(), 
								R.drawable.line_hor_66x5, opts);	
	  	_calibrateHor = BitmapFactory.decodeResource(getResources(), 
							R.drawable.calibrate_hor_204x54, opts);	
	  	_calibrateVer = BitmapFactory.decodeResource(getResources(), 
								R.drawable.calibrate_ver_204x54, opts);
	  	// Read the stored values from the preferences
	  	SharedPreferences mPrefs = getPreferences(MODE_PRIVATE); 
	  	SharedPreferences.Editor mEditor = mPrefs.edit();
		// getPreferences gives this activity's own private preference file; the offsets default to
		// 0 when no calibration has been stored.
		_accSenXCalOffset = mPrefs.getFloat("horcaloff",0);
		_accSenYCalOffset = mPrefs.getFloat("vercaloff",0);
		// Get time of use
		_nowCalendar = Calendar.getInstance();  
	    // Calendar.MONTH is zero-based, but only differences between stored and current values are
	    // used, so the base does not matter.
	    _nowYear = _nowCalendar.get(Calendar.YEAR);  
	    _nowMonth = _nowCalendar.get(Calendar.MONTH);  
	    _nowDay = _nowCalendar.get(Calendar.DAY_OF_MONTH);
	    _fullVersion = true;
	    // A stored year of 0 marks the first launch: the branch records the date, sets the ruler
	    // length to 0 (uncalibrated) and offers the length dialog; later launches find a non-zero
	    // year and skip it.
	    if (mPrefs.getInt("year",0) == 0) {
	      mEditor.putInt("year",_nowYear).commit();
	      mEditor.putInt("month",_nowMonth).commit();
	      mEditor.putInt("day",_nowDay).commit();
         mEditor.putFloat("rulerslengthincms",0).commit();
         // Built with the activity as context; "Calibrate Now" opens the same length dialog as
         // menu item 2.
         AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(LevelRulerActivity.this);
  	        dlgAlert.setTitle("Level and Ruler Pro");
  	        dlgAlert.setMessage("Hi Dear Customer!\n\nIn order to use the Rulers (Cms & Inches) accurately you need to Calibrate them.");
  	        dlgAlert.setPositiveButton("Calibrate Now",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
               mSimulationView.menuItemNumber(2);
               }
            });
            dlgAlert.setNegativeButton("Maybe later",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
             });
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
             }
         else if ( (_nowYear-mPrefs.getInt("year",0))*365+
              (_nowMonth-mPrefs.getInt("month",0))*30+
              (_nowDay-mPrefs.getInt("day",0)) > 14) {
        	 // Elapsed days are approximated with 365-day years and 30-day months, and more than
        	 // 14 clears _fullVersion; a stored day 28 and current day 13 one month later give 30
        	 // - 15 = 15, which exceeds 14.
        	 _fullVersion = false;	   
	   }
       // A positive stored length replaces the default 10 * ydpi height with ten inches measured
       // from the real screen, e.g. 1920 / (11.0 / 2.54 / 10) = 4433 px for a 1920 px screen
       // measured at 11.0 cm; zero or negative lengths keep the default.
       if (mPrefs.getFloat("rulerslengthincms",0)>0) {
			_rulerCmsHeight = (int) (_deviceHeight / (mPrefs.getFloat(
               "rulerslengthincms",0)/2.54f / RULER_HEIGHT_INCHES));
            // Create the rulers using the measured variables
            _rulerCmsRectDest = new Rect (0,0,_rulerCmsWidth,_rulerCmsHeight);
            _rulerInchesRectDest = new Rect (_rulerInchesRectX,0,_deviceWidth,_rulerCmsHeight);
         }
         // Shown when _fullVersion is false; it is not cancelable, so back and outside taps do not
         // dismiss it, and its button opens the store listing and finishes the activity.
         if (!_fullVersion) {
           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(LevelRulerActivity.this);
      	     dlgAlert.setTitle("Level and Ruler Pro - Trial expired");
      	     dlgAlert.setMessage("Congratulations!\n\nYou have successfully tested Level and Ruler Pro. Enjoy the Full version for unlimited time.");
      	     dlgAlert.setPositiveButton("Ok, Thanks",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                // Open the store page of the full version
	         	Intent i = new Intent(Intent.ACTION_VIEW);
                final String buyURI = "market://details?id=com.dalnebex.levelrulerpro";
                Uri uri = Uri.parse(buyURI);
                i.setData(uri);
                startActivity(i);
                finish(); 
                }
             });
    		dlgAlert.setCancelable(false);
		    dlgAlert.create().show();
	   }
  	}
		
		/**
		 * SENSOR_DELAY_UI requests a rate suited to UI updates; events only refresh _accSenX and
		 * _accSenY, and nothing moves until the next onDraw reads them.
		 */
		public void startSimulation() {
	    mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_UI);
		}

		/**
		 * Unregisters this listener from every sensor it was registered for.
		 */
		public void stopSimulation() {
	    mSensorManager.unregisterListener(this);
		}
					
		/**
		 * Left empty: layout is computed once in the constructor, so a size change does not
		 * recompute any rectangle.
		 */
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		}
		
		// Get Accelerometer Info
		public void onSensorChanged(SensorEvent event) {		
	    // values[0] and values[1] are the device X and Y acceleration in m/s^2, gravity included,
	    // and Z is ignored; only the newest pair is kept, so samples arriving between two frames
	    // are dropped.
	    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
  		    _accSenX = event.values[0];
  		    _accSenY = event.values[1];
	    }
		}
		
		// Update screen x time
		protected void onDraw(Canvas canvas) { 
			// Each call is one step of the update loop: store the newest sample, average, clamp,
			// move the bubbles, draw, then request the next frame.
			float acumulatorLocal = 0.0f;
         float acumulatorTotalLocal = 0.0f;
			// Calculate acc x average
			_accSenXFifo[_pointerFifo] = _accSenX;
         // Sums all 40 slots, including zeros not yet written, so the average ramps up after
         // start: a constant 9.81 reading gives 9.81 * 10 / 40 = 2.45 after ten frames and the
         // full value after 40.
         for (int i = 0; i < _lengthFifo; i++) {
            acumulatorLocal += _accSenXFifo[i];
         }
         _accSenXFifoAve = (acumulatorLocal/_lengthFifo);
			// Clip the function if divergent
			if (_accSenXFifoAve > GRAVITY)
				_accSenXFifoAve = GRAVITY;
			// Averages beyond ±9.81, for instance while the device is shaken, are cut to ±9.81
			// before scaling.
			if (_accSenXFifoAve < -GRAVITY)
				_accSenXFifoAve = -GRAVITY;
			// Calculate acc y average
			acumulatorLocal = 0;		// Reset acumulator
			_accSenYFifo[_pointerFifo] = _accSenY;
         for (int i = 0; i < _lengthFifo; i++) {
            acumulatorLocal += _accSenYFifo[i];
         }
         _accSenYFifoAve = (acumulatorLocal/_lengthFifo);
			// Clip the function if divergent
			if (_accSenYFifoAve > GRAVITY)
				_accSenYFifoAve = GRAVITY;
			if (_accSenYFifoAve < -GRAVITY)
				_accSenYFifoAve = -GRAVITY;
			// Refresh Fifo accSen
			_pointerFifo++;
      	// Advances only after both buffers are written, so X and Y land in the same slot, and
      	// wraps from 39 back to 0.
      	if (_pointerFifo >= _lengthFifo) {
      		_pointerFifo=0; 
      	}
      	// Move bubbles
      	_bubbleHorRectX = _levelHorRectX + _bubbleHorXRel;
        _bubbleHorRectY = _levelHorRectY + _bubbleHorYRel;
        // Starts from the centred position, then shifts by the centre-to-left-stop distance times
        // (average + offset) / 3.27; in the 480 tier a calibrated reading of 1.0 gives (int)(87 *
        // 0.306) = 26 px to the right, and a negative reading moves left.
        _bubbleHorRectX = _bubbleHorRectX + (int)((_bubbleHorXRel-_bubbleHorLefXRel)*
				((_accSenXFifoAve+_accSenXCalOffset)/GRAVITY_30_GRADES));
        // Clamping to the stops means any reading past 3.27 m/s^2 either way parks the bubble at
        // an end of the tube.
        if (_bubbleHorRectX>_levelHorRectX + _bubbleHorRigXRel) {
        	_bubbleHorRectX = _levelHorRectX + _bubbleHorRigXRel;
        }
        if (_bubbleHorRectX<_levelHorRectX + _bubbleHorLefXRel){
        	_bubbleHorRectX = _levelHorRectX + _bubbleHorLefXRel;
        }
        // The Rect built in the constructor is updated in place, so no rectangle is allocated per
        // frame.
        _bubbleHorRectDest.left = _bubbleHorRectX;
		_bubbleHorRectDest.top = _bubbleHorRectY;
		_bubbleHorRectDest.right = _bubbleHorRectX+_bubbleHorWidth;
		_bubbleHorRectDest.bottom = _bubbleHorRectY+_bubbleHorHeight;	

		_bubbleVerRectX = _levelVerRectX + _bubbleVerXRel;
		_bubbleVerRectY = _levelVerRectY + _bubbleVerYRel;
		// Subtracted, so a positive Y average moves the bubble up toward the top stop; the scale
		// uses the centre-to-bottom-stop distance, which equals centre-to-top in every tier.
		_bubbleVerRectY = _bubbleVerRectY - ((int)((_bubbleVerBotYRel - _bubbleVerYRel)*
                  ((_accSenYFifoAve+_accSenYCalOffset)/GRAVITY_30_GRADES)));
		// Same clamping as the horizontal bubble, between the bottom and top stops.
		if (_bubbleVerRectY > _levelVerRectY + _bubbleVerBotYRel) {
		   	_bubbleVerRectY = _levelVerRectY + _bubbleVerBotYRel;
		}
		if (_bubbleVerRectY < _levelVerRectY + _bubbleVerTopYRel) {
		   	_bubbleVerRectY = _levelVerRectY + _bubbleVerTopYRel;
		}
		_bubbleVerRectDest.left = _bubbleVerRectX;
		_bubbleVerRectDest.top = _bubbleVerRectY;
		_bubbleVerRectDest.right = _bubbleVerRectX+_bubbleVerWidth;
		_bubbleVerRectDest.bottom = _bubbleVerRectY+_bubbleVerHeight;
      	// Draw order sets the layering: background, rulers, level tubes, bubbles, marker lines
      	// over the bubbles, then buttons and text last. Null source rectangles scale each whole
      	// bitmap into its destination.
      	canvas.drawBitmap(_background, null, _backgroundRectDest, null);      	
      	canvas.drawBitmap(_rulerCms, null, _rulerCmsRectDest, null);
      	canvas.drawBitmap(_rulerInches, null, _rulerInchesRectDest, null);      		
      	canvas.drawBitmap(_levelHor, null, _levelHorRectDest, null);
      	canvas.drawBitmap(_bubbleHor, null, _bubbleHorRectDest, null);
      	canvas.drawBitmap(_lineVer, null, _lineVer1RectDest, null);
      	canvas.drawBitmap(_lineVer, null, _lineVer2RectDest, null);
      	canvas.drawBitmap(_levelVer, null, _levelVerRectDest, null);
      	canvas.drawBitmap(_bubbleVer, null, _bubbleVerRectDest, null);
      	canvas.drawBitmap(_lineHor, null, _lineHor1RectDest, null);
      	canvas.drawBitmap(_lineHor, null, _lineHor2RectDest, null);
      	canvas.drawBitmap(_calibrateHor, null, _calibrateHorRectDest, null);
      	canvas.drawBitmap(_calibrateVer, null, _calibrateVerRectDest, null);
      	// Digital angle Readouts Calculations
      	acumulatorTotalLocal = _accSenXFifoAve+_accSenXCalOffset;
         // The offset is added after the filter, so the sum can exceed ±9.81 again and is clamped
         // once more before conversion.
         if (acumulatorTotalLocal > GRAVITY) acumulatorTotalLocal = GRAVITY;
         if (acumulatorTotalLocal < -GRAVITY) acumulatorTotalLocal = - GRAVITY;
         // Linear mapping of 9.81 m/s^2 to 90 degrees: a calibrated 4.905 shows 45.0 and 3.27
         // shows 30.0, matching where the bubble reaches its stop. Formatting uses the default
         // locale, so the decimal separator may be a comma.
         _levelHorDigitalAngleText = String.format("%.1f",acumulatorTotalLocal*(90f/GRAVITY));
         // Compared against the same value formatted the same way, so the match holds under any
         // locale separator; a reading that rounds to -0.1 is shown as 0.0.
         if (_levelHorDigitalAngleText.equals(String.format("%.1f",-0.1f))) _levelHorDigitalAngleText = String.format("%.1f",0f);
      	// Appends a degree-style sign; with centre alignment, the X computed in the constructor is
      	// the middle of the text.
      	canvas.drawText(_levelHorDigitalAngleText.concat("\u00ba"), _levelHorDigitalAngleTextX, _levelHorDigitalAngleTextY, paint);
      	acumulatorTotalLocal = _accSenYFifoAve+_accSenYCalOffset;
         if (acumulatorTotalLocal > GRAVITY) acumulatorTotalLocal = GRAVITY;
         if (acumulatorTotalLocal < -GRAVITY) acumulatorTotalLocal = - GRAVITY;
         _levelVerDigitalAngleText = String.format("%.1f",acumulatorTotalLocal*(90f/GRAVITY));
         if (_levelVerDigitalAngleText.equals(String.format("%.1f",-0.1f))) _levelVerDigitalAngleText = String.format("%.1f",0f);
         canvas.drawText(_levelVerDigitalAngleText.concat("\u00ba"), _levelVerDigitalAngleTextX, _levelVerDigitalAngleTextY, paint);
      	// Requests the next frame only while _fullVersion is true; otherwise the view redraws only
      	// when the system invalidates it, and the bubbles do not follow the sensor between those
      	// redraws.
      	if (_fullVersion) this.invalidate();
      	}

		/**
		 * Accuracy changes are ignored, so readings are used at any reported accuracy.
		 */
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
		
      @Override 
      public boolean onTouchEvent(MotionEvent event) {
         // Only ACTION_DOWN is acted on; other actions fall through to the default branch.
         int eventAction = event.getAction(); 
         SharedPreferences mPrefs = getPreferences(MODE_PRIVATE); 
      	 SharedPreferences.Editor mEditor = mPrefs.edit();
         switch (eventAction) { 
            case MotionEvent.ACTION_DOWN: 
               // Check if button was pressed
               if (_calibrateHorRectDest.contains((int)event.getX(),(int)event.getY())){
               	   // Zeroing sets the offset to minus the current filtered average, so the present
               	   // tilt reads 0.0 from then on; an average of 0.30 stores -0.30, which is
               	   // persisted at once and reloaded by the next constructor.
               	   AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(LevelRulerActivity.this);
               	   _accSenXCalOffset = - _accSenXFifoAve;
               	   mEditor.putFloat("horcaloff",_accSenXCalOffset).commit();
   	               dlgAlert.setTitle("Horizontal - Level");
               	   dlgAlert.setMessage("Successful Calibration!");
               	   dlgAlert.setPositiveButton("OK",null);
               	   dlgAlert.setCancelable(true);
               	   dlgAlert.create().show();
               }
            	// Checked independently of the horizontal button, with the same zeroing rule
            	// applied to the Y average.
            	if (_calibrateVerRectDest.contains((int)event.getX(),(int)event.getY())){
            		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(LevelRulerActivity.this);
            		_accSenYCalOffset = - _accSenYFifoAve;
            		mEditor.putFloat("vercaloff",_accSenYCalOffset).commit();
            		dlgAlert.setTitle("Vertical - Level");
            		dlgAlert.setMessage("Successful Calibration!");
            		dlgAlert.setPositiveButton("OK",null);
            		dlgAlert.setCancelable(true);
            		dlgAlert.create().show();
            	}
            	break;
            default: 
               break; 
         } 
         // tell the system that we handled the event and no further processing is required 
         return true; 
      }
      
      /**
       * Handles ids 0 to 2 from the options menu and the first-run dialog. Cases 0 and 1 clear one
       * offset in memory and in preferences; case 2 asks for the measured screen height in
       * centimetres and rebuilds the ruler rectangles. For any other number the builder is created
       * but no dialog is shown.
       */
      public void menuItemNumber(int menuItemNum){
        	 AlertDialog.Builder dlgAlert	= new AlertDialog.Builder(LevelRulerActivity.this);
        		SharedPreferences mPrefs = getPreferences(MODE_PRIVATE); 
        		SharedPreferences.Editor mEditor = mPrefs.edit();
         	 switch (menuItemNum) {
         		 case 0: 
                 mEditor.putFloat("horcaloff",0).commit();
                 _accSenXCalOffset = 0;
                 dlgAlert.setTitle("Horizontal - Level");
                 dlgAlert.setMessage("Calibration Reset to Default Factory");
                 dlgAlert.setPositiveButton("OK",null);
                 dlgAlert.setCancelable(true);
                 dlgAlert.create().show();
         			 break;
         		 case 1: 
                 mEditor.putFloat("vercaloff",0).commit();
                 _accSenYCalOffset = 0;
         			 dlgAlert.setTitle("Vertical - Level");
                 dlgAlert.setMessage("Calibration Reset to Default Factory");
                 dlgAlert.setPositiveButton("OK",null);
                 dlgAlert.setCancelable(true);
                 dlgAlert.create().show();
                 break;
         		 case 2:
         		 	dlgAlert.setTitle("Rulers > Length Calibration");
         		 	dlgAlert.setMessage("Digit your Screen Length\nin CENTIMETERS, ej: 9.85\n\nTo do this you need to get a PHYSICAL RULER and measure your Device Screen Height.");
         		 	// Set an EditText view to get user input 
         		 	final EditText input = new EditText(LevelRulerActivity.this);
         		 	input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);  // To Decimal
         		 	// Pre-filled with the stored length; before any calibration this shows 0.0.
         		 	input.setText(Float.toString(mPrefs.getFloat("rulerslengthincms",0)));
         		 	dlgAlert.setView(input);
         		 	dlgAlert.setPositiveButton("Save Length",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                      // Commas become dots, so input typed with a comma decimal separator still
                      // parses.
                      String value = input.getText().toString().replace(',', '.');
                      float length;
                      try {
                        length = Float.valueOf(value);
                      } catch (NumberFormatException e) {
                        return; // No number typed: the stored length and the rulers stay as they are.
                      }
                      // Any parsed number is stored, 0 and negatives included; only positive
                      // values change the rulers below, and a non-positive stored value makes the
                      // next start fall back to the 10 * ydpi default.
                      mEditor.putFloat("rulerslengthincms",length).commit();
                      // Calculate the new rulers
                      if (mPrefs.getFloat("rulerslengthincms",0)>0) {
       					// Same formula as in the constructor; the new rectangles take effect on
       					// the next onDraw.
       					_rulerCmsHeight = (int) (_deviceHeight / (mPrefs.getFloat(
                               "rulerslengthincms",0)/2.54f / RULER_HEIGHT_INCHES));
                        // Create the rulers using the measured variables
                        _rulerCmsRectDest = new Rect (0,0,_rulerCmsWidth,_rulerCmsHeight);
                        _rulerInchesRectDest = new Rect (_rulerInchesRectX,0,_deviceWidth,_rulerCmsHeight);
                     }   
                    }
                 });
         		 	
                 dlgAlert.setCancelable(true);
                 dlgAlert.create().show();
         			 break;
         		}
         	}
      
	}

}
