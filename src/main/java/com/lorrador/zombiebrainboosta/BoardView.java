package com.lorrador.zombiebrainboosta;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Layout and paints of the side panel, right of the cards, and of the end screen, which takes the
 * card area while no cards are drawn. Positions are text baselines (or a bitmap's top left); the
 * drawer subtracts offsetX from each x while the content slides in after a change of state.
 */
public class BoardView
	{

	/**
	 * Each text paint has a black, outlined twin of the same size, made by shadowPaint.
	 */
	Paint titlePaint;
	Paint titleShadowPaint;
	Paint valuePaint;
	Paint valueShadowPaint;
	Paint copyrightShadowPaint;
	// One paint: GameBoard gives it the colour that contrasts with the board, and the copyright
	// line and the first-run hints stand on the board colour.
	Paint paint;
	Paint copyrightPaint;

	int timeX, timeY, currentTimeX, currentTimeY;
	int movesX, movesY, levelX, levelY, xpX, xpY;
	int personalX, personalY, bestMovesX, bestMovesY, bestTimeX, bestTimeY;

	int roundWinAX, roundWinAY, roundWinBX, roundWinBY;
	int lostRoundAX, lostRoundAY, lostRoundBX, lostRoundBY;
	int personalNewX, personalNewY, playAgainX, playAgainY;
	int playButtonX, playButtonY, playButtonSize;

	int copyrightX, copyrightY, hintX, hintY;
	int backgroundX, backgroundY;

	/**
	 * Zero when in place and negative while sliding, so content starts to the right. On a 720 px
	 * screen slideStep is 18, so a change sets -72 and the next ticks give -54, -36, -18 and 0.
	 */
	int offsetX = 0;
	boolean overlayVisible = true;
	/**
	 * Starts at 0, so a first setState(0) starts no slide.
	 */
	private int state = 0;
	private final int slideStep;

	// The colour button is the copyright line's box.
	private final TextLabel colorButton;

	private final Context context;
	private final int cardAreaWidth;

	public BoardView(int panelLeft, int panelWidth, int screenHeight, int screenWidth, Context context)
		{
		this.context = context;
		cardAreaWidth = panelLeft;
		final int cardSize = screenHeight / 5;
		slideStep = cardSize / 8;

		titlePaint = textPaint(Color.YELLOW, screenHeight / 14);
		titleShadowPaint = shadowPaint(titlePaint);
		valuePaint = textPaint(Color.WHITE, screenHeight / 22);
		valueShadowPaint = shadowPaint(valuePaint);
		paint = copyrightPaint = textPaint(Color.GRAY, screenHeight / 36);
		copyrightShadowPaint = shadowPaint(copyrightPaint);

		// The panel: its backdrop covers it down to a band at the bottom, where the copyright
		// line stands on the board colour.
		final int panelX = panelLeft + screenHeight / 25;
		final int band = screenHeight / 12;
		backgroundX = panelLeft;
		backgroundY = -band;

		timeX = currentTimeX = movesX = levelX = xpX = panelX;
		personalX = bestMovesX = bestTimeX = panelX;
		// Multiplying before dividing keeps the fraction: 720 * 37 / 100 gives 266, where 720 /
		// 100 * 37 would give 259.
		timeY = screenHeight * 10 / 100;
		currentTimeY = screenHeight * 20 / 100;
		movesY = screenHeight * 30 / 100;
		levelY = screenHeight * 37 / 100;
		xpY = screenHeight * 44 / 100;
		personalY = screenHeight * 56 / 100;
		bestMovesY = screenHeight * 63 / 100;
		bestTimeY = screenHeight * 70 / 100;

		hintX = copyrightX = panelX;
		hintY = copyrightY = screenHeight - screenHeight / 30;
		colorButton = new TextLabel(copyrightX, copyrightY, context.getString(R.string.copyright), true, copyrightPaint);

		// The end screen, centred in the card area, above TouchRegions' row of icons and clear of
		// the first-run hint on card 7.
		roundWinAX = centred(R.string.roundwina, titlePaint);
		lostRoundAX = centred(R.string.lostrounda, titlePaint);
		roundWinAY = lostRoundAY = screenHeight * 10 / 100;
		roundWinBX = centred(R.string.roundwinb, valuePaint);
		lostRoundBX = centred(R.string.lostroundb, valuePaint);
		roundWinBY = lostRoundBY = screenHeight * 17 / 100;
		personalNewX = centred(R.string.personalnew, valuePaint);
		personalNewY = screenHeight * 23 / 100;
		playButtonSize = cardSize * 2;
		// Centred in the card area: a 1000 px area on a 720 px screen gives (1000 - 288) / 2 =
		// 356.
		playButtonX = (panelLeft - playButtonSize) / 2;
		playButtonY = screenHeight * 31 / 100;
		playAgainX = centred(R.string.playagain, valuePaint);
		playAgainY = screenHeight * 77 / 100;
		}

	private static Paint textPaint(int color, int size)
		{
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		p.setTextSize(size);
		p.setFakeBoldText(true);
		return p;
		}

	/**
	 * Black and outlined, so that its text reads on any board colour and backdrop.
	 */
	private static Paint shadowPaint(Paint text)
		{
		Paint p = new Paint(text);
		p.setColor(Color.BLACK);
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setStrokeWidth(Math.max(2f, text.getTextSize() / 10));
		return p;
		}

	private int centred(int resId, Paint p)
		{
		// A text wider than the card area gives a negative x.
		return (cardAreaWidth - (int) p.measureText(context.getString(resId))) / 2;
		}

	/**
	 * Called every tick with GameBoard's state. A new state slides the content in from the right
	 * over four ticks; the overlay shows once it is in place.
	 */
	public void setState(int newState)
		{
		if(newState != state)
			{
			state = newState;
			offsetX = -slideStep * 4;
			}
		else if(offsetX < 0)
			offsetX = Math.min(0, offsetX + slideStep);

		// The overlay is hidden from the tick a new state arrives until the tick the slide ends.
		overlayVisible = offsetX == 0;
		}

	public boolean isPlayTapped(int x, int y)
		{
		// Shifted like the drawn button; the y range is not, and the right and bottom edges fall
		// outside.
		final int left = playButtonX - offsetX;
		return x >= left && x < left + playButtonSize && y >= playButtonY && y < playButtonY + playButtonSize;
		}

	public boolean isColorButtonTapped(int x, int y)
		{
		// Tests the box where it was built, without offsetX; Rect.contains counts the left and top
		// edges but not the right and bottom.
		return colorButton.outerRect.contains(x, y);
		}

	}
