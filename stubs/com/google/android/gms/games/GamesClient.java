/*
 * Builder passes its context and callbacks to a GamesClient, whose connect checks the active
 * network and answers through them.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

/*
 * Stand-in for Google Play games' client; no sign-in service is reached. connect() signs in and
 * reports onConnected while the device is online, and reports a network error otherwise;
 * disconnect() ends the connection. submitScore only logs.
 */
public class GamesClient implements GooglePlayServicesClient {
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private boolean connected = false;

	GamesClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.context = context;
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	public boolean isConnected() {
		return connected;
	}

	public void connect() {
		if (connected)
			return;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// The callback fires before connect returns, unlike the real client, which reports
		// asynchronously.
		if (network != null && network.isConnected()) {
			connected = true;
			callbacks.onConnected(null);
		} else
			failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR, null));
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	public void disconnect() {
		connected = false;
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}

	public void submitScore(String leaderboardId, long score) {
		Log.i("GamesClient", "submitScore " + leaderboardId + " " + score);
	}

	public static class Builder {
		private final Context context;
		private final ConnectionCallbacks callbacks;
		private final OnConnectionFailedListener failedListener;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			this.context = context;
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}

		/**
		 * This stub ignores gravity and scopes; the real builder keeps them.
		 */
		public Builder setGravityForPopups(int gravity) {
			return this;
		}

		public Builder setScopes(String... scopes) {
			return this;
		}

		public GamesClient create() {
			return new GamesClient(context, callbacks, failedListener);
		}
	}
}
