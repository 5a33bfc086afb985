// Stand-in for the Google Mobile Ads SDK's interstitial: no ad is fetched or drawn. loadAd marks it
// loaded; show() on a loaded ad "shows" it and, as nothing can be shown here, closes it at once
// through the listener's onAdClosed().
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		// Never calls onAdLoaded, unlike the SDK, which does once loading finishes.
		loaded = true;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		if (!loaded)
			return;
		loaded = false;
		if (listener != null)
			listener.onAdClosed();
	}
}
