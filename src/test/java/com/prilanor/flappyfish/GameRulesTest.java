/*
 * Checks the game's rules one at a time by calling MainActivity and CGameLoopScreen methods
 * directly on a started activity, rather than playing rounds. The rules covered are blocker gaps
 * and colliders, scoring and the fish's Y range, speed growth, score saving and loading, the mode
 * fade, and the rate dialog's counters. round() resets the game loop and places the fish, and
 * write() replaces a private file's text, so each check sets up its own state.
 */
package com.prilanor.flappyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The rules the game's jobs rest on, through the game's own code in a started MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	Play play = new Play();

	static void write(Context context, String file, String text) throws Exception {
		// MODE_PRIVATE replaces the file's content, so the file holds exactly the given text.
		FileOutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE);
		out.write(text.getBytes());
		out.close();
	}

	/** A round in progress with no blockers, the fish at y. */
	static CGameLoopScreen round(MainActivity activity, int fish, float y) {
		CGameLoopScreen game = activity.gameLoop;
		// Reset comes first, so the fish and height set after it hold.
		game.reset();
		game.playerIndex = fish;
		game.player.pos.Y = y;
		return game;
	}

	@Test
	public void blockerGapSurroundsItsRandomCentreAndEachFishHasItsCollider() {
		MainActivity activity = play.startMenu();
		activity.random = new Random(7);
		// The test relies on the Blocker's first draw from the same seed being nextInt(120) + 100.
		int mid = new Random(7).nextInt(120) + 100;
		CGameLoopScreen game = activity.gameLoop;
		CGameLoopScreen.Blocker block = game.new Blocker(300);
		// The gap reaches 40 each way from the centre: the upper clip ends at mid - 40 and the
		// lower clip starts at mid + 40.
		assertEquals(mid - 40, block.upperClipRect.Y + block.upperClipRect.Height);
		assertEquals(mid + 40, block.lowerClipRect.Y);
		assertEquals(block.upperClipRect.Y, block.upperPos.Y, 0);
		assertEquals(block.lowerClipRect.Y, block.lowerPos.Y, 0);

		// 10 px above the lower blocker the Flappy collider (25 tall) touches it, the Neon one (15) not.
		for (int fish = 1; fish >= 0; fish--) {
			game = round(activity, fish, mid + 30);
			game.blocker.add(block);
			// X 95 puts the blocker at the fish, and update(0) checks collisions without moving
			// anything.
			block.upperPos.X = 95;
			game.update(0);
			assertEquals(fish == 0, game.isDeath);
		}
	}

	@Test
	public void eachBlockerScoresOnceAndTheFishStaysBetween50And288() {
		MainActivity activity = play.startMenu();
		activity.random = new Random(3);
		CGameLoopScreen game = round(activity, 0, 400);
		CGameLoopScreen.Blocker block = game.new Blocker(87);
		// Lower clip top minus 40 is the gap's centre, so the fish passes clear. Two updates score
		// one point, not two.
		game.player.pos.Y = block.lowerClipRect.Y - 40;
		game.blocker.add(block);
		game.update(0);
		game.update(0);
		assertEquals(1, game.score);
		assertFalse(game.isDeath);

		game = round(activity, 0, 400);
		// With no blockers, a zero-length update pulls a fish at 400 to 288 and one at 10 to 50.
		game.update(0);
		assertEquals(288, game.player.pos.Y, 0);
		game.player.pos.Y = 10;
		game.update(0);
		assertEquals(50, game.player.pos.Y, 0);
	}

	@Test
	public void speedRisesUntil200() {
		MainActivity activity = play.startMenu();
		CGameLoopScreen game = round(activity, 0, 160);
		// The expected 50.01 after a 0.02 s step pins the rate at which the speed grows.
		game.update(0.02f);
		assertEquals(50.01f, game.XSpeed, 0.0001f);
		game.XSpeed = 199.99f;
		// From 199.99, a 0.03 s step goes past 200. The next step leaves the speed unchanged, so
		// growth stops above 200 rather than clamping to it.
		game.update(0.03f);
		float speed = game.XSpeed;
		assertTrue(speed > 200);
		game.update(0.03f);
		assertEquals(speed, game.XSpeed, 0);
	}

	@Test
	public void highScoreOnlyRisesWhileLastScoreTakesEveryRound() {
		MainActivity activity = play.startMenu();
		int[] scores = { 3, 1, 5 };
		int[] highScores = { 3, 3, 5 };
		// Scores 3, 1, 5 give high scores 3, 3, 5. After zeroing, reloading from the file restores
		// 5 and 5.
		for (int i = 0; i < scores.length; i++) {
			activity.gameLoop.score = scores[i];
			activity.gameLoop.death();
			assertEquals(scores[i], activity.lastScore);
			assertEquals(highScores[i], activity.highScore);
		}
		activity.highScore = activity.lastScore = 0;
		activity.loadHighscore();
		assertEquals(5, activity.lastScore);
		assertEquals(5, activity.highScore);
	}

	@Test
	public void loadHighscoreFromMissingBrokenOrPartialFile() throws Exception {
		MainActivity activity = play.startMenu();
		activity.highScore = activity.lastScore = 9;
		// No file yet, so both scores reset to 0.
		activity.loadHighscore();
		assertEquals(0, activity.highScore);
		assertEquals(0, activity.lastScore);

		// A file with only highScore sets it and leaves lastScore at its in-memory 4.
		write(activity, "highscore", "<Hscore highScore=\"12\"/>");
		activity.lastScore = 4;
		activity.loadHighscore();
		assertEquals(12, activity.highScore);
		assertEquals(4, activity.lastScore);

		// Each broken text resets both scores to 0.
		for (String broken : new String[] { "", "<Hscore highScore=", "<Hscore highScore=\"x\" lastScore=\"2\"/>" }) {
			write(activity, "highscore", broken);
			activity.highScore = activity.lastScore = 9;
			activity.loadHighscore();
			assertEquals(0, activity.highScore);
			assertEquals(0, activity.lastScore);
		}
	}

	@Test
	public void fadeRestartsOnlyOnARealModeChange() {
		MainActivity activity = play.startMenu();
		assertEquals(0, activity.defaultSceneColorFadeOut.A);
		// Switching to the current mode starts no fade; switching to a different mode sets the
		// alpha to 255.
		activity.switchGameMode(EGMODE.GMODE_GAME);
		assertEquals(0, activity.defaultSceneColorFadeOut.A);
		activity.switchGameMode(EGMODE.GMODE_MENU);
		assertEquals(255, activity.defaultSceneColorFadeOut.A);
		// 0.1 s takes 70 off both alpha and red (255 to 185). 0.3 s more would go below zero, so
		// it stops at 0.
		activity.Update(0.1f);
		assertEquals(185, activity.defaultSceneColorFadeOut.A);
		assertEquals(185, activity.defaultSceneColorFadeOut.R);
		activity.Update(0.3f);
		assertEquals(0, activity.defaultSceneColorFadeOut.A);
	}

	@Test
	public void rateDialogCountsStartsAndKeepsItsMarker() throws Exception {
		MainActivity activity = play.startMenu();
		// The menu start counts as start 1. Four calls reach start 5, where the dialog shows and
		// the counter returns to 0.
		for (int start = 2; start <= 5; start++) {
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			activity.initBuyDialog();
		}
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(0, GameJobsTest.readByte(activity, "startCounter"));
		// A no answer also writes the marker, and later starts neither count nor show the dialog.
		play.dialog(false);
		ShadowAlertDialog.reset();
		assertEquals(1, GameJobsTest.readByte(activity, "buyDialog"));
		for (int start = 0; start < 5; start++)
			activity.initBuyDialog();
		assertEquals(0, GameJobsTest.readByte(activity, "startCounter"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With the marker gone but isRate true in sState, showBuyDialog shows nothing and writes
		// the marker again.
		activity.deleteFile("buyDialog");
		write(activity, "sState", "<sState isRate=\"true\" />");
		activity.showBuyDialog();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, GameJobsTest.readByte(activity, "buyDialog"));

		// Under a German default locale, a fresh activity's dialog takes the German no-button
		// text.
		Locale.setDefault(Locale.GERMANY);
		activity = play.restart();
		activity.createBuyDialog();
		assertEquals("Nein Danke", activity.buyDialogNo);
	}
}
