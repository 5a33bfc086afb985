/*
 * Posts a reminder notification when the scheduled alarm starts it, then finishes straight away. A
 * counter read from shared preferences is used as the notification id and then stored as counter +
 * 1, so each reminder gets a new id instead of replacing the last one. Tapping the notification
 * opens Launch and dismisses it. The vibration pattern alternates off and on: wait 100 ms, buzz
 * 250, pause 100, buzz 500.
 */
package com.lorrador.zombiebrainboosta;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;

public class NotifyBar extends Activity 
{

  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
	  super.onCreate(savedInstanceState);

	  SharedPreferences gamePrefs = getApplicationContext().getSharedPreferences("brainbustazombiebrainboosta", MODE_PRIVATE);
	  int counter = gamePrefs.getInt("NotificationCounter", 0);
      String appName =  getApplicationContext().getResources().getString(R.string.app_name);
      String notifyText = getApplicationContext().getResources().getString(R.string.notify_text);
        
      Intent notifyIntent = new Intent(getApplicationContext(), Launch.class);
      // FLAG_CANCEL_CURRENT drops any earlier matching pending intent before creating this one.
      PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0,notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
      NotificationManager myNotificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            
      Resources resources = getApplicationContext().getResources(); 
      Notification.Builder builder = new Notification.Builder(getApplicationContext());
            
      builder.setContentIntent(intent)
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.icon))  
                .setTicker(notifyText)
                .setWhen(System.currentTimeMillis()) 
                .setAutoCancel(true)   
                .setContentTitle(appName) 
                .setContentText(notifyText);
            
      Notification notification = builder.build();
      notification.vibrate = new long[] { 100, 250, 100, 500}; 
      myNotificationManager.notify(counter, notification);  
      SharedPreferences.Editor ed = gamePrefs.edit();
	  ed.putInt("NotificationCounter", (counter + 1));
	  ed.commit();
      NotifyBar.this.finish();    
   	}		
  }
