/*
 * Uses the same setup as LaunchTest: every media file gets a 300 ms length, Launch is built
 * through setup(), and the surface shadow's callbacks start and stop the real GameThread. The
 * bitmap the holder kept is then saved as a PNG and the count of posted frames is printed.
 */
package com.lorrador.zombiebrainboosta;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;

/**
 * The start: Robolectric is the host here, and this does the launcher's and the system's part and
 * no more. It starts Launch on a 1280x720 landscape screen with the network up, lets the game's
 * own thread run it for a few seconds, and writes what the surface last showed to
 * target/screen.png. Not part of the test command: README.md says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = ShadowCanvasSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void run() throws Exception
	{
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		Robolectric.buildActivity(Launch.class).setup();
		ShadowCanvasSurfaceView.CanvasHolder surface = ShadowCanvasSurfaceView.surface(Launch.gameView, true);
		// The run time comes from the system property seconds; if it is unset or not a number, 4
		// is used.
		Thread.sleep(Long.getLong("seconds", 4) * 1000);
		ShadowCanvasSurfaceView.surface(Launch.gameView, false);
		// The target folder must already exist, or FileOutputStream throws; PNG ignores the
		// quality of 100.
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			surface.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Start: " + surface.frames + " frames drawn; the last is in target/screen.png");
	}
}
