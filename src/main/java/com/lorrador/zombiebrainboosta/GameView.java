/*
 * Runs the game screen: the constructor builds the sound manager and the board, wraps this view in
 * a full-screen FrameLayout and makes that layout the activity's content. start registers the
 * surface callback and touch listener. surfaceCreated then starts a GameThread, and
 * surfaceDestroyed stops and joins it. onDraw advances the board, paints cards, text and the
 * result screen, and consumes one-shot flags the board raises (sound events, button clicks) by
 * acting on them and clearing them. Touches are passed to game.setTouch, and the shared running
 * flag, cleared by stop or by Launch.onBackPressed, turns drawing off.
 */
package com.lorrador.zombiebrainboosta;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

@SuppressLint("ClickableViewAccessibility")public class GameView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener 
{
	GameThread gameThread;
	FrameLayout layout;
	GameBoard game; 
	/**
	 * When false, onDraw draws nothing and stops requesting further frames.
	 */
	boolean running = true;
	SoundManager sounds;
	
	/**
	 * The board and sounds exist before setContentView so the first layout pass finds them ready;
	 * the view must be added to the layout before the layout becomes the content.
	 */
	GameView(Context context, Activity activity) 
	{
		super(context);
		
		sounds = new SoundManager(context);
		game = new GameBoard(context, activity);
		
		layout = new FrameLayout(activity);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layout.addView(this, lp);
		layout.invalidate();
		activity.setContentView(layout);
		
		// This thread is never started; surfaceCreated replaces it with a fresh one before
		// starting.
		gameThread = new GameThread(this);
	}

	/**
	 * Called from Launch.onResume; the callback must be registered for surfaceCreated and
	 * surfaceDestroyed to fire, and resume lets sound effects play again.
	 */
	public void start()
	{
		getHolder().addCallback(this);
		setOnTouchListener(this);
		sounds.resume();
	}
	 
	/**
	 * Mutes every effect and pauses the tick-tock loop until start runs again.
	 */
	public void pause()
	{
		sounds.pause();
	}
	 
	/**
	 * Called from Launch.onDestroy; running is cleared before the sound players are released, so
	 * no later onDraw call touches the released players.
	 */
	public void stop() 
	{
		running = false;
		game.onPause();
		sounds.release();
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
 	{
    	super.onDraw(canvas);
   	
    	if (running == true)
    	{
    		// The board is updated before anything is painted, so each frame shows the state after
    		// this step.
    		game.update();   	
    		// CLEAR mode wipes the canvas to transparent, so nothing from the previous frame
    		// survives where later bitmaps leave gaps.
    		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    	
    		if (game.boardBitmap != null)
    		{
    			canvas.drawBitmap(game.boardBitmap,0,0,null);    	 
    		}
    	
    		// round in progress: draw the cards
    		if (game.state == 0)
        	{
    			// The cards array must hold at least game.cardCount entries.
    			for (int i = 0; i < game.cardCount; i++) 
    			{
    				
    				// Face-down cards and unsettled face-up cards both draw flipFrames[frameType];
    				// only a settled face-up card switches to tileImages[pairId].
    				if (game.cards[i].faceUp)
    				{
    					
    					// A settled face-up card draws its pair image; every other card draws
    					// its current flip frame.
    					if (game.cards[i].settled)
    					{
    						canvas.drawBitmap(game.tileImages[game.cards[i].pairId], 
    	    	    				game.cards[i].x, game.cards[i].y, null);
    					}
    					else
    					{
    						canvas.drawBitmap(game.flipFrames[game.cards[i].frameType], 
    	    	    				game.cards[i].x, game.cards[i].y, null);
    					}
    				}
    				else
    	    		{
    	    				
    	    			canvas.drawBitmap(game.flipFrames[game.cards[i].frameType], 
    	    				game.cards[i].x, game.cards[i].y, null);    				
    				}
	    		}
        	}
    		
    		// Drawn after the cards, so this bitmap lies on top of them.
    		if (game.backgroundBitmap != null)
    		{
	    		
	    		canvas.drawBitmap(game.backgroundBitmap, 
	    								game.board.backgroundX,
	    								game.board.backgroundY, null);
    		}
	    
	    	// Every label is drawn twice: first in the shadow paint, one pixel right and down,
	    	// then in the main paint at the exact spot. All x positions subtract offsetX; with
	    	// timeX 100 and offsetX 20 the shadow lands at x 81 and the text at x 80.
	    	canvas.drawText( getResources().getString(R.string.timeis),
					game.board.timeX + 1 - game.board.offsetX,
					game.board.timeY + 1, 
					game.board.titleShadowPaint);
			
	    	canvas.drawText( getResources().getString(R.string.timeis),
					game.board.timeX - game.board.offsetX,
					game.board.timeY, 
					game.board.titlePaint);
			
	    	canvas.drawText( game.currentTimeText,
					game.board.currentTimeX + 1 - game.board.offsetX,
					game.board.currentTimeY + 1, 
					game.board.titleShadowPaint);
			
	    	canvas.drawText( game.currentTimeText,
					game.board.currentTimeX - game.board.offsetX,
					game.board.currentTimeY, 
					game.board.titlePaint);
			
			canvas.drawText( getResources().getString(R.string.moveis) + ": " + game.moves,				
					game.board.movesX + 1 - game.board.offsetX,
					game.board.movesY + 1, 
					game.board.valueShadowPaint);
			
			canvas.drawText( getResources().getString(R.string.moveis) + ": " + game.moves,				
					game.board.movesX - game.board.offsetX,
					game.board.movesY, 
					game.board.valuePaint);
			
			canvas.drawText( getResources().getString(R.string.levelis) + ": " + game.level,				
					game.board.levelX + 1 - game.board.offsetX,
					game.board.levelY + 1, 
					game.board.valueShadowPaint);
			
			canvas.drawText( getResources().getString(R.string.levelis) + ": " + game.level,				
					game.board.levelX - game.board.offsetX,
					game.board.levelY, 
					game.board.valuePaint);
			
			// Shows progress as "label: xp/xpToLevel", for example 40/100.
			canvas.drawText( getResources().getString(R.string.xpis) + ": " + game.xp + "/" + game.xpToLevel,
					game.board.xpX + 1 - game.board.offsetX,
					game.board.xpY + 1, 
					game.board.valueShadowPaint);
			
			canvas.drawText( getResources().getString(R.string.xpis) + ": " + game.xp + "/" + game.xpToLevel,
					game.board.xpX - game.board.offsetX,
					game.board.xpY, 
					game.board.valuePaint);
			
			canvas.drawText( getResources().getString(R.string.personalis),
					game.board.personalX + 1 - game.board.offsetX,
					game.board.personalY + 1, 
					game.board.valueShadowPaint);
			
			canvas.drawText( getResources().getString(R.string.personalis),
					game.board.personalX - game.board.offsetX,
					game.board.personalY, 
					game.board.valuePaint);
			
			canvas.drawText( getResources().getString(R.string.moveis) + ": " + game.bestMoves,
					game.board.bestMovesX + 1 - game.board.offsetX,
					game.board.bestMovesY + 1, 
					game.board.valueShadowPaint);
			
			canvas.drawText( getResources().getString(R.string.moveis) + ": " + game.bestMoves,
					game.board.bestMovesX - game.board.offsetX,
					game.board.bestMovesY, 
					game.board.valuePaint);
			
			canvas.drawText( getResources().getString(R.string.timeis) + ": " + game.bestTimeText,
					game.board.bestTimeX + 1 - game.board.offsetX,
					game.board.bestTimeY + 1, 
					game.board.valueShadowPaint);
			
			canvas.drawText( getResources().getString(R.string.timeis) + ": " + game.bestTimeText,
					game.board.bestTimeX - game.board.offsetX,
					game.board.bestTimeY, 
					game.board.valuePaint);
			
	    	// round over: draw the result screen
	    	if (game.state == 1)
	    	{
	    		
				// roundWon picks the win or loss text pair; the A line uses the title paints and
				// the B line uses the value paints.
				if (game.roundWon)
				{
					canvas.drawText( getResources().getString(R.string.roundwina),
										game.board.roundWinAX + 1 - game.board.offsetX, 
										game.board.roundWinAY + 1,
										game.board.titleShadowPaint);    
					
					canvas.drawText( getResources().getString(R.string.roundwina),
										game.board.roundWinAX - game.board.offsetX, 
										game.board.roundWinAY,
										game.board.titlePaint);    
					
					canvas.drawText( getResources().getString(R.string.roundwinb),
										game.board.roundWinBX + 1 - game.board.offsetX, 
										game.board.roundWinBY + 1,
										game.board.valueShadowPaint);    
					
					canvas.drawText( getResources().getString(R.string.roundwinb),
										game.board.roundWinBX - game.board.offsetX, 
										game.board.roundWinBY,
										game.board.valuePaint);    
				}
				else
				{
					canvas.drawText( getResources().getString(R.string.lostrounda),
							game.board.lostRoundAX + 1 - game.board.offsetX, 
							game.board.lostRoundAY + 1,
							game.board.titleShadowPaint);    
											
					canvas.drawText( getResources().getString(R.string.lostrounda),
							game.board.lostRoundAX - game.board.offsetX, 
							game.board.lostRoundAY,
							game.board.titlePaint);    
											
					canvas.drawText( getResources().getString(R.string.lostroundb),
							game.board.lostRoundBX + 1 - game.board.offsetX, 
							game.board.lostRoundBY + 1,
							game.board.valueShadowPaint);    
											
					canvas.drawText( getResources().getString(R.string.lostroundb),
							game.board.lostRoundBX - game.board.offsetX, 
							game.board.lostRoundBY,
							game.board.valuePaint);    
				}
	    		
	    		// The new-best line needs both the personal-best flag and a visible overlay.
	    		if (game.newPersonalBest && game.board.overlayVisible)
	    		{
	    			canvas.drawText( getResources().getString(R.string.personalnew),
							game.board.personalNewX + 1 - game.board.offsetX, 
							game.board.personalNewY + 1,
							game.board.valueShadowPaint);    
				
	    			canvas.drawText( getResources().getString(R.string.personalnew),
							game.board.personalNewX - game.board.offsetX, 
							game.board.personalNewY,
							game.board.valuePaint);    
					
	    		}
	    		
	    		if (game.board.overlayVisible)
	    		{
	    			canvas.drawText( getResources().getString(R.string.playagain),
							game.board.playAgainX + 1 - game.board.offsetX, 
							game.board.playAgainY + 1,
							game.board.valueShadowPaint);    
					
					canvas.drawText( getResources().getString(R.string.playagain),
							game.board.playAgainX - game.board.offsetX, 
							game.board.playAgainY,
							game.board.valuePaint);  
	    		}
				
	    		// The saved flag is cleared while the result screen is shown.
	    		if (game.saved)
	    			game.saved = false;

	    		if (game.playButtonBitmap != null)
	    		{
	    			canvas.drawBitmap(game.playButtonBitmap, 
	    					(game.board.playButtonX - game.board.offsetX),
	    					game.board.playButtonY, null);
	    		}

	    		// The board only raises these click flags. Each one runs its action here once and
	    		// is cleared, so the next frame does not repeat it.
	    		if (game.facebookClicked == true)
	    		{
	    			sounds.shareOnFacebook();
	    			game.facebookClicked = false;
	    		}
		
	    		if (game.twitterClicked == true)
	    		{
	    			sounds.shareGame();
	    			game.twitterClicked = false;
	    		}
		
	    		if (game.storeClicked == true)
	    		{
	    			sounds.openGooglePlus();
	    			game.storeClicked = false;
	    		}
		
	    		if (game.gplusClicked == true)
	    		{
	    			sounds.openDeveloperPage();
	    			game.gplusClicked = false;
	    		}
		
	    		if (game.webClicked == true)
	    		{
	    			sounds.openBlog();
					game.webClicked = false;
	    		}
	    		
	    		// The ding plays only when the toggle has just turned sound on, because playDing
	    		// checks the updated setting.
	    		if (game.audioClicked)
	    		{
	    			sounds.toggleSound();
	    			if (SoundManager.soundEnabled)
	    				sounds.playDing();
	    			game.audioClicked = false;
	    		}

	    		// socialIcons needs at least ten entries, since indices up to 9 are read. Icons
	    		// sit at their touch-region coordinates with no offsetX, unlike the text.
	    		canvas.drawBitmap(game.socialIcons[7], game.touchRegions.facebookRegion.x, game.touchRegions.facebookRegion.y, null);
	    		canvas.drawBitmap(game.socialIcons[5], game.touchRegions.twitterRegion.x, game.touchRegions.twitterRegion.y, null);
	    		canvas.drawBitmap(game.socialIcons[6], game.touchRegions.gplusRegion.x, game.touchRegions.gplusRegion.y, null);
	    		canvas.drawBitmap(game.socialIcons[1], game.touchRegions.webRegion.x, game.touchRegions.webRegion.y, null);
	    		canvas.drawBitmap(game.socialIcons[2], game.touchRegions.storeRegion.x, game.touchRegions.storeRegion.y, null);
	    		
	    		// Reads soundEnabled after any toggle above, so the audio icon changes in the same
	    		// frame as the click.
	    		if (SoundManager.soundEnabled)
	    			canvas.drawBitmap(game.socialIcons[8], game.touchRegions.audioRegion.x, game.touchRegions.audioRegion.y, null);
	    		else
	    			canvas.drawBitmap(game.socialIcons[9], game.touchRegions.audioRegion.x, game.touchRegions.audioRegion.y, null);

	    	}
	    
	    	// These sound events are handled outside the state checks, so they play in any state.
	    	// Each one plays once and is then cleared.
	    	if (game.flipSoundPending)
	    	{
	    		sounds.playCardFlip();
	    		game.flipSoundPending = false;
	    	}
	    
	    	if (game.mismatchSoundPending)
	    	{
	    		sounds.playNoMatch();
	    		game.mismatchSoundPending = false;
	    	}
	    
	    	if (game.matchSoundPending)
	    	{
	    		sounds.playDing();
	    		game.matchSoundPending = false;
	    	}
	    
	    	if (game.minuteWarning)
	    	{
	    		sounds.playWarning();
	    		game.minuteWarning = false;
	    	}

	    	if (game.gameOverPending)
	    	{
	    		sounds.playGameFail();
	    		game.gameOverPending = false;
	    	}
	    
	    	if (game.levelCleared)
	    	{
	    		sounds.playGameWin();
	    		game.levelCleared = false;
	    	}

	    	// updateTickTock starts the loop if sound is on and pauses it if sound is off or
	    	// paused.
	    	if (game.lowTimeWarning)
	    	{
	    		sounds.updateTickTock();
	    		game.lowTimeWarning = false;
	    	}
	    
	    	// Checked after the low-time flag, so when both are raised in one frame the tick-tock
	    	// ends up paused.
	    	if (game.roundEnded)
	    	{
				sounds.pauseTickTock();
				game.roundEnded = false;
	    	}

	    
	    	if (game.lastSecondWarning)
	    	{
	    		sounds.playTimeUp();
	    		game.lastSecondWarning = false;
	    	}
	    
	    	// The flag is cleared before the call. showInterstitial only posts work to the UI
	    	// thread and returns at once.
	    	if (game.levelStarted)
	    	{
	    		game.levelStarted = false;
	    		Launch.showInterstitial();
	    	}
	    
	    	canvas.drawText( getResources().getString(R.string.copyright),
					game.board.copyrightX + 1 - game.board.offsetX, 
					game.board.copyrightY + 1,
					game.board.copyrightShadowPaint);			
			
	    	canvas.drawText( getResources().getString(R.string.copyright),
					game.board.copyrightX - game.board.offsetX, 
					game.board.copyrightY,
					game.board.copyrightPaint);
	    
	    	if (game.firstRun && game.board.overlayVisible)
	    	{
	    		if (game.colorHintLabel.visible)
	    		{
	    			canvas.drawRect(game.colorHintLabel.outerBounds(game.board.offsetX), game.board.copyrightPaint);
					canvas.drawRect(game.colorHintLabel.innerBounds(game.board.offsetX), game.board.copyrightShadowPaint);
					canvas.drawText( getResources().getString(R.string.touchthis), 
							game.colorHintLabel.x - game.board.offsetX, game.colorHintLabel.y,
							game.board.copyrightPaint);			
	    		}
	    		
	    		if (game.cardHintLabel.visible)
	    		{
	    			canvas.drawRect(game.cardHintLabel.outerRect, game.board.copyrightPaint);
	    			canvas.drawRect(game.cardHintLabel.innerRect, game.board.copyrightShadowPaint);
	    			canvas.drawText( getResources().getString(R.string.touchthis), 
							game.cardHintLabel.x, game.cardHintLabel.y,
							game.board.copyrightPaint);			
	    		}
	    	}
	    
	    	// Requests another onDraw, so frames keep coming while running is true; once it is
	    	// false this request stops too.
	    	this.postInvalidate();
    	}
 	}

	/**
	 * Down and move report a pressed touch and both up actions report a release. getX and getY
	 * read pointer index 0, so a second finger lifting reports the first finger's position.
	 * Returning true keeps the rest of the gesture coming to this listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		super.onTouchEvent(event);
		
		switch (event.getActionMasked()) 
		{
			case MotionEvent.ACTION_DOWN:
				game.setTouch(event.getX(), event.getY(), true);
			break;
	    	
			case MotionEvent.ACTION_MOVE:
				game.setTouch(event.getX(), event.getY(), true);			    
		    break;
	  		  
		    case MotionEvent.ACTION_POINTER_UP:
		    	game.setTouch(event.getX(), event.getY(), false);	
		    break;
		      
		    case MotionEvent.ACTION_UP:
		        game.setTouch(event.getX(), event.getY(), false);
		    break;
		      
		}
	    return true;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		
	}

	/**
	 * A fresh thread is created on every surface creation because a Java Thread can only be
	 * started once.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		gameThread = new GameThread(this);
		gameThread.setRunning(true);
		gameThread.start();
	}

	/**
	 * Stops the loop, then blocks until the thread ends. An interrupt is ignored and the join is
	 * retried, so this never returns while the thread still runs.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		boolean retry = true;
		gameThread.setRunning(false);
		
		while (retry) 
		{
			try 
			{
				gameThread.join();
				retry = false;
			}
			catch (InterruptedException e) {}
		}}
	
	}
