package com.prilanor.engine;

/**
 * 
 * 
 * The TouchPanel Class take care about the Touchscreen the player use.
 * 
 * It collects the actual Data of input: the device touched the
 * Screen, X-Position, Y-Position...
 * 
 */
public final class TouchPanel {
	static GameActivity mGameA;

	public static void init(GameActivity game) {
		mGameA = game;
	}

	/**
	 * init must run first. Each call builds a new collection with copied values, so later input
	 * does not change a snapshot already returned.
	 */
	public static TouchCollection GetState() {

		TouchCollection ts = new TouchCollection();

		ts.isTouched[0] = mGameA.isTouched[0];
		ts.isTouched[1] = mGameA.isTouched[1];

		ts.pointerCount = mGameA.isTouched();

		ts.Pos[0].X = mGameA.getTouchX(0);
		ts.Pos[0].Y = mGameA.getTouchY(0);

		ts.Pos[1].X = mGameA.getTouchX(1);
		ts.Pos[1].Y = mGameA.getTouchY(1);

		ts.deltaPos[0].X = mGameA.deltaTouchX[0];
		ts.deltaPos[0].Y = mGameA.deltaTouchY[0];

		ts.deltaPos[1].X = mGameA.deltaTouchX[1];
		ts.deltaPos[1].Y = mGameA.deltaTouchY[1];

		ts.lastTouchTime[0] = mGameA.lastTouchTime[0];
		ts.lastTouchTime[1] = mGameA.lastTouchTime[1];

		return ts;

	}
}
