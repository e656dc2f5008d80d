package com.google.android.gms.games;

/*
 * Stand-in for Google Play games' sign-out callback.
 */
public interface OnSignOutCompleteListener {
	void onSignOutComplete();
}
