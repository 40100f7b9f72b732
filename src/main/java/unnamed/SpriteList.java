package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A simple dynamic sprite structure for storing sprites together with a few properties
 * such as size and position on which performing operations on sprites such as drawing them
 * on screen is much easier
 */
public final class SpriteList {
	
	public AnimatedSprite[] sprites;
	public int count;
	
	public SpriteList()
	{
		// Starts with one slot and grows by four when full.
		this.sprites = new AnimatedSprite[1];
		this.count = 0;
	}
	
	public final void add(AnimatedSprite sprite)
	{
		if (count == sprites.length)
		{
			AnimatedSprite[] t = new AnimatedSprite[count + 4];
			System.arraycopy(this.sprites, 0, t, 0, this.sprites.length);
			this.sprites = t;
		}
		this.sprites[this.count] = sprite;
		this.count++;
	}
	
	/**
	 * Remove a particular sprite in the stack
	 */
	public final void remove(AnimatedSprite sprite)
	{
		int index = -1;
		for(int i = 0; i < this.count; i++)
		{
			if (sprite == this.sprites[i])
			{
				index = i;
				break;
			}
		}
		if (index == -1) return;
		// The array shrinks by one on each removal. A sprite that is not in the list is ignored.
		AnimatedSprite[] t = new AnimatedSprite[this.sprites.length - 1];
		System.arraycopy(this.sprites, 0, t, 0, index);
		System.arraycopy(this.sprites, index + 1, t, index, this.count - 1 - index);
		this.count--;
		this.sprites = t;
	}

	public final void paint(Graphics g, int offX, int offY, int width, int height)
	{
		// offX and offY give the view origin. Sprites wholly outside the width by height window
		// are skipped.
		int cellX = -offX;
		int cellY = -offY;
		for(int i = 0; i < this.count; i++)
		{
			if (this.sprites[i] != null)
			{
				if ((cellY + height) <= (this.sprites[i].getPosY()))
					continue;
				if (cellY >= (this.sprites[i].getPosY() + this.sprites[i].getFrameHeight()))
					continue;
					
				if ((cellX + width) <= (this.sprites[i].getPosX()))
					continue;
				if (cellX >= (this.sprites[i].getPosX() + this.sprites[i].getFrameWidth()))
					continue;
				
				int oX = this.sprites[i].getPosX();
				int oY = this.sprites[i].getPosY();
					
				// The sprite is moved to screen coordinates only while drawing, so its stored
				// position stays in map coordinates.
				this.sprites[i].setPosition(oX - cellX, oY - cellY);
				this.sprites[i].draw(g);
				this.sprites[i].setPosition(oX, oY);
 			}
		}
	}
}
