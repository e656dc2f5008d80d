/*
 * Snapshot of up to two touch pointers, indexed 0 and 1, which TouchPanel.GetState fills with
 * touch flags, positions, movement deltas and last touch times.
 */
package com.prilanor.engine;

public class TouchCollection {
	public boolean[] isTouched;
	public int pointerCount;
	float[] lastTouchTime;
	Vector2[] Pos;
	Vector2[] deltaPos;

	public TouchCollection() {

		 isTouched = new boolean[2];
		 pointerCount = 0;
		 lastTouchTime = new float[2];
		lastTouchTime[0] = 0;
		lastTouchTime[1] = 0;
		 Pos = new Vector2[2];
		Pos[0] = new Vector2();
		Pos[1] = new Vector2();
		 deltaPos = new Vector2[2];
		deltaPos[0] = new Vector2();
		deltaPos[1] = new Vector2();

	}

	public boolean AnyTouch() {

		return isTouched[0] || isTouched[1];

	}

	public Vector2 Position(int i) {

		if (i > -1 && i < 2) {
			return Pos[i];
		} else {
			return null;
		}
	}

	public float getLastTouchTime(int i) {

		// No range check here, unlike Position and DeltaPos, which return null outside 0 and 1;
		// other indices throw.
		return lastTouchTime[i];
	}

	public Vector2 DeltaPos(int i) {

		if (i > -1 && i < 2) {
			return deltaPos[i];
		} else {
			return null;
		}

	}

}
