/*
 * Hosts the game as the main activity. onCreate stores the instance in the static activity field,
 * keeps the screen on, builds the GameView (which sets the content), starts loading an
 * interstitial ad, and then shows either a no-network dialog or the licence dialog with a delayed
 * notification alarm. The static helpers let GameView and SoundManager open links, share and show
 * ads; each one posts its work to the UI thread through the static activity, so onCreate must have
 * run first. Lifecycle calls are passed on to the view: onResume to start, onPause to pause,
 * onDestroy to stop.
 */
package com.lorrador.zombiebrainboosta;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

public class Launch extends Activity
{  
	/**
	 * Set in onCreate; every static helper below dereferences these fields.
	 */
	static GameView gameView;
	static Activity activity;
	/**
	 * Passed to MobileAds.initialize in onCreate.
	 */
	private final String appId = "ca-app-pub-0000000000000000~0000000000";
	final String adUnitId = "ca-app-pub-0000000000000000~1111111111";
	 
	private FirebaseAnalytics mFirebaseAnalytics;
	static InterstitialAd interstitial;
	 
	public Launch()
	{
		super();
	}
	
	/**
	 * Each opener builds an ACTION_VIEW intent for a fixed address and starts it on the UI thread,
	 * so it can be called from the game's drawing code.
	 */
	public static void openBlog() 
	{
		activity.runOnUiThread( new Runnable 
		(){
		   	@Override
		   	public void run() 
		   	{
		   		Intent intent = new Intent(Intent.ACTION_VIEW);
		   		intent.setData(Uri.parse("http://developer-blog.example/"));
		   		activity.startActivity(intent);
		   	      
		   	}
		 });	  
	}
	
	public static void openDeveloperPage() 
	{
		activity.runOnUiThread( new Runnable 
		(){
		   	@Override
		   	public void run() 
		   	{
		   		Intent intent = new Intent(Intent.ACTION_VIEW);
		   		intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
		   		activity.startActivity(intent);
		   	      
		   	}
		 });	  
	}
	
	/**
	 * Wraps shareText so the chooser is started on the UI thread.
	 */
	public static void shareGame() 
    {
		activity.runOnUiThread( new Runnable 
		(){
		   	@Override
		   	public void run() 
		   	{
		   		shareText();
		   	      
		   	}
		 });	  


    }
	
