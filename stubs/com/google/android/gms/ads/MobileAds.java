// Stand-in for the Google Mobile Ads SDK, which the registries reached here do not serve and which
// is not rebuilt: it only lets Launch's calls run.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds
{
	public static void initialize(Context context, String appId)
	{
	}
}
