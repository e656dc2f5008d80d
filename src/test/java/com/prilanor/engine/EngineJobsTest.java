/*
 * Robolectric tests that start the game through Play and drive one engine service each: music,
 * news over HTTP, textures, fonts, input, vibration, wake lock, random numbers, the expansion zip
 * and XML settings. Each test gets a running GameActivity from play.start. Several tests use
 * play.restart or play.away to check what survives a new activity or the app going away. Static
 * switches such as GameActivity.onSDCard are restored in a finally block, so later tests see the
 * defaults.
 */
package com.prilanor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.prilanor.flappyfish.MainActivity;
import com.prilanor.flappyfish.Play;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;
import org.w3c.dom.Element;

/**
 * One test a call the engine offers its games (geometry aside), through the engine as
 * MainActivity starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest {
	/**
	 * JUnit makes a new instance for each test, so nothing carries between tests through this
	 * field.
	 */
	Play play = new Play();

	/** Every data source plays as a short clip. */
	static void anyMedia() {
		// Gives every data source a 100 ms clip with no preparation delay, so the shadow player
		// can reach PREPARED for any music file.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(100, 0);
			}
		});
	}

	@Test
	public void musicLoadsPlaysStopsAndKeepsSilentWhenAsked() {
		anyMedia();
		GameActivity game = play.start();
		// loadMusic leaves the player prepared and looping without starting it.
		game.loadMusic("snd/tap");
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(game.mediaPlayer).getState());
		assertTrue(game.mediaPlayer.isLooping());
		game.playMusic();
		assertTrue(game.mediaPlayer.isPlaying());
		// stopMusic pauses rather than stops, so the player stays ready for the next playMusic.
		game.stopMusic();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(game.mediaPlayer).getState());
		// Either noMusic or noSound on its own keeps playMusic from starting playback.
		game.noMusic = true;
		game.playMusic();
		assertFalse(game.mediaPlayer.isPlaying());
		game.noMusic = false;
		game.noSound = true;
		game.playMusic();
		assertFalse(game.mediaPlayer.isPlaying());
	}

	/** Answers one request on 127.0.0.1:80 with the given news XML, in the background. */
	static Thread serveNews(final ServerSocket server, final String xml, final String[] request) {
		// Reads only the request line, answers with HTTP/1.0 and closes. Content-Length uses the
		// string length, which matches the byte count for the ASCII bodies passed here. Errors are
		// swallowed, so a failed exchange shows as a null request[0].
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					Socket socket = server.accept();
					request[0] = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
					socket.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + xml.length() + "\r\n\r\n" + xml).getBytes());
					socket.close();
				} catch (Exception e) {
				}
			}
		});
		thread.start();
		return thread;
	}

	@Test
	public void newsIsReadSavedAndShownOnce() throws Exception {
		GameActivity game = play.start();
		// The asserts below only pass if the game's news request reaches this loopback listener on
		// port 80.
		ServerSocket server = new ServerSocket(80, 5, InetAddress.getByName("127.0.0.1"));
		try {
			String news = "<news><id>5</id><content>New levels</content></news>";
			String[] request = new String[1];
			Thread answer = serveNews(server, news, request);
			// readNews returns the id from the reply, and the request line shows that the first
			// call sends clientNewsId=0.
			assertEquals(5, game.readNews("android"));
			// join waits for the server thread so that request[0] is written before it is read.
			// The 5 s bound keeps a hung exchange from stalling the test.
			answer.join(5000);
			assertEquals("GET /client/news.php?platform=android&game=com.prilanor.flappyfish&language=" + game.language + "&clientNewsId=0 HTTP/1.1", request[0]);
			// The received id is stored in the prilaNorNewsId text as lastNewsID, which the
			// restarted game sends back below.
			assertTrue(Play.readText(game, "prilaNorNewsId").contains("lastNewsID=\"5\""));
			game.showNews();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("New levels", shadowOf(dialog).getMessage());
			// A second showNews opens no new dialog, so each news item is shown once.
			game.showNews();
			assertTrue(dialog == ShadowAlertDialog.getLatestAlertDialog());

			// After restart the stored id 5 goes out as clientNewsId. A reply with the same id 5
			// then sets no Message.
			game = play.restart();
			answer = serveNews(server, news, request);
			assertEquals(5, game.readNews("android"));
			answer.join(5000);
			assertTrue(request[0].contains("clientNewsId=5"));
			assertNull(game.Message);
		} finally {
			server.close();
		}
		// With the server closed the request fails, and readNews still leaves Message null.
		game = play.restart();
		game.readNews("android");
		assertNull(game.Message);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void texturesAreSharedFreedReadAndReloaded() throws Exception {
		GameActivity game = play.start();
		ContentManager content = game.Content;
		Texture2D logo = content.LoadManagedTexture2D("gfx/logo");
		// Managed textures are shared by name regardless of case. After two loads, the first
		// delete keeps the texture and only the second one frees the slot.
		assertTrue(logo == content.LoadManagedTexture2D("GFX/LOGO"));
		content.deleteTexture(logo);
		assertTrue(content.textureObjects[logo.ID].texture == logo);
		content.deleteTexture(logo);
		assertNull(content.textureObjects[logo.ID].texture);
		// The freed slot takes a plain texture, which one delete frees.
		Texture2D plain = content.LoadTexture2D("gfx/logo");
		assertEquals(logo.ID, plain.ID);
		content.deleteTexture(plain);
		assertNull(content.textureObjects[plain.ID].texture);

		// The RAM-only texture keeps readable pixels. They match the PNG decoded directly, at a
		// corner and at the centre of the 166-wide image.
		Texture2D inRAM = content.LoadTexture2DInRAMOnly("gfx/logo");
		assertEquals(166, inRAM.Width);
		Bitmap logoImage = BitmapFactory.decodeStream(game.getAssets().open("gfx/logo.png"));
		assertEquals(logoImage.getPixel(1, 1), inRAM.getPixel(1, 1));
		assertEquals(logoImage.getPixel(83, 24), inRAM.getPixel(83, 24));

		Texture2D text = new Texture2D(game);
		Paint paint = new Paint();
		paint.setTextSize(20);
		// The texture is sized to the text. A second line adds at least 22 pixels at text size 20,
		// and even an empty string gets a GL texture name.
		text.createTextureFromString("Score", paint);
		assertTrue(text.Width > 20 && text.Height > 10);
		assertTrue(text.texture > 0);
		Texture2D lines = new Texture2D(game);
		lines.createTextureFromString("Score\nScore", paint);
		assertTrue(lines.Height >= text.Height + 22);
		Texture2D empty = new Texture2D(game);
		empty.createTextureFromString("", paint);
		assertTrue(empty.texture > 0);

		// From the SD card at half scale: the image is halved and keeps its logical size.
		File card = new File(Environment.getExternalStorageDirectory(), "gfx/logo.png");
		card.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(card);
		copy(game.getAssets().open("gfx/logo.png"), out);
		out.close();
		// Both are reset in finally, because onSDCard is static and would send later loads to the
		// card.
		GameActivity.onSDCard = true;
		game.textureScaleFactor = 0.5f;
		try {
			assertEquals(166, content.LoadTexture2D("gfx/logo").Width);
		} finally {
			GameActivity.onSDCard = false;
			game.textureScaleFactor = 1;
		}

		Texture2D splash = content.LoadTexture2D("gfx/splashScreen");
		int name = splash.texture;
		// goSleep drops the GL textures, and makeReady reloads them under new, higher texture
		// names.
		content.goSleep();
		assertFalse(splash.isLoaded);
		content.makeReady();
		assertTrue(splash.isLoaded);
		assertTrue(splash.texture > name);
	}

	@Test
	public void fontsAreSharedAndMeasured() {
		GameActivity game = play.start();
		SpriteFont font = game.Content.LoadSpriteFont("font");
		// Fonts are shared by name regardless of case, like managed textures.
		assertTrue(font == game.Content.LoadSpriteFont("FONT"));
		assertEquals(16, font.Height);
		// Y grows by Height for each line, including the empty line after a trailing newline,
		// which gives 32 for "12\n".
		Vector2 size = font.MeasureString("12\n345\n6");
		assertEquals(30, size.X, 0);
		assertEquals(48, size.Y, 0);
		assertEquals(32, font.MeasureString("12\n").Y, 0);
		// A character above 255 is measured and drawn by its low byte.
		assertEquals(10, font.MeasureString("1\u20ac").X, 0);
		// Drawing the same string sends the character above 255 through the font's draw path too.
		game.spriteBatch.DrawString(font, "1\u20ac", new Vector2(10, 10), Color.White);
		game.spriteBatch.drawSpriteBatch();
	}

	@Test
	public void touchesKeysAndAccelerometerReachTheGame() {
		GameActivity game = play.start();
		// A 480x640 surface maps the touch at 200,400 to game coordinates 100,200, half of each.
		game.onSurfaceChanged(game.glContext, 480, 640);
		long now = android.os.SystemClock.uptimeMillis();
		game.glSurface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 400, 0));
		// Unprojected and cut to whole game pixels.
		assertEquals(100, game.getTouchX(0), 1);
		assertEquals(200, game.getTouchY(0), 1);
		assertEquals(1, game.isTouched());

		// Key presses reach currentGamePadState only after play.frame. D-pad left drives axis 0 to
		// -32768, and BUTTON_A sets button 0.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		play.frame();
		assertEquals(-32768, game.currentGamePadState[0].axis[0], 0);
		assertTrue(game.currentGamePadState[0].button[0]);
		// Releasing the key returns the axis to 0 on the next frame.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		play.frame();
		assertEquals(0, game.currentGamePadState[0].axis[0], 0);

		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// onSensorChanged is called directly, and the three values come back unchanged from the X,
		// Y and Z getters.
		game.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 1, 2, 3 }).build());
		assertEquals(1, game.getAccelerationOnXAxis(), 0);
		assertEquals(2, game.getAccelerationOnYAxis(), 0);
		assertEquals(3, game.getAccelerationOnZAxis(), 0);

		// Listened to while the app shows, again after it was away, no more once it is closed.
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		// Registering the shadow sensor first gives initAccelerometer an accelerometer to find.
		shadowOf(sensors).addSensor(accelerometer);
		game.initAccelerometer();
		play.away();
		assertTrue(shadowOf(sensors).hasListener(game));
		play.restart();
		assertFalse(shadowOf(sensors).hasListener(game));
	}

	@Test
	public void deviceVibratesHoldsTheWakeLockAndDrawsRandomNumbers() {
		GameActivity game = play.start();
		game.initVibrator();
		// The shadow vibrator records the last duration requested.
		game.vibrate(200);
		assertEquals(200, shadowOf(game.vibrator).getMilliseconds());

		// The wake lock taken by initWakeLock is still held after play.away.
		game.initWakeLock();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		play.away();
		assertTrue(lock.isHeld());

		// With equal bounds, randomNext returns that bound. Otherwise it returns a value from min
		// up to but not including max, and randomNext(n) stays below n; 50 rounds check this.
		assertEquals(7, game.randomNext(7, 7));
		for (int i = 0; i < 50; i++) {
			int value = game.randomNext(3, 6);
			assertTrue(value >= 3 && value < 6);
			assertTrue(game.randomNext(4) < 4);
		}
	}

	/** Copies in to out and closes in. */
	static void copy(InputStream in, java.io.OutputStream out) throws Exception {
		// Leaves out open, so a ZipOutputStream can take further entries after each copy.
		byte[] buffer = new byte[4096];
		for (int read; (read = in.read(buffer)) != -1; )
			out.write(buffer, 0, read);
		in.close();
	}

	/** The game as it starts with its data in the main expansion zip. */
	public static class ZippedGame extends MainActivity {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			// Set before super.onCreate, so the engine already sees zipped data while the activity
			// is created.
			dataIsInZip = true;
			super.onCreate(savedInstanceState);
		}
	}

	@Test
	public void expansionZipServesTexturesFontsAndMusic() throws Exception {
		anyMedia();
		String packageName = "com.prilanor.flappyfish";
		// The standard expansion path: Android/obb/<package>/main.<version>.<package>.obb, here
		// version 1.
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		dir.mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "main.1." + packageName + ".obb")));
		// Each pair maps an asset to its name in the zip. The zipped/ names exist only in the zip,
		// so finding them proves the zip was read.
		String[][] entries = { { "gfx/logo.png", "zipped/logo.png" }, { "font.png", "zipped/font.png" }, { "font.ini", "zipped/font.ini" }, { "snd/tap.ogg", "zipped/tap.ogg" } };
		for (String[] entry : entries) {
			zip.putNextEntry(new ZipEntry(entry[1]));
			copy(org.robolectric.RuntimeEnvironment.getApplication().getAssets().open(entry[0]), zip);
		}
		zip.close();

		GameActivity game = play.start(ZippedGame.class);
		assertNotNull(game.expansionFile);
		game.dataIsInZip = true;
		assertEquals(166, game.Content.LoadTexture2D("zipped/logo").Width);
		SpriteFont font = SpriteFont.loadSpriteFont(game, game.Content, "zipped/font");
		assertEquals(30, font.MeasureString("abc").X, 0);
		game.loadMusic("zipped/tap");
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(game.mediaPlayer).getState());
	}

	@Test
	public void xmlDocumentIsWrittenAndReadBack() {
		play.start();
		// Writes four attributes on a settings root and stores the text under the name settings.
		// It is then read back through both the element and the node helper variants.
		xmlDocWriter writer = MiscHelper.startDoc("settings", "settings");
		MiscHelper.writeAttribute(writer, "name", "Fish");
		MiscHelper.writeAttribute(writer, "level", "12");
		MiscHelper.writeAttribute(writer, "speed", "1.5");
		MiscHelper.writeAttribute(writer, "sound", "TRUE");
		MiscHelper.endDoc(writer, "settings", "settings");

		xmlDoc doc = MiscHelper.openDoc("settings");
		Element root = MiscHelper.loadDoc(doc);
		assertEquals("Fish", MiscHelper.getAttribute(root, "name"));
		assertEquals(12, MiscHelper.parseIntegerOfElementAttribute(root, "level"));
		assertEquals(1.5f, MiscHelper.parseFloatOfElementAttribute(root, "speed"), 0);
		assertTrue(MiscHelper.parseBooleanOfElementAttribute(root, "sound"));
		assertEquals("Fish", MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(), "name"));
		assertEquals(12, MiscHelper.parseIntegerOfNodeAttribute(root, "level"));
		assertEquals(1.5f, MiscHelper.parseFloatOfNodeAttribute(root, "speed"), 0);
		assertTrue(MiscHelper.parseBooleanOfNamedNodeMapItem(root.getAttributes(), "sound"));
		// closeOpenDoc clears the document's fi stream field.
		MiscHelper.closeOpenDoc(doc);
		assertNull(doc.fi);
		// A name that was never written opens to null.
		assertNull(MiscHelper.openDoc("missing"));
	}
}
