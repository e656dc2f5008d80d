/*
 * Holds one gamepad's button flags, four axis values and whether it is connected.
 */
package com.prilanor.engine;

public class GamePadState {
	public boolean[] button = new boolean[10];
	public float[] axis = {0,0,0,0};
	public boolean isConnected = false;
	public boolean AnyButton = false;
}
