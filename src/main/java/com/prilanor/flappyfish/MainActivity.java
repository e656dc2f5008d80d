/*
 * Hosts a 240x320 game on a shared engine activity. onCreate sets up resolution, ads and an
 * optional Play Games client, and the engine then calls LoadContent, Update and Draw. LoadContent
 * builds only the splash screen. loadGameData later builds the menu and game-loop screens, reads
 * stored scores and switches to the game. GameMode picks the screen that updates and draws, while
 * lastGameMode and a shared fade colour draw the previous screen over it until the fade reaches
 * zero. Scores and the rated flag live in small private files, and scores also go to a leaderboard
 * when signed in.
 */
package com.prilanor.flappyfish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Xml;
import android.view.Gravity;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.EAdPosition;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.GameListener;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteFont;
import com.prilanor.engine.Vector2;
import com.prilanor.engine.xmlDoc;
import com.prilanor.engine.xmlDocWriter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.OnSignOutCompleteListener;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class MainActivity extends GameActivity implements GameListener , GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, OnSignOutCompleteListener {

	//SET THIS
	public EMARKET market = EMARKET.EMARKET_ANDROID;
	//SET THIS
	
	enum EMARKET
	{
		/**
		 * Only EMARKET_AMAZON changes behaviour in onCreate; every other value keeps the default
		 * store links and the "android" platform string.
		 */
		EMARKET_AMAZON,
		EMARKET_TSTORE,
		EMARKET_ANDROID,
		EMARKET_APIT,
		EMARKET_JAPANTAIWAN,
		EMARKET_MOBIREACH,
		EMARKET_SAMSUNGAPP,
		
	}
	
	/**
	 * Sent as the platform parameter of the first-start request.
	 */
	String platform = "android";

		@Override
		public void onCreate(Bundle savedInstanceState) {
			
			switch(market)
			{
			case EMARKET_AMAZON:
				MoreGamesLink = "amzn://apps/android?s=ExampleDev";
				MarketLink = "amzn://apps/android?p=" + getPackageName();
				platform ="amazon";
				break;
			default:
				break;
			}
			
			dontFilterTexture = true;
			// Fixed 240x320 virtual resolution, with a minimum frame time of 1/30 s (about 33 ms).
			screenSize = new Vector2(240,320);
			minTime = 1.0f/30.0f;
			setNativeResolution( screenSize.X , screenSize.Y );
			setGameListener(this);
			setContentView(R.layout.main);
			super.onCreate(savedInstanceState);
			dataIsInZip = false;
			
			
			setAd("ca-app-pub-0000000000000000/0000000000",EAdPosition.TOP_CENTER,false,1);
			
			adMView.loadAd(new AdRequest.Builder().build());
			// The Games client is built only when Play services reports SUCCESS; otherwise
			// mGamesClient stays null and every later Games call is skipped by its null check.
			int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			if(result == ConnectionResult.SUCCESS)
			{
				mGamesClient = new GamesClient.Builder(this, this, this).setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL).setScopes("https://www.googleapis.com/auth/games").create();
			}
			if(mGamesClient != null)
				signedIn = mGamesClient.isConnected();
			
			try
			{	
				final android.net.ConnectivityManager connMgr = (android.net.ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		        final android.net.NetworkInfo wifi = connMgr.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI);
		        final android.net.NetworkInfo mobile = connMgr.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE);	
				
		        boolean b_wifi = false;
		        boolean b_mobile = false;
		        
		        // A null NetworkInfo counts as disconnected, so the first-start request is
		        // attempted only when Wi-Fi or mobile data is up.
		        if( wifi == null )
		        	b_wifi = false;
		        else
		        	b_wifi = wifi.isConnected();
		        
		        if( mobile == null )
		        	b_mobile = false;
		        else
		        	b_mobile = mobile.isConnected();	        
		        
		       if( b_wifi || b_mobile)
		    	{		    	
				// A missing marker file throws and leaves 0, and an empty file makes read() return
				// -1, so both count as a first start; only a stored byte 1 suppresses the request.
				int firstStart = 0;
				try
				{
					FileInputStream fi = openFileInput("firstStart");
					
					firstStart = fi.read();
					fi.close();
				} catch (Exception e) {		}
				// Ping the news server only on the very first start
				if(firstStart != 1)
				{
					try
					{
					
						// The marker is written before the request thread starts, so a failed
						// request is never retried on later starts.
						FileOutputStream fo = openFileOutput("firstStart",Context.MODE_PRIVATE);
						
						fo.write(1);
						fo.close();
						
						
						(new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
								     // getClass() here is the anonymous Runnable, which shares
								     // this activity's package. The request runs off the main
								     // thread, as Android requires for network I/O; its response
								     // is ignored and every error is swallowed.
								     String packageName = getClass().getPackage().getName();
								     String url = "http://www.vendor.example/client/news.php?platform=" + platform + "&game=" + packageName + "&language=" + language + "&clientNewsId=0";
								     HttpClient client = new DefaultHttpClient();
								     HttpGet request = new HttpGet(url);
								     client.execute(request);
								} catch (Exception e) { }
							}
						})).start();
					}
					 catch (Exception e) { }
				}		    	
		    	}	
			}			
			catch (Exception e) { }
		}
		
	    Vector2 screenSize;
		
	    
	    public void signIn()
	    {
	    	// Marks the attempt as user-initiated so onConnectionFailed may start a resolution
	    	// screen, then reconnects an already connected client or connects a new one, all
	    	// posted to the UI thread.
	    	runOnUiThread(new Runnable()
	    	{
				@Override
				public void run() {
					if(mGamesClient != null)
					{
						userSignIn = true;
						if(mGamesClient.isConnected())
							mGamesClient.reconnect();
						else
							mGamesClient.connect();
						
					}
					
				}
	    	});
	    }
	    
	    
	    //EVENT WRAPPER
	  	@Override
	  	public void onStart() {
	  	    super.onStart();
	  	  // Pairs with the disconnect in onStop. These automatic connects leave userSignIn false,
	  	  // so their failures show no UI.
	  	  if(mGamesClient != null)
	  		mGamesClient.connect();
	  	 
	  	}
	  	
	  	@Override
	  	public void onStop() 
	  	{
	  	   super.onStop();
	  	   if(mGamesClient != null)
	  		mGamesClient.disconnect();
	  	}
	  	
	  		  	@Override
	  	protected void onPause() {

	  		  	        super.onPause();
	  		  	}

	  		  	 @Override
	  		  	protected void onResume() {
	  		  		 super.onResume();
	  		  		  	}
	  		 @Override
	  		  	public void showBuyDialog()
	  		  	{
	  		  		// isRated is reloaded from the sState document each time. A rated player only
	  		  		// has the buyDialog marker rewritten and never sees the prompt; otherwise the
	  		  		// prompt shows only if createBuyDialog has built it.
	  		  		loadState();
	  		  		if(isRated)
	  		  		{
	  		  			try
	  		  			{
	  		  				FileOutputStream fos = openFileOutput("buyDialog",MODE_PRIVATE);
	  		  				fos.write(1);
	  		  				fos.close();
	  		  			}
	  		  			 catch (Exception e)
	  		  			 {}
	  		  		}
	  		  		else
	  		  			if(BuyDialog != null)
	  		  				BuyDialog.show();
	  		  	}
	  		  	
	  		  	@Override
	  		  	public void createBuyDialog()
	  		  	{
	  		  		// The ISO 639-2 code "deu" selects German texts; every other locale gets
	  		  		// English.
	  		  		if( locale.getISO3Language().equals("deu") )
	  		  		{
	  		  			buyDialogMessage = "Wenn du das Spiel magst, bitte unterst\u00fctze uns mit einer Bewertung!";
	  		  			buyDialogRate = "zur Bewertung";
	  		  			buyDialogNo = "Nein Danke";
	  		  		}
	  		  		else
	  		  		{
	  		  			buyDialogMessage = "If you like this game, please support us and rate this game!";
	  		  			buyDialogRate = "Rate";
	  		  			buyDialogNo = "No Thanks";
	  		  		}
	  		  		
	  		  		// BuyDialog is kept as a Builder, so each show() creates and displays a new
	  		  		// dialog with these buttons.
	  		  		BuyDialog = new AlertDialog.Builder(this);
	  		  		BuyDialog.setMessage(buyDialogMessage);
	  		  		
	  		  		BuyDialog.setPositiveButton(buyDialogRate,  new DialogInterface.OnClickListener() 
	  		  		{
	  		  	        public void onClick(DialogInterface arg0, int arg1) 
	  		  	        {
	  		  	        	try
	  		  	        	{
	  		  	        		
	  		  	        		// The marker is written before the store is opened, so it is kept
	  		  	        		// even when no app handles MarketLink; that failure is caught and
	  		  	        		// ignored.
	  		  	        		FileOutputStream fos = openFileOutput("buyDialog",MODE_PRIVATE);
	  		  	        		
		  		  				fos.write(1);
		  		  				fos.close();
		  		  				
	  		  	        		Intent viewIntent =
	  		  	        		        new Intent(Intent.ACTION_VIEW, 
	  		  	        		        Uri.parse(MarketLink));
	  		  					startActivity(viewIntent);
	  		  		  			}
			  		  			 catch (Exception e)
			  		  			 {}
	  		  	        }
	  		  	      });
	  		  		
	  		  		BuyDialog.setNegativeButton(buyDialogNo,  new DialogInterface.OnClickListener() 
	  		  		{
	  		  	        public void onClick(DialogInterface arg0, int arg1) 
	  		  	        {
	  		  	        	try
	  		  	        	{		  	        		
	  		  	        		// Declining writes the same marker as rating but opens nothing.
	  		  	        		FileOutputStream fos = openFileOutput("buyDialog",MODE_PRIVATE);		  		  				
		  		  				fos.write(1);
		  		  				fos.close();
			  		  			}
			  		  			 catch (Exception e)
			  		  			 {}
	  		  	        }
	  		  	      });	  		  		
	  		  	}  	
	  	//EVENT WRAPPER 	
	  
	    AlertDialog.Builder BuyDialog;
		
	    String buyDialogMessage;
	    String buyDialogRate;
	    String buyDialogNo;
		
		SpriteFont font;
		
		public EGMODE GameMode = EGMODE.GMODE_START;
		public EGMODE lastGameMode = EGMODE.GMODE_START;

		CSplashScreen splashScreen;
		CMenuScreen menuScreen;
		CGameLoopScreen gameLoop;
		
		/**
		 * Shared fade colour whose four channels are set together: 255 on a mode change, then
		 * lowered by Update.
		 */
		Color defaultSceneColorFadeOut = new Color(Color.White);
		
		/**
		 * Seconds since the last mode change; Update stops adding once it reaches 10.
		 */
		public float globalScreenTimer = 0.0f;
		
		public void switchGameMode(final EGMODE newGameMode)
		{
			
			// Only a real change restarts the timer and the fade. Calling with the current mode
			// still copies GameMode into lastGameMode, so a fade still running then overlays the
			// current screen on itself.
			if( newGameMode != GameMode )
			{
				globalScreenTimer = 0.0f;
				defaultSceneColorFadeOut.G = defaultSceneColorFadeOut.R =defaultSceneColorFadeOut.B = defaultSceneColorFadeOut.A = 255;
			}
			
				switch(newGameMode)
				{
				case GMODE_GAME:
					
					resetUpdateTimer();
							
					break;
				default:
					break;
				}
			
				lastGameMode = GameMode;
				GameMode = newGameMode;

		}
				
		
		public void onPreviouseScreenDisappeared()
		{
			// Nothing to do once the previous screen has faded out
		}
		
		String MoreGamesLink = "market://search?q=pub:ExampleDev";		
		String MarketLink = "market://details?id=com.prilanor.flappyfish";
		
		
		@Override
		public void Update(float elapsedTime) {
			if(isPressedBack()) Exit();			
			
			// Fade speed is 700 alpha units per second. At 1/30 s per frame, each frame removes
			// about 23.3, so 255 becomes 231 after one frame and reaches 0 after 11 frames, about
			// 0.37 s.
			double fadetime = 700.0f*elapsedTime;
			double alphaout;
			
			if( globalScreenTimer < 10.0f )
				globalScreenTimer += elapsedTime;
			
			alphaout = defaultSceneColorFadeOut.A;
			// onPreviouseScreenDisappeared fires only on the frame where alpha first drops to 0 or
			// below; after that A is 0 and this block is skipped. Otherwise the value is clamped
			// into 0..255 and truncated into all four channels.
			if( alphaout > 0 )									{
					alphaout -= fadetime;
					if( alphaout <= 0 )
						onPreviouseScreenDisappeared();
					if( alphaout >= 255 )
					
						defaultSceneColorFadeOut.G = defaultSceneColorFadeOut.R =defaultSceneColorFadeOut.B = defaultSceneColorFadeOut.A = 255;
				

				else
					if( alphaout <= 0 )
						defaultSceneColorFadeOut.G = defaultSceneColorFadeOut.R =defaultSceneColorFadeOut.B = defaultSceneColorFadeOut.A = 0;
					else
						defaultSceneColorFadeOut.G = defaultSceneColorFadeOut.R =defaultSceneColorFadeOut.B = defaultSceneColorFadeOut.A = (int) alphaout;
			}
				
			// Each case needs its screen built: splashScreen exists after LoadContent, the menu
			// and game loop only after loadGameData.
			switch(GameMode)
			{
			case GMODE_SPLASHSCREEN:
				splashScreen.update(elapsedTime);
				break;
			case GMODE_GAME:
				gameLoop.update(elapsedTime);
				break;
			case GMODE_MENU:
				menuScreen.update(elapsedTime);
				break;
			default:
				break;
			}
			
		}
	
		@Override
		public void Draw() {
			switch(GameMode)
			{
			case GMODE_SPLASHSCREEN:
				splashScreen.draw(Color.White);
				break;
			case GMODE_GAME:
				gameLoop.draw(Color.White);
				break;
			case GMODE_MENU:
				menuScreen.draw(Color.White);
				break;
			default:
				break;
			}
			
			// The current screen is drawn opaque first, then the previous one is drawn over it in
			// the fading colour, giving a crossfade. At start lastGameMode is GMODE_START, which
			// draws nothing.
			if( defaultSceneColorFadeOut.A > 0 )
			{
				switch(lastGameMode)
				{
				case GMODE_SPLASHSCREEN:
					splashScreen.draw(defaultSceneColorFadeOut);
					break;
				case GMODE_GAME:
					gameLoop.draw(defaultSceneColorFadeOut);
					break;
				case GMODE_MENU:
					menuScreen.draw(defaultSceneColorFadeOut);
					break;
				default:
					break;
				}
			}
			
		}
		
		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
		    super.onWindowFocusChanged(hasFocus);
		    // hideBar runs each time the window regains focus, on API 11 and later only.
		    if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		    	hideBar();
		}
		
		@Override
		public void LoadContent(ContentManager Content) {
			splashScreen = new CSplashScreen(this);
			splashScreen.LoadContent(Content);
			
			switchGameMode(EGMODE.GMODE_SPLASHSCREEN);
			
			font = SpriteFont.loadSpriteFont(this, Content, "font");
	
		}
		
		public void loadGameData()
		{
			menuScreen = new CMenuScreen(this);
			menuScreen.LoadContent(Content);
			
			gameLoop = new CGameLoopScreen(this);
			gameLoop.LoadContent(Content);
			
			// Scores are read before the switch to GMODE_GAME; allLoaded is set only once both
			// screens exist.
			loadHighscore();

			allLoaded = true;
			
			switchGameMode(EGMODE.GMODE_GAME);
			
			if( setBuyDialog )
				initBuyDialog();
			
		}
		
		
		GamesClient mGamesClient = null;
		
		  /**
		   * Request code for the Play services resolution screen; onActivityResult connects again
		   * when it returns RESULT_OK.
		   */
		  static final int RC_RESOLVE = 9001;
		  
		  /**
		   * True from a user-requested signIn until the next connection failure.
		   */
		  boolean userSignIn = false;
		  
		  boolean allLoaded = false;
		  
		  boolean setBuyDialog = true;
		  
		  boolean isRated = false;
		  
		  void saveState()
  		  {
  			  // Stores isRated as the isRate attribute of an sState document; loadState reads the
  			  // same names back.
  			  xmlDocWriter writer = MiscHelper.startDoc("sState", "sState");
  			  
  			  MiscHelper.writeAttribute(writer, "isRate", Boolean.toString(isRated) );
  			  
  			  MiscHelper.endDoc(writer, "sState", "sState");
  		  }
		  
		  void loadState()
		  {
			  xmlDoc doc = MiscHelper.openDoc("sState");   
			  
			  // Without a stored document, isRated keeps its current value.
			  if(doc != null)
			  {
			  Element currentTag = MiscHelper.loadDoc(doc);

			  isRated = MiscHelper.parseBooleanOfElementAttribute(currentTag,"isRate");
			  
			  MiscHelper.closeOpenDoc(doc); 
			  }
		  }
		  
		  int highScore = 0;
		  int lastScore = 0;
		  
		  
		  /**
		   * Maintained by the connection callbacks below; leaderboard display and score submission
		   * both require it.
		   */
		  boolean signedIn = false;
		  
		  public void loadHighscore()
		  {
			  FileInputStream fis = null;
			  try
				{			
				  fis = openFileInput("highscore");

					FileDescriptor fd = fis.getFD();
					
					// The XML is parsed from a second stream over the same descriptor; both are
					// closed on success.
					FileInputStream fi = new FileInputStream(fd);
					   
					   DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
					   factory.setExpandEntityReferences(false);
					   DocumentBuilder builder = factory.newDocumentBuilder();
					   Document dom = builder.parse(fi);
					   Element root = dom.getDocumentElement();
					   
					   // An absent attribute yields an empty string and leaves that score
					   // unchanged; a file holding only highScore="12" sets highScore to 12 and
					   // keeps lastScore.
					   String value = root.getAttribute("highScore");
					   
					   if(value.length() > 0)
						   highScore = Integer.parseInt(value);
					   
					   value = root.getAttribute("lastScore");
					   
					   if(value.length() > 0)
						   lastScore = Integer.parseInt(value);
					   
					   fi.close();
					   fis.close();
				} catch (Exception e) 
				{
				// Any failure, including a missing file on first run or a non-numeric value,
				// resets both scores to 0.
				highScore = 0;
				lastScore = 0;
				try {
					if (fis != null)
						fis.close();
				} catch (Exception e1) { }
				}
		  }
		  
