package com.prilanor.flappyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One test a game job of shared/JOBS.md, run through MainActivity as Play starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
	Play play = new Play();

	@Test
	public void launchShowsSplashThenStartMenu() {
		MainActivity activity = play.start();
		play.frames(0.5);
		assertEquals(EGMODE.GMODE_SPLASHSCREEN, activity.GameMode);
		play.frames(1.5);
		assertEquals(EGMODE.GMODE_GAME, activity.GameMode);
		assertTrue(activity.gameLoop.isDeath);
		assertEquals(0, activity.lastScore);
		assertEquals(0, activity.highScore);
	}
}
