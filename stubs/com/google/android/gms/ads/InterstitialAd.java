// Stand-in for the Google Mobile Ads SDK's interstitial: no ad is fetched or drawn. loadAd marks it
// loaded; b() on a loaded ad "shows" it and, as nothing can be shown here, closes it at once
// through the listener's b().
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
		loaded = true;
	}

	/** Whether an ad is loaded. */
	public boolean a()
	{
		return loaded;
	}

	/** Shows the loaded ad. */
	public void b()
	{
		if (!loaded)
			return;
		loaded = false;
		if (listener != null)
			listener.b();
	}
}
