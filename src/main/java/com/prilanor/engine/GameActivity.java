/*
 * An abstract Activity that hosts a GLSurfaceView and runs a game loop on it, acting as the GL
 * renderer, touch listener, accelerometer listener and ad animation listener. onCreate measures
 * the display and builds the surface inside a RelativeLayout, then creates the content manager,
 * sound pool and music player. onSurfaceCreated sets GL state and calls the static GameListener's
 * LoadContent once, and onSurfaceChanged fits the native resolution into a letterboxed viewport.
 * Each onDrawFrame computes a clamped frame delta, calls Update and Draw, then snapshots touch and
 * gamepad state for the next frame. UI-thread key and touch callbacks write shared fields (button
 * flags, axes, touch arrays, back-key pair) that the GL thread reads each frame; the class also
 * loads music, caches a news dialog and shows or hides a banner ad with slide animations.
 */
package com.prilanor.engine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public abstract class GameActivity extends Activity implements GLSurfaceView.Renderer, View.OnTouchListener, SensorEventListener, Animation.AnimationListener {

	public ZipResourceFile expansionFile;
	static final String TAG = "StudioGameEngine";
    /**
     * Folder under the external storage root that holds each package's expansion files, one
     * subfolder per package name.
     */
    private final static String EXP_PATH = "/Android/obb/";
    public MediaPlayer mediaPlayer;
    public boolean dontFilterTexture=false;
    /**
     * When true, loadMusic reads from external storage under Direcory instead of the assets or the
     * expansion zip.
     */
    public static boolean onSDCard = false;
    /**
     * Joined as root + "/" + Direcory + name, so a non-empty value needs its own trailing
     * separator.
     */
    public static String Direcory = "";
    
    /**
     * Collects the paths of the main and patch .obb files that exist. A version of zero or less
     * skips that kind, and an unmounted storage or a missing folder gives an empty array. For
     * package p and mainVersion 3 the main path is <root>/Android/obb/p/main.3.p.obb.
     */
    static String[] getAPKExpansionFiles(Context ctx, int mainVersion, int patchVersion) {
        String packageName = ctx.getPackageName();
        Vector<String> ret = new Vector<String>();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Build the full path to the app's expansion files
            File root = Environment.getExternalStorageDirectory();
            File expPath = new File(root.toString() + EXP_PATH + packageName);

            // Check that expansion file path exists
            if (expPath.exists()) {
                if ( mainVersion > 0 ) {
                    String strMainPath = expPath + File.separator + "main." + mainVersion + "." + packageName + ".obb";
                    File main = new File(strMainPath);
                    if ( main.isFile() ) {
                            ret.add(strMainPath);
                    }
                }

                if ( patchVersion > 0 ) {
                    String strPatchPath = expPath + File.separator + "patch." + patchVersion + "." + packageName + ".obb";
                    File patch = new File(strPatchPath);
                    if ( patch.isFile() ) {
                            ret.add(strPatchPath);
                    }
                }
            }
        }
        String [] retArray = new String[ret.size()];
        ret.toArray(retArray);
        return retArray;
    }
    /**
     * Read inside onCreate, so a subclass must set it before calling super.onCreate; when true,
     * music is read from the expansion zip opened there.
     */
    public boolean dataIsInZip=false;
    
	/**
	 * Versions handed to the expansion zip lookup in onCreate.
	 */
	public int mainVersion=1;
    public int patchVersion = 0;
    
	public Random random;
	PowerManager.WakeLock wakeLock;
	/**
	 * Touch snapshots, taken at the end of each frame; previouseToucheState holds the one from the
	 * frame before.
	 */
	public TouchCollection previouseToucheState;
	public TouchCollection currentToucheState;
	boolean isWakeLock = false;
	boolean isAccelerometer = false;
	/**
	 * Per-pointer arrays indexed by pointer id; only ids 0 and 1 are tracked, and positions are in
	 * native-resolution units after unprojection.
	 */
	public int touchX[] = new int[2];
	public int touchY[] = new int[2];
	public int previousTouchX[] = new int[2];
	public int previousTouchY[] = new int[2];
	public int deltaTouchX[] = new int[2];
	public int deltaTouchY[] = new int[2];
	boolean barIsHidden = false;

	public enum EAspectRatio {
		EA854, EA800, EA480, EA320, EAUNKNOWN };
	
	/**
	 * Seconds between the last two move events of each pointer, derived from millisecond event
	 * times.
	 */
	public float[] lastTouchTime={0,0};
	
	/**
	 * Millisecond event time of each pointer's previous move, used to derive lastTouchTime.
	 */
	long[] deltaTouchTimer=new long[2];
	/**
	 * 2 when the last touch event carried more than one pointer, otherwise 1.
	 */
	public int touchCount = 0;
	public EAspectRatio aspectRatio;
	/**
	 * Enables dithering in setUpView; onCreate resets it to false.
	 */
	public boolean is16BitScreenMode;
	/**
	 * Length of the last frame in seconds, capped at minTime.
	 */
	float deltaTime;
	public boolean[] isTouched = new boolean[2];
	/**
	 * x and y are remapped in onSensorChanged so devices whose natural orientation is landscape
	 * report portrait-style axes.
	 */
	float[] acceleration = new float[3];
	/**
	 * Set to -32768 or 32768 by D-pad presses and back to 0 on release; copied into
	 * GamePadState.axis each frame.
	 */
	public float xaxis, yaxis;
	/**
	 * button1 to button10 are copied into GamePadState.button[0] to [9] by getGamePadState.
	 */
	boolean button1;
	boolean button2;
	boolean button3;
	boolean button4;
	boolean button5;
	boolean button6;
	boolean button7;
	boolean button8;
	boolean button9;
	boolean button10;
	public boolean noSound;
	public boolean noMusic;
	
	public boolean shutDown = false;
	long lastFrameStart;

	/**
	 * Frame-local copy of !currentBack, taken at the start of onDrawFrame and used at its end to
	 * decide whether previouseBack may be cleared.
	 */
	boolean bbackKey = false;
	/**
	 * Back-key edge pair: onKeyDown sets current true and previous false, onKeyUp sets current
	 * false and previous true, so isPressedBack is true only from the release until a frame clears
	 * previouseBack.
	 */
	public boolean currentBack = false;
	public boolean previouseBack = false;
	/**
	 * Virtual resolution the game draws in; setUpView maps it onto the viewport with an
	 * orthographic projection.
	 */
	float nativeWidth = 480;
	float nativeHeight = 800;
	/**
	 * True fits the viewport to the screen width and letterboxes vertically; false fits the height
	 * and pillarboxes horizontally.
	 */
	boolean scaleToWidth = false;
	/**
	 * Static, so the last activity to set it wins and it outlives a single instance until
	 * onDestroy clears it.
	 */
	public static GameListener listener;
	public ContentManager Content = null;
	/**
	 * Four slots each, but only slot 0 is filled, once per frame.
	 */
	public GamePadState[] currentGamePadState;
	public GamePadState[] previousGamePadState;


	public int getViewportWidth() {
		return viewPortWidth;
	}

	public int getViewportHeight() {
		return viewPortHeight;
	}

	public float getDeltaTime() {
		return deltaTime;
	}

	/**
	 * Index is a pointer id, 0 or 1; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public int getTouchX(int index) {

		return touchX[index];
	}

	public int getTouchY(int index) {
		return touchY[index];
	}

	/**
	 * Returns 2 when pointer 1 is down, 1 when only pointer 0 is down, 0 otherwise, so pointer 1
	 * alone also yields 2.
	 */
	public int isTouched() {
		int result = 0;
		if (isTouched[1])
			result = 2;
		else if (isTouched[0])
			result = 1;
		return result;
	}

	public float getAccelerationOnXAxis() {
		return acceleration[0];
	}

	public float getAccelerationOnYAxis() {
		return acceleration[1];
	}

	public float getAccelerationOnZAxis() {
		return acceleration[2];
	}

	public void setGameListener(GameListener listener) {
		GameActivity.listener = listener;

	}
	
	/**
	 * Set once in onCreate and read by onSensorChanged to choose the axis mapping.
	 */
	int mNaturalOrientation;
	
	/**
	 * Read by onCreate for scalefactor and by setUpView for the viewport, so it should be set
	 * before super.onCreate for both to agree.
	 */
	public void setNativeResolution(float nativeWidth, float nativeHeight) {
		this.nativeWidth = nativeWidth;
		this.nativeHeight = nativeHeight;

	}

	public void setScaleToWidth(boolean value) {
		this.scaleToWidth = value;
	}

	/**
	 * Releases the sound pool and music player and clears the static listener, which would
	 * otherwise keep pointing at this instance's game after it is gone.
	 */
	public void onDestroy() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		listener = null;
		Content = null;
		super.onDestroy();
	}

	/**
	 * Indexed by key code and sized to the highest code; onKeyDown sets entries for back, center
	 * and the D-pad.
	 */
	public boolean[] keys;
	public boolean isKeyPressed;
	

	/**
	 * Fields such as dataIsInZip, nativeWidth and scaleToWidth must already be set when this runs.
	 * If the expansion zip cannot be found it returns early, before any surface or content view is
	 * created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        
		try{
			Runtime rt = Runtime.getRuntime();
			// Converts bytes to MiB, e.g. 268435456 becomes 256; if the query throws, the default
			// of 24 stays.
			maxMemory=rt.maxMemory();
			maxMemory=(long)(maxMemory/1048576f);
        }catch(Exception e){
        	
        }
		
		keys = new boolean[KeyEvent.getMaxKeyCode()];
		isKeyPressed = false;
		
		super.onCreate(savedInstanceState);
		
		if(dataIsInZip){
            try {
		           expansionFile = APKExpansionSupport.getAPKExpansionZipFile(this, mainVersion,patchVersion); 
                    if(expansionFile==null){
                         return;
                    }
             } catch (IOException e) {
           		e.printStackTrace();
             }
		}
		
		
		locale = Locale.getDefault();
		// Takes the first two letters of the ISO 639-2 code, e.g. "eng" gives "en"; the result is
		// sent with the news request.
		language = locale.getISO3Language().substring(0, 2);

		tileSafeArea = new Rectangle();
		random = new Random();
		// Created only when null, so a subclass may provide its own surface before this runs.
		if (glSurface == null) {
			glSurface = new GLSurfaceView(this);
		}
		
		// Keeping the EGL context across pause on API 11+ preserves textures; when it is still
		// lost, onSurfaceCreated tells the content manager.
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			preserveContext();
		}
		
		is16BitScreenMode = false;
		
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		// Measured in the current rotation; setUpView later overwrites both with the real surface
		// size.
		this.viewPortHeight = display.getHeight();
		this.viewPortWidth = display.getWidth();
	    int rotation = display.getOrientation();
		
	    
	    // Determine the natural orientation from the current rotation
	    int height = 0, width = 0;
	    // Swaps width and height for 90 and 270 degree rotations to recover the natural size; e.g.
	    // a natural-portrait phone held sideways reports 800x480, which becomes 480x800 and gives
	    // orientation 1.
	    switch (rotation) {
	      case Surface.ROTATION_90:
	      case Surface.ROTATION_270:
	        width = display.getHeight();
	        height = display.getWidth();
	        break;
	      case Surface.ROTATION_0:
	      case Surface.ROTATION_180:
	        width = display.getWidth();
	        height = display.getHeight();
	        break;
	      default:
	        break;
	    }
	    
	    // 0: natural landscape, 1: natural portrait
	    if (width > height) {
          mNaturalOrientation = 0;
        } else {
          mNaturalOrientation = 1;
        }
		
		// Converts screen pixels to native units, e.g. nativeHeight 800 over a 1600-pixel height
		// gives 0.5; setUpView uses it for tileSafeArea.
		if (this.scaleToWidth) {
			this.scalefactor = this.nativeWidth / this.viewPortWidth;
		} else {
			this.scalefactor = this.nativeHeight / this.viewPortHeight;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Physical screen height in inches divided by 3.7, e.g. 1920 pixels at 480 dpi is 4
		// inches, giving about 1.08.
		this.densityFactor = (this.viewPortHeight / metrics.ydpi) / 3.7f;
        
		// GLSurfaceView allows setRenderer only once and needs it before the view is attached, so
		// it precedes adding the view to the layout.
		glSurface.setRenderer(this);
		
		// Root layout that holds the GL surface and later the ad view on top of it.
		rl=new RelativeLayout(this);
		
		rl.addView(glSurface);
		setContentView(rl);
		glSurface.setOnTouchListener(this);
		TouchPanel.init(this);
		if (Content == null) {
			Content = new ContentManager(this);
		}
		// Audio objects are created only once; the pool allows 16 simultaneous streams, and the
		// volume keys are routed to the music stream.
		if (this.soundPool == null) {
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			this.soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
			mediaPlayer=new MediaPlayer();
			mediaPlayer.reset();
            mediaPlayer.setVolume(1, 1);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}

	}
	/**
	 * Kept in its own method so the API 11 call is only made after the version check in onCreate.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void preserveContext(){
		glSurface.setPreserveEGLContextOnPause(true);
	}
	
	/**
	 * Low-profile mode dims the system bars; the view change is posted to the UI thread because
	 * the caller may run on the GL thread.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void hideBar(){
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB&&!barIsHidden) {
			runOnUiThread(new Runnable(){
				public void run(){
			glSurface.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				}
			});
		}
	}

	public void Exit() {
		finish();
	}

	public boolean isPressedBack() {
		return (previouseBack && !currentBack);
	}

	/**
	 * Position of the first touch in the snapshot taken at the end of the previous frame; null
	 * until onSurfaceCreated has run.
	 */
	public Vector2 getCurrentTouchPos() {
		return currentToucheState.Position(0);
	}

	public Vibrator vibrator = null;

	/**
	 * Must run before vibrate, which does nothing while vibrator is null.
	 */
	public void initVibrator() {
		try {
			vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

		} catch (Exception e) {
			
		
		}
	}

	public void vibrate(int millisecsonds) {
		if(vibrator!=null){
		try {
			vibrator.vibrate(millisecsonds);
		} catch (Exception e) {
		
		}}
	}
	public float textureScaleFactor=1;
	public SpriteBatch spriteBatch=null;

	/**
	 * The flag makes onPause release and onResume reacquire the lock.
	 */
	public void initWakeLock() {
		isWakeLock = true;
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Studio");
		wakeLock.acquire();

	}

	/**
	 * Registers for the first accelerometer only if one exists; onResume calls it again because
	 * onPause unregisters.
	 */
	public void initAccelerometer() {
		isAccelerometer = true;
		SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (sm.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0) {
			Sensor s = sm.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
			sm.registerListener(this, s, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	int currentTexture = -1;
	public boolean softwareRenderer = false;

	/**
	 * Caches the bound id to skip redundant glBindTexture calls; onSurfaceCreated resets the cache
	 * to -1 since a new context has nothing bound. Must run on the GL thread.
	 */
	public void bindTexture(int texture) {
		
		if (currentTexture != texture) {
			glContext.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		}
		currentTexture = texture;
	}
    public RelativeLayout rl;
	/**
	 * Returns a value in [min, max), e.g. (3, 7) draws nextInt(4), giving 3 to 6. Equal bounds
	 * return min, and max below min makes nextInt throw, which is caught and yields 0.
	 */
	public int randomNext(int min, int max) {
		if(min!=max){
			try {
				min = random.nextInt(max - min) + min;
			} catch (Exception e) {
				e.printStackTrace();
				min = 0;
			}
		}
		return min;
	}

	/**
	 * Returns a value in [0, max); nextInt throws for max of zero or less.
	 */
	public int randomNext(int max) {

		return random.nextInt(max);
	}
	float clearColorR = 0;
	float clearColorG = 0;
	float clearColorB = 0;
	float clearColorA = 1;

	public boolean isAdRemoverPurchased=false;
	
	/**
	 * Only stored here; the color reaches GL at the next onSurfaceCreated or setUpView.
	 */
	public void setClearColor(float r, float g,float b,float a){
		clearColorR = r;
		clearColorB = b;
		clearColorG = g;
		clearColorA= a;
	}
	
	boolean buyDialog=false;
	int startCounter=0;

	public AdView adMView;

    /**
     * Divisor for the leftover screen space; 2 centers the viewport, split equally on both sides.
     */
    public float offsetRatio = 2;

    /**
     * Set when readNews finishes and required by showNews; isNewsOpened keeps showNews from
     * opening the dialog again.
     */
    boolean newsReaded=false;
    public boolean isNewsOpened=false;
    /**
     * Pending news dialog builder; both the OK button and cancel clear it.
     */
    public AlertDialog.Builder Message = null;
	
	public long maxMemory=24;
	public String language;
	public Locale locale;
	
	/**
	 * The show is posted to the UI thread because the dialog must be shown there.
	 */
	public void showNews(){
		if(newsReaded&&!isNewsOpened){
			runOnUiThread(new Runnable(){
				public void run(){
					if(Message!=null){
						isNewsOpened=true;
						Message.show();
					}
				}
			});
		}
	}
	
	/**
	 * Uses 0 as the starting news id, so only the stored and server ids decide.
	 */
	public int readNews(String plattform){
		
		return readNews(0, plattform);
	}
	
	/**
	 * Parses the private XML file written by savePrilaNorNewsId and raises lastNewsID to the
	 * stored attribute when larger. Returns false when the file is missing, unparsable or the
	 * attribute is not a number.
	 */
	boolean loadPrilaNorNewsId()
	{
		
		boolean loaded=false;
		FileInputStream fis = null;
		try
		{
			
			fis = openFileInput("prilaNorNewsId");
			FileInputStream fi=new FileInputStream(fis.getFD());
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(fi);
		
			Element root = dom.getDocumentElement();
			
			
		
				String sID = root.getAttribute("lastNewsID");
				int id=0;
				if(sID!=null)
				id=Integer.parseInt(sID);
				
			if(lastNewsID<id)
				lastNewsID=id;
			
			
			fi.close();
			fis.close();
			loaded=true;
		}catch(Exception e)
		{
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e1) {
			}
		}
		
		
		
		
		return loaded;
	}
	
	/**
	 * Seeds lastNewsID with showFree, raises it to the stored id, then, if Wi-Fi or mobile data is
	 * connected, asks the server with that id. A larger <id> in the reply plus a <content> text
	 * builds the dialog and saves the id. E.g. stored 5 and server 7 returns 7 with a dialog;
	 * server 5 returns 5 without one. The return value is the highest id known.
	 */
	public int readNews(int showFree,String plattform){
		

		try{
			lastNewsID=showFree;
			loadPrilaNorNewsId();
			
			ConnectivityManager connMgr = (ConnectivityManager) 
			        getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			boolean wifiConnected=false;
			if(wifi==null)
				wifiConnected=false;
			else
				wifiConnected=wifi.isConnected();


			boolean mobileConnected=false;
			if(mobile==null)
				mobileConnected=false;
			else
				mobileConnected=mobile.isConnected();

			if(wifiConnected||mobileConnected){


				// getClass() is the runtime subclass, so this is the concrete game's package name.
				String packageName=getClass().getPackage().getName();


				URL url=null;

				URLConnection urlCon = null;

				try{
					url = new URL("http://news.example/client/news.php?platform="+plattform+"&game="+packageName+"&language="+language+"&clientNewsId="+lastNewsID);
					urlCon=url.openConnection();
				}catch(MalformedURLException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}
				String news=null;			


				DocumentBuilderFactory factory=null;
				DocumentBuilder builder=null;
				Document dom;
				try{
					factory = DocumentBuilderFactory.newInstance();
					// Do not expand entities coming from the server response
					factory.setExpandEntityReferences(false);
					builder = factory.newDocumentBuilder();
					dom = builder.parse(urlCon.getInputStream());
					Element root = dom.getDocumentElement();

					NodeList items = root.getElementsByTagName("id");

					if(items.getLength()>0){
						Node node=items.item(0);
						node=node.getFirstChild();

						if(node!=null){	
							String value=node.getNodeValue();

							if(value!=null){
								int newid=Integer.parseInt(value);

								// An id that is not newer ends the call here with no dialog and
								// nothing saved.
								if(newid>lastNewsID)
									lastNewsID=newid;
								else
									return  lastNewsID;
							}
						}	
					} 


					items = root.getElementsByTagName("content");
					if(items.getLength()>0){
						Node node=items.item(0);
						node=node.getFirstChild();

						if(node!=null){	
							String value=node.getNodeValue();

							if(value!=null){
								news=String.copyValueOf(value.toCharArray());
							}	
						} 
					}
				}catch(Exception e){
					e.printStackTrace();
				}

				if(news==null)
					return lastNewsID;

				// Only built here; showNews shows it later on the UI thread.
				AlertDialog.Builder newMessage = new AlertDialog.Builder(this);
				newMessage.setMessage(news); 
				newMessage.setPositiveButton("OK",new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface arg0, int arg1) {

						Message=null;
					}


				});
				newMessage.setOnCancelListener(new DialogInterface.OnCancelListener(){

					public void onCancel(DialogInterface dialog) {


						Message=null;
					}


				});

				Message=newMessage;
				// The id is saved only when a new message was built, so unseen news is offered
				// again on the next start.
				savePrilaNorNewsId();
			}

		}
		catch(Exception e){ 
			e.printStackTrace();
		}
		newsReaded=true;
		return lastNewsID;
	}
	
	/**
	 * Overwrites the private file with <Config lastNewsID="n"/>; any failure is rethrown
	 * unchecked, which readNews catches.
	 */
	public void savePrilaNorNewsId(){

		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Config");
			serializer.attribute("", "lastNewsID", Integer.toString(lastNewsID));

			serializer.endTag("", "Config");
			serializer.endDocument();


			FileOutputStream fos = openFileOutput("prilaNorNewsId",MODE_PRIVATE);

			fos.write(writer.toString().getBytes());

			fos.close();

		} catch (Exception e) {

			throw new RuntimeException(e);
		}
	

		}

	/**
	 * Counts launches in a one-byte private file and shows the buy dialog on every fifth,
	 * resetting the count; a first byte of 1 in the "buyDialog" file turns this off. E.g. stored 4
	 * becomes 5, the dialog is posted and 0 is written. An empty file reads -1, which becomes 0.
	 * listener must be set.
	 */
	public void initBuyDialog() {
		buyDialog=true;
		listener.createBuyDialog();

		try
		{
			FileInputStream fis = openFileInput("buyDialog");
			int i=fis.read();
			fis.close();
			if(i==1)
				buyDialog=false;
		}catch(FileNotFoundException e){

		}
		catch (IOException e) {
		}
	
		if(buyDialog){
			try {
				FileInputStream fis = openFileInput("startCounter");
				startCounter=fis.read();
				fis.close();

			} catch (FileNotFoundException e) {
				startCounter=0;
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				startCounter=0;
			}

			startCounter++;
			
			if(startCounter>=5){
				startCounter=0;
				runOnUiThread(new Runnable(){

					public void run() {
						listener.showBuyDialog();


					}
				});

			}
			try{
				FileOutputStream fos = openFileOutput("startCounter",MODE_PRIVATE);
				// write(int) keeps only the low byte, which is enough since the counter stays
				// between 0 and 4.
				fos.write(startCounter);
				fos.close();
			}catch(Exception e ){

			}
		}
	}

	/**
	 * Big-endian decode: {0x00, 0x00, 0x01, 0x02} gives 258. Masking with 0xff stops negative
	 * bytes from sign-extending over the higher bits.
	 */
	public int convertByteArrayToInt(byte[] bytes)
	{
		if (bytes.length != 4)
			throw new IllegalArgumentException("buffer length must be 4 bytes!");
		
		int result;
		result = (bytes[0] & 0xff) << 24;
		result |= (bytes[1] & 0xff) << 16;
		result |= (bytes[2] & 0xff) << 8; 
		result |= (bytes[3] & 0xff);

		return result;
	}
	

	/**
	 * Big-endian encode, the inverse of convertByteArrayToInt: 258 gives {0, 0, 1, 2}; the
	 * unsigned shifts keep every bit of negative values.
	 */
	public byte[] convertIntToByteArray(int i)
	{
		byte[] buffer = new byte[4];
		buffer[0] = (byte)(i >>> 24);
		buffer[1] = (byte)(i >>> 16);
		buffer[2] = (byte)(i >>> 8);
		buffer[3] = (byte)i;
		return buffer;
	}

	/**
	 * Regaining focus resumes and zeroes the next delta so the time spent away is not one huge
	 * frame. It also arms a two-second countdown to showAd, counted in clamped frame deltas, so at
	 * 15 fps it takes 60 frames, about 4 real seconds.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (donotPauseOnWindowFocusChanged == false) {
			if (hasFocus==true) {
				
				isPaused = false;
				resetUpdateTimer();
				if(donotDisplayAdsOnResume==false)
				fshowAd=2;
			} else {
				isPaused = true;
			}
		}
	}

	public boolean donotPauseOnWindowFocusChanged = false;

	public boolean doNotClearColorBufferBit = false;

	/**
	 * Resets the player and tries the name as given, then with .mp3, then .ogg, from external
	 * storage, the expansion zip or the assets, in that order of preference. The track is set to
	 * loop and prepared synchronously. Errors are only printed, leaving the player unprepared.
	 */
	public void loadMusic(String url) {
		mediaPlayer.reset();
        mediaPlayer.setVolume(1, 1);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
         try {
        	 		AssetFileDescriptor afd=null;
        	 		if (onSDCard) {
        	 			
        	 		File dirFile = Environment.getExternalStorageDirectory();
    				String dir = dirFile.getAbsolutePath();

    				try {
    					
    					mediaPlayer.setDataSource(dir + "/" + Direcory + url);

    				} catch (Exception e) {
    					try {
    						mediaPlayer.setDataSource(dir + "/" + Direcory + url+ ".mp3");
    					} catch (Exception e1) {
    						try {
    							mediaPlayer.setDataSource(dir + "/" + Direcory	+ url + ".ogg");
    						} catch (Exception e2) {
    						}
    					} 
    				}}
        		else{
                	 
                	 if(dataIsInZip){
                		 afd=expansionFile.getAssetFileDescriptor(url);
                		 if(afd==null)
                			 afd=expansionFile.getAssetFileDescriptor(url+".mp3");
                		 if(afd==null)
                			 afd=expansionFile.getAssetFileDescriptor(url+".ogg");
                	 }else{
                		 try {
                			 afd=getAssets().openFd(url);
						} catch (Exception e) {
							try {
								 afd=getAssets().openFd(url+".mp3");
							} catch (Exception ex) {
							try {
								afd=getAssets().openFd(url+".ogg");
							} catch (Exception eex) {
							
							}
							}
						}
                	 }
                 
        	 		 // Closing the descriptor after setDataSource returns is allowed, because the
        	 		 // player keeps its own reference.
        	 		 FileDescriptor fd = afd.getFileDescriptor();
                 try {
                	 mediaPlayer.setDataSource(fd,afd.getStartOffset(),afd.getLength());
                 } finally {
                	 afd.close();
                 }
                 
        		}
        	            mediaPlayer.setLooping(true);
        	            mediaPlayer.prepare();
        } catch (Exception e) {
                 e.printStackTrace();
           }
   }
	
	/**
	 * Pauses rather than stops, so playMusic resumes from the same position.
	 */
	public void stopMusic(){
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();

		}
	}

	/**
	 * Honors noSound and noMusic. If start throws, such as when the player is not prepared, it
	 * prepares, sets looping and starts again.
	 */
	public void playMusic() {

		if (mediaPlayer != null&& !noSound && !noMusic) {
			try {
				
				if (mediaPlayer.isPlaying()==false) {
					try{
					mediaPlayer.start();
					}catch(Exception e){
						mediaPlayer.prepare();
	                    mediaPlayer.setLooping(true);
						mediaPlayer.start();
					}
				}

				}catch (Exception e) {

				e.printStackTrace();
			}}
	}

	public SoundPool soundPool = null;

	protected void onStop() {

		super.onStop();
	}

    boolean landscape;
    public int viewPortWidth;
    public int viewPortHeight;
    public boolean isHideAd=false;
    public boolean setShowAd=true;
    public float fshowAd=0;

	/**
	 * Upper bound on deltaTime, 1/30 s; slower frames advance the game by less than real time.
	 */
	public float minTime = 0.033333335f;
	public GLSurfaceView glSurface = null;
	public GL10 glContext = null;
	public GL11 glContext11 = null;

	public float scalefactor = 1;
	public float posXFactor = 1;
	public float posYFactor = 1;

	boolean resetUpdateTimer;

	/**
	 * Only sets a flag; the next onDrawFrame uses a delta of 0 and clears it.
	 */
	public void resetUpdateTimer() {
		resetUpdateTimer = true;
	}
	
	/**
	 * Acts only while the ad is hidden and loaded. On the UI thread it re-adds the ad view and
	 * slides it in from just past its edge: bottom positions from below, top ones from above. The
	 * static listener is cast to AnimationListener, so it must implement that interface.
	 */
	public void showAd() {
		
		if(isHideAd){
			setShowAd=true;
			runOnUiThread(new Runnable(){

				public void run() {
		if(isHideAd&&adIsThere){
			ViewParent v=adMView.getParent();
			if(v==null){
				isHideAd=false;
				Animation a;
				if(adPosition==EAdPosition.BOTTOM_CENTER||adPosition==EAdPosition.BOTTOM_LEFT||adPosition==EAdPosition.BOTTOM_RIGHT){
					 a = new TranslateAnimation(0.0f, 0.0f,adMView.getChildAt(0).getHeight(), 0.0f);
				}else
				a = new TranslateAnimation(0.0f, 0.0f, -adMView.getChildAt(0).getHeight(), 0.0f);

				 a.setDuration(500);
				 a.setFillAfter(true);

				a.setAnimationListener((Animation.AnimationListener) listener);
				adMView.getChildAt(0).setAnimation(a);
				adMView.postInvalidate();
				rl.addView(adMView);
			}
		}}});
		}
	}

	/**
	 * Slides the ad off its nearest edge over 500 ms, and fill-after keeps it there. The view
	 * stays attached; onAnimationEnd removes it when isHideAd is set.
	 */
	public void hideAd(){
		
		if(!isHideAd){
			setShowAd=false;
		
		runOnUiThread(new Runnable(){

			public void run() {
		if(isHideAd==false&&adIsThere){
			
			ViewParent v=adMView.getParent();
			if(v!=null){
				isHideAd=true;
				Animation a;
				if(adPosition==EAdPosition.BOTTOM_CENTER||adPosition==EAdPosition.BOTTOM_LEFT||adPosition==EAdPosition.BOTTOM_RIGHT){
					 a = new TranslateAnimation(0.0f, 0.0f,0.0f, adMView.getChildAt(0).getHeight());
				}else
				a = new TranslateAnimation(0.0f, 0.0f,0.0f, -adMView.getChildAt(0).getHeight());

				 a.setDuration(500);
				 a.setFillAfter(true);

				a.setAnimationListener((Animation.AnimationListener) listener);
				adMView.getChildAt(0).setAnimation(a);
				adMView.postInvalidate();
			}
		}}});		
		}
	}

	int lastNewsID;
	
	/**
	 * Copies of the GL viewport and matrices made in setUpView so touches can be unprojected off
	 * the GL thread; out is scratch space reused by every unproject.
	 */
	float[] out = new float[4];
	public int[] viewport = new int[4];
	float[] modelview=new float[16];
	float[] projection = new float[16]; 
	/**
	 * Ignores pointer ids above 1. The y value is flipped because GL window coordinates start at
	 * the bottom. E.g. viewport {0,0,960,1600}, native 480x800, touch (480,400): window y 1200,
	 * result (240,200). The delta is the change since the previous stored position.
	 */
	void processMouseMove(int x, int y, int id,long time) {
        
		if(id<=1){

			// E.g. events at 1000 and 1016 ms give 0.016 seconds.
			lastTouchTime[id]=(time-deltaTouchTimer[id])/1000f;
			isTouched[id] = true;
			this.previousTouchX[id] = touchX[id];
			this.previousTouchY[id] = touchY[id];
			
			GLU.gluUnProject(x, viewPortHeight - y, 0, modelview, 0,projection, 0, viewport, 0,out, 0);
			touchX[id]=(int)out[0];
			touchY[id]=(int)out[1];
			
			
			deltaTouchX[id]=touchX[id]-previousTouchX[id];
			deltaTouchY[id]=touchY[id]-previousTouchY[id];
			deltaTouchTimer[id]=time;
		}
	}

	/**
	 * Clears the pressed flag and records the release position; deltas and timers are left
	 * unchanged.
	 */
	void processMouseUp(int x, int y, int id,long time) {
		
		if(id<=1){

			isTouched[id] = false;
			

			GLU.gluUnProject(x, viewPortHeight - y, 0, modelview, 0,projection, 0, viewport, 0,out, 0);
			touchX[id]=(int)out[0];
			touchY[id]=(int)out[1];
		}
	}

	/**
	 * Stores the position without touching deltas, so the first move after a press measures from
	 * the press point.
	 */
	public void processMouseDown(int x, int y, int id,long time) {
	    
		if(id<=1){

			isTouched[id] = true;
			GLU.gluUnProject(x, viewPortHeight - y, 0, modelview, 0,projection, 0, viewport, 0,out, 0);
			
			touchX[id]=(int)out[0];
			touchY[id]=(int)out[1];
		}
	}

	/**
	 * Builds a fresh object each frame, so the previous and current snapshots never share state.
	 */
	GamePadState getGamePadState(){
		
		GamePadState state=new GamePadState();
		state.axis[0]=xaxis;
		state.axis[1]=yaxis;
		state.isConnected=true;
		state.button[0]=button1;
		state.button[1]=button2;
		state.button[2]=button3;
		state.button[3]=button4;
		state.button[4]=button5;
		state.button[5]=button6;
		state.button[6]=button7;
		state.button[7]=button8;
		state.button[8]=button9;
		state.button[9]=button10;
		return state;
	}

	/**
	 * Records the pointer count and finds the index of the pointer that changed; before Froyo it
	 * is decoded from the action bits. Returning true consumes the event so later events of the
	 * gesture keep arriving.
	 */
	@Override
    public boolean onTouch(View view, MotionEvent e) {
        
        if(e.getPointerCount()>1)
                touchCount=2;
        else touchCount=1;
        
        int p;
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO)
        	p = e.getActionIndex();
        else p=(e.getAction()&MotionEvent.ACTION_POINTER_INDEX_MASK)>>MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
 
         case MotionEvent.ACTION_DOWN:
         case MotionEvent.ACTION_POINTER_DOWN:
            	processMouseDown((int)e.getX(p),(int)e.getY(p),e.getPointerId(p),e.getEventTime());
            
                break;
        
         case MotionEvent.ACTION_MOVE:                                
               
         	// A move event does not name one pointer, so every pointer in it is processed.
         	for (p = 0; p < e.getPointerCount(); p++) {
     			processMouseMove((int)e.getX(p),(int)e.getY(p),e.getPointerId(p),e.getEventTime());
               }
                break;
        
         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_POINTER_UP:
         	processMouseUp((int)e.getX(p),(int)e.getY(p),e.getPointerId(p),e.getEventTime());
        	
                break;
	    	}

		return true;
	}

	boolean isLoaded=false;
	
	public boolean npotSupported=false;


	EAdPosition adPosition;

	public boolean adIsThere=false;
	/**
	 * Runs on the GL thread. The back-key check brackets Update so a release that lands mid-frame
	 * is still seen for a whole frame. E.g. back held at frame start makes bbackKey false, so
	 * previouseBack survives even if onKeyUp runs before the frame ends.
	 */
	@Override
	public void onDrawFrame(GL10 glContext) {

		if (isPaused)
			return;

		

			if (currentBack == false)
				bbackKey = true;
			else
				bbackKey = false;

			long currentFrameStart = System.nanoTime();

			if (resetUpdateTimer == false) {
				// Nanoseconds to seconds: 16,666,667 ns gives about 0.0167.
				deltaTime = ((float) (currentFrameStart - lastFrameStart)) / 1000000000;
			} else {
				deltaTime = 0;
				resetUpdateTimer = false;
			}

			lastFrameStart = currentFrameStart;

			if (deltaTime > minTime) {
				deltaTime = minTime;
			}			
           
			// Counts down the delay armed by onWindowFocusChanged and shows the ad when it runs
			// out, unless the ad remover was bought or hideAd was called.
			if(adMView!=null)
				if(fshowAd>0){
					fshowAd-=deltaTime;
					
					if(fshowAd<=0){
						if(isHideAd&&isAdRemoverPurchased==false&&setShowAd==true)
							showAd();
					}
				}
			
			if (listener != null) {
				listener.Update(deltaTime);
				if (doNotClearColorBufferBit == false)
					glContext.glClear(GL10.GL_COLOR_BUFFER_BIT);
				listener.Draw();

			}
			// Snapshots are taken after Update and Draw, so the next Update compares the state
			// from this frame's end with the one before.
			previouseToucheState = currentToucheState;
			previousGamePadState[0]=currentGamePadState[0];

			
			if (currentBack == false && bbackKey == true) {
				previouseBack = false;
			}

			currentToucheState = TouchPanel.GetState();
			currentGamePadState[0]=getGamePadState();
		
       	// Called every drawn frame, after Draw, even when no listener is set.
       	spriteBatch.drawSpriteBatch();

		
	}

	/**
	 * Fits the native aspect ratio into the surface and centers it with offset; a negative offset
	 * crops. E.g. 1080x1920 portrait, native 480x800, fit height: ratio 0.6, width 1152, offset
	 * -36, viewport {-36,0,1152,1920}. With scalefactor 0.4167 the safe area is about
	 * (15,0,450,800), the visible part in native units.
	 */
	void setUpView(GL10 gl, int width, int height) {
		
		viewPortWidth = width;
		viewPortHeight = height;

		
		this.landscape = (width > height);
		int offset = 0;
		
		
		glContext.glClearColor(clearColorR, clearColorG, clearColorB,
				clearColorA);

		 float rat = this.nativeWidth / this.nativeHeight;
        
		
		if (this.landscape) {
			if (this.scaleToWidth) {
				offset = (int)((height - (width / rat)) / offsetRatio);
			}else
				offset = (int)((width - (height * rat)) / offsetRatio);
		}else if (this.scaleToWidth) {
			offset = (int)((height - (width / rat)) / offsetRatio);
		}else
			offset = (int)((width - (height * rat)) / offsetRatio);

		if (this.landscape) {
			if (this.scaleToWidth) {
				viewport[0] = 0;
				viewport[1] = offset;
				viewport[2] = width;
				viewport[3] = (int) (width / rat);
			}else{
				viewport[0] = offset;
				viewport[1] = 0;
				viewport[2] = (int) (height * rat);
				viewport[3] = height;
			}
		}
		 else
         			if (this.scaleToWidth) {
         				
         				viewport[0] = 0;
         				viewport[1] = offset;
         				viewport[2] = width;
         				viewport[3] = (int) (width / rat);
         			}else{
         				viewport[0] = offset;
         				viewport[1] = 0;
         				viewport[2] = (int) (height * rat);
         				viewport[3] = height;
         			}

		
	    	
		glContext.glClear(GL10.GL_COLOR_BUFFER_BIT);
		glContext.glViewport(viewport[0], viewport[1], viewport[2],
				viewport[3]);
		 // Top-left origin with y growing down over the native size; the Matrix.orthoM copy below
		 // matches it for unprojection.
		 gl.glMatrixMode(GL10.GL_PROJECTION);
		 gl.glLoadIdentity();
		 GLU.gluOrtho2D(gl, 0, this.nativeWidth,this.nativeHeight,0);  
		 gl.glMatrixMode(GL10.GL_MODELVIEW);
         gl.glLoadIdentity();
         glContext.glDisable(GL10.GL_DEPTH_TEST);
         glContext.glEnable(GL10.GL_TEXTURE_2D);
         gl.glEnable(GL10.GL_BLEND);
         if(this.is16BitScreenMode)
        	 gl.glEnable(GL11.GL_DITHER);
         gl.glDisable(GL10.GL_ALPHA_TEST);
         // ONE with ONE_MINUS_SRC_ALPHA is premultiplied-alpha blending.
         gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        
       
         Matrix.orthoM(projection, 0, 0,	this.nativeWidth, this.nativeHeight, 0, -1, 1);
         Matrix.setIdentityM(modelview, 0);
        
         // A negative viewport origin means that much is cropped; its scaled size becomes the safe
         // area's origin.
         tileSafeArea.X = -(viewport[0] < 0?viewport[0]:0);
 		tileSafeArea.Y = -(viewport[1] < 0?viewport[1]:0);
 		tileSafeArea.Width = this.viewPortWidth;
 		tileSafeArea.Height = this.viewPortHeight;

 		tileSafeArea.X *= this.scalefactor;
 		tileSafeArea.Width *= this.scalefactor;
 		tileSafeArea.Y *= this.scalefactor;
 		tileSafeArea.Height *= this.scalefactor;

 		// Clamped so the safe area never exceeds the native resolution.
 		if (tileSafeArea.Width > this.nativeWidth)
 			tileSafeArea.Width = (int) nativeWidth;
 		if (tileSafeArea.Height > this.nativeHeight)
 			tileSafeArea.Height = (int) nativeHeight;
 		
	}

	public Rectangle tileSafeArea;

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		setUpView(gl, width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		currentTexture=-1;
		// A previous context means GPU resources were lost, so the content manager is told via
		// clearReadyForce.
		if(glContext!=null)
			if(Content!=null){
				glContext = gl;
				glContext11 = (GL11) glContext;
				Content.clearReadyForce();
			}
		

		glContext = gl;
		glContext11 = (GL11) glContext;
		

		String extensions=glContext.glGetString(GL10.GL_EXTENSIONS);
		
        // Non-power-of-two support is detected by a substring search of the extension list.
        if (extensions.indexOf("GL_ARB_texture_non_power_of_two") != -1||extensions.indexOf("OES_texture_npot") != -1|| extensions.indexOf("GL_NV_texture_npot_2D_mipmap") != -1) {
                npotSupported=true;
        }
		
		glContext.glClearColor(clearColorR, clearColorG, clearColorB,
				clearColorA);
		
	

		  String renderer = gl.glGetString(GL10.GL_RENDERER );
	       
		   // PixelFlinger is Android's software GL implementation.
		   if(renderer.toLowerCase().contains("pixelflinger")){
			   softwareRenderer=true;
		   }
		
		  

		if (spriteBatch == null) {
			spriteBatch = new SpriteBatch(this);

			
		}

		// Sets up the view immediately; onSurfaceChanged repeats it with the final size.
		setUpView(gl,glSurface.getWidth(),glSurface.getHeight());

		this.lastFrameStart = System.nanoTime();
		// LoadContent runs once per instance, and only when a listener is set; if none is, the
		// next surface creation tries again.
		if (!this.isLoaded) {
			if (listener != null) {
				listener.LoadContent(this.Content);
				isLoaded = true;
			}
		}
		previouseToucheState = TouchPanel.GetState();
		currentToucheState = previouseToucheState;
		currentGamePadState=new GamePadState[4];
		previousGamePadState=new GamePadState[4];
		for(int i=0;i<4;i++){
			currentGamePadState[i]=null;
			previousGamePadState[i]=null;
		}
		// Vertex and texture-coordinate arrays are enabled once per context; drawing code depends
		// on them.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);


        			
	}

	public boolean donotDisplayAdsOnResume=false;
    boolean isPaused = false;
	/**
	 * Removes a visible ad on the UI thread and marks it hidden, then releases the wake lock,
	 * sensor, GL surface and music. With shutDown set, the process exits at the end.
	 */
	@Override
	protected void onPause() {
        isPaused = true;

        if(adMView!=null&&isHideAd==false){
        		
	        	runOnUiThread(new Runnable(){

	        		public void run() {
	        			ViewParent v=	adMView.getParent();
	    				if(v!=null)
	    					rl.removeView(adMView);
	        		}});
	        		
	        		isHideAd=true;
	}
        
		super.onPause();

		if (isWakeLock) {
			wakeLock.release();
		}
		if (isAccelerometer) {
			((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
		}
        
		if(glSurface!=null)
			glSurface.onPause();

		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();

		}
		
		if(shutDown)
			System.exit(0);
	}

	/**
	 * Reverses onPause: resumes the GL surface, reacquires the wake lock and re-registers the
	 * accelerometer.
	 */
	@Override
	protected void onResume() {
        isPaused = false;

		super.onResume();
        if(glSurface!=null)
        	glSurface.onResume();

		if (isWakeLock) {
			wakeLock.acquire();
		}
		if (isAccelerometer) {
			initAccelerometer();
		}
		
		if(spriteBatch!=null)
			spriteBatch.activeBatch(0);
		


	}

	
	
	/**
	 * Same screen-to-native mapping as touch input, but keeps float precision.
	 */
	public Vector2 getUnProjectPos(Vector2 in){
		GLU.gluUnProject(in.X, viewPortHeight - in.Y, 0, modelview, 0,projection, 0, viewport, 0,out, 0);
		
		return new Vector2(out[0],out[1]);
	}
	
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * On natural-landscape devices x takes the y reading and y takes minus the x reading, e.g. (0,
	 * 9.8, 0) becomes (9.8, 0, 0).
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if(mNaturalOrientation==1){
				acceleration[0] = event.values[0];
				acceleration[1] = event.values[1];
			}else{
				acceleration[0] = event.values[1];
				acceleration[1] = -event.values[0];
			}
			acceleration[2] = event.values[2];
		}

	}
	
	public float densityFactor;

	
	
	/**
	 * The first non-Alt back press starts tracking so onKeyUp can report it through isPressedBack.
	 * Repeats and Alt+back go to the switch, where Alt+back sets button2. Handled keys return
	 * true, so the system does not finish the activity on back.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
	    boolean result=true;
	   
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0&&event.isAltPressed()==false){
			
			event.startTracking();	    
			currentBack = true;
			
			previouseBack = false;
	    	   
			keys[KeyEvent.KEYCODE_BACK]=true;
			isKeyPressed=true;
	   }
		
	    else{
	    	switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_BUTTON_A:
			case KeyEvent.KEYCODE_BUTTON_1:
				    button1=true;
			 		keys[KeyEvent.KEYCODE_DPAD_CENTER]=true;
			        isKeyPressed=true;
				break;
				
              case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_BUTTON_B:
			case KeyEvent.KEYCODE_BUTTON_X:
			case KeyEvent.KEYCODE_BUTTON_2:
		        
			    if(keyCode==KeyEvent.KEYCODE_BACK){
			    
			   if(event.isAltPressed()==false)
			    {
				keys[KeyEvent.KEYCODE_BACK]=true;
				isKeyPressed=true;
			    }else{
			    button2=true;
			    }
			    }else button2=true;	
				break;
	        	
			case KeyEvent.KEYCODE_DPAD_LEFT:
				    xaxis=-32768;
				    keys[KeyEvent.KEYCODE_DPAD_LEFT]=true;
				    isKeyPressed=true;
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
					xaxis=32768;
					keys[KeyEvent.KEYCODE_DPAD_RIGHT]=true;
				    isKeyPressed=true;
				break;

			case KeyEvent.KEYCODE_DPAD_UP:
				    yaxis=-32768;	
					keys[KeyEvent.KEYCODE_DPAD_UP]=true;
				    isKeyPressed=true;
					break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				    yaxis=32768;	
					keys[KeyEvent.KEYCODE_DPAD_DOWN]=true;
				    isKeyPressed=true;
					break;

			case KeyEvent.KEYCODE_BUTTON_L1:
			case KeyEvent.KEYCODE_BUTTON_5:
					button5=true;
					break;

			case KeyEvent.KEYCODE_BUTTON_R1:
			case KeyEvent.KEYCODE_BUTTON_6:
					button6=true;
					break;

			case KeyEvent.KEYCODE_BUTTON_L2:
			case KeyEvent.KEYCODE_BUTTON_7:
					button7=true;
					break;

			case KeyEvent.KEYCODE_BUTTON_R2:
			case KeyEvent.KEYCODE_BUTTON_8:
					button8=true;
					break;

			case KeyEvent.KEYCODE_BUTTON_3:
				button3=true;
				break;
			case KeyEvent.KEYCODE_BUTTON_4:
				button4=true;
				break;

			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_BUTTON_START:
			case KeyEvent.KEYCODE_BUTTON_SELECT:
			case KeyEvent.KEYCODE_BUTTON_9:
					button9=true;
					break;
	
			case KeyEvent.KEYCODE_BUTTON_10:
				      button10=true;
					  break;

		    default: 
     			result = super.onKeyDown(keyCode, event);
     			break;
     		}
        }
	    					
		return result;
	}
	
	/**
	 * Only a tracked, uncanceled, non-Alt back release arms isPressedBack; other back releases
	 * clear button2. Keys not listed go to the superclass.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.isTracking()&&!event.isCanceled()&&!event.isAltPressed())
		{
	    	   
			currentBack = false;
			previouseBack = true;
	   }
		else
	    	switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
	    	case KeyEvent.KEYCODE_BUTTON_A:
			case KeyEvent.KEYCODE_BUTTON_1:
			 		button1=false;
				break;
			
	        case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_BUTTON_B:
			case KeyEvent.KEYCODE_BUTTON_X:
			case KeyEvent.KEYCODE_BUTTON_2:
				button2=false;
				break;
			
			case KeyEvent.KEYCODE_DPAD_LEFT:
				xaxis=0;
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				xaxis=0;
					break;

			case KeyEvent.KEYCODE_DPAD_UP:
				   yaxis=0;	
					break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				yaxis=0;	
					break;

			case KeyEvent.KEYCODE_BUTTON_L1:
			case KeyEvent.KEYCODE_BUTTON_5:
				button5=false;
					break;

			case KeyEvent.KEYCODE_BUTTON_R1:
			case KeyEvent.KEYCODE_BUTTON_6:
					button6=false;
					break;

			case KeyEvent.KEYCODE_BUTTON_L2:
			case KeyEvent.KEYCODE_BUTTON_7:
				button7=false;
					break;

			case KeyEvent.KEYCODE_BUTTON_R2:
			case KeyEvent.KEYCODE_BUTTON_8:
					button8=false;
					break;

			case KeyEvent.KEYCODE_BUTTON_3:
				button3=false;
				break;
			case KeyEvent.KEYCODE_BUTTON_4:
				button4=false;
				break;

			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_BUTTON_START:
			case KeyEvent.KEYCODE_BUTTON_SELECT:
			case KeyEvent.KEYCODE_BUTTON_9:
					button9=false;
					break;
		
			case KeyEvent.KEYCODE_BUTTON_10:
				button10=false;
				break;
	
		    	default:
		        	 return super.onKeyUp(keyCode, event);
	        }
		
        return true;
		
	}
	
		
/**
 * Type 1 gives a smart banner and type 2 a medium rectangle. Otherwise it picks the widest size
 * whose dp width times density fits viewPortWidth; e.g. density 2 and width 1080 rejects
 * leaderboard (1456) and takes full banner (936). The ad is placed in rl by position, and
 * adPosition later selects the slide direction.
 */