	public static void shareOnFacebook() 
	{
		activity.runOnUiThread( new Runnable 
		(){
		   	@Override
		   	public void run() 
		   	{
		   		Intent intent = new Intent(Intent.ACTION_VIEW);
		   		intent.setData(Uri.parse("http://www.facebook.com/sharer.php?u=https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
		   		activity.startActivity(intent);
		   	      
		   	}
		 });	  
	}
	
	public static void openGooglePlus() 
	{
		activity.runOnUiThread( new Runnable 
		(){
		   	@Override
		   	public void run() 
		   	{
		   		Intent intent = new Intent(Intent.ACTION_VIEW);
		   		intent.setData(Uri.parse("https://plus.google.com/u/0/000000000000000000000/posts"));
		   		activity.startActivity(intent);
		   	      
		   	}
		 });	  
	}
	
	/**
	 * Does nothing if no ad object exists or the ad has not finished loading; it never waits for
	 * one.
	 */
	public static void showInterstitial() 
	{
		activity.runOnUiThread( new Runnable 
		(){
		   	@Override
		   	public void run() 
		   	{
		   		if (interstitial != null)
		   		{
		   			if (interstitial.isLoaded()) 
		   			{
		   				interstitial.show();
		   			} 
		   		} 
		   	      
		   	}
		 });	
        
	}
	
	/**
	 * Returns false when there is no active network or when the active one is not connected.
	 */
	private boolean isNetworkAvailable() 
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Sends plain text with a subject and a store link through a chooser, so the user picks the
	 * receiving app.
	 */
	private static void shareText()
	{
		    Intent sendIntent = new Intent();
    	    sendIntent.setAction(Intent.ACTION_SEND);
    	    sendIntent.setType("text/plain");
    	    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Zombie Brain Boosta");
    	    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/developer?id=ExampleDeveloper");
    	    activity.startActivity(Intent.createChooser(sendIntent, "Share via"));
		  
	}
	
	/**
	 * Sets a wake-up alarm for 10 × 60 × 60 × 1000 = 36,000,000 ms, ten hours after now. When the
	 * alarm fires it starts the activity that handles the NotifyBar action, which posts the
	 * reminder.
	 */
	private void scheduleNotification() 
	{
		AlarmManager alarmMgr = (AlarmManager)activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

		Calendar cal = Calendar.getInstance();
		int time = 10 * 60 * 60 * 1000;

        
		Intent notifyIntent = new Intent("com.lorrador.zombiebrainboosta.NotifyBar");
		notifyIntent.putExtra("NotifID", 1);
		PendingIntent intent = PendingIntent.getActivity(activity.getBaseContext(), 0, notifyIntent, 0);
		alarmMgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + time, intent);
        
	}
	
	/**
	 * Creates a new ad object on each call. Closing an ad loads the next one, so a fresh ad can be
	 * ready for the following showInterstitial.
	 */
	private void loadInterstitial() 
	{
		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(adUnitId);

	    interstitial.setAdListener(new AdListener() 
	    { 
	      @Override
	      public void onAdLoaded() {}

	      @Override
	      public void onAdFailedToLoad(int errorCode) {}

	      // load the next ad
	      @Override 
	      public void onAdClosed() { loadInterstitial(); }

	      @Override 
	      public void onAdOpened() {}

	      @Override 
	      public void onAdLeftApplication() {}
	    });

	    AdRequest.Builder adBuilder = new AdRequest.Builder();
	    interstitial.loadAd(adBuilder.build());
	 }
	
	/**
	 * The dialog cannot be cancelled and its only button finishes the activity. The message is the
	 * netneeded text, a space, then the app name.
	 */
	public void showNoNetworkDialog()
    {
		activity.runOnUiThread( new Runnable 
		(){
		   	@Override
		   	public void run() 
		   	{
		   		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		   		dialog.setTitle(Launch.this.getResources().getString(R.string.messg));
		   		dialog.setMessage(Launch.this.getResources().getString(R.string.netneeded) + " " +
		   			Launch.this.getResources().getString(R.string.app_name));
		   		dialog.setButton(Launch.this.getResources().getString(R.string.ok_button_text), 
		   			new DialogInterface.OnClickListener() { public void onClick(DialogInterface arg0, int arg1) 
		   		{
		   			  activity.finish();
		   		}
		   	});
		   		
		   	dialog.setCancelable(false);
		   	dialog.show();
		   }
		});
		
  	}
	
	/**
	 * A missing IsEULADONE key reads as 0 and shows the dialog. Accepting stores 1 with a
	 * synchronous commit so it is not shown again, and declining finishes the activity. Because
	 * the dialog cannot be cancelled, the user must choose.
	 */
	public void showEulaDialog()
    {
		int IsEULADONE = 0;
		SharedPreferences userDetails = activity.getApplicationContext().getSharedPreferences("brainbustazombiebrainboosta", MODE_PRIVATE);
		IsEULADONE =  userDetails.getInt("IsEULADONE", 0);
		
		if (IsEULADONE == 0)
		{
			activity.runOnUiThread( new Runnable 
			(){
			   	@Override
			   	public void run() 
			   	{
			   	  AlertDialog dialog = new AlertDialog.Builder(activity).create();
			   	  dialog.setTitle(activity.getApplicationContext().getResources().getString(R.string.eula_title));
			   	  dialog.setMessage(activity.getApplicationContext().getResources().getString(R.string.eula_app));
			   	  dialog.setButton(activity.getApplicationContext().getResources().getString(R.string.eula_accept), 
			   			  new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialogInt,int arg1) 
			   	  {
			   			SharedPreferences gamePrefs = activity.getApplicationContext().getSharedPreferences("brainbustazombiebrainboosta", MODE_PRIVATE);
			   			SharedPreferences.Editor ed = gamePrefs.edit();
			   			ed.putInt("IsEULADONE", 1);
			   			ed.commit();
			   			dialogInt.dismiss();
			   	  }
			   	  });
			   	
			   	  dialog.setButton2(activity.getApplicationContext().getResources().getString(R.string.no_button_text), new DialogInterface.OnClickListener() { public void onClick(DialogInterface arg0, int arg1) 
			   	  {
			   			  activity.finish();
			   	  }
			   	  });
			   	  
			   	  dialog.setCancelable(false);
			   	  dialog.show();
			   }
			});	
		 }
  }
	
	protected void initAds() 
	{
	 	loadInterstitial();  
	}
	
	/**
	 * Stops drawing before the activity finishes.
	 */
	@Override
	public void onBackPressed() 
	{
		gameView.running = false;
	 	activity.finish();
	 	super.onBackPressed();
	}

	/**
	 * activity is assigned before the GameView is built and before isNetworkAvailable runs,
	 * because both read it. MobileAds is initialised before initAds requests an ad.
	 */
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
	    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		MobileAds.initialize(getApplicationContext(), appId);
		
		activity = this; 
		
		activity.getWindow().setFlags(
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The application context serves the view and sounds, while the activity hosts the layout.
		gameView = new GameView(activity.getApplicationContext(), activity);
		initAds(); 
		if (!isNetworkAvailable()) 
		{
			showNoNetworkDialog();
	 	}
		else
		{
			showEulaDialog();
			scheduleNotification();
		}
	    
	}
	
	@Override
	public void onDestroy() 
	{
		gameView.stop();
		super.onDestroy();	        
	}

	    
	@Override
	public void onStart() 
	{
		super.onStart();

	}
 
	@Override 
	protected void onPause() 
	{
		gameView.pause();
		super.onPause();
		
	}
	
	@Override 
	protected void onResume() 
	{
		super.onResume();
		
		gameView.start();
		
		
	}
 
	@Override
	public void onStop() 
	{
		super.onStop();
	}

   
}
