/*
 * Drives whole game jobs end to end through one Play host per test. Each test starts MainActivity,
 * then feeds it frames, touches, key presses, lifecycle steps and connectivity changes. It then
 * checks modes, scores, saved files, sounds, started intents, dialogs and GL colour calls. Play
 * paces frames at 1/30 s, so frames(0.5) means 15 frames. The touching field carries the press
 * state across hoverUntilScore calls. Tests that set activity.random to middle() before a round
 * fix the draws their blockers take.
 */
package com.prilanor.flappyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.GLStandIn;

/**
 * One test a game job, run through MainActivity as Play starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
	/**
	 * JUnit makes a new instance for each test method, so every test gets its own host and
	 * activity.
	 */
	Play play = new Play();
	/**
	 * Whether hoverUntilScore is holding a touch; a DOWN or UP is sent only when the wanted state
	 * differs from it.
	 */
	boolean touching = false;

	/** A Random that always picks the middle, so every blocker's gap is 120 to 200. */
	static Random middle() {
		// Every bounded draw returns half the bound (nextInt(120) gives 60), so each draw lands
		// mid-range and runs repeat exactly.
		return new Random() {
			@Override
			public int nextInt(int bound) {
				return bound / 2;
			}
		};
	}

	/** Plays like a person keeping the fish at y 160, until the score reaches the given one. */
	void hoverUntilScore(int score) {
		CGameLoopScreen game = play.activity.gameLoop;
		// Stops at the target score, on death, or after 600 frames (20 s at 30 frames a second),
		// so a fish that never scores cannot hang the test.
		for (int frame = 0; frame < 30 * 20 && game.score < score && !game.isDeath; frame++) {
			// A touch makes the fish's Y grow, as roundDivesRisesAndScoresEachBlockerPassed
			// checks. So the fish presses while Y is below 160 and lets go above it, keeping it
			// near that line.
			boolean down = game.player.pos.Y < 160;
			if (down != touching)
				play.touch(down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 100, 200);
			touching = down;
			play.frame();
		}
		// Ends released, so the next step starts with no touch held and matches the touching
		// field.
		if (touching)
			play.touch(MotionEvent.ACTION_UP, 100, 200);
		touching = false;
	}

	/**
	 * Returns the file's first byte, or -1 when the file is missing (openFileInput throws) or
	 * empty (read reaches the end).
	 */
	static int readByte(Activity activity, String file) {
		try {
			return activity.openFileInput(file).read();
		} catch (Exception e) {
			return -1;
		}
	}

	@Test
	public void launchShowsSplashThenStartMenu() {
		MainActivity activity = play.start();
		// 0.5 s is 15 frames, still on the splash. 1.5 s more reaches game mode with no round
		// running (isDeath) and both scores at 0 on fresh files.
		play.frames(0.5);
		assertEquals(EGMODE.GMODE_SPLASHSCREEN, activity.GameMode);
		play.frames(1.5);
		assertEquals(EGMODE.GMODE_GAME, activity.GameMode);
		assertTrue(activity.gameLoop.isDeath);
		assertEquals(0, activity.lastScore);
		assertEquals(0, activity.highScore);
	}

	@Test
	public void radiosChooseTheFishWithTheTapSound() {
		MainActivity activity = play.startMenu();
		int sounds = Play.sounds(activity);
		// Taps are points on the 240x320 surface. (150, 194) picks fish 1 with one sound; a tap on
		// empty space at (20, 20) changes nothing and plays none.
		play.tap(150, 194);
		assertEquals(1, activity.gameLoop.playerIndex);
		assertEquals(sounds + 1, Play.sounds(activity));
		play.tap(20, 20);
		assertEquals(1, activity.gameLoop.playerIndex);
		assertEquals(sounds + 1, Play.sounds(activity));
		play.tap(88, 194);
		assertEquals(0, activity.gameLoop.playerIndex);
		assertEquals(sounds + 2, Play.sounds(activity));
	}

	@Test
	public void roundDivesRisesAndScoresEachBlockerPassed() {
		MainActivity activity = play.startMenu();
		// Set before the round starts, so the blockers it makes take mid-range draws.
		activity.random = middle();
		CGameLoopScreen game = activity.gameLoop;
		// (150, 119) starts a round from the start menu.
		play.tap(150, 119);
		assertFalse(game.isDeath);
		assertEquals(0, game.score);
		int sounds = Play.sounds(activity);
		float y = game.player.pos.Y;
		// Holding for 0.3 s (9 frames) raises Y, adds one bubble and plays one sound. After the
		// release, Y falls again.
		play.touch(MotionEvent.ACTION_DOWN, 100, 200);
		play.frames(0.3);
		assertTrue(game.player.pos.Y > y);
		assertEquals(1, game.bubbels.size());
		assertEquals(sounds + 1, Play.sounds(activity));
		play.touch(MotionEvent.ACTION_UP, 100, 200);
		y = game.player.pos.Y;
		play.frames(0.3);
		assertTrue(game.player.pos.Y < y);
		hoverUntilScore(2);
		assertEquals(2, game.score);
		assertFalse(game.isDeath);
		// The first two blockers sit 128 apart in X, and XSpeed has grown past 50 after two
		// points.
		assertEquals(128, game.blocker.get(1).upperPos.X - game.blocker.get(0).upperPos.X, 0.1f);
		assertTrue(game.XSpeed > 50);
	}

	@Test
	public void deathSavesTheScoresAndFadesTheMenuIn() throws Exception {
		MainActivity activity = play.startMenu();
		activity.random = middle();
		CGameLoopScreen game = activity.gameLoop;
		play.tap(150, 119);
		hoverUntilScore(1);
		// Counted after scoring, so only the death's sound is measured.
		int sounds = Play.sounds(activity);
		// hoverUntilScore ends released, so the fish drifts until it dies; 30 frames bound the
		// wait.
		for (int frame = 0; frame < 30 && !game.isDeath; frame++)
			play.frame();
		assertTrue(game.isDeath);
		// Right after death the menu is still fading in.
		assertTrue(game.GameOverAlpha < 0.5f);
		assertEquals(sounds + 1, Play.sounds(activity));
		assertEquals(1, activity.lastScore);
		assertEquals(1, activity.highScore);
		// Death writes both scores to the private highscore file and logs the score as the last
		// word of the first GamesClient message.
		assertTrue(Play.readText(activity, "highscore").contains("<Hscore highScore=\"1\" lastScore=\"1\" />"));
		assertTrue(ShadowLog.getLogsForTag("GamesClient").get(0).msg.endsWith(" 1"));
		// A tap on the start button before the menu reaches full alpha leaves the round over.
		// After 0.5 s more, the same tap starts a new round.
		play.tap(150, 119);
		assertTrue(game.isDeath);
		play.frames(0.5);
		assertTrue(game.GameOverAlpha >= 1);
		play.tap(150, 119);
		assertFalse(game.isDeath);
	}

	@Test
	public void scoresStayAfterRestart() {
		MainActivity activity = play.startMenu();
		// Death with a forced score of 7, then a fresh activity on the same files. After 2 s the
		// menu shows both scores reloaded.
		activity.gameLoop.score = 7;
		activity.gameLoop.death();
		activity = play.restart();
		play.frames(2);
		assertEquals(7, activity.lastScore);
		assertEquals(7, activity.highScore);
	}

	@Test
	public void leaderboardButtonShowsTheLeaderboardOrSignsIn() {
		MainActivity activity = play.startMenu();
		play.tap(120, 300);
		// With a signed-in client, the button starts the leaderboard for a result, using RC_UNUSED
		// and the leaderboard id from resources.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MainActivity.RC_UNUSED, started.requestCode);
		assertEquals(activity.getString(R.string.leaderboard), started.intent.getStringExtra("leaderboardId"));
		// Offline at start, the client stays signed out. With the network back, the same tap signs
		// in and starts no activity.
		Play.network(false);
		activity = play.restart();
		play.frames(2);
		assertFalse(activity.signedIn);
		Play.network(true);
		play.tap(120, 300);
		assertTrue(activity.signedIn);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void moreAndFacebookOpenTheirLinks() {
		MainActivity activity = play.startMenu();
		// (174, 285) opens MoreGamesLink and (65, 285) a fixed page, both as ACTION_VIEW intents.
		play.tap(174, 285);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(activity.MoreGamesLink, intent.getDataString());
		play.tap(65, 285);
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://studio-page.example/", intent.getDataString());
	}

	@Test
	public void rateDialogOnTheFifthStartUntilAnswered() {
		MainActivity activity = play.start();
		// Starts one to four each get 1.2 s (36 frames) and show no dialog.
		for (int start = 1; start < 5; start++) {
			play.frames(1.2);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			activity = play.restart();
		}
		play.frames(1.2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.buyDialogMessage, shadowOf(dialog).getMessage());
		// Answering yes writes 1 to the buyDialog file and opens MarketLink.
		play.dialog(true);
		assertEquals(1, readByte(activity, "buyDialog"));
		assertEquals(activity.MarketLink, shadowOf(activity).getNextStartedActivity().getDataString());
		// Five more starts show no new dialog: the latest one is still the answered dialog.
		for (int start = 0; start < 5; start++) {
			play.restart();
			play.frames(1.2);
		}
		assertTrue(dialog == ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backKeyFinishes() {
		MainActivity activity = play.startMenu();
		play.back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstOnlineStartSendsOneNewsPing() throws Exception {
		// The test expects the app's news request on this loopback port; the finally block frees
		// the port whatever the outcome.
		ServerSocket server = new ServerSocket(80, 5, InetAddress.getByName("127.0.0.1"));
		try {
			Play.network(false);
			MainActivity activity = play.start();
			// An offline first start writes no firstStart marker and sends nothing within 1 s.
			assertEquals(-1, readByte(activity, "firstStart"));
			assertNull(request(server, 1000));
			Play.network(true);
			// The first online start writes the marker and sends one request carrying the language
			// and clientNewsId 0. A later start sends none.
			activity = play.restart();
			assertEquals(1, readByte(activity, "firstStart"));
			assertEquals("GET /client/news.php?platform=android&game=com.prilanor.flappyfish&language=" + activity.language + "&clientNewsId=0 HTTP/1.1", request(server, 5000));
			play.restart();
			assertNull(request(server, 1000));
		} finally {
			server.close();
		}
	}

	/** The request line of the next request, or null where none comes in time. */
	static String request(ServerSocket server, int timeout) throws Exception {
		// accept waits at most the timeout, then throws SocketTimeoutException, which becomes
		// null.
		server.setSoTimeout(timeout);
		try {
			Socket socket = server.accept();
			String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
			// Answers 204 with Connection: close, so the app's request completes and the
			// connection ends.
			socket.getOutputStream().write("HTTP/1.1 204 No Content\r\nConnection: close\r\n\r\n".getBytes());
			socket.close();
			return line;
		} catch (SocketTimeoutException e) {
			return null;
		}
	}

	@Test
	public void gamesClientConnectsOnStartAndResolvesAFailedSignIn() throws Exception {
		MainActivity activity = play.startMenu();
		assertTrue(activity.signedIn);
		assertTrue(activity.mGamesClient.isConnected());
		// Pausing and stopping disconnects the client; restarting, starting and resuming connects
		// it again.
		play.controller.pause().stop();
		assertFalse(activity.mGamesClient.isConnected());
		play.controller.restart().start().resume();
		assertTrue(activity.mGamesClient.isConnected());

		PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
		// A failed connection while userSignIn is false starts no resolution.
		activity.onConnectionFailed(new ConnectionResult(4, resolution));
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		// After a user sign-in, the same failure signs out and starts the resolution with
		// RC_RESOLVE. An OK result for it signs in.
		activity.mGamesClient.disconnect();
		activity.userSignIn = true;
		activity.onConnectionFailed(new ConnectionResult(4, resolution));
		assertFalse(activity.signedIn);
		assertEquals(MainActivity.RC_RESOLVE, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		activity.onActivityResult(MainActivity.RC_RESOLVE, Activity.RESULT_OK, null);
		assertTrue(activity.signedIn);
	}

	@Test
	public void adShowsAtTopCentreAndComesBackAfterFocus() {
		MainActivity activity = play.startMenu();
		// The ad view hangs directly from rl, aligned to the top and centred horizontally.
		assertTrue(activity.adMView.getParent() == activity.rl);
		int[] rules = ((RelativeLayout.LayoutParams) activity.adMView.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
		// Leaving and coming back removes the ad. It is still gone 1.8 s of frames later and is
		// back within 0.3 s more.
		play.away();
		assertNull(activity.adMView.getParent());
		play.frames(1.8);
		assertNull(activity.adMView.getParent());
		play.frames(0.3);
		assertTrue(activity.adMView.getParent() == activity.rl);
	}

	@Test
	public void leftScreenFadesOutOverTheNewOne() {
		final Vector<Float> alphas = new Vector<Float>();
		// The proxy records the alpha argument of each glColor4f call and passes every call on to
		// the GLStandIn renderer.
		play.gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class }, new InvocationHandler() {
			GL11 standIn = GLStandIn.create();

			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (method.getName().equals("glColor4f"))
					alphas.add((Float) args[3]);
				return method.invoke(standIn, args);
			}
		});
		MainActivity activity = play.start();
		// Frames until game mode, where the fade from the screen just left begins.
		while (activity.GameMode != EGMODE.GMODE_GAME)
			play.frame();
		// The frame after loading the game data counts no time.
		play.frame();
		play.frame();
		// After one counted frame, the fade alpha lies between half and full. It is also the last
		// colour alpha drawn, so the fade is painted over the new screen.
		float fade = activity.defaultSceneColorFadeOut.A / 255f;
		assertTrue(fade > 0.5f && fade < 1);
		assertEquals(fade, alphas.lastElement(), 0.001f);
		// 9 more frames (0.3 s) still show the fade; 3 more (0.1 s) end it. At the 700 per second
		// seen in GameRulesTest, 255 lasts about 0.36 s.
		play.frames(0.3);
		assertTrue(activity.defaultSceneColorFadeOut.A > 0);
		play.frames(0.1);
		assertEquals(0, activity.defaultSceneColorFadeOut.A);
		alphas.clear();
		// With no fade, the last colour drawn has full alpha.
		play.frame();
		assertEquals(1, alphas.lastElement(), 0);
	}
}
