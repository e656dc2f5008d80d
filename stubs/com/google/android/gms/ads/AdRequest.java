package com.google.android.gms.ads;

/*
 * Stand-in for Google Play services' ad request; no ad service is reached.
 */
public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