public void saveHighscore()
{		  
	// The run's score is submitted before the comparison, even when it is below the best.
	sendHighscore(gameLoop.score);
	
	lastScore = gameLoop.score;
	
	// Example: with highScore 12, a run of 9 gives lastScore 9 and keeps highScore 12; a run of 15
	// makes both 15.
	if(gameLoop.score > highScore)
		highScore = gameLoop.score;	
	
	// The file is one Hscore element whose two attributes loadHighscore reads via
	// getDocumentElement; each save replaces the whole file.
	XmlSerializer serializer = Xml.newSerializer();
	StringWriter writer = new StringWriter();
	try
	{
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);

		serializer.startTag("", "Hscore");
		
		serializer.attribute("", "highScore", Integer.toString(highScore));
		
		serializer.attribute("", "lastScore", Integer.toString(lastScore));

		serializer.endTag("", "Hscore");

		serializer.endDocument();

		FileOutputStream fos = openFileOutput("highscore",Context.MODE_PRIVATE);

		fos.write(writer.toString().getBytes());

		fos.close();
		}
	 catch ( Exception e )
	 {
		 // A failed write is only logged; the in-memory scores already hold the new values.
		 e.printStackTrace();
	 }
}
		  
		  public void showHigscore()
		  {
			  runOnUiThread(new Runnable()
			  	{
				@Override
				public void run() {
					// RC_UNUSED tags this activity so its result is ignored in onActivityResult.
					if(mGamesClient != null && signedIn)
					startActivityForResult(mGamesClient.getLeaderboardIntent(getString(R.string.leaderboard)), RC_UNUSED);
				}
			  	});
		  }
		  
		  static final int RC_UNUSED = 5001;

		@Override
		public void onSignOutComplete() {
			signedIn = false;			
		}
		
		@Override
		  public void onActivityResult(int requestCode, int responseCode,
		      Intent intent) {
		    super.onActivityResult(requestCode, responseCode, intent);

		    // Only RC_RESOLVE is handled; other request codes fall through.
		    switch (requestCode) {
		      case RC_RESOLVE:
		        if (responseCode == Activity.RESULT_OK) {
		        	if(mGamesClient != null)
		        		mGamesClient.connect();
		        }
		        break;
		    }
		    
		  }

		@Override
		public void onConnectionFailed(ConnectionResult result) {
			signedIn = false;
			// Resolution UI starts only for a user-requested sign-in; failures of the automatic
			// onStart connect just clear signedIn.
			if(userSignIn)
			{
		    if (result.hasResolution()) {
			      try {

			        result.startResolutionForResult(this, RC_RESOLVE);
			      } catch (IntentSender.SendIntentException e) {

			        e.printStackTrace();
			      }
			    }
			// Cleared after one attempt, so a connect that fails again after resolution shows no
			// further resolution screen.
			if(userSignIn)
				userSignIn = false;
			
			}
			
		}

		@Override
		public void onConnected(Bundle connectionHint) {
			signedIn = true;
		}

		@Override
		public void onDisconnected() {
			signedIn = false;
		}
		
		
		public void sendHighscore( int highscore )
		{
			// Without a client or a connection the score is dropped; nothing is queued for later.
			if(mGamesClient != null && signedIn)
			{
				mGamesClient.submitScore(getString(R.string.leaderboard), highscore);
			}	
		}
		
}
