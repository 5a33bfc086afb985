/*
 * Runs the draw loop on its own thread: each pass locks the view's surface canvas, lets
 * GameView.onDraw draw on it and posts it, then sleeps to a fixed schedule until setRunning(false)
 * or an interrupt ends the loop.
 */
package com.lorrador.zombiebrainboosta;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * The game's heartbeat: while running, it draws one GameView frame (one GameBoard tick) on the
 * surface, 15 times a second, since GameBoard counts 15 ticks as one second.
 */
public class GameThread extends Thread
	{

	/**
	 * Integer division gives 66 ms, about 15.2 frames a second.
	 */
	static final long FRAME_MILLIS = 1000 / 15;

	private final GameView view;
	private volatile boolean running = false;

	public GameThread(GameView view)
		{
		this.view = view;
		}

	public void setRunning(boolean running)
		{
		this.running = running;
		}

	@Override
	public void run()
		{
		final SurfaceHolder holder = view.getHolder();
		long next = System.currentTimeMillis();

		while(running)
			{
			// A frame whose canvas can't be had is skipped.
			Canvas canvas = holder.lockCanvas();
			if(canvas != null)
				{
				try
					{
					view.onDraw(canvas);
					}
				finally
					{
					holder.unlockCanvasAndPost(canvas);
					}
				}

			next += FRAME_MILLIS;
			// When a frame ran late, wait is zero or less and the schedule restarts from now
			// rather than racing to catch up.
			long wait = next - System.currentTimeMillis();
			if(wait > 0)
				{
				try
					{
					Thread.sleep(wait);
					}
				catch(InterruptedException e)
					{
					return;
					}
				}
			else
				next = System.currentTimeMillis();
			}
		}

	}
