/*
 * Robolectric tests that start Launch on a 1280x720 landscape screen and work it as a player
 * would, each test starting its own activity. Except in one test, the helpers draw frames by
 * calling GameView.onDraw directly, so the game advances exactly one tick per frame. Touches are a
 * down and an up with a frame after each, and matchAll finds partners by pairId. The tests then
 * check GameBoard's fields, sounds recorded by the SoundPool shadow, started intents, saved
 * preferences and, for the audio icon, pixels of the drawn screen.
 */
package com.lorrador.zombiebrainboosta;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Each job of the app, started from Launch as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = ShadowCanvasSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest
{
	Context app = RuntimeEnvironment.getApplication();
	ActivityController<Launch> controller;
	GameView view;
	GameBoard game;

	@Before
	public void media()
	{
		// Gives every media file a 300 ms length and no preparation delay, so the game's
		// MediaPlayer can be prepared under Robolectric; this runs before each test.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	Launch start()
	{
		controller = Robolectric.buildActivity(Launch.class).setup();
		// gameView is static and is read after setup returns, once Launch has set it.
		view = Launch.gameView;
		game = view.game;
		return controller.get();
	}

	Launch restart()
	{
		// Destroying first lets Launch save its progress, which the next start reads back.
		controller.pause().stop().destroy();
		return start();
	}

	/** Frames as GameThread draws them: one GameBoard tick each. */
	void tick(int frames)
	{
		ShadowCanvasSurfaceView.CanvasHolder surface = (ShadowCanvasSurfaceView.CanvasHolder) view.getHolder();
		// Frames are never posted, so CanvasHolder's frame count does not change; every frame
		// draws into the same bitmap.
		for (int i = 0; i < frames; i++)
			view.onDraw(surface.lockCanvas());
	}

	void touch(int x, int y)
	{
		// A frame follows each event, as GameThread would draw one between them.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		tick(1);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		tick(1);
	}

	void touch(Rect r) { touch(r.centerX(), r.centerY()); }

	void touch(Point icon) { touch(icon.x + game.touchRegions.iconSize / 2, icon.y + game.touchRegions.iconSize / 2); }

	void tapCard(int i) { touch(game.cards[i].x + game.cardSize / 2, game.cards[i].y + game.cardSize / 2); }

	int partner(int i)
	{
		// Twenty cards; a card with no partner fails the test.
		for (int j = 0; j < 20; j++)
			if (j != i && game.cards[j].pairId == game.cards[i].pairId)
				return j;
		throw new AssertionError();
	}

	void matchAll()
	{
		// Cards already face up are skipped, and these include the partner of every pair already
		// matched; 20 frames then pass before the next pair.
		for (int i = 0; i < 20; i++)
			if (!game.cards[i].faceUp)
			{
				int j = partner(i);
				tapCard(i);
				tapCard(j);
				tick(20);
			}
	}

	/** Lets the countdown run out, then waits for the end screen to slide in. */
	void lose()
	{
		tick(40);
		// With two ticks left, ten frames are expected to end the round and finish BoardView's
		// four-tick slide, as the asserts check.
		game.remainingTicks = 2;
		tick(10);
		assertEquals(1, game.state);
		assertTrue(game.board.overlayVisible);
	}

	boolean played(int sound) { return shadowOf(view.sounds.soundPool).wasResourcePlayed(sound); }

	Intent started(Launch launch)
	{
		// Runs posted work first, so an activity started from a handler is recorded;
		// getNextStartedActivity removes the intent it returns and gives null when nothing was
		// started.
		ShadowLooper.idleMainLooper();
		return shadowOf(launch).getNextStartedActivity();
	}

	SharedPreferences prefs() { return app.getSharedPreferences("brainzombieboosta", Context.MODE_PRIVATE); }

	@Test
	public void startShowsTheFullScreenLandscapeGameWithAnAdLoaded() throws Exception
	{
		Launch launch = start();
		assertSame(view.layout, view.getParent());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
			app.getPackageManager().getActivityInfo(launch.getComponentName(), 0).screenOrientation);
		int flags = launch.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertNull(launch.getActionBar());
		// 1280 dp at mdpi is 1280 px; the ad reads as loaded at once because InterstitialAd.loadAd
		// marks it so.
		assertEquals(1280, game.screenWidth);
		assertTrue(Launch.interstitial.isLoaded());
	}

	@Test
	public void withoutNetworkOnlyABlockingDialogShowsAndOkFinishes()
	{
		// With no active network, a dialog that can't be cancelled is expected, naming the app,
		// and no reminder alarm is set.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Launch launch = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.messg), shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith(app.getString(R.string.app_name)));
		assertFalse(shadowOf(dialog).isCancelable());
		assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(launch.isFinishing());
	}

	@Test
	public void agreementShowsUntilAcceptedAndDeclineFinishes()
	{
		Launch launch = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.eula_title), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(launch.isFinishing());

		// A declined agreement is asked again on the next start; an accepted one is stored as
		// IsEULADONE = 1 in its own preferences file.
		restart();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertEquals(1, app.getSharedPreferences("brainbustazombiebrainboosta", 0).getInt("IsEULADONE", 0));

		// The third start shows no new dialog, so the latest is still the accepted one.
		restart();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void reminderAlarmStartsNotifyBarWhichPostsANewNotificationEachTime() throws Exception
	{
		long now = System.currentTimeMillis();
		start();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// Ten hours after the test's start, give or take a minute.
		assertEquals(now + 10 * 3600 * 1000L, alarm.triggerAtTime, 60000);
		alarm.operation.send();
		Intent fired = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NotifyBar.class.getName(),
			app.getPackageManager().resolveActivity(fired, 0).activityInfo.name);

		// NotifyBar finishes at once; starting it twice gives two notifications, so each start
		// posts a new one.
		NotifyBar bar = Robolectric.buildActivity(NotifyBar.class, fired).setup().get();
		assertTrue(bar.isFinishing());
		Robolectric.buildActivity(NotifyBar.class, fired).setup();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		assertEquals(2, shadowOf(nm).getAllNotifications().size());
		Notification second = shadowOf(nm).getNotification(1);
		assertEquals(app.getString(R.string.app_name), second.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.notify_text), second.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.icon, second.getSmallIcon().getResId());
		assertEquals(Launch.class.getName(), shadowOf(second.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void gameThreadRunsTheGameWhileTheSurfaceLives() throws Exception
	{
		start();
		long t0 = System.nanoTime();
		ShadowCanvasSurfaceView.CanvasHolder surface = ShadowCanvasSurfaceView.surface(view, true);
		// Waits up to ten seconds for the real thread to make the countdown fall for the first
		// time, then one more second, and checks the rate against GameThread's roughly 15 frames a
		// second.
		while (game.secondsLeft == game.startTicks && System.nanoTime() - t0 < 10_000_000_000L)
			Thread.sleep(50);
		Thread.sleep(1000);
		double perSecond = surface.frames / ((System.nanoTime() - t0) / 1e9);
		ShadowCanvasSurfaceView.surface(view, false);
		assertFalse(view.gameThread.isAlive());
		assertTrue(game.cards[19].settled && game.secondsLeft < game.startTicks);
		assertTrue("frames a second: " + perSecond, perSecond > 10 && perSecond < 16);
		int frames = surface.frames;
		// No frames are posted once the surface is gone.
		Thread.sleep(200);
		assertEquals(frames, surface.frames);
	}

	@Test
	public void aRoundIsPlayedToTheWinScreen()
	{
		start();
		tick(40);
		// Card 1 unless it is card 0's partner, in which case card 2, so the first two taps never
		// match.
		int miss = game.cards[0].pairId == game.cards[1].pairId ? 2 : 1;
		tapCard(0);
		tapCard(miss);
		tick(35);
		assertFalse(game.cards[0].faceUp || game.cards[miss].faceUp);
		assertTrue(game.cards[0].settled && game.cards[miss].settled);
		assertTrue(played(R.raw.nomatch));
		assertEquals(2, game.moves);

		matchAll();
		// Every tap counts as a move: 2 for the miss and 20 for the ten pairs.
		assertEquals(22, game.moves);
		assertEquals(1, game.state);
		assertTrue(game.roundWon && game.newPersonalBest);
		assertTrue(played(R.raw.ding) && played(R.raw.gamewin));
		assertEquals(10, game.xp);
		assertEquals(2, game.level);
		assertEquals(22, game.bestMoves);
		assertEquals(game.secondsLeft, game.bestTime);
		assertEquals(game.currentTimeText, game.bestTimeText);
	}

	@Test
	public void progressIsKeptAcrossStartsAndAWorseRoundKeepsTheRecord()
	{
		start();
		tick(40);
		matchAll();
		int bestTime = game.bestTime;
		restart();
		assertEquals(2, game.level);
		assertEquals(10, game.xp);
		// The first round had no misses, so its record is 20 moves; the second, with a miss, takes
		// 22 and leaves the record as it was.
		assertEquals(20, game.bestMoves);
		assertEquals(bestTime, game.bestTime);
		tick(1);
		assertEquals(game.timeFormat.format(new java.util.Date(bestTime * 1000L)), game.bestTimeText);

		tick(40);
		tapCard(0);
		tapCard(partner(0) == 1 ? 2 : 1);
		tick(35);
		matchAll();
		assertTrue(game.roundWon);
		assertFalse(game.newPersonalBest);
		assertEquals(20, game.bestMoves);
		// XP reaches the preferences at the win itself, without a restart.
		assertEquals(20, prefs().getInt("xpIs", 0));
	}

	@Test
	public void countdownWarnsTicksAndLosesTheRound()
	{
		start();
		// With no saved progress the level is 1, which gives 298 seconds.
		assertEquals(300 - 2 * game.level, game.secondsLeft);
		tick(40);
		// Sixty-one seconds of ticks at 15 a second; the next frame is expected to ring the
		// warning bell, and 450 frames (30 s) later the tick-tock is playing.
		game.remainingTicks = 61 * 15;
		tick(1);
		assertTrue(played(R.raw.warnbell));
		tick(450);
		assertEquals(30, game.secondsLeft);
		assertTrue(view.sounds.tickTockPlayer.isPlaying());
		tick(435);
		// The time-up sound comes before the state changes; 15 more frames end the round as lost.
		assertTrue(played(R.raw.timeup));
		assertEquals(0, game.state);
		tick(15);
		assertEquals(1, game.state);
		assertFalse(game.roundWon);
		assertTrue(played(R.raw.gamefail));
		assertFalse(view.sounds.tickTockPlayer.isPlaying());
	}

	@Test
	public void playAgainDealsANewRoundAndShowsTheAd()
	{
		start();
		lose();
		Object ad = Launch.interstitial;
		// cardSize is half the play button's side, so this taps its centre.
		touch(game.board.playButtonX + game.cardSize, game.board.playButtonY + game.cardSize);
		assertEquals(0, game.state);
		assertEquals(game.startTicks * 15, game.remainingTicks);
		assertFalse(game.cards[0].isAtHome());
		// Playing again shows the old ad and puts a new, loaded instance in its place.
		assertNotSame(ad, Launch.interstitial);
		assertTrue(Launch.interstitial.isLoaded());
	}

	@Test
	public void colourButtonCyclesTheBoardColourWhichIsKept()
	{
		start();
		Rect button = game.colorHintLabel.outerRect;
		touch(button);
		assertEquals(1, game.colorIdx);
		assertEquals(app.getColor(R.color.white_color), game.board.paint.getColor());
		for (int i = 0; i < 10; i++)
		{
			tick(7);
			touch(button);
		}
		// Eleven taps bring the index back to 0, so there are eleven board colours; the index
		// after a twelfth tap survives a restart.
		assertEquals(0, game.colorIdx);
		assertEquals(app.getColor(R.color.grey_color), game.board.paint.getColor());
		tick(7);
		touch(button);
		restart();
		assertEquals(1, game.colorIdx);
		assertEquals(app.getColor(R.color.white_color), game.board.paint.getColor());
	}

	@Test
	public void audioButtonTogglesSoundAndItsIconAndIsKept()
	{
		start();
		lose();
		Point audio = game.touchRegions.audioRegion;
		int size = game.touchRegions.iconSize;
		ShadowCanvasSurfaceView.CanvasHolder surface = (ShadowCanvasSurfaceView.CanvasHolder) view.getHolder();
		touch(audio);
		assertFalse(SoundManager.soundEnabled);
		// A pixel near the top middle of the audio icon is judged by its green channel, which is
		// expected low with sound off and high with sound on.
		assertTrue(Color.green(surface.screen.getPixel(audio.x + size / 2, audio.y + size / 12)) < 0x60);
		tick(15);
		touch(audio);
		assertTrue(SoundManager.soundEnabled);
		assertTrue(played(R.raw.ding));
		assertTrue(Color.green(surface.screen.getPixel(audio.x + size / 2, audio.y + size / 12)) > 0x90);
		tick(15);
		touch(audio);
		// Three toggles leave sound off, and it stays off after the restart.
		restart();
		assertFalse(SoundManager.soundEnabled);
	}

	@Test
	public void shareAndLinkButtonsOpenTheirIntents()
	{
		Launch launch = start();
		lose();
		TouchRegions r = game.touchRegions;
		Point[] buttons = { r.facebookRegion, r.twitterRegion, r.storeRegion, r.gplusRegion, r.webRegion };
		// Twitter, with no link, is expected to open a chooser over a send intent.
		String[] urls = { "facebook.com/sharer", null, "plus.google.com", "developer?id=", "developer-blog" };
		for (int i = 0; i < buttons.length; i++)
		{
			touch(buttons[i]);
			Intent intent = started(launch);
			if (urls[i] == null)
			{
				assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
				assertEquals(Intent.ACTION_SEND, intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
			}
			else
				assertTrue(intent.getDataString(), intent.getDataString().contains(urls[i]));
			tick(15);
		}
		// Two pixels left of the web icon lies in the border gap, where a tap is expected to start
		// nothing.
		touch(r.webRegion.x - 2, r.webRegion.y + 5);
		assertNull(started(launch));
	}

	@Test
	public void firstRunHintsGoWhenUsedAndStayGone()
	{
		start();
		assertTrue(game.firstRun && game.colorHintLabel.visible && game.cardHintLabel.visible);
		tick(40);
		tapCard(7);
		assertFalse(game.cardHintLabel.visible);
		// The card hint goes with a card tap, but firstRun ends, and is saved, only when the
		// colour hint is used.
		assertTrue(game.firstRun);
		touch(game.colorHintLabel.outerRect);
		assertFalse(game.colorHintLabel.visible || game.firstRun);
		assertFalse(prefs().getBoolean("firstrunis", true));
		restart();
		assertFalse(game.firstRun || game.colorHintLabel.visible || game.cardHintLabel.visible);
	}

	@Test
	public void lifecyclePausesSoundStopsOnBackAndSavesOnDestroy()
	{
		start();
		controller.pause();
		view.sounds.playDing();
		// While the activity is paused, sounds are not played.
		assertFalse(played(R.raw.ding));
		controller.resume();
		view.sounds.playDing();
		assertTrue(played(R.raw.ding));

		tick(40);
		int ticks = game.remainingTicks;
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
		tick(5);
		// After back, five frames leave the countdown where it was.
		assertEquals(ticks, game.remainingTicks);

		ShadowMediaPlayer player = shadowOf(view.sounds.tickTockPlayer);
		controller.pause().stop().destroy();
		// Destroy releases the tick-tock player and saves level 1.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertEquals(1, prefs().getInt("lvlIs", 0));
	}
}
