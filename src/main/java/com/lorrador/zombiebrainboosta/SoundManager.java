/*
 * Plays the game's sounds: seven effects preloaded into a SoundPool and a quiet looping
 * MediaPlayer for the tick-tock. Each play method checks isSoundEnabled, which combines the static
 * soundEnabled switch (changed by toggleSound and shared by all instances) with this instance's
 * paused flag (set by pause and resume). The share and open methods only forward to Launch's
 * static helpers. After release, neither player may be used.
 */
package com.lorrador.zombiebrainboosta;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class SoundManager extends Activity 
{
	Context context;
	SoundPool soundPool;
	int noMatchSoundId;
	int gameFailSoundId;
	int warnSoundId;
	int dingSoundId;   // Sound effects.
	int gameWinSoundId;
	int cardFlipSoundId;
	int timeUpSoundId;
	MediaPlayer tickTockPlayer;
	boolean paused = false;
	/**
	 * Static, so the on/off choice is shared by every instance, and GameView reads it directly to
	 * pick the audio icon.
	 */
	static boolean soundEnabled = true;
	
	public SoundManager(Context c)
	{
		tickTockPlayer = null;
		context = c;
		// At most 8 streams play at once on the music stream.
		soundPool = new SoundPool( 8, AudioManager.STREAM_MUSIC, 0);
		noMatchSoundId = soundPool.load(this.context, R.raw.nomatch, 1);
		gameFailSoundId = soundPool.load(this.context, R.raw.gamefail, 1);
		warnSoundId = soundPool.load(this.context, R.raw.warnbell, 1);  
		dingSoundId = soundPool.load(this.context, R.raw.ding, 1); 
		gameWinSoundId = soundPool.load(this.context, R.raw.gamewin, 1);
		cardFlipSoundId = soundPool.load(this.context, R.raw.cardflip, 1);
		timeUpSoundId = soundPool.load(this.context, R.raw.timeup, 1);
		// Plays at 0.09 volume on both channels and loops until paused.
		tickTockPlayer = MediaPlayer.create(context, R.raw.ticktock);
		tickTockPlayer.setVolume(0.09f,0.09f);
		tickTockPlayer.setLooping(true);
        
	}
	
	/**
	 * Plays once (loop 0) at full volume on both channels and normal rate; all callers pass
	 * priority 1.
	 */
	private void playSound(int soundId, int priority)
    {
    	soundPool.play(soundId, 1f, 1f, priority, 0, 1f);
    }
    
    private boolean isSoundEnabled()
    {
    	return soundEnabled && !paused;
    }
    
    public void playWarning()
    {
		if (isSoundEnabled())
			playSound(warnSoundId, 1);
    }
	    
	/**
	 * Safe to call repeatedly: it starts the loop only if it is not already playing, and pauses it
	 * when sound is off or paused. Pausing keeps the position, so the next start continues from
	 * there.
	 */
	public void updateTickTock()
	{
		if (isSoundEnabled())
		{
			if (!tickTockPlayer.isPlaying())
				tickTockPlayer.start();
		}
		else
		{
			if (tickTockPlayer.isPlaying())
				tickTockPlayer.pause();
		}
	}
	    
	public void pauseTickTock()
	{
		if (tickTockPlayer.isPlaying())
        	tickTockPlayer.pause();
	}
	    
	public void playTimeUp()
	{
		if (isSoundEnabled())
			playSound(timeUpSoundId, 1);
	}
	    
	public void playDing()
	{
		if (isSoundEnabled())
			playSound(dingSoundId, 1);
	}
	    
	public void playNoMatch()
	{
		if (isSoundEnabled())
			playSound(noMatchSoundId, 1);
	}
	    
	public void playCardFlip()
	{
		if (isSoundEnabled())
			playSound(cardFlipSoundId, 1);
	}
	    
	public void playGameWin()
	{
		if (isSoundEnabled())
			playSound(gameWinSoundId, 1);
	}
	
	public void playGameFail()
	{
		if (isSoundEnabled())
			playSound(gameFailSoundId, 1);
	}
	
	public void release()
	{
		soundPool.release();
		tickTockPlayer.release();
	}
	
	public void resume()
	{
		paused = false;
		soundPool.autoResume();
	}
	
	/**
	 * paused is set first so no new effect starts. autoPause holds the pool's active streams until
	 * resume calls autoResume.
	 */
	public void pause()
	{
		paused = true;
		soundPool.autoPause();
		if (tickTockPlayer.isPlaying())
        	tickTockPlayer.pause();
	}
	
	/**
	 * Turning sound off pauses the tick-tock at once. Turning it on does not restart it; the next
	 * updateTickTock call does.
	 */
	public void toggleSound()
	{
		if (soundEnabled)
		{
			soundEnabled = false;
			if (tickTockPlayer.isPlaying())
	        	tickTockPlayer.pause();
		}
		else
		{
			soundEnabled = true;
		}
	}
	/**
	 * These forwarders post a call to the matching Launch helper, which posts again to the main
	 * activity's UI thread.
	 */
	public void shareGame() 
    {
		runOnUiThread( new Runnable 
		(){
		   	@Override
		   	public void run() 
		   	{
		   		Launch.shareGame();
		   	}
		 });	  
	}
	
	public void shareOnFacebook() 
	{
		runOnUiThread( new Runnable 
		(){
		   	@Override
		   	public void run() 
		   	{
		   		Launch.shareOnFacebook();
		   	}
		 });	  
	}
	
	public void openGooglePlus() 
	{
		runOnUiThread( new Runnable 
		(){
		   	@Override
		   	public void run() 
		   	{
		   		Launch.openGooglePlus();
		   	}
		 });	  
	}
	
	public void openDeveloperPage() 
	{
		runOnUiThread( new Runnable 
		(){
		   	@Override
		   	public void run() 
		   	{
		   		Launch.openDeveloperPage();
		   	}
		 });	  
	}

	public void openBlog() 
	{
		runOnUiThread( new Runnable 
		(){
		   	@Override
		   	public void run() 
		   	{
		   		Launch.openBlog();
		   	 }
		});	  
	}
}
