/*
 * Hosts MainActivity under Robolectric as a device would. It builds the activity through its
 * lifecycle, gives it a GL object and a 240x320 surface, then calls onDrawFrame on the test thread
 * each frame. Tests call its steps (frames, taps, holds, back, away, restart, dialog answers,
 * network) on their own instance. Its play test reads a semicolon-separated script from the play
 * system property, runs each command through run and prints status() after it. start sets
 * controller and activity to the newest activity. status keeps lastDialog and soundsSeen so each
 * line reports only what is new.
 */
package com.prilanor.flappyfish;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.GLStandIn;

/**
 * The start: runs MainActivity as Android would, standing in for the GL thread with the renderer
 * stand-in, and plays the script given in -Dplay, printing one line after each command.
 * Tests share its host steps.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	/**
	 * Kept for lifecycle steps after start: away, restart and direct calls from tests.
	 */
	ActivityController<? extends MainActivity> controller;
	MainActivity activity;
	/**
	 * A test may replace this before start, as the fade test does with a recording proxy.
	 */
	GL11 gl = GLStandIn.create();
	AlertDialog lastDialog;
	/**
	 * Sounds status has already reported; start zeroes it for the new activity.
	 */
	int soundsSeen = 0;

	/** Starts the app: the activity, then the GL surface of 240x320. */
	public MainActivity start() {
		return start(MainActivity.class);
	}

	public MainActivity start(Class<? extends MainActivity> game) {
		soundsSeen = 0;
		// setup takes the activity to resumed and visible; focus follows, as on a device.
		controller = Robolectric.buildActivity(game).setup();
		controller.windowFocusChanged(true);
		activity = controller.get();
		// Next come the surface calls the GL thread would make, on the test thread, so later
		// frames can draw.
		activity.onSurfaceCreated(gl, null);
		activity.onSurfaceChanged(gl, 240, 320);
		return activity;
	}

	/** Starts the app and waits for the start menu. */
	public MainActivity startMenu() {
		start();
		frames(2);
		return activity;
	}

	/** The first line of one of the app's private files. */
	public static String readText(Context context, String file) throws Exception {
		return new BufferedReader(new InputStreamReader(context.openFileInput(file))).readLine();
	}

	/** One frame, 1/30 s after the last one. */
	public void frame() {
		try {
			// Sleeping moves the wall clock and idleFor moves the main looper's clock by the same
			// 33 ms. Both measures see a frame pass, and work posted for that span runs before the
			// draw.
			Thread.sleep(33);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
		activity.onDrawFrame(gl);
	}

	public void frames(double seconds) {
		// Rounds to whole frames: 0.1 s gives 3, 1.2 s gives 36, 2 s gives 60.
		for (long i = Math.round(seconds * 30); i > 0; i--)
			frame();
	}

	/** A touch at a game point, released after the given seconds (one frame for 0). */
	public void hold(float x, float y, double seconds) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		if (seconds > 0)
			frames(seconds);
		else
			frame();
		touch(MotionEvent.ACTION_UP, x, y);
		// Three frames after the release let the app handle it before the caller checks.
		frames(0.1);
	}

	public void tap(float x, float y) {
		hold(x, y, 0);
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta state. The point goes to the GL
		// view, whose surface is 240x320, and the event is recycled once dispatched.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.glSurface.dispatchTouchEvent(event);
		event.recycle();
	}

	public void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Three frames let the app act on the key.
		frames(0.1);
	}

	/** The user leaves the app and comes back. */
	public void away() {
		// A full leave-and-return cycle ending with focus, then one frame.
		controller.pause().stop().restart().start().resume().windowFocusChanged(true);
		frame();
	}

	/** The app is closed and started again; its files stay. */
	public MainActivity restart() {
		// The old activity is destroyed first; a new one of the same class reads the same private
		// files.
		controller.pause().stop().destroy();
		return start(activity.getClass());
	}

	public void dialog(boolean yes) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling runs click work posted to the main looper before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device's connectivity, as the next start sees it. */
	public static void network(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detail = on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		// Mobile takes the wanted state and wifi is disconnected. The active network is mobile
		// when on and null when off.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_MOBILE, 0, true, state);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(manager).setActiveNetworkInfo(on ? mobile : null);
	}

	/** Sounds the activity's sound pool has played. */
	public static int sounds(MainActivity activity) {
		try {
			// Reads the shadow's private playedSounds list by reflection. Any lookup failure
			// becomes a RuntimeException, so the test fails.
			Object shadow = shadowOf(activity.soundPool);
			Field played = shadow.getClass().getDeclaredField("playedSounds");
			played.setAccessible(true);
			return ((List<?>) played.get(shadow)).size();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** What the app shows now, and what is new since the last call. */
	public String status() {
		StringBuilder line = new StringBuilder();
		line.append(activity.GameMode);
		// A fade in progress shows the mode being left and its alpha.
		if (activity.defaultSceneColorFadeOut.A > 0)
			line.append(" fading ").append(activity.lastGameMode).append('=').append(activity.defaultSceneColorFadeOut.A);
		CGameLoopScreen game = activity.gameLoop;
		if (game != null) {
			line.append(" fish=").append(game.playerIndex).append(" score=").append(game.score);
			line.append(" lastScore=").append(activity.lastScore).append(" highScore=").append(activity.highScore);
			// Menu alpha is capped at 1 and printed in the ROOT locale, so the decimal mark stays
			// fixed.
			line.append(" menu=").append(game.isDeath ? String.format(Locale.ROOT, "%.2f", Math.min(game.GameOverAlpha, 1f)) : "no");
			line.append(" y=").append(Math.round(game.player.pos.Y)).append(" blockers=[");
			for (int i = 0; i < game.blocker.size(); i++) {
				CGameLoopScreen.Blocker block = game.blocker.get(i);
				// Each blocker prints as rounded X, then upper clip Y plus 256, a dash and the
				// lower clip Y.
				line.append(i > 0 ? " " : "").append(Math.round(block.upperPos.X)).append(':').append(block.upperClipRect.Y + 256).append('-').append(block.lowerClipRect.Y);
			}
			line.append(']');
		}
		line.append(" signedIn=").append(activity.signedIn);
		line.append(" ad=").append(activity.adMView != null && activity.adMView.getParent() != null ? "shown" : "no");
		// getNextStartedActivity takes the intent off the queue, so each start prints once.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent != null)
			line.append(" | started: ").append(intent.getAction()).append(' ').append(intent.getDataString() != null ? intent.getDataString() : intent.getExtras());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog prints once: only while showing, and only if it is not the one already
		// reported.
		if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
			lastDialog = dialog;
			line.append(" | dialog: ").append(shadowOf(dialog).getMessage());
		}
		// No sound pool yet counts as no sounds.
		int sounds = activity.soundPool != null ? sounds(activity) : 0;
		if (sounds > soundsSeen)
			line.append(" | sounds played: ").append(sounds - soundsSeen);
		soundsSeen = sounds;
		if (activity.isFinishing())
			line.append(" | finished");
		return line.toString();
	}

	void run(String command) {
		// Splits the command into words on whitespace. Numbers parse as float or double, and too
		// few words throw.
		String[] word = command.trim().split("\\s+");
		if (word[0].equals("wait"))
			frames(Double.parseDouble(word[1]));
		else if (word[0].equals("tap"))
			tap(Float.parseFloat(word[1]), Float.parseFloat(word[2]));
		else if (word[0].equals("hold"))
			hold(Float.parseFloat(word[1]), Float.parseFloat(word[2]), Double.parseDouble(word[3]));
		else if (word[0].equals("back"))
			back();
		else if (word[0].equals("away"))
			away();
		else if (word[0].equals("restart"))
			restart();
		else if (word[0].equals("dialog"))
			dialog(word[1].equals("yes"));
		else if (word[0].equals("network"))
			network(word[1].equals("on"));
		else
			throw new IllegalArgumentException("unknown command: " + command);
	}

	@Test
	public void play() {
		// With no property, the script is one empty command, skipped after start.
		String[] commands = System.getProperty("play", "").split(";");
		int i = 0;
		// Leading network commands set the device up for the first start.
		for (; i < commands.length && commands[i].trim().startsWith("network"); i++)
			run(commands[i]);
		// The app starts only after the leading network commands, so they shape the first start.
		start();
		System.out.println("start: " + status());
		for (; i < commands.length; i++) {
			if (commands[i].trim().length() == 0)
				continue;
			run(commands[i]);
			System.out.println(commands[i].trim() + ": " + status());
		}
	}
}
