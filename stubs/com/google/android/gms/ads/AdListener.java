// Stand-in for the Google Mobile Ads SDK's ad listener: every callback is an overridable no-op.
// onAdClosed() is the one the stand-in InterstitialAd calls, when a shown ad is closed.
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdLoaded() {}

	public void onAdClosed() {}

	public void onAdOpened() {}

	public void onAdLeftApplication() {}

	public void onAdFailedToLoad(int errorCode) {}
}
