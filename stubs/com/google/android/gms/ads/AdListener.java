// Stand-in for the Google Mobile Ads SDK's ad listener: every callback is an overridable no-op.
// b() is the one the stand-in InterstitialAd calls, when a shown ad is closed.
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void a() {}

	public void b() {}

	public void c() {}

	public void d() {}

	public void onAdFailedToLoad(int errorCode) {}
}
