/*
 * Keeps one card's square, its drop and flip animation and its pair. reset puts it face up six
 * card heights above home; each tick the caller calls advance until it reaches home, then flip
 * through frames 0 to 9, which turns it face down and settles it.
 */
package com.lorrador.zombiebrainboosta;

public class Card
	{

	int homeX = 0;
	int homeY = 0;
	int x = 0;
	int y = 0;
	int right = 0;
	int bottom = 0;
	int size = 0;

	boolean settled = false;

	int frame = -1;
	int frameType = 0;
	int pairId = 0;

	int speed = 0;

	boolean faceUp = false;
	boolean dealt = false;

	int tileIndex = 0;

	int delay = 0;

	public Card(int size)
		{
		this.size = size;
		// Half a card per tick: size 216 drops the 1296 pixels from reset in 12 steps, landing
		// exactly on homeY without settling here.
		speed = size / 2;
		}

	public void advance()
		{

		if(delay > 0)
			{
			delay--;
			}
		else
			{
			y += speed;
			if(y > homeY)
				{
				y = homeY;
				settled = true;
				}
			}

		}

	public void reset(int delay)
		{
		y = homeY - (6 * size);
		x = homeX;
		frame = -1;
		faceUp = true;
		settled = false;
		dealt = false;
		tileIndex = -1;
		pairId = -1;
		this.delay = delay;
		}

	public void setPosition(int x, int y)
		{
		this.x = x;
		this.y = y;
		right = this.x + size;
		bottom = this.y + size;
		homeX = x;
		homeY = y;
		}

	/**
	 * Callers must stop calling once the card is settled, because at frame 9 each further call
	 * toggles faceUp again.
	 */
	public void flip()
		{

		if(frame < 9)
			{
			frame++;
			}

		if(frame == 9)
			{
			settled = true;

			if(faceUp)
				faceUp = false;
			else
				faceUp = true;
			}

		// frameType climbs 0 to 4 and back down; frame 9 keeps the 0 set at frame 8.
		switch(frame)
			{
			case 0:
			case 8:
				frameType = 0;
				break;
			case 1:
			case 7:
				frameType = 1;
				break;
			case 2:
			case 6:
				frameType = 2;
				break;
			case 3:
			case 5:
				frameType = 3;
				break;
			case 4:
				frameType = 4;
			}

		}

	public boolean contains(int x, int y)
		{
		if(!faceUp)
			{
			if(x > this.x && x < this.right)
				{
				if(y > this.y && y < this.bottom)
					{
					// A hit on a face-down card restarts its flip from frame -1.
					frame = -1;
					settled = false;
					return true;
					}
				}
			}

		return false;
		}

	/**
	 * Checks position, not the settled field: true once the card has dropped to its home y.
	 */
	public boolean isAtHome()
		{
		return y == homeY;
		}

	}
