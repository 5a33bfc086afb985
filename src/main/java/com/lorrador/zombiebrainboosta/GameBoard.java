/*
 * Runs one board of a tile-matching memory game: 20 cards dealt as 10 pairs on a 5 by 4 grid, with
 * a countdown, experience levels and saved records. The constructor measures the screen, renders
 * bitmaps, loads saved progress, builds the cards and BoardView, then deals the first level.
 * Callers then pass touches through setTouch and call update once per tick; update runs state 0
 * (cards dropping, flipping and being compared, plus the timer) or state 1 (the end screen).
 * Results leave through public flags such as the pending-sound and clicked fields, and through
 * SharedPreferences via save.
 */
package com.lorrador.zombiebrainboosta;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public class GameBoard
	{

	Context context;

	/**
	 * SharedPreferences file shared by save and load; both open it through the application
	 * context.
	 */
	final String prefsName = "brainzombieboosta";

	/**
	 * Every loadDrawable call here passes highQuality true, so images use ARGB_8888; RGB_565 is
	 * used for the solid background color bitmap.
	 */
	final Bitmap.Config colorConfig = Bitmap.Config.ARGB_8888;
	final Bitmap.Config lowColorConfig = Bitmap.Config.RGB_565;

	final int screenBorder = 15;
	final int screenPadding = 25;

	/**
	 * x where the side panel starts, just right of the fifth column; set in layoutBoard and used
	 * to size BoardView.
	 */
	int panelLeft;

	public TouchRegions touchRegions = new TouchRegions();

	/**
	 * Set by handleButtonTap for the button that was hit; nothing in this class sets them back to
	 * false.
	 */
	public boolean facebookClicked = false;
	public boolean twitterClicked = false;
	public boolean gplusClicked = false;
	public boolean webClicked = false;
	public boolean storeClicked = false;
	public boolean audioClicked = false;

	/**
	 * Ticks before handleButtonTap accepts another button; set to 15 on a hit and counted down
	 * once per update.
	 */
	int pressCooldown = 0;

	/**
	 * Filled at indexes 1 to 9 in the constructor; index 0 stays null.
	 */
	Bitmap[] socialIcons = new Bitmap[10];

	Bitmap boardBitmap;

	BoardView board;

	Bitmap playButtonBitmap;
	Bitmap[] flipFrames = new Bitmap[5];
	/**
	 * Card-size tile image for each pairId 0 to 9, rebuilt by startLevel on every deal.
	 */
	Bitmap[] tileImages = new Bitmap[10];

	final int cardCount = 20;
	Card[] cards = new Card[cardCount];
	/**
	 * Tile index dealt to each slot, written in pairs by startLevel before the shuffle and -1
	 * after layoutBoard; isTileFree reads it to avoid repeating tiles.
	 */
	int[] cardIds = new int[cardCount];

	int screenWidth = 0;
	int screenHeight = 0;
	/**
	 * One fifth of the screen height, leaving room for the gaps layoutBoard puts around four rows.
	 */
	int cardSize = 0;

	Random random = new Random();

	int level = 1;

	/**
	 * bestTime is in seconds and bestMoves in taps; load defaults them to 500 and 150, and
	 * levelComplete replaces both only when a win is no worse in either.
	 */
	int moves;
	int xp;
	int xpToLevel;
	int bestTime;
	int bestMoves;

	/**
	 * startTicks is the level's limit in seconds; remainingTicks is that times 15 and secondsLeft
	 * is remainingTicks divided by 15.
	 */
	int remainingTicks = 0;
	int startTicks = 0;
	int secondsLeft = 60;
	
	/**
	 * Ticks before the color button responds again; 7 after each press.
	 */
	int colorCooldown = 0;

	/**
	 * Cards chosen this turn, -1 while unchosen; the first tap fills firstIndex and the second
	 * fills secondIndex.
	 */
	int secondIndex = -1;
	int firstIndex = -1;
	/**
	 * Set when delayFrames runs out after the second tap; the next update compares the two cards.
	 */
	boolean pairRevealed;

	/**
	 * Starts once card 19 has settled, so the countdown waits for the deal animation; startLevel
	 * stops it.
	 */
	boolean timerRunning = false;

	int elapsedTicks = 0;
	/**
	 * In state 0, the ticks to wait after the second tap before comparing; in state 1, the ticks
	 * before taps are accepted.
	 */
	int delayFrames = 0;

	boolean roundWon = false;
	boolean newPersonalBest = false;

	int touchX = 0;
	int touchY = 0;
	boolean touching = false;

	/**
	 * 0 while playing, 1 on the end screen after gameOver or levelComplete; passed to BoardView
	 * each update.
	 */
	int state;
	
	/**
	 * Set here as cues and never cleared in this class.
	 */
	boolean flipSoundPending = false;
	boolean mismatchSoundPending = false;
	boolean matchSoundPending = false;
	boolean minuteWarning = false;
	boolean lowTimeWarning = false;
	
	/**
	 * Also set here and never cleared in this class; saved turns true after each save.
	 */
	boolean roundEnded = false;
	boolean levelCleared = false;
	boolean gameOverPending = false;
	boolean lastSecondWarning = false;
	boolean saved = false;

	boolean levelStarted = false;

	TimeZone timeZone;
	/**
	 * Formats a count of seconds as m:ss by treating it as milliseconds past the epoch in UTC; 95
	 * seconds gives 1:35.
	 */
	SimpleDateFormat timeFormat;
	String currentTimeText;
	String bestTimeText;

	/**
	 * Both start visible only on a first run; dismissFirstRun ends the first run once the player
	 * has hidden both.
	 */
	TextLabel colorHintLabel;
	TextLabel cardHintLabel;
	boolean firstRun = false;

	Bitmap backgroundBitmap;

	@SuppressLint("SimpleDateFormat")
	public GameBoard(Context ctx, Activity activity)
		{

		context = ctx;

		DisplayMetrics mets = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(mets);
		screenWidth = mets.widthPixels;
		screenHeight = mets.heightPixels;
		// With a 1080-pixel height this is 216.
		cardSize = mets.heightPixels / 5;

		timeZone = TimeZone.getTimeZone("UTC");

		timeFormat = new SimpleDateFormat("m:ss");
		timeFormat.setTimeZone(timeZone);

		// Integer division happens first: a 1080-pixel height gives 180, then 36.
		int border = (int) (0.2 * (screenHeight / 6));

		touchRegions.layout(screenWidth, screenHeight, border);

		flipFrames[0] = loadDrawable(ctx.getResources().getDrawable(R.raw.flip1), cardSize, cardSize, true);
		flipFrames[1] = loadDrawable(ctx.getResources().getDrawable(R.raw.flip2), cardSize, cardSize, true);
		flipFrames[2] = loadDrawable(ctx.getResources().getDrawable(R.raw.flip3), cardSize, cardSize, true);
		flipFrames[3] = loadDrawable(ctx.getResources().getDrawable(R.raw.flip4), cardSize, cardSize, true);
		flipFrames[4] = loadDrawable(ctx.getResources().getDrawable(R.raw.flip5), cardSize, cardSize, true);

		playButtonBitmap = loadDrawable(ctx.getResources().getDrawable(R.raw.playbutton), cardSize * 2, cardSize * 2, true);

		// A seventh of the height, 154 pixels on a 1080-pixel screen.
		int iconSize = screenHeight / 7;

		socialIcons[1] = loadDrawable(ctx.getResources().getDrawable(R.raw.facebook), iconSize, iconSize, true);
		socialIcons[2] = loadDrawable(ctx.getResources().getDrawable(R.raw.twitter), iconSize, iconSize, true);
		socialIcons[3] = loadDrawable(ctx.getResources().getDrawable(R.raw.musicon), iconSize, iconSize, true);
		socialIcons[4] = loadDrawable(ctx.getResources().getDrawable(R.raw.musicoff), iconSize, iconSize, true);
		socialIcons[5] = loadDrawable(ctx.getResources().getDrawable(R.raw.gplus), iconSize, iconSize, true);
		socialIcons[6] = loadDrawable(ctx.getResources().getDrawable(R.raw.web), iconSize, iconSize, true);
		socialIcons[7] = loadDrawable(ctx.getResources().getDrawable(R.raw.store), iconSize, iconSize, true);
		socialIcons[8] = loadDrawable(ctx.getResources().getDrawable(R.raw.audioon), iconSize, iconSize, true);
		socialIcons[9] = loadDrawable(ctx.getResources().getDrawable(R.raw.audiooff), iconSize, iconSize, true);

		// Picks one of three background images by width band (above 800, below 500, or between),
		// each stretched to the full screen.
		if(screenWidth > 800)
			backgroundBitmap = loadDrawable(ctx.getResources().getDrawable(R.raw.background), screenWidth, screenHeight, true);
		else if(screenWidth < 500)
			backgroundBitmap = loadDrawable(ctx.getResources().getDrawable(R.raw.backgrounds), screenWidth, screenHeight, true);
		else
			backgroundBitmap = loadDrawable(ctx.getResources().getDrawable(R.raw.backgroundm), screenWidth, screenHeight, true);

		// load must come first because layoutBoard reads colorIdx and firstRun, and startLevel
		// needs the cards that layoutBoard creates.
		load();

		layoutBoard();

		startLevel();

		}

	/**
	 * Fills a w by h bitmap with the color for colorIdx 0 to 10 and sets board.paint to a
	 * contrasting grey or white, so board must already exist; any other index leaves the bitmap
	 * undrawn and the paint unchanged.
	 */
	private Bitmap createColorBitmap(int colorIdx, int w, int h, Bitmap.Config c)
		{

		final Bitmap colorBmp = Bitmap.createBitmap(w, h, c);
		final Canvas colorCanvas = new Canvas(colorBmp);

		switch(colorIdx)
			{
			case 0:
				colorCanvas.drawColor(context.getResources().getColor(R.color.white_color));
				board.paint.setColor(context.getResources().getColor(R.color.grey_color));
				break;
			case 1:
				colorCanvas.drawColor(context.getResources().getColor(R.color.grey_color));
				board.paint.setColor(context.getResources().getColor(R.color.white_color));
				break;
			case 2:
				colorCanvas.drawColor(context.getResources().getColor(R.color.yellow_color));
				board.paint.setColor(context.getResources().getColor(R.color.grey_color));
				break;
			case 3:
				colorCanvas.drawColor(context.getResources().getColor(R.color.pink_color));
				board.paint.setColor(context.getResources().getColor(R.color.grey_color));
				break;
			case 4:
				colorCanvas.drawColor(context.getResources().getColor(R.color.red_color));
				board.paint.setColor(context.getResources().getColor(R.color.grey_color));
				break;
			case 5:
				colorCanvas.drawColor(context.getResources().getColor(R.color.purple_color));
				board.paint.setColor(context.getResources().getColor(R.color.white_color));
				break;
			case 6:
				colorCanvas.drawColor(context.getResources().getColor(R.color.blue_color));
				board.paint.setColor(context.getResources().getColor(R.color.white_color));
				break;
			case 7:
				colorCanvas.drawColor(context.getResources().getColor(R.color.uv_color));
				board.paint.setColor(context.getResources().getColor(R.color.grey_color));
				break;
			case 8:
				colorCanvas.drawColor(context.getResources().getColor(R.color.turq_color));
				board.paint.setColor(context.getResources().getColor(R.color.grey_color));
				break;
			case 9:
				colorCanvas.drawColor(context.getResources().getColor(R.color.green_color));
				board.paint.setColor(context.getResources().getColor(R.color.white_color));
				break;
			case 10:
				colorCanvas.drawColor(context.getResources().getColor(R.color.black_color));
				board.paint.setColor(context.getResources().getColor(R.color.grey_color));
			}

		return colorBmp;

		}

	private Bitmap loadDrawable(Drawable drawable, int w, int h, boolean highQuality)
		{
		return highQuality
				? drawScaled(drawable, colorConfig, w, h)
				: drawScaled(drawable, lowColorConfig, w, h);
		}

	/**
	 * Setting the bounds to the whole bitmap stretches the drawable to exactly w by h.
	 */
	private Bitmap drawScaled(Drawable drawable, Bitmap.Config c, int w, int h)
		{

		final Bitmap drawing = Bitmap.createBitmap(w, h, c);
		final Canvas drawingCanvas = new Canvas(drawing);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(drawingCanvas);
		return drawing;

		}

	/**
	 * A tile is taken if any cardIds entry holds it or a dealt card shows it. cardIds is not
	 * cleared between levels, so entries from the previous deal not yet overwritten also block. At
	 * most 10 distinct tiles block at once, which leaves at least 15 of the 25 drawable values
	 * free.
	 */
	private boolean isTileFree(int tileIdx)
		{

		for(int idx = 0; idx < cardCount; idx++)
			if(cards[idx].dealt && cards[idx].tileIndex == tileIdx || cardIds[idx] == tileIdx)
				return false;

		return true;

		}

	/**
	 * Maps tile indexes 0 to 25 to their images and returns null for any other value.
	 */
	private Drawable getTileDrawable(int tileIdx)
		{

		switch(tileIdx)
			{
			case 0:
				return context.getResources().getDrawable(R.raw.tile0);
			case 1:
				return context.getResources().getDrawable(R.raw.tile1);
			case 2:
				return context.getResources().getDrawable(R.raw.tile2);
			case 3:
				return context.getResources().getDrawable(R.raw.tile3);
			case 4:
				return context.getResources().getDrawable(R.raw.tile4);
			case 5:
				return context.getResources().getDrawable(R.raw.tile5);
			case 6:
				return context.getResources().getDrawable(R.raw.tile6);
			case 7:
				return context.getResources().getDrawable(R.raw.tile7);
			case 8:
				return context.getResources().getDrawable(R.raw.tile8);
			case 9:
				return context.getResources().getDrawable(R.raw.tile9);
			case 10:
				return context.getResources().getDrawable(R.raw.tile10);
			case 11:
				return context.getResources().getDrawable(R.raw.tile11);
			case 12:
				return context.getResources().getDrawable(R.raw.tile12);
			case 13:
				return context.getResources().getDrawable(R.raw.tile13);
			case 14:
				return context.getResources().getDrawable(R.raw.tile14);
			case 15:
				return context.getResources().getDrawable(R.raw.tile15);
			case 16:
				return context.getResources().getDrawable(R.raw.tile16);
			case 17:
				return context.getResources().getDrawable(R.raw.tile17);
			case 18:
				return context.getResources().getDrawable(R.raw.tile18);
			case 19:
				return context.getResources().getDrawable(R.raw.tile19);
			case 20:
				return context.getResources().getDrawable(R.raw.tile20);
			case 21:
				return context.getResources().getDrawable(R.raw.tile21);
			case 22:
				return context.getResources().getDrawable(R.raw.tile22);
			case 23:
				return context.getResources().getDrawable(R.raw.tile23);
			case 24:
				return context.getResources().getDrawable(R.raw.tile24);
			case 25:
				return context.getResources().getDrawable(R.raw.tile25);
			}

		return null;

		}

	/**
	 * firstRun is cleared and persisted only after both hint labels are hidden.
	 */
	private void dismissFirstRun()
		{
		if(firstRun && (!colorHintLabel.visible && !cardHintLabel.visible))
			{
			firstRun = false;
			save();
			}
		}

	/**
	 * Background color choice 0 to 10, cycled by advanceColor and persisted by save.
	 */
	int colorIdx = 0;

	private void advanceColor()
		{

		// Wraps after 10: a press at 10 gives 0.
		colorIdx++;

		if(colorIdx > 10)
			colorIdx = 0;

		if(boardBitmap != null)
			boardBitmap = null;

		// Rebuilt at full screen size on each press, which also resets board.paint to suit the new
		// color.
		boardBitmap = createColorBitmap(colorIdx, screenWidth, screenHeight, lowColorConfig);

		// Saved at once so the choice survives a restart without waiting for onPause.
		save();

		}

	/**
	 * State 1 is the end screen, handled in update's case 1.
	 */
	private void markStateChanged()
		{
		state = 1;
		}

	/**
	 * Reached when the countdown runs out; progress is saved before the end screen shows.
	 */
	private void gameOver()
		{
		gameOverPending = true;
		roundEnded = true;
		save();
		markStateChanged();
		}

	private void levelComplete()
		{

		// A tapped card is face up once it finishes flipping, and matched cards stay face up, so
		// all 20 face up means every pair has been found.
		boolean allFaceUp = true;

		for(int idx = 0; idx < cardCount; idx++)
			if(!cards[idx].faceUp)
				{
				allFaceUp = false;
				break;
				}

		if(allFaceUp)
			{

			levelCleared = true;
			roundEnded = true;

			// 15 ticks count as one second: 675 ticks gives 45.
			int seconds = elapsedTicks / 15;

			// A record needs no more moves and no more seconds: against a best of 30 moves and 90
			// seconds, a 28-move, 95-second win does not count.
			if(moves <= bestMoves && seconds <= bestTime)
				{
				bestTime = seconds;
				bestMoves = moves;
				newPersonalBest = true;
				}

			// secondsLeft now holds the time taken, which update formats into currentTimeText for
			// the end screen.
			secondsLeft = seconds;
			roundWon = true;

			save();
			markStateChanged();

			}

		}

	/**
	 * Sums 10, 20, and so on up to 10 times level, so level 3 needs 60; xp is never reset on a
	 * level-up, so this is compared with a running total.
	 */
	private void computeXpToLevel()
		{
		int val = 0;
		for(int idx = 1; idx < level + 1; idx++)
			val += idx * 10;
		xpToLevel = val;
		}

	/**
	 * Resets the turn state, gives each card its drop delay, deals 10 tile pairs, shuffles them
	 * and starts a fresh countdown. Requires the cards that layoutBoard creates.
	 */
	private void startLevel()
		{

		secondIndex = -1;
		firstIndex = -1;
		pairRevealed = false;
		delayFrames = 0;
		elapsedTicks = 0;
		state = 0;
		newPersonalBest = false;
		roundWon = false;

		// Moves the last touch far off screen, so the tap that started the level cannot pick a
		// card or press the color button.
		touchX = -10000;
		touchY = -10000;

		// Level 5 gives 290 seconds.
		startTicks = 300 - (level * 2);

		computeXpToLevel();

		// Cards 0-4 get delay 8, 5-9 get 6, 10-14 get 4 and 15-19 get 2, because reset runs before
		// the countdown and the delay drops by 2 after every fifth card; the bottom row falls
		// first.
		int delay = 8;

		int groupCountdown = 4;

		timerRunning = false;

		for(int idx = 0; idx < cardCount; idx++)
			{
			cards[idx].reset(delay);

			if(groupCountdown > 0)
				{
				groupCountdown--;
				}
			else
				{
				delay -= 2;
				groupCountdown = 4;
				}
			}

		int tileIdx = 0;

		// From 10 to 19; it sets both the throwaway draws per tile and the number of shuffle
		// rounds.
		int shufflePasses = random.nextInt(10) + 10;

		for(int idx = 0; idx < 10; idx++)
			{

			// Only the last draw is kept; the while loop below redraws until isTileFree accepts
			// it, so no two pairs in a deal share a tile.
			for(int idx2 = 0; idx2 < shufflePasses; idx2++)
				tileIdx = random.nextInt(25);

			while(!isTileFree(tileIdx))
				tileIdx = random.nextInt(25);

			cards[idx * 2].pairId = idx;
			cards[idx * 2].tileIndex = tileIdx;
			cards[idx * 2].dealt = true;
			cards[idx * 2 + 1].pairId = idx;
			cards[idx * 2 + 1].tileIndex = tileIdx;
			cards[idx * 2 + 1].dealt = true;

			cardIds[idx * 2] = tileIdx;
			cardIds[idx * 2 + 1] = tileIdx;

			// tileImages is indexed by pairId, which the shuffle below keeps attached to its
			// tileIndex.
			tileImages[idx] = loadDrawable(getTileDrawable(tileIdx), cardSize, cardSize, true);

			}

		// idx2 is redrawn only when it equals idx3, so one swap partner serves later cards until
		// the two coincide. Each swap moves a tileIndex and pairId together, so every pair keeps
		// two cards with matching tiles; card positions never change.
		int idx2 = random.nextInt(cardCount);

		for(int idx = 0; idx < shufflePasses; idx++)
			{
			for(int idx3 = 0; idx3 < cardCount; idx3++)
				{

				// pick a different card to swap with
				while(idx2 == idx3)
					idx2 = random.nextInt(cardCount);

				int tile = cards[idx3].tileIndex;
				int pair = cards[idx3].pairId;

				cards[idx3].tileIndex = cards[idx2].tileIndex;
				cards[idx3].pairId = cards[idx2].pairId;

				cards[idx2].pairId = pair;
				cards[idx2].tileIndex = tile;

				}
			}

		moves = 0;
		// 290 seconds becomes 4350 ticks.
		remainingTicks = startTicks * 15;
		secondsLeft = startTicks;

		}

	/**
	 * Creates the 20 cards on a 5 by 4 grid, then the side panel, background color and hint
	 * labels; it must run before startLevel and before any createColorBitmap call.
	 */
	private void layoutBoard()
		{

		// Gap above, between and below the four rows: with height 1080 and card size 216, (1080 -
		// 864) / 5 = 43.
		final int border = (screenHeight - (cardSize * 4)) / 5;

		final int row1Y = border;
		// The horizontal gap is seven eighths of that: 43 - 5.375 truncates to 37, so column 2
		// starts at 2 * 37 + 216 = 290.
		final int col1X = (int) (border - ((double) border / 8));
		final int col2X = col1X * 2 + cardSize;
		final int col3X = col1X * 3 + cardSize * 2;
		final int col4X = col1X * 4 + cardSize * 3;
		final int col5X = col1X * 5 + cardSize * 4;

		final int row2Y = row1Y * 2 + cardSize;
		final int row3Y = row1Y * 3 + cardSize * 2;
		final int row4Y = row1Y * 4 + cardSize * 3;

		// New Card objects replace any earlier ones, and cardIds is marked empty with -1.
		for(int idx = 0; idx < cardCount; idx++)
			{
			cards[idx] = new Card(cardSize);
			cardIds[idx] = -1;
			}

		cards[0].setPosition(col1X, row1Y);
		cards[1].setPosition(col2X, row1Y);
		cards[2].setPosition(col3X, row1Y);
		cards[3].setPosition(col4X, row1Y);
		cards[4].setPosition(col5X, row1Y);

		cards[5].setPosition(col1X, row2Y);
		cards[6].setPosition(col2X, row2Y);
		cards[7].setPosition(col3X, row2Y);
		cards[8].setPosition(col4X, row2Y);
		cards[9].setPosition(col5X, row2Y);

		cards[10].setPosition(col1X, row3Y);
		cards[11].setPosition(col2X, row3Y);
		cards[12].setPosition(col3X, row3Y);
		cards[13].setPosition(col4X, row3Y);
		cards[14].setPosition(col5X, row3Y);

		cards[15].setPosition(col1X, row4Y);
		cards[16].setPosition(col2X, row4Y);
		cards[17].setPosition(col3X, row4Y);
		cards[18].setPosition(col4X, row4Y);
		cards[19].setPosition(col5X, row4Y);

		// panelLeft is the x just past column 5 (for example, 1049 + 216 = 1265), where the side
		// panel begins.
		panelLeft = col5X + cardSize;

		int panelWidth = screenWidth - panelLeft;

		// Built after the grid because its width is whatever remains right of column 5.
		board = new BoardView(panelLeft, panelWidth, screenHeight, screenWidth, context);

		// Must follow BoardView creation, since createColorBitmap sets board.paint.
		boardBitmap = createColorBitmap(colorIdx, screenWidth, screenHeight, lowColorConfig);

		colorHintLabel = new TextLabel(board.hintX, board.hintY, context.getResources().getString(R.string.copyright), firstRun, board.paint);
		// The card hint sits on card 7. Tapping card 7 during the first run hides it.
		cardHintLabel = new TextLabel(cards[7].x, cards[7].y, context.getResources().getString(R.string.copyright), firstRun, board.paint);

		}

	public void update()
		{

		switch(state)
			{

			case 0:

				// Comparison takes its own tick: while pairRevealed is set, the card loop below is
				// skipped.
				if(pairRevealed)
					{
					if(firstIndex != -1 && secondIndex != -1)
						{

						final boolean isMatch = cards[firstIndex].pairId == cards[secondIndex].pairId;

						if(isMatch)
							{

							secondIndex = -1;
							firstIndex = -1;
							pairRevealed = false;

							// Each match adds one xp, and the level rises when the running total
							// reaches xpToLevel, apart from clearing the board.
							xp++;

							if(xp >= xpToLevel)
								{
								level++;
								computeXpToLevel();
								}

							matchSoundPending = true;

							// Switches to the end screen only if all 20 cards are face up.
							levelComplete();
							}
						else // mismatch
							{
							// reflip
							cards[firstIndex].frame = -1;
							// Restarting both flips from frame -1 animates them back, and flip's
							// toggle at frame 9 turns them face down.
							cards[firstIndex].settled = false;
							cards[secondIndex].frame = -1;
							cards[secondIndex].settled = false;
							secondIndex = -1;
							firstIndex = -1;
							pairRevealed = false;

							mismatchSoundPending = true;

							}
						}

					}
				else
					{

					for(int idx = 0; idx < cardCount; idx++)
						{

						// Only settled cards take taps; unsettled ones move one animation step
						// below.
						if(cards[idx].settled)
							{

							if(touching)
								{

								// Taps are ignored once two cards are chosen, until they are
								// compared.
								if(secondIndex == -1)
									{

									if(firstIndex == -1)
										{

										// contains accepts only face-down cards and restarts the
										// flip, so a finger held down cannot select a card twice:
										// it is unsettled while flipping and face up afterwards.
										if(cards[idx].contains(touchX, touchY))
											{
											moves++;
											firstIndex = idx;
											flipSoundPending = true;
											
											if(firstRun && idx == 7)
												{
												cardHintLabel.visible = false;
												dismissFirstRun();
												}
											}

										}
									else
										{

										if(cards[idx].contains(touchX, touchY))
											{
											moves++;

											secondIndex = idx;
											flipSoundPending = true;

											// The mismatch wait is longer so both faces stay
											// visible before turning back; at 15 ticks a second,
											// 22 ticks is about 1.5 seconds.
											if(cards[firstIndex].pairId == cards[idx].pairId)
												delayFrames = 15;
											else
												delayFrames = 22;
											
											if(firstRun && idx == 7)
												{
												cardHintLabel.visible = false;
												dismissFirstRun();
												}
											}
										}
									}
								}

							}
						else
							{
							// A falling card advances; once home it runs its flip, which turns a
							// freshly dealt card face down because reset leaves it face up.
							if(cards[idx].isAtHome())
								cards[idx].flip();
							else
								cards[idx].advance();
							}
						}

					}

				if(delayFrames > 0)
					{
					delayFrames--;

					if(delayFrames == 0)
						pairRevealed = true;
					}

				if(cards[19].settled)
					timerRunning = true;

				// Not once the round has been won in this tick, so secondsLeft keeps the time taken.
				if(timerRunning && state == 0)
					{
					remainingTicks--;

					// secondsLeft drops below 1 once remainingTicks is under 15; gameOver then
					// switches to state 1, and the checks below still run this tick.
					secondsLeft = remainingTicks / 15;

					if(secondsLeft < 1)
						gameOver();

					// minuteWarning is set on each of the 15 ticks while 60 seconds remain;
					// lowTimeWarning from 30 seconds on.
					if(secondsLeft == 60)
						minuteWarning = true;

					if(secondsLeft < 31)
						lowTimeWarning = true;

					if(secondsLeft == 1)
						lastSecondWarning = true;

					elapsedTicks++;

					}

				break;

			case 1:

				// 1 -> end screen

				if(delayFrames < 1)
					{
					// A tap on a share or audio button is handled there; otherwise the play button
					// starts the next deal at the current level.
					if(touching)
						{
						if(!handleButtonTap(touchX, touchY))
							if(board.isPlayTapped(touchX, touchY))
								{
								levelStarted = true;

								startLevel();
								}
						}
					}
				else
					delayFrames--;

				break;

			default:
			}

		// The color button works in both states, at most one press every 8 ticks because of
		// colorCooldown.
		if(colorCooldown < 1)
			{
			if(touching)
				{
				if(board.isColorButtonTapped(touchX, touchY))
					{
					advanceColor();
					colorCooldown = 7;
					colorHintLabel.visible = false;
					dismissFirstRun();
					}
				}
			}
		else
			colorCooldown--;

		// 1000L keeps the product a long, as Date takes milliseconds.
		currentTimeText = timeFormat.format(new Date(secondsLeft * 1000L));
		bestTimeText = timeFormat.format(new Date(bestTime * 1000L));
		board.setState(state);

		if(pressCooldown > 0)
			pressCooldown--;

		}

	/**
	 * update reads these on every later tick until this is called again, so a touch stays active
	 * while touching is true.
	 */
	void setTouch(float x, float y, boolean touching)
		{
		touchX = (int) x;
		touchY = (int) y;
		this.touching = touching;
		}

	/**
	 * Tests the regions in a fixed order and flags only the first hit. During the cooldown it
	 * returns false for any point, so update's case 1 then tests the play button with the same
	 * tap.
	 */
	boolean handleButtonTap(int x, int y)
		{

		if(pressCooldown < 1)
			{

			if(touchRegions.isTwitter(x, y))
				{
				twitterClicked = true;
				pressCooldown = 15;
				return true;
				}

			if(touchRegions.isFacebook(x, y))
				{
				facebookClicked = true;
				pressCooldown = 15;
				return true;
				}

			if(touchRegions.isAudio(x, y))
				{
				audioClicked = true;
				pressCooldown = 15;
				return true;
				}

			if(touchRegions.isWeb(x, y))
				{
				webClicked = true;
				pressCooldown = 15;
				return true;
				}

			if(touchRegions.isGplus(x, y))
				{
				gplusClicked = true;
				pressCooldown = 15;
				return true;
				}

			if(touchRegions.isStore(x, y))
				{
				storeClicked = true;
				pressCooldown = 15;
				return true;
				}
			}

		return false;

		}

	/**
	 * Saves so progress survives the activity being paused.
	 */
	public void onPause()
		{
		save();
		}

	/**
	 * Writes progress, the color choice, the global sound setting and firstRun; commit writes
	 * synchronously before saved is set.
	 */
	public void save()
		{

		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt("lvlIs", level);
		editor.putInt("movesIs", moves);
		editor.putInt("xpIs", xp);
		editor.putInt("besttimeIs", bestTime);
		editor.putInt("bestmovesIs", bestMoves);
		editor.putInt("colorselect", colorIdx);
		editor.putBoolean("audiois", SoundManager.soundEnabled);
		editor.putBoolean("firstrunis", firstRun);

		editor.commit();

		saved = true;

		}

	/**
	 * Keys match those in save. The defaults give a new player level 1, a 500-second and 150-move
	 * record to beat, and the first-run hints.
	 */
	public void load()
		{
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		level = prefs.getInt("lvlIs", 1);
		moves = prefs.getInt("movesIs", 0);
		xp = prefs.getInt("xpIs", 0);
		bestTime = prefs.getInt("besttimeIs", 500);
		bestMoves = prefs.getInt("bestmovesIs", 150);
		colorIdx = prefs.getInt("colorselect", 0);
		SoundManager.soundEnabled = prefs.getBoolean("audiois", true);
		firstRun = prefs.getBoolean("firstrunis", true);
		}

	}
