package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/*
 * Stand-in for Google Play services' banner view; no ad service is reached. It holds one plain
 * grey child of its ad size, and loadAd reports onAdLoaded to its listener.
 */
public class AdView extends FrameLayout {
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
		float density = getResources().getDisplayMetrics().density;
		View banner = new View(getContext());
		banner.setBackgroundColor(0xff808080);
		int width = size.getWidth() < 0 ? LayoutParams.MATCH_PARENT : (int) (size.getWidth() * density);
		addView(banner, new LayoutParams(width, (int) (size.getHeight() * density)));
	}

	public void setAdUnitId(String id) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd(AdRequest request) {
		if (adListener != null)
			adListener.onAdLoaded();
	}
}
