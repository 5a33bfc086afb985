/*
 * Holds a label's baseline position, its visibility and two rectangles computed once in the
 * constructor; outerBounds and innerBounds return shifted copies, so callers can slide a label
 * without changing the stored rectangles.
 */
package com.lorrador.zombiebrainboosta;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A boxed first-run hint. The outer rectangle frames the text, measured with the given paint and
 * drawn with (x, y) as its baseline, with a margin; the inner one lies inside it, leaving a border
 * of the outer showing.
 */
public class TextLabel
	{

	int x;
	int y;
	boolean visible;

	Rect outerRect = new Rect();
	Rect innerRect = new Rect();

	public TextLabel(int x, int y, String text, boolean visible, Paint paint)
		{
		this.x = x;
		this.y = y;
		this.visible = visible;

		// A 20 px paint gives a 6 px margin and a 2 px border.
		final int margin = (int) paint.getTextSize() / 3;
		final int edge = Math.max(2, margin / 3);

		// getTextBounds measures from the baseline origin, so the offset by (x, y) places the box
		// where the text is drawn.
		paint.getTextBounds(text, 0, text.length(), outerRect);
		outerRect.offset(x, y);
		outerRect.inset(-margin, -margin);

		innerRect.set(outerRect);
		innerRect.inset(edge, edge);
		}

	/**
	 * The outer rectangle moved left by offsetX, as the panel's text is.
	 */
	public Rect outerBounds(int offsetX)
		{
		Rect bounds = new Rect(outerRect);
		bounds.offset(-offsetX, 0);
		return bounds;
		}

	public Rect innerBounds(int offsetX)
		{
		Rect bounds = new Rect(innerRect);
		bounds.offset(-offsetX, 0);
		return bounds;
		}

	}