public AdView setAd(String adID, EAdPosition position,boolean landscape,int type){
	setContentView(R.layout.main);
	final float scale = getResources().getDisplayMetrics().density;
	adPosition=position;

    if(type==1){
    	adMView= new AdView(this);
    		adMView.setAdSize(AdSize.SMART_BANNER);
    		adMView.setAdUnitId(adID);
    		
    	}
    else 
    	if(type==2){
    		adMView= new AdView(this);
    		adMView.setAdSize(AdSize.MEDIUM_RECTANGLE);
    		adMView.setAdUnitId(adID);
    	}else{
		 if(landscape){
	    	if(viewPortWidth  
	    			>=
			AdSize.LEADERBOARD.getWidth()*scale){
	    		adMView= new AdView(this);
	    		adMView.setAdSize(AdSize.LEADERBOARD);
	    		adMView.setAdUnitId(adID);
	    	}else
	    	if(viewPortWidth 
	    			>=
			AdSize.FULL_BANNER.getWidth()*scale){
				adMView= new AdView(this);
	    		adMView.setAdSize(AdSize.FULL_BANNER);
	    		adMView.setAdUnitId(adID);
	    			}else{
	    				adMView= new AdView(this);
	    	    		adMView.setAdSize(AdSize.BANNER);
	    	    		adMView.setAdUnitId(adID);	
	    	}

	    }else{
	    	if(viewPortWidth  
	    			>=
			AdSize.LEADERBOARD.getWidth()*scale){
	    		adMView= new AdView(this);
	    		adMView.setAdSize(AdSize.LEADERBOARD);
	    		adMView.setAdUnitId(adID);
	    	}else
	    	if(viewPortWidth 
	    			>=
			AdSize.FULL_BANNER.getWidth()*scale){
				adMView= new AdView(this);
	    		adMView.setAdSize(AdSize.FULL_BANNER);
	    		adMView.setAdUnitId(adID);
	    			}else{
	    				adMView= new AdView(this);
	    	    		adMView.setAdSize(AdSize.BANNER);
	    	    		adMView.setAdUnitId(adID);	
	    	}
	    	
	    	
	    	
	    }
	}
    
	   
	
		    // Use a software layer for the ad view where the platform supports it
		    try {
		        // Called through reflection so the code also runs on platforms without
		        // setLayerType; a missing method is silently skipped.
		        Method method = adMView.getClass().getMethod("setLayerType", new Class[] { Integer.TYPE, Paint.class });
		        method.invoke(adMView, new Object[] { Integer.valueOf(View.LAYER_TYPE_SOFTWARE), null });
		    } catch (NoSuchMethodException e) {
		    } catch (IllegalArgumentException e) {
		        e.printStackTrace();
		    } catch (IllegalAccessException e) {
		        e.printStackTrace();
		    } catch (InvocationTargetException e) {
		        e.printStackTrace();
			}
	 
	   
	    // adIsThere, set only after a successful load, gates showAd and hideAd.
	    adMView.setAdListener (new AdListener()
	        {
	            @Override
	            public void onAdLoaded ()
	            {
	            	adIsThere=true;
	            	rl.requestLayout();
	            }

	           
				@Override
				public void onAdFailedToLoad(int errorCode) {
					
				
					adIsThere=false;
					
				}

	             @Override
	            public void onAdOpened(){  }
	            
	            @Override
	            public void onAdClosed (){  }
	              
	            @Override
	            public void onAdLeftApplication (){  }

				
	        });


	RelativeLayout.LayoutParams lay=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	
	
	switch(position)
	{
	case TOP_LEFT:
		lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		break;
	case TOP_CENTER:
		lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lay.addRule(RelativeLayout.CENTER_HORIZONTAL);
		break;
	case TOP_RIGHT:
		lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		break;
	case BOTTOM_LEFT:
		
		lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		break;
	case BOTTOM_CENTER:
		
		lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lay.addRule(RelativeLayout.CENTER_HORIZONTAL);
		break;
	case BOTTOM_RIGHT:
	
		lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		break;
	}
	// The ad starts attached and visible, matching isHideAd being false.
	rl.addView(adMView,lay);
	setContentView(rl);
	return adMView;
	
}

/**
 * After a hide animation the view is detached; the removal is posted to run after this callback
 * returns rather than inside it.
 */
@Override
public void onAnimationEnd(Animation arg0) {
	if(isHideAd){
		new Handler().post(new Runnable() {
		    public void run() {
		    	if(adMView!=null){
		    		ViewParent parent=adMView.getParent();
		    		if(parent!=null)
		    		rl.removeView(adMView);
		    	
		    		}
		        }
		});
		


	}

}
@Override
public void onAnimationRepeat(Animation arg0) {
	
	
}
@Override
public void onAnimationStart(Animation arg0) {

}

/**
 * Detaches the ad and drops the reference, which stops the onDrawFrame countdown. new Handler()
 * needs a Looper on the calling thread, such as the UI thread.
 */
public void removeAd() {
	new Handler().post(new Runnable() {
	    public void run() {
	    	if(adMView!=null){
	    		ViewParent parent=adMView.getParent();
	    		if(parent!=null)
	    		rl.removeView(adMView);
	    		

	    		adMView=null;
	    	}
	    }
	});
	
}
}
