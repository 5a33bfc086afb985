/*
 * Replaces SurfaceView's Robolectric shadow in the tests that name it, so GameView's getHolder and
 * Robolectric's fake holder are one CanvasHolder that hands out canvases on one shared bitmap.
 * surface() then plays the system's part by firing that holder's callbacks.
 */
package com.lorrador.zombiebrainboosta;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of a surface: Robolectric's own holder has no canvas, this one locks a
 * screen-sized bitmap, which keeps the last frame posted.
 */
@Implements(SurfaceView.class)
public class ShadowCanvasSurfaceView extends ShadowSurfaceView
{
	private final CanvasHolder holder = new CanvasHolder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder()
	{
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder()
	{
		return holder;
	}

	public static class CanvasHolder extends FakeSurfaceHolder
	{
		Bitmap screen;
		/**
		 * Volatile because GameThread posts frames while the test thread reads the count.
		 */
		volatile int frames;

		@Override
		public synchronized Canvas lockCanvas()
		{
			// The bitmap is made on first lock at the display size, 1280x720 under the tests'
			// qualifiers; each lock wraps the same bitmap in a new Canvas, so the bitmap keeps
			// whatever was drawn last.
			if (screen == null)
			{
				DisplayMetrics m = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
				screen = Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(screen);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas)
		{
			frames++;
		}
	}

	/** Fires the surface callbacks, as the system does when the window's surface comes and goes. */
	static CanvasHolder surface(GameView view, boolean created)
	{
		CanvasHolder h = (CanvasHolder) view.getHolder();
		// Callbacks run on the caller's thread, and the test expects GameThread to have stopped by
		// the time a destroying call returns.
		for (SurfaceHolder.Callback c : h.getCallbacks())
		{
			if (created)
				c.surfaceCreated(h);
			else
				c.surfaceDestroyed(h);
		}
		return h;
	}
}
