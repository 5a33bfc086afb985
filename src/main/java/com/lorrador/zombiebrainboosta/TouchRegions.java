/*
 * Holds the top-left points of six square icons and their shared size. layout must run before the
 * hit tests: until then every point is (0, 0) and iconSize is 0, so no tap matches. Each isX
 * method tests one square, with the left and top edges inside and the right and bottom edges
 * outside.
 */
package com.lorrador.zombiebrainboosta;

import android.graphics.Point;

/**
 * Where the end screen's share, link and audio icons stand: one row along the bottom of the card
 * area, which holds no cards on the end screen. Each region is the top left of an icon that is
 * screenHeight / 7 square.
 */
public class TouchRegions
	{

	Point facebookRegion = new Point();
	Point twitterRegion = new Point();
	Point gplusRegion = new Point();
	Point webRegion = new Point();
	Point storeRegion = new Point();
	Point audioRegion = new Point();

	int iconSize = 0;

	/**
	 * Lays the six icons out left to right, border apart, one border above the bottom edge.
	 */
	public void layout(int screenWidth, int screenHeight, int border)
		{
		iconSize = screenHeight / 7;
		// A 720 px screen with a 10 px border gives 102 px icons, a 112 px step and y = 608, and
		// puts the last icon at x = 570.
		final int y = screenHeight - border - iconSize;
		final int step = iconSize + border;

		facebookRegion.set(border, y);
		twitterRegion.set(border + step, y);
		gplusRegion.set(border + step * 2, y);
		webRegion.set(border + step * 3, y);
		storeRegion.set(border + step * 4, y);
		audioRegion.set(border + step * 5, y);
		}

	private boolean inside(Point region, int x, int y)
		{
		return x >= region.x && x < region.x + iconSize && y >= region.y && y < region.y + iconSize;
		}

	public boolean isFacebook(int x, int y)
		{
		return inside(facebookRegion, x, y);
		}

	public boolean isTwitter(int x, int y)
		{
		return inside(twitterRegion, x, y);
		}

	public boolean isGplus(int x, int y)
		{
		return inside(gplusRegion, x, y);
		}

	public boolean isWeb(int x, int y)
		{
		return inside(webRegion, x, y);
		}

	public boolean isStore(int x, int y)
		{
		return inside(storeRegion, x, y);
		}

	public boolean isAudio(int x, int y)
		{
		return inside(audioRegion, x, y);
		}

	}
